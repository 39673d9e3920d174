/*
 * nemocom.c - the natives of com.quatalin.nemoviewrelease.bluetooth.NemoComWrappers that the
 * Bluetooth jobs call (command builders, reply analysers, the campaign download) and Supervisor's
 * getMonitoringStats, on the frame of ../nemo_frame.h. The logger stand-in under stubs/ follows the
 * payloads written here.
 *
 * Payloads, little-endian; "val" = i32, a raw logger value in hundredths (2153 = 21.53):
 *
 *   command (id)               command payload        reply payload
 *   GET_STATUS (13)            -                      mode u8 (1 campaign, 2 monitoring), battery u8 (%)
 *   READ_PARAM (3)             -                      serial u32, var_nb u8, campaign rate u32 (s),
 *                                                     monitor rate u16 (s), name (the rest, UTF-8, 0-padded)
 *   READ_PARAM_VARTYPE (63)    var_nb u8              var_nb x (name code u8, unit code u8)
 *                                                     (Enum_VariableName, Enum_VariableType codes)
 *   READ_PARAM_CALIB (73)      index u8               index u8, offset val, gain u16 (1000 = 1)
 *   GET_VALUES (17)            -                      last time u32 (s), rate u16 (s), var_nb u8, n u8,
 *                                                     n x var_nb val (oldest point first, one every rate s)
 *   GET_VALUE (12)             -                      time u32 (s), var_nb x val
 *   GET_DATA_HEADER (7)        -                      campaigns u16, measures u32, campaign space u32,
 *                                                     its free space u32, memory size u32, its free space u32
 *   GET_CAMP_INFO (23)         first index u16 (1..)  k u8 (>= 1), k x (index u16, measures u32, start u32,
 *                                                     end u32, start address u32, end address u32)
 *   READ_DATA (8)              address u32            address u32, 1..223 memory bytes from it
 *
 * A campaign in the logger's memory, bytes [start address, end address) as GET_CAMP_INFO gives them:
 * start time u32 (s), rate u32 (s), var_nb u8, var_nb x (name code u8, unit code u8), n u32, then
 * n records of var_nb val. The download collects the READ_DATA bytes from the campaign's start;
 * createResult turns them into a local measure set of origin Bluetooth (4) of the logger that
 * READ_PARAM described.
 */
#include <stdarg.h>
#include <stdlib.h>
#include <stdio.h>
#include <string.h>

#include "nemo_frame.h"
#include "native_lib.h"

#define WRAPPER_PREFIX "com/quatalin/nemoviewrelease/bluetooth/dataWrapper/"
#define MAX_VARS 32
#define READ_DATA_MAX 223

enum { CMD_READ_PARAM = 3, CMD_GET_DATA_HEADER = 7, CMD_READ_DATA = 8, CMD_GET_VALUE = 12, CMD_GET_STATUS = 13,
       CMD_GET_VALUES = 17, CMD_GET_CAMP_INFO = 23, CMD_READ_PARAM_VARTYPE = 63, CMD_READ_PARAM_CALIB = 73 };

/* What the logger told of itself (READ_PARAM, READ_PARAM_VARTYPE), the download, and what each
 * counter asked for (the builders remember it for the analysers). nl_lock() held to use. */
static char serial[24], logger_name[NEMO_PAYLOAD_MAX + 1];
static int var_nb, var_name[MAX_VARS], var_unit[MAX_VARS];
static uint8_t *dl;             /* downloaded bytes from address dl_base */
static size_t dl_len, dl_cap;
static long long dl_base = -1;  /* -1: nothing downloaded since the last reset */
static int asked_calib[NEMO_COUNTER_MAX + 1];
static long long asked_addr[NEMO_COUNTER_MAX + 1];

static unsigned u16(const uint8_t *p) { return p[0] | p[1] << 8; }
static unsigned long u32(const uint8_t *p) { return p[0] | p[1] << 8 | p[2] << 16 | (unsigned long)p[3] << 24; }
static double val(const uint8_t *p) { return (int32_t)u32(p) / 100.0; }
static void put16(uint8_t *p, unsigned v) { p[0] = v; p[1] = v >> 8; }
static void put32(uint8_t *p, unsigned long v) { put16(p, v & 0xFFFF); put16(p + 2, v >> 16); }

