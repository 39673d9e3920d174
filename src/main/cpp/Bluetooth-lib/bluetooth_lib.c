/*
 * Bluetooth-lib: the natives of com.quatalin.bluetoothcom.nativeWrapper.NativeWrappers that the Java
 * calls, i.e. the framing checks of received messages and the decoding of error replies. The frame
 * format is the one of ../nemo_frame.h. Every function takes a bare byte[] (possibly null, possibly
 * too short) and keeps no state.
 */
#include <jni.h>
#include <stdio.h>

#include "nemo_frame.h"

/* Enough for any frame and a Tio block header in front of it. */
#define COPY_MAX (NEMO_BT_HEADER_SIZE + NEMO_FRAME_MAX_LEN)

/* Copies the first bytes of buff (at most COPY_MAX, all any check looks at); -1 for null. */
static int copy_bytes(JNIEnv *env, jbyteArray buff, uint8_t out[COPY_MAX])
{
    if (buff == NULL)
        return -1;
    jsize n = (*env)->GetArrayLength(env, buff);
    if (n > COPY_MAX)
        n = COPY_MAX;
    (*env)->GetByteArrayRegion(env, buff, 0, n, (jbyte *)out);
    return n;
}

/* ComTools_CheckCrc: the whole frame is there and its CRC matches. */
JNIEXPORT jboolean JNICALL
Java_com_quatalin_bluetoothcom_nativeWrapper_NativeWrappers_ComTools_1CheckCrc(JNIEnv *env, jclass cls, jbyteArray buff)
{
    uint8_t b[COPY_MAX];
    int n = copy_bytes(env, buff, b);
    return n >= 0 && nemo_frame_crc_ok(b, (size_t)n) ? JNI_TRUE : JNI_FALSE;
}

/* ComTools_CheckHeader: SOF, counter, LEN and command id are consistent. */
JNIEXPORT jboolean JNICALL
Java_com_quatalin_bluetoothcom_nativeWrapper_NativeWrappers_ComTools_1CheckHeader(JNIEnv *env, jclass cls, jbyteArray buff)
{
    uint8_t b[COPY_MAX];
    int n = copy_bytes(env, buff, b);
    return n >= 0 && nemo_frame_header_ok(b, (size_t)n) ? JNI_TRUE : JNI_FALSE;
}

/* ComTools_CheckError: a valid header whose id carries the error flag (an error reply). */
JNIEXPORT jboolean JNICALL
Java_com_quatalin_bluetoothcom_nativeWrapper_NativeWrappers_ComTools_1CheckError(JNIEnv *env, jclass cls, jbyteArray buff)
{
    uint8_t b[COPY_MAX];
    int n = copy_bytes(env, buff, b);
    return n >= 0 && nemo_frame_is_error(b, (size_t)n) ? JNI_TRUE : JNI_FALSE;
}

/* ComTools_GetMsgSize: LEN, the frame length (without a Tio block header); -1 if none. */
JNIEXPORT jint JNICALL
Java_com_quatalin_bluetoothcom_nativeWrapper_NativeWrappers_ComTools_1GetMsgSize(JNIEnv *env, jclass cls, jbyteArray buff)
{
    uint8_t b[COPY_MAX];
    int n = copy_bytes(env, buff, b);
    return n >= 0 ? nemo_frame_len(b, (size_t)n) : -1;
}

/* ComTools_GetHeaderOffsetSize: 2 when buff starts with a Tio block header, 0 with SOF, else -1. */
JNIEXPORT jint JNICALL
Java_com_quatalin_bluetoothcom_nativeWrapper_NativeWrappers_ComTools_1GetHeaderOffsetSize(JNIEnv *env, jclass cls, jbyteArray buff)
{
    uint8_t b[COPY_MAX];
    int n = copy_bytes(env, buff, b);
    return n >= 0 ? nemo_frame_offset(b, (size_t)n) : -1;
}

/*
 * CandComm_analyseMessage(buf, counter): the proxies pass an error reply and the counter of the
 * current command. Returns an ArrayList<String>
 * [code, command id, counter] in decimal, code = the error code of an error frame, 0 for any other
 * frame; null when buf holds no whole valid frame or the frame answers another counter.
 */
JNIEXPORT jobject JNICALL
Java_com_quatalin_bluetoothcom_nativeWrapper_NativeWrappers_CandComm_1analyseMessage(JNIEnv *env, jclass cls, jbyteArray buf, jchar counter)
{
    uint8_t b[COPY_MAX];
    int n = copy_bytes(env, buf, b);
    if (n < 0 || !nemo_frame_header_ok(b, (size_t)n) || !nemo_frame_crc_ok(b, (size_t)n))
        return NULL;
    const uint8_t *f = b + nemo_frame_offset(b, (size_t)n);
    if (f[NEMO_OFF_COUNTER] != counter)
        return NULL;

    unsigned id = f[NEMO_OFF_ID];
    unsigned code = (id & NEMO_ID_ERROR_FLAG) ? f[NEMO_OFF_PAYLOAD] : 0;
    unsigned fields[3] = { code, id & ~NEMO_ID_ERROR_FLAG, f[NEMO_OFF_COUNTER] };

    jclass listCls = (*env)->FindClass(env, "java/util/ArrayList");
    if (listCls == NULL)
        return NULL;
    jmethodID ctor = (*env)->GetMethodID(env, listCls, "<init>", "()V");
    jmethodID add = (*env)->GetMethodID(env, listCls, "add", "(Ljava/lang/Object;)Z");
    if (ctor == NULL || add == NULL)
        return NULL;
    jobject list = (*env)->NewObject(env, listCls, ctor);
    if (list == NULL)
        return NULL;
    for (int i = 0; i < 3; i++) {
        char s[12];
        snprintf(s, sizeof s, "%u", fields[i]);
        jstring js = (*env)->NewStringUTF(env, s);
        if (js == NULL)
            return NULL;
        (*env)->CallBooleanMethod(env, list, add, js);
        if ((*env)->ExceptionCheck(env))
            return NULL;
        (*env)->DeleteLocalRef(env, js);
    }
    return list;
}
