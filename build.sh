#!/usr/bin/env bash
# Builds what Maven cannot: the AARs' classes into target/classes, R.java and the resource package with aapt,
# and the JNI libraries (one per folder of src/main/cpp/) into target/native.
set -eu
cd "$(dirname "$0")"
T=target
mkdir -p $T/classes $T/generated-sources/r $T/native
for a in $T/aar/*.aar; do d=${a%.aar}; unzip -qo "$a" -d "$d"; [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $T/classes; done
S=(-S src/main/res) P=()
for d in $T/aar/*/; do
  case "$(basename "$d")" in androidx.*) continue ;; esac
  [ -d "$d/res" ] && S+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && P+=("$p")
done
aapt package -f -m --auto-add-overlay -J $T/generated-sources/r -M src/main/AndroidManifest.xml "${S[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$(IFS=:; echo "${P[*]}")" -A src/main/assets -F $T/resources.ap_
JH=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
for lib in src/main/cpp/*/; do
  [ -d "$lib" ] || continue
  srcs=$(find "$lib" src/main/cpp -maxdepth 1 \( -name '*.c' -o -name '*.cpp' \) | sort -u)
  [ -n "$srcs" ] || continue
  gcc -shared -fPIC -O2 -I"$JH/include" -I"$JH/include/linux" -Isrc/main/cpp -o "$T/native/lib$(basename "$lib").so" \
    $srcs -lsqlite3 -lcurl -lstdc++
done