/* ---- builders ---- */

static jbyteArray command(JNIEnv *env, jchar c, unsigned id, const uint8_t *payload, size_t n)
{
    uint8_t f[NEMO_FRAME_MAX_LEN];
    if (n > 0)
        memcpy(f + NEMO_OFF_PAYLOAD, payload, n);
    int len = nemo_frame_seal(f, c, id, n);
    jbyteArray a = (*env)->NewByteArray(env, len);
    if (a != NULL)
        (*env)->SetByteArrayRegion(env, a, 0, len, (const jbyte *)f);
    return a;
}

#define NO_PAYLOAD_BUILDER(name, id) \
    JNIEXPORT jbyteArray JNICALL \
    Java_com_quatalin_nemoviewrelease_bluetooth_NemoComWrappers_##name(JNIEnv *env, jobject thiz, jchar c) \
    { return command(env, c, id, NULL, 0); }

NO_PAYLOAD_BUILDER(getStatus, CMD_GET_STATUS)
NO_PAYLOAD_BUILDER(readParam, CMD_READ_PARAM)
NO_PAYLOAD_BUILDER(getValue, CMD_GET_VALUE)
NO_PAYLOAD_BUILDER(getValues, CMD_GET_VALUES)
NO_PAYLOAD_BUILDER(getDataheader, CMD_GET_DATA_HEADER)

JNIEXPORT jbyteArray JNICALL
Java_com_quatalin_nemoviewrelease_bluetooth_NemoComWrappers_readParamVarType(JNIEnv *env, jobject thiz, jchar c, jint n)
{
    uint8_t p[1] = { (uint8_t)n };
    return command(env, c, CMD_READ_PARAM_VARTYPE, p, 1);
}

JNIEXPORT jbyteArray JNICALL
Java_com_quatalin_nemoviewrelease_bluetooth_NemoComWrappers_readParamCalib(JNIEnv *env, jobject thiz, jchar c, jint i)
{
    uint8_t p[1] = { (uint8_t)i };
    nl_lock();
    if (c <= NEMO_COUNTER_MAX)
        asked_calib[c] = i;
    nl_unlock();
    return command(env, c, CMD_READ_PARAM_CALIB, p, 1);
}

JNIEXPORT jbyteArray JNICALL
Java_com_quatalin_nemoviewrelease_bluetooth_NemoComWrappers_getCampInfo(JNIEnv *env, jobject thiz, jchar c, jint first)
{
    uint8_t p[2];
    put16(p, (unsigned)first);
    return command(env, c, CMD_GET_CAMP_INFO, p, 2);
}

JNIEXPORT jbyteArray JNICALL
Java_com_quatalin_nemoviewrelease_bluetooth_NemoComWrappers_getReadData(JNIEnv *env, jobject thiz, jchar c, jlong address)
{
    uint8_t p[4];
    put32(p, (unsigned long)address);
    nl_lock();
    if (c <= NEMO_COUNTER_MAX)
        asked_addr[c] = address;
    nl_unlock();
    return command(env, c, CMD_READ_DATA, p, 4);
}

/* ---- analysers ---- */

/*
 * Copies msg into f and returns the length of its payload when it holds a whole valid reply to
 * command id sent with counter c, any counter when c is 0 (not an error reply); -1 otherwise.
 * *p gets the payload.
 */
static int reply(JNIEnv *env, jbyteArray msg, jchar c, unsigned id, uint8_t f[NEMO_BT_HEADER_SIZE + NEMO_FRAME_MAX_LEN],
                 const uint8_t **p)
{
    if (msg == NULL)
        return -1;
    jsize n = (*env)->GetArrayLength(env, msg);
    if (n > NEMO_BT_HEADER_SIZE + NEMO_FRAME_MAX_LEN)
        n = NEMO_BT_HEADER_SIZE + NEMO_FRAME_MAX_LEN;
    (*env)->GetByteArrayRegion(env, msg, 0, n, (jbyte *)f);
    if (!nemo_frame_header_ok(f, n) || !nemo_frame_crc_ok(f, n))
        return -1;
    const uint8_t *fr = f + nemo_frame_offset(f, n);
    if ((c != 0 && fr[NEMO_OFF_COUNTER] != c) || fr[NEMO_OFF_ID] != id)
        return -1;
    *p = fr + NEMO_OFF_PAYLOAD;
    return fr[NEMO_OFF_LEN] - NEMO_FRAME_OVERHEAD;
}

