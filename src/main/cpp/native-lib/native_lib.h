/*
 * native_lib.h - what the files of native-lib share: the one process-global state (behind one
 * mutex), the local store, the cloud client, and small JNI and text helpers.
 *
 * Java creates many Supervisor objects; `this` never matters: all state is process-global and every
 * native takes nl_lock() before touching it (never across a network call).
 */
#ifndef NATIVE_LIB_H
#define NATIVE_LIB_H

#include <jni.h>
#include <sqlite3.h>
#include <stddef.h>

/* ---- global state (supervisor.c) ---- */
void nl_lock(void);
void nl_unlock(void);
/* The open local store of the current database, or NULL when none is open. Lock held. */
sqlite3 *nl_store(void);

/* Monitoring (Bluetooth live mode): per variable its codes and the points received. Volatile. */
typedef struct {
    int name_code, unit_code;
    size_t count, cap;
    long long *t;   /* seconds */
    double *v;      /* raw logger values */
} nl_mon_var;
typedef struct {
    int var_nb;
    nl_mon_var *vars;
} nl_monitoring;
extern nl_monitoring nl_mon;          /* lock held to use */
void nl_monitoring_clear(void);       /* lock held */

/* One variable line of a local measure set: its codes and n points (times in seconds, raw values). */
typedef struct {
    int name_code, unit_code;
    size_t n;
    const long long *t;
    const double *v;
} nl_local_var;
/*
 * Stores one local measure set (origin 1 Temporary, 2 RFID, 4 Bluetooth; not synced) of the logger
 * serial, registering the logger under name when the store lacks it, with its lines and values
 * (bid and line ids <= 0, start/end from the values). A set of that logger, origin and start time
 * that is already stored is kept, not stored twice. Returns its bid (<= 0), or 1 when no store is open.
 * Lock held.
 */
long long nl_store_local_measure(const char *serial, const char *name, int origin, const char *camp,
                                 const char *city, const char *building, const char *room,
                                 int var_nb, const nl_local_var *vars);

/* ---- cloud client (cloud.c) ---- */
/*
 * One HTTP request to the cloud at base_url + path. token (may be NULL) goes in an
 * "Authorization: Bearer" header, req_body (may be NULL) is sent as the body. Returns the HTTP
 * status, or 0 when the cloud could not be reached. *resp_body gets the reply body (malloc'd,
 * NUL-terminated, never NULL on return) for the caller to free.
 */
long cloud_request(const char *base_url, const char *method, const char *path, const char *token,
                   const char *req_body, char **resp_body);
/* Splits one line in place at tabs into at most max fields; returns the field count. */
int tsv_fields(char *line, char **fields, int max);
/* Next line of a body (in place, '\n' and a trailing '\r' cut), or NULL at the end. */
char *tsv_next_line(char **cursor);

/* ---- text helpers (supervisor.c) ---- */
/* A copy of a Java string (modified UTF-8), "" for null; free() it. */
char *nl_jstring_dup(JNIEnv *env, jstring s);
/* Locale-independent number text ('.' as decimal point whatever the process locale). */
void nl_format_double(char *buf, size_t size, double d);
double nl_parse_double(const char *s);
/* A String[] from n C strings (NULL items give ""). */
jobjectArray nl_string_array(JNIEnv *env, char **items, int n);

#endif
