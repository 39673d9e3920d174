/*
 * tag.c - TagReaderFragment.decodeTag: the measures a logger leaves in its NFC tag.
 *
 * Tag memory image (ISO 15693 tag from address 0, read by NfcReader in passes of 32 blocks of 4
 * bytes; an NDEF tag holds the same image as the text of its first record, after the Text record's
 * status byte and 2-letter language code). Integers little-endian:
 *   off  0  logger serial, ASCII, NUL-padded (20 bytes)
 *   off 20  size: bytes of the whole image, this header included (int32, 0 <= size < 262144)
 *   off 24  data flag: > 0 when a campaign is recorded (signed byte); nothing below counts otherwise
 *   off 25  var_nb: variables of the campaign (u8)
 *   off 26  logger name, UTF-8, NUL-padded (16 bytes)
 *   off 42  start: time of the first sample, Unix seconds (u32)
 *   off 46  period between samples, seconds (u16)
 *   off 48  val_nb: samples per variable (u16)
 *   off 50  per variable: name code (u8, Enum_VariableName), unit code (u8, Enum_VariableType)
 *   then    val_nb samples, each one value per variable in that order: the raw value as the logger
 *           gives it (CO2 in tenths of ppm) times 100 (int32); sample k was taken at start + k * period
 * The reader may hand over more bytes than size (zero padding up to whole 128-byte passes).
 */
#include <stdlib.h>
#include <string.h>

#include "native_lib.h"

#define TAG_HEADER 50

static unsigned long le(const unsigned char *p, int n)
{
    unsigned long v = 0;
    for (int i = n - 1; i >= 0; i--)
        v = v << 8 | p[i];
    return v;
}

/* A NUL-terminated copy of a NUL-padded text field of n bytes. */
static void field(char *dst, const unsigned char *src, int n)
{
    memcpy(dst, src, n);
    dst[n] = '\0';
}

/*
 * Stores the campaign of the tag image as local data of origin RFID (2) of its logger, with the
 * campaign, city, building and room typed in the form, registering the logger if it is new; the
 * same image again is not stored twice. Returns the logger's serial ("" for an image too short to
 * hold one).
 */
JNIEXPORT jstring JNICALL
Java_com_quatalin_nemoviewrelease_rfid_TagReaderFragment_decodeTag(JNIEnv *env, jobject thiz, jbyteArray buffer,
                                                                  jstring camp, jstring city, jstring building,
                                                                  jstring room)
{
    jsize len = buffer != NULL ? (*env)->GetArrayLength(env, buffer) : 0;
    unsigned char *b = len > 0 ? malloc(len) : NULL;
    char serial[21] = "", name[17] = "";
    if (b == NULL)
        return (*env)->NewStringUTF(env, serial);
    (*env)->GetByteArrayRegion(env, buffer, 0, len, (jbyte *)b);
    if (len >= TAG_HEADER) {
        field(serial, b, 20);
        field(name, b + 26, 16);
    }
    long size = len >= TAG_HEADER ? (long)(int)le(b + 20, 4) : 0;
    int var_nb = len >= TAG_HEADER ? b[25] : 0;
    size_t val_nb = len >= TAG_HEADER ? le(b + 48, 2) : 0;
    long need = TAG_HEADER + 2L * var_nb + 4L * var_nb * (long)val_nb;
    if (serial[0] != '\0' && (signed char)b[24] > 0 && var_nb > 0 && size >= need && size <= len) {
        long long start = (long long)le(b + 42, 4), period = (long long)le(b + 46, 2);
        nl_local_var *vars = calloc(var_nb, sizeof *vars);
        long long *t = malloc(val_nb * sizeof *t + 1);
        double *v = malloc(var_nb * val_nb * sizeof *v + 1);
        char *c = nl_jstring_dup(env, camp), *ci = nl_jstring_dup(env, city);
        char *bu = nl_jstring_dup(env, building), *r = nl_jstring_dup(env, room);
        if (vars != NULL && t != NULL && v != NULL) {
            for (size_t k = 0; k < val_nb; k++)
                t[k] = start + (long long)k * period;
            const unsigned char *p = b + TAG_HEADER + 2 * var_nb;
            for (int i = 0; i < var_nb; i++) {
                vars[i] = (nl_local_var){ b[TAG_HEADER + 2 * i], b[TAG_HEADER + 2 * i + 1], val_nb, t, v + i * val_nb };
                for (size_t k = 0; k < val_nb; k++)
                    v[i * val_nb + k] = (int)le(p + 4 * (k * var_nb + i), 4) / 100.0;
            }
            nl_lock();
            nl_store_local_measure(serial, name, 2, c, ci, bu, r, var_nb, vars);
            nl_unlock();
        }
        free(vars);
        free(t);
        free(v);
        free(c);
        free(ci);
        free(bu);
        free(r);
    }
    free(b);
    return (*env)->NewStringUTF(env, serial);
}