#define REPLY_TO(id, counter) \
    uint8_t frame_[NEMO_BT_HEADER_SIZE + NEMO_FRAME_MAX_LEN]; \
    const uint8_t *p; \
    int n = reply(env, message, counter, id, frame_, &p)
#define REPLY(id) REPLY_TO(id, c)

static jobject new_object(JNIEnv *env, const char *cls_name, const char *sig, ...)
{
    jclass cls = (*env)->FindClass(env, cls_name);
    jmethodID ctor = cls != NULL ? (*env)->GetMethodID(env, cls, "<init>", sig) : NULL;
    if (ctor == NULL)
        return NULL;
    va_list ap;
    va_start(ap, sig);
    jobject o = (*env)->NewObjectV(env, cls, ctor, ap);
    va_end(ap);
    return (*env)->ExceptionCheck(env) ? NULL : o;
}

static jmethodID method(JNIEnv *env, jobject o, const char *name, const char *sig)
{
    jclass cls = (*env)->GetObjectClass(env, o);
    return (*env)->GetMethodID(env, cls, name, sig);
}

JNIEXPORT jobject JNICALL
Java_com_quatalin_nemoviewrelease_bluetooth_NemoComWrappers_analyseMessageStatus(JNIEnv *env, jclass cls, jbyteArray message, jchar c)
{
    REPLY(CMD_GET_STATUS);
    if (n < 2)
        return NULL;
    return new_object(env, WRAPPER_PREFIX "LoggersStatus", "(II)V", (jint)p[0], (jint)p[1]);
}

/* Remembers the logger's serial (decimal) and name, for the download. */
JNIEXPORT jobject JNICALL
Java_com_quatalin_nemoviewrelease_bluetooth_NemoComWrappers_analyseMessageParam(JNIEnv *env, jclass cls, jbyteArray message, jchar c)
{
    REPLY(CMD_READ_PARAM);
    if (n < 11)
        return NULL;
    int name_len = 0;
    while (11 + name_len < n && p[11 + name_len] != 0)
        name_len++;
    nl_lock();
    snprintf(serial, sizeof serial, "%lu", u32(p));
    memcpy(logger_name, p + 11, name_len);
    logger_name[name_len] = 0;
    nl_unlock();

    jbyteArray ser = (*env)->NewByteArray(env, 4), name = (*env)->NewByteArray(env, name_len);
    if (ser == NULL || name == NULL)
        return NULL;
    (*env)->SetByteArrayRegion(env, ser, 0, 4, (const jbyte *)p);
    (*env)->SetByteArrayRegion(env, name, 0, name_len, (const jbyte *)(p + 11));
    return new_object(env, WRAPPER_PREFIX "JenneyGeneralConfig", "([BI[BJJ)V", ser, (jint)p[4], name,
                      (jlong)u32(p + 5), (jlong)u16(p + 9));
}

/* All nbrVarType variables (name code, unit code, order); remembered for monitoring. */
JNIEXPORT jobject JNICALL
Java_com_quatalin_nemoviewrelease_bluetooth_NemoComWrappers_analyseMessageParamVarType(JNIEnv *env, jclass cls, jbyteArray message,
                                                                                    jchar c, jlong nbrVarType)
{
    REPLY(CMD_READ_PARAM_VARTYPE);
    if (nbrVarType < 0 || nbrVarType > MAX_VARS || n < 2 * nbrVarType)
        return NULL;
    nl_lock();
    var_nb = (int)nbrVarType;
    for (int i = 0; i < var_nb; i++) {
        var_name[i] = p[2 * i];
        var_unit[i] = p[2 * i + 1];
    }
    nl_unlock();
    jobject list = new_object(env, WRAPPER_PREFIX "LoggerVarTypeList", "()V");
    jmethodID add = list != NULL ? method(env, list, "addVarType", "(III)V") : NULL;
    for (int i = 0; add != NULL && i < nbrVarType && !(*env)->ExceptionCheck(env); i++)
        (*env)->CallVoidMethod(env, list, add, (jint)p[2 * i], (jint)p[2 * i + 1], (jint)i);
    return (*env)->ExceptionCheck(env) ? NULL : list;
}

/*
 * The index of the next calibration to read: the asked index + 1 once the logger has given it,
 * the asked index again (asked anew) when the reply is not its answer. The reply is known by the
 * index it gives, not its counter: a late reply to a command sent again still counts (with no null
 * to answer, checking the counter would leave every later reply one command behind).
 */
JNIEXPORT jint JNICALL
Java_com_quatalin_nemoviewrelease_bluetooth_NemoComWrappers_analyseMessageParamCalib(JNIEnv *env, jclass cls, jbyteArray message, jchar c)
{
    REPLY_TO(CMD_READ_PARAM_CALIB, 0);
    nl_lock();
    int asked = c <= NEMO_COUNTER_MAX ? asked_calib[c] : 0;
    nl_unlock();
    return n >= 7 && p[0] == asked ? asked + 1 : asked;
}

/* Makes nl_mon hold nb variables (the remembered codes) and no points. Lock held. */
static int mon_reset(int nb)
{
    nl_monitoring_clear();
    nl_mon.vars = calloc(nb, sizeof *nl_mon.vars);
    if (nl_mon.vars == NULL)
        return 0;
    nl_mon.var_nb = nb;
    for (int i = 0; i < nb && nb == var_nb; i++) {
        nl_mon.vars[i].name_code = var_name[i];
        nl_mon.vars[i].unit_code = var_unit[i];
    }
    return 1;
}

/* Adds a point to a monitored variable; a point at the time of its last one replaces it. Lock held. */
static void mon_add(nl_mon_var *m, long long t, double v)
{
    if (m->count > 0 && m->t[m->count - 1] == t) {
        m->v[m->count - 1] = v;
        return;
    }
    if (m->count == m->cap) {
        size_t cap = m->cap * 2 + 64;
        long long *t2 = realloc(m->t, cap * sizeof *t2);
        if (t2 != NULL)
            m->t = t2;
        double *v2 = realloc(m->v, cap * sizeof *v2);
        if (v2 != NULL)
            m->v = v2;
        if (t2 == NULL || v2 == NULL)
            return;
        m->cap = cap;
    }
    m->t[m->count] = t;
    m->v[m->count++] = v;
}

/* The logger's last points; they replace what monitoring held. No point: last time 0 (asked again). */
JNIEXPORT jobject JNICALL
Java_com_quatalin_nemoviewrelease_bluetooth_NemoComWrappers_analyseMessageValues(JNIEnv *env, jclass cls, jbyteArray message, jchar c)
{
    REPLY(CMD_GET_VALUES);
    if (n < 8)
        return NULL;
    long long last = u32(p);
    int rate = u16(p + 4), nb = p[6], pts = p[7];
    if (nb > MAX_VARS || n < 8 + 4 * nb * pts)
        return NULL;
    if (pts == 0)
        last = 0;
    nl_lock();
    int ok = mon_reset(nb);
    for (int i = 0; ok && i < nb; i++)
        for (int k = 0; k < pts; k++)
            mon_add(&nl_mon.vars[i], last - (long long)(pts - 1 - k) * rate, val(p + 8 + 4 * (k * nb + i)));
    nl_unlock();

    jobject list = new_object(env, WRAPPER_PREFIX "LoggerValuesList", "(JJJ)V", (jlong)last, (jlong)pts, (jlong)rate);
    jmethodID add = list != NULL ? method(env, list, "addValueToList", "([J[D)V") : NULL;
    for (int i = 0; add != NULL && i < nb && !(*env)->ExceptionCheck(env); i++) {
        jlong t[255];
        jdouble v[255];
        for (int k = 0; k < pts; k++) {
            t[k] = last - (long long)(pts - 1 - k) * rate;
            v[k] = val(p + 8 + 4 * (k * nb + i));
        }
        jlongArray ta = (*env)->NewLongArray(env, pts);
        jdoubleArray va = (*env)->NewDoubleArray(env, pts);
        if (ta == NULL || va == NULL)
            return NULL;
        (*env)->SetLongArrayRegion(env, ta, 0, pts, t);
        (*env)->SetDoubleArrayRegion(env, va, 0, pts, v);
        (*env)->CallVoidMethod(env, list, add, ta, va);
        (*env)->DeleteLocalRef(env, ta);
        (*env)->DeleteLocalRef(env, va);
    }
    return (*env)->ExceptionCheck(env) ? NULL : list;
}

/* {time, v0 .. v(var_nb-1)}; the point is added to monitoring. */
JNIEXPORT jdoubleArray JNICALL
Java_com_quatalin_nemoviewrelease_bluetooth_NemoComWrappers_analyseMessageValue(JNIEnv *env, jclass cls, jbyteArray message, jchar c)
{
    REPLY(CMD_GET_VALUE);
    if (n < 4 || (n - 4) % 4 != 0 || (n - 4) / 4 > MAX_VARS)
        return NULL;
    int nb = (n - 4) / 4;
    jdouble d[1 + MAX_VARS];
    d[0] = (jdouble)u32(p);
    nl_lock();
    for (int i = 0; i < nb; i++) {
        d[1 + i] = val(p + 4 + 4 * i);
        if (nl_mon.var_nb == nb)
            mon_add(&nl_mon.vars[i], (long long)u32(p), d[1 + i]);
    }
    nl_unlock();
    jdoubleArray a = (*env)->NewDoubleArray(env, 1 + nb);
    if (a != NULL)
        (*env)->SetDoubleArrayRegion(env, a, 0, 1 + nb, d);
    return a;
}

JNIEXPORT jobject JNICALL
Java_com_quatalin_nemoviewrelease_bluetooth_NemoComWrappers_analyseMessageDataHeader(JNIEnv *env, jclass cls, jbyteArray message, jchar c)
{
    REPLY(CMD_GET_DATA_HEADER);
    if (n < 22)
        return NULL;
    return new_object(env, WRAPPER_PREFIX "LoggerDataHeader", "(IIJJJJ)V", (jint)u16(p), (jint)u32(p + 2),
                      (jlong)u32(p + 6), (jlong)u32(p + 10), (jlong)u32(p + 14), (jlong)u32(p + 18));
}

/* A LoggerCampInfoList of the page; null when it holds no campaign. */
JNIEXPORT jobject JNICALL
Java_com_quatalin_nemoviewrelease_bluetooth_NemoComWrappers_analyseMessageCampInfo(JNIEnv *env, jclass cls, jbyteArray message, jchar c)
{
    REPLY(CMD_GET_CAMP_INFO);
    if (n < 1 || p[0] == 0 || n < 1 + 22 * p[0])
        return NULL;
    jobject list = new_object(env, WRAPPER_PREFIX "LoggerCampInfoList", "()V");
    jmethodID add = list != NULL ? method(env, list, "addNewCampInfo", "(IJJJJJ)V") : NULL;
    for (int k = 0; add != NULL && k < p[0] && !(*env)->ExceptionCheck(env); k++) {
        const uint8_t *e = p + 1 + 22 * k;
        (*env)->CallVoidMethod(env, list, add, (jint)u16(e), (jlong)u32(e + 2), (jlong)u32(e + 6), (jlong)u32(e + 10),
                               (jlong)u32(e + 14), (jlong)u32(e + 18));
    }
    return add == NULL || (*env)->ExceptionCheck(env) ? NULL : list;
}

/* Keeps the bytes read and returns their count: how far the address goes; 0 (read again) when
 * the reply is not the answer to the address asked, known by its address as for the calibrations. */
JNIEXPORT jlong JNICALL
Java_com_quatalin_nemoviewrelease_bluetooth_NemoComWrappers_analyseMessageReadData(JNIEnv *env, jclass cls, jbyteArray message, jchar c)
{
    REPLY_TO(CMD_READ_DATA, 0);
    if (n < 5 || n > 4 + READ_DATA_MAX)
        return 0;
    long long addr = u32(p), got = n - 4;
    nl_lock();
    if (c > NEMO_COUNTER_MAX || asked_addr[c] != addr || (dl_base >= 0 && addr < dl_base))
        got = 0;
    if (got > 0 && dl_base < 0)
        dl_base = addr;
    size_t end = got > 0 ? (size_t)(addr - dl_base + got) : 0;
    if (end > dl_cap) {
        uint8_t *d2 = realloc(dl, end * 2);
        if (d2 == NULL)
            got = 0;
        else {
            dl = d2;
            dl_cap = end * 2;
        }
    }
    if (got > 0) {
        memcpy(dl + (addr - dl_base), p + 4, got);
        if (end > dl_len)
            dl_len = end;
    }
    nl_unlock();
    return got;
}

static void reset_download(void)
{
    free(dl);
    dl = NULL;
    dl_len = dl_cap = 0;
    dl_base = -1;
}

JNIEXPORT void JNICALL
Java_com_quatalin_nemoviewrelease_bluetooth_NemoComWrappers_resetDowload(JNIEnv *env, jclass cls)
{
    nl_lock();
    reset_download();
    nl_unlock();
}

/*
 * Stores the campaign downloaded since the last reset as a local measure set (origin Bluetooth)
 * of the logger, then drops the download. False when the bytes do not hold a whole campaign or
 * nothing could be stored.
 */
JNIEXPORT jboolean JNICALL
Java_com_quatalin_nemoviewrelease_bluetooth_NemoComWrappers_createResult(JNIEnv *env, jclass cls)
{
    long long stored = 1;
    nl_lock();
    const uint8_t *d = dl;
    int nb = dl_len >= 9 ? d[8] : 0;
    size_t head = 9 + 2 * nb + 4, pts = dl_len >= head ? u32(d + head - 4) : 0;
    if (serial[0] != 0 && nb > 0 && nb <= MAX_VARS && dl_len >= head && (dl_len - head) / (4 * nb) >= pts) {
        nl_local_var vars[MAX_VARS];
        long long *t = malloc((pts + 1) * sizeof *t);
        double *v = malloc((pts * nb + 1) * sizeof *v);
        for (size_t k = 0; t != NULL && k < pts; k++)
            t[k] = u32(d) + (long long)k * u32(d + 4);
        for (int i = 0; t != NULL && v != NULL && i < nb; i++) {
            for (size_t k = 0; k < pts; k++)
                v[i * pts + k] = val(d + head + 4 * (k * nb + i));
            vars[i] = (nl_local_var){ d[9 + 2 * i], d[10 + 2 * i], pts, t, v + i * pts };
        }
        if (t != NULL && v != NULL)
            stored = nl_store_local_measure(serial, logger_name, 4, "", "", "", "", nb, vars);
        free(t);
        free(v);
    }
    reset_download();
    nl_unlock();
    return stored <= 0 ? JNI_TRUE : JNI_FALSE;
}

/* ---- Supervisor ---- */

/* [min, max, mean] of each monitored variable in order; [] when nothing is monitored. */
JNIEXPORT jdoubleArray JNICALL
Java_com_quatalin_nemoviewrelease_Supervisor_getMonitoringStats(JNIEnv *env, jobject thiz)
{
    jdouble s[3 * MAX_VARS];
    nl_lock();
    int nb = nl_mon.var_nb;
    for (int i = 0; i < nb; i++) {
        const nl_mon_var *m = &nl_mon.vars[i];
        double min = 0, max = 0, sum = 0;
        for (size_t k = 0; k < m->count; k++) {
            if (k == 0 || m->v[k] < min)
                min = m->v[k];
            if (k == 0 || m->v[k] > max)
                max = m->v[k];
            sum += m->v[k];
        }
        s[3 * i] = min;
        s[3 * i + 1] = max;
        s[3 * i + 2] = m->count > 0 ? sum / m->count : 0;
    }
    nl_unlock();
    jdoubleArray a = (*env)->NewDoubleArray(env, 3 * nb);
    if (a != NULL)
        (*env)->SetDoubleArrayRegion(env, a, 0, 3 * nb, s);
    return a;
}
