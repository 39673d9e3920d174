/*
 * supervisor.c - the natives of com.quatalin.nemoviewrelease.Supervisor that the Java calls for the
 * login, the local store, the logger list, loci, measure sets, variable lines, values, local data and
 * alerts: process-global state behind one mutex, local storage
 * in SQLite, the cloud pulled over HTTP (cloud.c, whose top comment holds the wire format).
 *
 * Files under the home path given by setPAHomePath:
 *   accounts.db        the accounts that logged in (the last one is the highest last_login)
 *   <database>.db      one local store per database name ("offline" when there is no account);
 *                      a '/' in the name becomes '_'
 *
 * State: the home path, the open store and its database name, the current account (url, database,
 * user, token) and whether it is online (hasUserRegistered): true after a successful cloudLogin in
 * this process, false before and after setOfflineMode. Every native works with no store open
 * (empty results).
 *
 * Times are Unix epoch seconds. Cloud measure sets keep the cloud's bid (> 0, origin 0); local
 * measure sets (origin 1 Temporary, 2 RFID, 4 Bluetooth, not yet synced while synced = 0) are to
 * take bids <= 0 so that both live in one table without clashing. Likewise variable lines: cloud
 * line ids > 0, local ones <= 0. A pull (login, dataBaseSync) replaces every cloud row: loggers,
 * measure sets, their lines and values, and all alerts.
 */
#define _GNU_SOURCE
#include <locale.h>
#include <stdarg.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

#include "native_lib.h"

#define CLASS_PREFIX "com/quatalin/nemoviewrelease/"

static const char STORE_SCHEMA[] =
    "CREATE TABLE IF NOT EXISTS logger("
    " serial TEXT PRIMARY KEY, name TEXT NOT NULL, lat REAL NOT NULL DEFAULT 0, lng REAL NOT NULL DEFAULT 0,"
    " in_cloud INTEGER NOT NULL DEFAULT 0);"
    "CREATE TABLE IF NOT EXISTS measure("
    " bid INTEGER PRIMARY KEY, serial TEXT NOT NULL,"
    " camp_bid INTEGER NOT NULL DEFAULT 0, camp_name TEXT NOT NULL DEFAULT '',"
    " room_bid INTEGER NOT NULL DEFAULT 0, city TEXT NOT NULL DEFAULT '', building TEXT NOT NULL DEFAULT '',"
    " room TEXT NOT NULL DEFAULT '', creator TEXT NOT NULL DEFAULT '',"
    " start_time INTEGER NOT NULL DEFAULT 0, end_time INTEGER NOT NULL DEFAULT 0,"
    " var_nb INTEGER NOT NULL DEFAULT 0, val_nb INTEGER NOT NULL DEFAULT 0,"
    " origin INTEGER NOT NULL DEFAULT 0,"       /* 0 cloud, 1 Temporary, 2 RFID, 4 Bluetooth */
    " synced INTEGER NOT NULL DEFAULT 1);"
    "CREATE INDEX IF NOT EXISTS measure_by_logger ON measure(serial, end_time);"
    "CREATE TABLE IF NOT EXISTS alert("
    " bid INTEGER PRIMARY KEY, serial TEXT NOT NULL, name_code INTEGER NOT NULL DEFAULT 0,"
    " unit_code INTEGER NOT NULL DEFAULT 0, start_date INTEGER NOT NULL DEFAULT 0,"
    " end_date INTEGER NOT NULL DEFAULT 0, max_date INTEGER NOT NULL DEFAULT 0,"
    " max_value REAL NOT NULL DEFAULT 0, active INTEGER NOT NULL DEFAULT 1, color TEXT NOT NULL DEFAULT '');"
    "CREATE TABLE IF NOT EXISTS variable("      /* line ids: cloud > 0, local <= 0 */
    " line_id INTEGER PRIMARY KEY, measure_bid INTEGER NOT NULL, idx INTEGER NOT NULL DEFAULT 0,"
    " name_code INTEGER NOT NULL DEFAULT 0, unit_code INTEGER NOT NULL DEFAULT 0);"
    "CREATE INDEX IF NOT EXISTS variable_by_measure ON variable(measure_bid, idx);"
    "CREATE TABLE IF NOT EXISTS value("
    " line_id INTEGER NOT NULL, t INTEGER NOT NULL, v REAL NOT NULL, PRIMARY KEY(line_id, t)) WITHOUT ROWID;"
    "CREATE TEMP TABLE IF NOT EXISTS pulled(bid INTEGER PRIMARY KEY);";

static const char ACCOUNT_SCHEMA[] =
    "CREATE TABLE IF NOT EXISTS account("
    " url TEXT NOT NULL, db_name TEXT NOT NULL, user TEXT NOT NULL, device_id TEXT NOT NULL DEFAULT '',"
    " app_version TEXT NOT NULL DEFAULT '', last_login INTEGER NOT NULL DEFAULT 0,"
    " PRIMARY KEY(url, db_name, user));";

static pthread_mutex_t mutex = PTHREAD_MUTEX_INITIALIZER;
static char *home;              /* no trailing '/' */
static sqlite3 *store;          /* current local store */
static char *store_name;        /* its database name */
static sqlite3 *accounts;
static int online;
static char *cur_url, *cur_db, *cur_user, *cur_token;
nl_monitoring nl_mon;

void nl_lock(void) { pthread_mutex_lock(&mutex); }
void nl_unlock(void) { pthread_mutex_unlock(&mutex); }
sqlite3 *nl_store(void) { return store; }

void nl_monitoring_clear(void)
{
    for (int i = 0; i < nl_mon.var_nb; i++) {
        free(nl_mon.vars[i].t);
        free(nl_mon.vars[i].v);
    }
    free(nl_mon.vars);
    nl_mon.vars = NULL;
    nl_mon.var_nb = 0;
}

/* ---- text helpers ---- */

static locale_t c_loc;
static pthread_once_t c_loc_once = PTHREAD_ONCE_INIT;

static void c_loc_init(void)
{
    c_loc = newlocale(LC_ALL_MASK, "C", (locale_t)0);
}

static locale_t c_locale(void)
{
    pthread_once(&c_loc_once, c_loc_init);
    return c_loc;
}

void nl_format_double(char *buf, size_t size, double d)
{
    locale_t old = uselocale(c_locale());
    snprintf(buf, size, "%.10g", d);
    uselocale(old);
}

double nl_parse_double(const char *s)
{
    double d = strtod_l(s, NULL, c_locale());
    return d == d && d - d == 0 ? d : 0;    /* no NaN or infinity reaches Java */
}

char *nl_jstring_dup(JNIEnv *env, jstring s)
{
    if (s == NULL)
        return strdup("");
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    char *d = strdup(c != NULL ? c : "");
    if (c != NULL)
        (*env)->ReleaseStringUTFChars(env, s, c);
    return d;
}

jobjectArray nl_string_array(JNIEnv *env, char **items, int n)
{
    jclass cls = (*env)->FindClass(env, "java/lang/String");
    if (cls == NULL)
        return NULL;
    jobjectArray a = (*env)->NewObjectArray(env, n, cls, NULL);
    for (int i = 0; a != NULL && i < n; i++) {
        jstring s = (*env)->NewStringUTF(env, items[i] != NULL ? items[i] : "");
        if (s == NULL)
            return NULL;
        (*env)->SetObjectArrayElement(env, a, i, s);
        (*env)->DeleteLocalRef(env, s);
    }
    return a;
}

static void set_str(char **dst, const char *src)
{
    free(*dst);
    *dst = src != NULL ? strdup(src) : NULL;
}

static char *sql_text(sqlite3_stmt *st, int col)
{
    const unsigned char *t = sqlite3_column_text(st, col);
    return strdup(t != NULL ? (const char *)t : "");
}

/* ---- stores (lock held) ---- */

static sqlite3 *open_db(const char *file, const char *schema)
{
    sqlite3 *db = NULL;
    if (home == NULL)
        return NULL;
    char *path = malloc(strlen(home) + strlen(file) + 2);
    if (path == NULL)
        return NULL;
    sprintf(path, "%s/%s", home, file);
    int rc = sqlite3_open_v2(path, &db, SQLITE_OPEN_READWRITE | SQLITE_OPEN_CREATE | SQLITE_OPEN_FULLMUTEX, NULL);
    free(path);
    if (rc == SQLITE_OK) {
        sqlite3_busy_timeout(db, 2000);
        rc = sqlite3_exec(db, schema, NULL, NULL, NULL);
    }
    if (rc != SQLITE_OK) {
        sqlite3_close(db);
        return NULL;
    }
    return db;
}

/* Makes the store of database `name` the current one (opened and set up if needed). */
static int use_store(const char *name)
{
    if (store != NULL && store_name != NULL && strcmp(store_name, name) == 0)
        return store != NULL;
    if (store != NULL)
        sqlite3_close(store);
    store = NULL;
    set_str(&store_name, NULL);
    char *file = malloc(strlen(name) + 4);
    if (file == NULL)
        return 0;
    sprintf(file, "%s.db", name);
    for (char *p = file; *p; p++)
        if (*p == '/')
            *p = '_';
    store = open_db(file, STORE_SCHEMA);
    free(file);
    if (store != NULL)
        set_str(&store_name, name);
    return store != NULL;
}

static sqlite3 *account_db(void)
{
    if (accounts == NULL)
        accounts = open_db("accounts.db", ACCOUNT_SCHEMA);
    return accounts;
}

static sqlite3_stmt *prepare(sqlite3 *db, const char *sql)
{
    sqlite3_stmt *st = NULL;
    if (db == NULL || sqlite3_prepare_v2(db, sql, -1, &st, NULL) != SQLITE_OK) {
        sqlite3_finalize(st);
        return NULL;
    }
    return st;
}

/* Online, with the store of the account's database open. Lock held. */
static int cloud_store_open(void)
{
    return online && cur_token != NULL && store_name != NULL && cur_db != NULL && strcmp(store_name, cur_db) == 0;
}

#define PULL_NB 5
static const char *const PULL_PATHS[PULL_NB] = { "/loggers", "/measuresets", "/variables", "/values", "/alerts" };

/* Replaces the store's alerts by those of a GET /alerts body (modified in place). Lock held. */
static void store_alerts(char *body)
{
    char *f[16], *line, *cur;
    sqlite3_exec(store, "DELETE FROM alert;", NULL, NULL, NULL);
    sqlite3_stmt *st = prepare(store, "INSERT OR REPLACE INTO alert(bid, serial, name_code, unit_code, start_date, end_date,"
                        " max_date, max_value, active, color) VALUES(?1, ?2, ?3, ?4, ?5, ?6, ?7, ?8, ?9, ?10)");
    for (cur = body; st != NULL && (line = tsv_next_line(&cur)) != NULL;) {
        if (tsv_fields(line, f, 16) < 10 || f[1][0] == '\0')
            continue;
        sqlite3_bind_int64(st, 1, strtoll(f[0], NULL, 10));
        sqlite3_bind_text(st, 2, f[1], -1, SQLITE_TRANSIENT);
        for (int i = 2; i <= 6; i++)
            sqlite3_bind_int64(st, i + 1, strtoll(f[i], NULL, 10));
        sqlite3_bind_double(st, 8, nl_parse_double(f[7]));
        sqlite3_bind_int(st, 9, strtol(f[8], NULL, 10) != 0);
        sqlite3_bind_text(st, 10, f[9], -1, SQLITE_TRANSIENT);
        sqlite3_step(st);
        sqlite3_reset(st);
    }
    sqlite3_finalize(st);
}

/*
 * Replaces the store's cloud loggers, cloud measure sets, their variable lines and values, and the
 * alerts by the bodies of the GETs of PULL_PATHS (b[0..4], modified in place). Local measure sets
 * and their lines stay; a logger no longer in the cloud keeps its row (local data may name it)
 * with in_cloud = 0.
 */
static void apply_pull(char **b)
{
    char *loggers = b[0], *sets = b[1];
    char *f[16], *line, *cur;
    sqlite3_stmt *st;
    if (store == NULL)
        return;
    sqlite3_exec(store, "BEGIN; UPDATE logger SET in_cloud = 0; DELETE FROM pulled;", NULL, NULL, NULL);

    st = prepare(store, "INSERT INTO logger(serial, name, lat, lng, in_cloud) VALUES(?1, ?2, ?3, ?4, 1)"
                        " ON CONFLICT(serial) DO UPDATE SET name = excluded.name, lat = excluded.lat,"
                        " lng = excluded.lng, in_cloud = 1");
    for (cur = loggers; st != NULL && (line = tsv_next_line(&cur)) != NULL;) {
        if (tsv_fields(line, f, 16) < 4 || f[0][0] == '\0')
            continue;
        sqlite3_bind_text(st, 1, f[0], -1, SQLITE_TRANSIENT);
        sqlite3_bind_text(st, 2, f[1], -1, SQLITE_TRANSIENT);
        sqlite3_bind_double(st, 3, nl_parse_double(f[2]));
        sqlite3_bind_double(st, 4, nl_parse_double(f[3]));
        sqlite3_step(st);
        sqlite3_reset(st);
    }
    sqlite3_finalize(st);

    st = prepare(store, "INSERT INTO measure(bid, serial, camp_bid, camp_name, room_bid, city, building, room,"
                        " creator, start_time, end_time, origin, synced)"
                        " VALUES(?1, ?2, ?3, ?4, ?5, ?6, ?7, ?8, ?9, ?10, ?11, 0, 1)"
                        " ON CONFLICT(bid) DO UPDATE SET serial = excluded.serial, camp_bid = excluded.camp_bid,"
                        " camp_name = excluded.camp_name, room_bid = excluded.room_bid, city = excluded.city,"
                        " building = excluded.building, room = excluded.room, creator = excluded.creator,"
                        " start_time = excluded.start_time, end_time = excluded.end_time");
    sqlite3_stmt *seen = prepare(store, "INSERT OR IGNORE INTO pulled(bid) VALUES(?1)");
    for (cur = sets; st != NULL && seen != NULL && (line = tsv_next_line(&cur)) != NULL;) {
        if (tsv_fields(line, f, 16) < 11)
            continue;
        long long bid = strtoll(f[0], NULL, 10);
        if (bid <= 0)
            continue;
        sqlite3_bind_int64(st, 1, bid);
        sqlite3_bind_text(st, 2, f[1], -1, SQLITE_TRANSIENT);
        sqlite3_bind_int64(st, 3, strtoll(f[2], NULL, 10));
        sqlite3_bind_text(st, 4, f[3], -1, SQLITE_TRANSIENT);
        sqlite3_bind_int64(st, 5, strtoll(f[4], NULL, 10));
        for (int i = 5; i <= 8; i++)
            sqlite3_bind_text(st, i + 1, f[i], -1, SQLITE_TRANSIENT);
        sqlite3_bind_int64(st, 10, strtoll(f[9], NULL, 10));
        sqlite3_bind_int64(st, 11, strtoll(f[10], NULL, 10));
        sqlite3_step(st);
        sqlite3_reset(st);
        sqlite3_bind_int64(seen, 1, bid);
        sqlite3_step(seen);
        sqlite3_reset(seen);
    }
    sqlite3_finalize(st);
    sqlite3_finalize(seen);
    sqlite3_exec(store, "DELETE FROM measure WHERE origin = 0 AND bid NOT IN (SELECT bid FROM pulled);"
                        "DELETE FROM value WHERE line_id > 0; DELETE FROM variable WHERE line_id > 0;",
                 NULL, NULL, NULL);

    st = prepare(store, "INSERT OR REPLACE INTO variable(line_id, measure_bid, idx, name_code, unit_code)"
                        " SELECT ?1, ?2, ?3, ?4, ?5 WHERE EXISTS (SELECT 1 FROM pulled WHERE bid = ?2)");
    for (cur = b[2]; st != NULL && (line = tsv_next_line(&cur)) != NULL;) {
        if (tsv_fields(line, f, 16) < 5 || strtoll(f[0], NULL, 10) <= 0)
            continue;
        for (int i = 0; i < 5; i++)
            sqlite3_bind_int64(st, i + 1, strtoll(f[i], NULL, 10));
        sqlite3_step(st);
        sqlite3_reset(st);
    }
    sqlite3_finalize(st);

    st = prepare(store, "INSERT OR REPLACE INTO value(line_id, t, v)"
                        " SELECT ?1, ?2, ?3 WHERE EXISTS (SELECT 1 FROM variable WHERE line_id = ?1)");
    for (cur = b[3]; st != NULL && (line = tsv_next_line(&cur)) != NULL;) {
        if (tsv_fields(line, f, 16) < 3 || strtoll(f[0], NULL, 10) <= 0)
            continue;
        sqlite3_bind_int64(st, 1, strtoll(f[0], NULL, 10));
        sqlite3_bind_int64(st, 2, strtoll(f[1], NULL, 10));
        sqlite3_bind_double(st, 3, nl_parse_double(f[2]));
        sqlite3_step(st);
        sqlite3_reset(st);
    }
    sqlite3_finalize(st);

    store_alerts(b[4]);
    sqlite3_exec(store, "UPDATE measure SET var_nb = (SELECT COUNT(*) FROM variable WHERE measure_bid = measure.bid),"
                        " val_nb = IFNULL((SELECT MAX(n) FROM (SELECT COUNT(*) AS n FROM value JOIN variable USING(line_id)"
                        " WHERE measure_bid = measure.bid GROUP BY line_id)), 0) WHERE origin = 0; COMMIT;",
                 NULL, NULL, NULL);
}

/* The GETs of PULL_PATHS into b[]; 200 when all came, else the failing status (0 = unreachable). */
static long pull(const char *url, const char *token, char **b)
{
    long s = 200;
    for (int i = 0; i < PULL_NB; i++)
        b[i] = NULL;
    for (int i = 0; i < PULL_NB && s == 200; i++)
        s = cloud_request(url, "GET", PULL_PATHS[i], token, NULL, &b[i]);
    return s;
}

static void free_pull(char **b)
{
    for (int i = 0; i < PULL_NB; i++)
        free(b[i]);
}

/* ---- natives: login, storage ---- */

/* No reference data is shipped in assets: nothing to load. */
JNIEXPORT void JNICALL
Java_com_quatalin_nemoviewrelease_Supervisor_loadAsset(JNIEnv *env, jobject thiz, jobject assetManager)
{
}

/* Base folder of every file. A new path closes what was open under the old one. */
JNIEXPORT void JNICALL
Java_com_quatalin_nemoviewrelease_Supervisor_setPAHomePath(JNIEnv *env, jobject thiz, jstring path)
{
    char *p = nl_jstring_dup(env, path);
    if (p == NULL)
        return;
    size_t n = strlen(p);
    while (n > 1 && p[n - 1] == '/')
        p[--n] = '\0';
    nl_lock();
    if (home == NULL || strcmp(home, p) != 0) {
        if (store != NULL)
            sqlite3_close(store);
        if (accounts != NULL)
            sqlite3_close(accounts);
        store = accounts = NULL;
        set_str(&store_name, NULL);
        online = 0;
        set_str(&home, p[0] != '\0' ? p : NULL);
    }
    nl_unlock();
    free(p);
}

/* Opens (creating it if needed) the local store of database `name` and makes it current. */
JNIEXPORT void JNICALL
Java_com_quatalin_nemoviewrelease_Supervisor_initDataBaseJNI(JNIEnv *env, jobject thiz, jstring name)
{
    char *n = nl_jstring_dup(env, name);
    if (n == NULL)
        return;
    nl_lock();
    if (n[0] != '\0')
        use_store(n);
    nl_unlock();
    free(n);
}

static char *one_line(const char *s)
{
    char *d = strdup(s);
    for (char *p = d; p != NULL && *p; p++)
        if (*p == '\t' || *p == '\n' || *p == '\r')
            *p = ' ';
    return d;
}

/*
 * Arguments as the callers pass them: url, database, user, password, device id, app version.
 * 201: logged in - the account becomes current and last, its database's store is opened and holds
 * the account's loggers and measure sets as the cloud has them. 404: the cloud rejected the
 * credentials. Otherwise the failing HTTP status, 0 when the cloud could not be reached; the
 * state is then left as it was.
 */
JNIEXPORT jint JNICALL
Java_com_quatalin_nemoviewrelease_Supervisor_cloudLogin(JNIEnv *env, jobject thiz, jstring jurl, jstring jdb,
                                                        jstring juser, jstring jpassword, jstring jdevice,
                                                        jstring jversion)
{
    jstring in[6] = { jurl, jdb, juser, jpassword, jdevice, jversion };
    char *a[6], *clean[6];
    int ok = 1;
    for (int i = 0; i < 6; i++) {
        a[i] = nl_jstring_dup(env, in[i]);
        clean[i] = a[i] != NULL ? one_line(a[i]) : NULL;
        ok = ok && clean[i] != NULL;
    }
    char *body = NULL, *reply = NULL, *pulled[PULL_NB] = { NULL }, *token = NULL;
    long status = 0;
    if (!ok)
        goto done;

    size_t len = 8;
    for (int i = 1; i < 6; i++)
        len += strlen(clean[i]) + 1;
    body = malloc(len);
    if (body == NULL)
        goto done;
    sprintf(body, "%s\t%s\t%s\t%s\t%s\n", clean[1], clean[2], clean[3], clean[4], clean[5]);
    status = cloud_request(a[0], "POST", "/login", NULL, body, &reply);
    if (status != 201)
        goto done;
    char *cur = reply, *line = tsv_next_line(&cur);
    if (line == NULL || line[0] == '\0') {
        status = 0;
        goto done;
    }
    token = strdup(line);
    long s = pull(a[0], token, pulled);
    if (s != 200) {
        status = s;
        goto done;
    }

    nl_lock();
    use_store(a[1]);
    apply_pull(pulled);
    sqlite3_stmt *st = prepare(account_db(),
        "INSERT INTO account(url, db_name, user, device_id, app_version, last_login)"
        " VALUES(?1, ?2, ?3, ?4, ?5, (SELECT IFNULL(MAX(last_login), 0) + 1 FROM account))"
        " ON CONFLICT(url, db_name, user) DO UPDATE SET device_id = excluded.device_id,"
        " app_version = excluded.app_version, last_login = excluded.last_login");
    if (st != NULL) {
        sqlite3_bind_text(st, 1, a[0], -1, SQLITE_TRANSIENT);
        sqlite3_bind_text(st, 2, a[1], -1, SQLITE_TRANSIENT);
        sqlite3_bind_text(st, 3, a[2], -1, SQLITE_TRANSIENT);
        sqlite3_bind_text(st, 4, a[4], -1, SQLITE_TRANSIENT);
        sqlite3_bind_text(st, 5, a[5], -1, SQLITE_TRANSIENT);
        sqlite3_step(st);
        sqlite3_finalize(st);
    }
    set_str(&cur_url, a[0]);
    set_str(&cur_db, a[1]);
    set_str(&cur_user, a[2]);
    set_str(&cur_token, token);
    online = 1;
    nl_unlock();

done:
    for (int i = 0; i < 6; i++) {
        free(a[i]);
        free(clean[i]);
    }
    free(body);
    free(reply);
    free_pull(pulled);
    free(token);
    return (jint)status;
}

/* Whether an online cloud account is in use: a cloudLogin succeeded and no setOfflineMode since. */
JNIEXPORT jboolean JNICALL
Java_com_quatalin_nemoviewrelease_Supervisor_hasUserRegisteredJNI(JNIEnv *env, jobject thiz)
{
    nl_lock();
    int r = online;
    nl_unlock();
    return r ? JNI_TRUE : JNI_FALSE;
}

/* The last account that logged in: [user, url, database]; [] when none. */
JNIEXPORT jobjectArray JNICALL
Java_com_quatalin_nemoviewrelease_Supervisor_getLastUserJNI(JNIEnv *env, jobject thiz)
{
    char *r[3] = { NULL, NULL, NULL };
    int n = 0;
    nl_lock();
    sqlite3_stmt *st = prepare(account_db(), "SELECT user, url, db_name FROM account ORDER BY last_login DESC LIMIT 1");
    if (st != NULL && sqlite3_step(st) == SQLITE_ROW) {
        for (int i = 0; i < 3; i++)
            r[i] = sql_text(st, i);
        n = 3;
    }
    sqlite3_finalize(st);
    nl_unlock();
    jobjectArray a = nl_string_array(env, r, n);
    for (int i = 0; i < 3; i++)
        free(r[i]);
    return a;
}

/* Leaves the cloud: hasUserRegistered turns false; the open store stays (its local data too). */
JNIEXPORT void JNICALL
Java_com_quatalin_nemoviewrelease_Supervisor_setOfflineMode(JNIEnv *env, jobject thiz)
{
    nl_lock();
    online = 0;
    set_str(&cur_token, NULL);
    nl_unlock();
}

/*
 * Brings the store up to date: when online and the open store is the current account's database,
 * pulls the account's loggers and measure sets again. Nothing happens otherwise, nor when the cloud
 * cannot be reached.
 */
JNIEXPORT void JNICALL
Java_com_quatalin_nemoviewrelease_Supervisor_dataBaseSync(JNIEnv *env, jobject thiz)
{
    char *url = NULL, *token = NULL, *pulled[PULL_NB] = { NULL };
    nl_lock();
    if (online && store_name != NULL && cur_db != NULL && strcmp(store_name, cur_db) == 0 && cur_token != NULL) {
        url = strdup(cur_url);
        token = strdup(cur_token);
    }
    nl_unlock();
    if (url != NULL && token != NULL && pull(url, token, pulled) == 200) {
        nl_lock();
        if (online && cur_token != NULL && strcmp(cur_token, token) == 0 && store_name != NULL
            && strcmp(store_name, cur_db) == 0)
            apply_pull(pulled);
        nl_unlock();
    }
    free(url);
    free(token);
    free_pull(pulled);
}

/* Drops what live monitoring received. */
JNIEXPORT void JNICALL
Java_com_quatalin_nemoviewrelease_Supervisor_eraseMonitoring(JNIEnv *env, jobject thiz)
{
    nl_lock();
    nl_monitoring_clear();
    nl_unlock();
}

/* ---- natives: loggers ---- */

/*
 * Flat [serial0, name0, serial1, name1, ...]. Called with hasUserRegistered(): when true, the
 * loggers of the current cloud database and those with local data not yet synced; when false,
 * only the latter.
 */
JNIEXPORT jobjectArray JNICALL
Java_com_quatalin_nemoviewrelease_Supervisor_getNemosList(JNIEnv *env, jobject thiz, jboolean withCloud)
{
    char **r = NULL;
    int n = 0, cap = 0;
    nl_lock();
    sqlite3_stmt *st = prepare(store,
        "SELECT serial, name FROM logger WHERE (?1 AND in_cloud = 1) OR EXISTS (SELECT 1 FROM measure m"
        " WHERE m.serial = logger.serial AND m.origin <> 0 AND m.synced = 0) ORDER BY serial");
    if (st != NULL) {
        sqlite3_bind_int(st, 1, withCloud ? 1 : 0);
        while (sqlite3_step(st) == SQLITE_ROW) {
            if (n + 2 > cap) {
                char **g = realloc(r, (cap = cap * 2 + 16) * sizeof *r);
                if (g == NULL)
                    break;
                r = g;
            }
            r[n++] = sql_text(st, 0);
            r[n++] = sql_text(st, 1);
        }
    }
    sqlite3_finalize(st);
    nl_unlock();
    jobjectArray a = nl_string_array(env, r, n);
    for (int i = 0; i < n; i++)
        free(r[i]);
    free(r);
    return a;
}

/* The logger's name; null for a serial the store does not know. */
JNIEXPORT jstring JNICALL
Java_com_quatalin_nemoviewrelease_Supervisor_getLoggerNameJni(JNIEnv *env, jobject thiz, jstring serial)
{
    char *s = nl_jstring_dup(env, serial), *name = NULL;
    nl_lock();
    sqlite3_stmt *st = prepare(store, "SELECT name FROM logger WHERE serial = ?1");
    if (st != NULL && s != NULL) {
        sqlite3_bind_text(st, 1, s, -1, SQLITE_TRANSIENT);
        if (sqlite3_step(st) == SQLITE_ROW)
            name = sql_text(st, 0);
    }
    sqlite3_finalize(st);
    nl_unlock();
    jstring r = name != NULL ? (*env)->NewStringUTF(env, name) : NULL;
    free(s);
    free(name);
    return r;
}

/*
 * [first start, last end, number of measure sets, latitude, longitude] over the logger's cloud
 * measure sets (0, 0, 0 when it has none; 0, 0 = no location); [] for an unknown serial.
 */
JNIEXPORT jobjectArray JNICALL
Java_com_quatalin_nemoviewrelease_Supervisor_getLoggerInfoJni(JNIEnv *env, jobject thiz, jstring serial)
{
    char *s = nl_jstring_dup(env, serial);
    char buf[5][40];
    char *r[5] = { buf[0], buf[1], buf[2], buf[3], buf[4] };
    int n = 0;
    nl_lock();
    sqlite3_stmt *st = prepare(store,
        "SELECT IFNULL(MIN(m.start_time), 0), IFNULL(MAX(m.end_time), 0), COUNT(m.bid), l.lat, l.lng"
        " FROM logger l LEFT JOIN measure m ON m.serial = l.serial AND m.origin = 0"
        " WHERE l.serial = ?1 GROUP BY l.serial");
    if (st != NULL && s != NULL) {
        sqlite3_bind_text(st, 1, s, -1, SQLITE_TRANSIENT);
        if (sqlite3_step(st) == SQLITE_ROW) {
            for (int i = 0; i < 3; i++)
                snprintf(buf[i], sizeof buf[i], "%lld", (long long)sqlite3_column_int64(st, i));
            nl_format_double(buf[3], sizeof buf[3], sqlite3_column_double(st, 3));
            nl_format_double(buf[4], sizeof buf[4], sqlite3_column_double(st, 4));
            n = 5;
        }
    }
    sqlite3_finalize(st);
    nl_unlock();
    free(s);
    return nl_string_array(env, r, n);
}

/* ---- natives: local data, alerts ---- */

/*
 * LocalData holding the logger's local measure sets not yet synced (bid, origin type), ordered so
 * that sets of one campaign/city/building/room/creator come together, oldest first; empty when none.
 */
JNIEXPORT jobject JNICALL
Java_com_quatalin_nemoviewrelease_Supervisor_getLocalTagsByLogger(JNIEnv *env, jobject thiz, jstring serial)
{
    jclass cls = (*env)->FindClass(env, CLASS_PREFIX "cache/LocalData");
    if (cls == NULL)
        return NULL;
    jmethodID ctor = (*env)->GetMethodID(env, cls, "<init>", "()V");
    jmethodID add = (*env)->GetMethodID(env, cls, "addLocalData", "(JI)V");
    if (ctor == NULL || add == NULL)
        return NULL;
    jobject data = (*env)->NewObject(env, cls, ctor);
    if (data == NULL)
        return NULL;

    char *s = nl_jstring_dup(env, serial);
    long long *bid = NULL;
    int *type = NULL, n = 0, cap = 0;
    nl_lock();
    sqlite3_stmt *st = prepare(store,
        "SELECT bid, origin FROM measure WHERE serial = ?1 AND origin <> 0 AND synced = 0"
        " ORDER BY camp_name, city, building, room, creator, start_time, bid");
    if (st != NULL && s != NULL) {
        sqlite3_bind_text(st, 1, s, -1, SQLITE_TRANSIENT);
        while (sqlite3_step(st) == SQLITE_ROW) {
            if (n == cap) {
                cap = cap * 2 + 8;
                long long *b2 = realloc(bid, cap * sizeof *bid);
                if (b2 != NULL)
                    bid = b2;
                int *t2 = realloc(type, cap * sizeof *type);
                if (t2 != NULL)
                    type = t2;
                if (b2 == NULL || t2 == NULL)
                    break;
            }
            bid[n] = sqlite3_column_int64(st, 0);
            type[n++] = sqlite3_column_int(st, 1);
        }
    }
    sqlite3_finalize(st);
    nl_unlock();
    for (int i = 0; i < n && !(*env)->ExceptionCheck(env); i++)
        (*env)->CallVoidMethod(env, data, add, (jlong)bid[i], (jint)type[i]);
    free(s);
    free(bid);
    free(type);
    return data;
}

/*
 * The alerts of the store: called with `cleared` - false gives the active alerts, true the
 * cleared (inactive) ones; ordered by logger serial, then most recent start first. Online, the
 * alerts are first pulled again from the cloud (GET /alerts), so each load shows the cloud's news.
 */
JNIEXPORT jobjectArray JNICALL
Java_com_quatalin_nemoviewrelease_Supervisor_getAlerts(JNIEnv *env, jobject thiz, jboolean cleared)
{
    jclass cls = (*env)->FindClass(env, CLASS_PREFIX "cache/Alert");
    if (cls == NULL)
        return NULL;
    jmethodID ctor = (*env)->GetMethodID(env, cls, "<init>", "(JIILjava/lang/String;JJJDZLjava/lang/String;)V");
    if (ctor == NULL)
        return NULL;

    typedef struct {
        long long bid, start, end, max_date;
        int name, unit, active;
        double max_value;
        char *serial, *color;
    } row;
    row *rows = NULL;
    int n = 0, cap = 0;
    char *url = NULL, *token = NULL, *body = NULL;
    nl_lock();
    if (cloud_store_open()) {
        url = strdup(cur_url);
        token = strdup(cur_token);
    }
    nl_unlock();
    if (url != NULL && token != NULL && cloud_request(url, "GET", "/alerts", token, NULL, &body) == 200) {
        nl_lock();
        if (store != NULL) {
            sqlite3_exec(store, "BEGIN", NULL, NULL, NULL);
            store_alerts(body);
            sqlite3_exec(store, "COMMIT", NULL, NULL, NULL);
        }
        nl_unlock();
    }
    free(url);
    free(token);
    free(body);
    nl_lock();
    sqlite3_stmt *st = prepare(store,
        "SELECT bid, name_code, unit_code, serial, start_date, end_date, max_date, max_value, active, color"
        " FROM alert WHERE active = ?1 ORDER BY serial, start_date DESC, bid");
    if (st != NULL) {
        sqlite3_bind_int(st, 1, cleared ? 0 : 1);
        while (sqlite3_step(st) == SQLITE_ROW) {
            if (n == cap) {
                row *g = realloc(rows, (cap = cap * 2 + 8) * sizeof *rows);
                if (g == NULL)
                    break;
                rows = g;
            }
            row *r = &rows[n++];
            r->bid = sqlite3_column_int64(st, 0);
            r->name = sqlite3_column_int(st, 1);
            r->unit = sqlite3_column_int(st, 2);
            r->serial = sql_text(st, 3);
            r->start = sqlite3_column_int64(st, 4);
            r->end = sqlite3_column_int64(st, 5);
            r->max_date = sqlite3_column_int64(st, 6);
            r->max_value = sqlite3_column_double(st, 7);
            if (!(r->max_value == r->max_value && r->max_value - r->max_value == 0))
                r->max_value = 0;
            r->active = sqlite3_column_int(st, 8);
            r->color = sql_text(st, 9);
        }
    }
    sqlite3_finalize(st);
    nl_unlock();

    jobjectArray a = (*env)->NewObjectArray(env, n, cls, NULL);
    for (int i = 0; a != NULL && i < n && !(*env)->ExceptionCheck(env); i++) {
        row *r = &rows[i];
        jstring serial = (*env)->NewStringUTF(env, r->serial);
        jstring color = (*env)->NewStringUTF(env, r->color);
        jobject o = serial != NULL && color != NULL
            ? (*env)->NewObject(env, cls, ctor, (jlong)r->bid, (jint)r->name, (jint)r->unit, serial, (jlong)r->start,
                                (jlong)r->end, (jlong)r->max_date, (jdouble)r->max_value,
                                r->active ? JNI_TRUE : JNI_FALSE, color)
            : NULL;
        if (o != NULL)
            (*env)->SetObjectArrayElement(env, a, i, o);
        (*env)->DeleteLocalRef(env, o);
        (*env)->DeleteLocalRef(env, serial);
        (*env)->DeleteLocalRef(env, color);
    }
    for (int i = 0; i < n; i++) {
        free(rows[i].serial);
        free(rows[i].color);
    }
    free(rows);
    return (*env)->ExceptionCheck(env) ? NULL : a;
}

/* ---- natives: loci, measure sets, variable lines, values ---- */

/* The current row's first n columns as text into r (lock held); n, or 0 with no row. */
static int row_texts(sqlite3_stmt *st, char **r, int n)
{
    if (st == NULL || sqlite3_step(st) != SQLITE_ROW)
        return 0;
    for (int i = 0; i < n; i++)
        r[i] = sql_text(st, i);
    return n;
}

/* A String[] of r[0..n-1], which it frees. */
static jobjectArray texts_array(JNIEnv *env, char **r, int n)
{
    jobjectArray a = nl_string_array(env, r, n);
    for (int i = 0; i < n; i++)
        free(r[i]);
    return a;
}

/* The remote set layout (10 fields), from measure m. */
#define REMOTE_SET_COLUMNS "m.bid, m.camp_name, m.var_nb, m.city, m.building, m.room, m.creator," \
                           " m.start_time, m.end_time, m.val_nb"

/*
 * The logger's loci: one per (room, campaign) of its cloud measure sets, Locus(room bid, campaign
 * bid, first start, last end), most recent last end first; [] when none.
 */
JNIEXPORT jobjectArray JNICALL
Java_com_quatalin_nemoviewrelease_Supervisor_getInfoLociForLogger(JNIEnv *env, jobject thiz, jstring serial)
{
    jclass cls = (*env)->FindClass(env, CLASS_PREFIX "cache/Locus");
    if (cls == NULL)
        return NULL;
    jmethodID ctor = (*env)->GetMethodID(env, cls, "<init>", "(JJJJ)V");
    if (ctor == NULL)
        return NULL;
    char *s = nl_jstring_dup(env, serial);
    long long (*rows)[4] = NULL;
    int n = 0, cap = 0;
    nl_lock();
    sqlite3_stmt *st = prepare(store,
        "SELECT room_bid, camp_bid, MIN(start_time), MAX(end_time) FROM measure WHERE serial = ?1 AND origin = 0"
        " GROUP BY room_bid, camp_bid ORDER BY MAX(end_time) DESC, camp_bid, room_bid");
    if (st != NULL && s != NULL) {
        sqlite3_bind_text(st, 1, s, -1, SQLITE_TRANSIENT);
        while (sqlite3_step(st) == SQLITE_ROW) {
            if (n == cap) {
                long long (*g)[4] = realloc(rows, (cap = cap * 2 + 8) * sizeof *rows);
                if (g == NULL)
                    break;
                rows = g;
            }
            for (int i = 0; i < 4; i++)
                rows[n][i] = sqlite3_column_int64(st, i);
            n++;
        }
    }
    sqlite3_finalize(st);
    nl_unlock();
    free(s);
    jobjectArray a = (*env)->NewObjectArray(env, n, cls, NULL);
    for (int i = 0; a != NULL && i < n && !(*env)->ExceptionCheck(env); i++) {
        jobject o = (*env)->NewObject(env, cls, ctor, (jlong)rows[i][0], (jlong)rows[i][1], (jlong)rows[i][2],
                                      (jlong)rows[i][3]);
        if (o != NULL)
            (*env)->SetObjectArrayElement(env, a, i, o);
        (*env)->DeleteLocalRef(env, o);
    }
    free(rows);
    return (*env)->ExceptionCheck(env) ? NULL : a;
}

/*
 * Called with a locus's last end time: the logger's cloud measure set ending at that time, else
 * the latest one containing it. Remote set layout: [bid, campaign, varNb, city, building, room,
 * creator, start, end, valNb]; [] when none.
 */
JNIEXPORT jobjectArray JNICALL
Java_com_quatalin_nemoviewrelease_Supervisor_getInfoCampAt(JNIEnv *env, jobject thiz, jstring serial, jlong time)
{
    char *s = nl_jstring_dup(env, serial), *r[10];
    int n = 0;
    nl_lock();
    sqlite3_stmt *st = prepare(store,
        "SELECT " REMOTE_SET_COLUMNS " FROM measure m WHERE m.serial = ?1 AND m.origin = 0"
        " AND m.start_time <= ?2 AND m.end_time >= ?2 ORDER BY m.end_time = ?2 DESC, m.end_time DESC, m.bid DESC LIMIT 1");
    if (st != NULL && s != NULL) {
        sqlite3_bind_text(st, 1, s, -1, SQLITE_TRANSIENT);
        sqlite3_bind_int64(st, 2, time);
        n = row_texts(st, r, 10);
    }
    sqlite3_finalize(st);
    nl_unlock();
    free(s);
    return texts_array(env, r, n);
}

/*
 * The logger's latest cloud measure set starting strictly before `date`, within the campaign and
 * room of the set that starts at `date` when there is one; same layout as getInfoCampAt, [] when none.
 */
JNIEXPORT jobjectArray JNICALL
Java_com_quatalin_nemoviewrelease_Supervisor_getInfoCampBeforeJni(JNIEnv *env, jobject thiz, jstring serial,
                                                                  jlong date)
{
    char *s = nl_jstring_dup(env, serial), *r[10];
    int n = 0;
    nl_lock();
    sqlite3_stmt *st = prepare(store,
        "SELECT " REMOTE_SET_COLUMNS " FROM measure m WHERE m.serial = ?1 AND m.origin = 0 AND m.start_time < ?2"
        " AND NOT EXISTS (SELECT 1 FROM measure o WHERE o.serial = ?1 AND o.origin = 0 AND o.start_time = ?2"
        " AND (o.camp_bid <> m.camp_bid OR o.room_bid <> m.room_bid))"
        " ORDER BY m.start_time DESC, m.bid DESC LIMIT 1");
    if (st != NULL && s != NULL) {
        sqlite3_bind_text(st, 1, s, -1, SQLITE_TRANSIENT);
        sqlite3_bind_int64(st, 2, date);
        n = row_texts(st, r, 10);
    }
    sqlite3_finalize(st);
    nl_unlock();
    free(s);
    return texts_array(env, r, n);
}

/* The first `cols` (<= 4) columns of the line that sql (?1 measure bid, ?2 index) selects, as texts; [] when none. */
static jobjectArray line_info(JNIEnv *env, const char *sql, jlong measure, jint index, int cols)
{
    char *r[4];
    int n = 0;
    nl_lock();
    sqlite3_stmt *st = prepare(store, sql);
    if (st != NULL) {
        sqlite3_bind_int64(st, 1, measure);
        sqlite3_bind_int(st, 2, index);
        n = row_texts(st, r, cols);
    }
    sqlite3_finalize(st);
    nl_unlock();
    return texts_array(env, r, n);
}

/* Remote line layout of the measure set's line at `index`: [line id, name code, "", unit code]; [] when none. */
JNIEXPORT jobjectArray JNICALL
Java_com_quatalin_nemoviewrelease_Supervisor_getVarInfoJni(JNIEnv *env, jobject thiz, jlong measure, jint index)
{
    return line_info(env, "SELECT line_id, name_code, '', unit_code FROM variable WHERE measure_bid = ?1 AND idx = ?2",
                     measure, index, 4);
}

/*
 * Arguments as the callers pass them: measure bid, line id, name code, unit code, then the
 * logger serial, room, building, city and campaign (the set already holds those). Makes sure the
 * line exists (the pull brought it in with its values); a line the store lacks is added at the
 * set's next index, without values.
 */
JNIEXPORT void JNICALL
Java_com_quatalin_nemoviewrelease_Supervisor_createVarMeasureJni(JNIEnv *env, jobject thiz, jlong measure,
                                                                 jlong line, jstring name, jstring unit,
                                                                 jstring a5, jstring a6, jstring a7, jstring a8,
                                                                 jstring a9)
{
    char *nc = nl_jstring_dup(env, name), *uc = nl_jstring_dup(env, unit);
    nl_lock();
    sqlite3_stmt *st = prepare(store,
        "INSERT OR IGNORE INTO variable(line_id, measure_bid, idx, name_code, unit_code)"
        " SELECT ?2, ?1, (SELECT COUNT(*) FROM variable WHERE measure_bid = ?1), ?3, ?4"
        " WHERE EXISTS (SELECT 1 FROM measure WHERE bid = ?1)");
    if (st != NULL && nc != NULL && uc != NULL) {
        sqlite3_bind_int64(st, 1, measure);
        sqlite3_bind_int64(st, 2, line);
        sqlite3_bind_int64(st, 3, strtoll(nc, NULL, 10));
        sqlite3_bind_int64(st, 4, strtoll(uc, NULL, 10));
        sqlite3_step(st);
    }
    sqlite3_finalize(st);
    nl_unlock();
    free(nc);
    free(uc);
}

/* Called with (line id, measure bid): the line's values as a HashMap<Long time s, Double value>; never null. */
JNIEXPORT jobject JNICALL
Java_com_quatalin_nemoviewrelease_Supervisor_getValuesListJni(JNIEnv *env, jobject thiz, jlong line, jlong measure)
{
    jclass map_cls = (*env)->FindClass(env, "java/util/HashMap");
    jclass long_cls = (*env)->FindClass(env, "java/lang/Long");
    jclass double_cls = (*env)->FindClass(env, "java/lang/Double");
    if (map_cls == NULL || long_cls == NULL || double_cls == NULL)
        return NULL;
    jmethodID ctor = (*env)->GetMethodID(env, map_cls, "<init>", "()V");
    jmethodID put = (*env)->GetMethodID(env, map_cls, "put",
                                        "(Ljava/lang/Object;Ljava/lang/Object;)Ljava/lang/Object;");
    jmethodID long_of = (*env)->GetStaticMethodID(env, long_cls, "valueOf", "(J)Ljava/lang/Long;");
    jmethodID double_of = (*env)->GetStaticMethodID(env, double_cls, "valueOf", "(D)Ljava/lang/Double;");
    if (ctor == NULL || put == NULL || long_of == NULL || double_of == NULL)
        return NULL;
    jobject map = (*env)->NewObject(env, map_cls, ctor);
    if (map == NULL)
        return NULL;

    long long *t = NULL;
    double *v = NULL;
    int n = 0, cap = 0;
    nl_lock();
    sqlite3_stmt *st = prepare(store, "SELECT t, v FROM value WHERE line_id = ?1"
                                      " AND EXISTS (SELECT 1 FROM variable WHERE line_id = ?1 AND measure_bid = ?2)"
                                      " ORDER BY t");
    if (st != NULL) {
        sqlite3_bind_int64(st, 1, line);
        sqlite3_bind_int64(st, 2, measure);
        while (sqlite3_step(st) == SQLITE_ROW) {
            if (n == cap) {
                cap = cap * 2 + 64;
                long long *t2 = realloc(t, cap * sizeof *t);
                if (t2 != NULL)
                    t = t2;
                double *v2 = realloc(v, cap * sizeof *v);
                if (v2 != NULL)
                    v = v2;
                if (t2 == NULL || v2 == NULL)
                    break;
            }
            t[n] = sqlite3_column_int64(st, 0);
            v[n] = sqlite3_column_double(st, 1);
            if (!(v[n] == v[n] && v[n] - v[n] == 0))
                v[n] = 0;
            n++;
        }
    }
    sqlite3_finalize(st);
    nl_unlock();
    for (int i = 0; i < n && !(*env)->ExceptionCheck(env); i++) {
        jobject k = (*env)->CallStaticObjectMethod(env, long_cls, long_of, (jlong)t[i]);
        jobject d = (*env)->CallStaticObjectMethod(env, double_cls, double_of, (jdouble)v[i]);
        if (k != NULL && d != NULL) {
            jobject old = (*env)->CallObjectMethod(env, map, put, k, d);
            (*env)->DeleteLocalRef(env, old);
        }
        (*env)->DeleteLocalRef(env, k);
        (*env)->DeleteLocalRef(env, d);
    }
    free(t);
    free(v);
    return (*env)->ExceptionCheck(env) ? NULL : map;
}

/* Called with (line id, measure bid): [min, average, max] of the line's values; zeros when none. */
JNIEXPORT jdoubleArray JNICALL
Java_com_quatalin_nemoviewrelease_Supervisor_getMeasureStatsJni(JNIEnv *env, jobject thiz, jlong line, jlong measure)
{
    jdouble r[3] = { 0, 0, 0 };
    nl_lock();
    sqlite3_stmt *st = prepare(store, "SELECT IFNULL(MIN(v), 0), IFNULL(AVG(v), 0), IFNULL(MAX(v), 0) FROM value"
                                      " WHERE line_id = ?1"
                                      " AND EXISTS (SELECT 1 FROM variable WHERE line_id = ?1 AND measure_bid = ?2)");
    if (st != NULL) {
        sqlite3_bind_int64(st, 1, line);
        sqlite3_bind_int64(st, 2, measure);
        if (sqlite3_step(st) == SQLITE_ROW)
            for (int i = 0; i < 3; i++) {
                double d = sqlite3_column_double(st, i);
                r[i] = d == d && d - d == 0 ? d : 0;
            }
    }
    sqlite3_finalize(st);
    nl_unlock();
    jdoubleArray a = (*env)->NewDoubleArray(env, 3);
    if (a != NULL)
        (*env)->SetDoubleArrayRegion(env, a, 0, 3, r);
    return a;
}

/* ---- natives: local data ---- */

/*
 * Local set layout of a local measure set: [campaign, varNb, city, building, room, creator, start,
 * end, valNb] (varNb and valNb counted from its lines and values); [] when no such local set.
 */
JNIEXPORT jobjectArray JNICALL
Java_com_quatalin_nemoviewrelease_Supervisor_getLocalCampInfo(JNIEnv *env, jobject thiz, jlong measure)
{
    char *r[9];
    int n = 0;
    nl_lock();
    sqlite3_stmt *st = prepare(store,
        "SELECT camp_name, (SELECT COUNT(*) FROM variable WHERE measure_bid = bid), city, building, room, creator,"
        " start_time, end_time, IFNULL((SELECT MAX(n) FROM (SELECT COUNT(*) AS n FROM value JOIN variable"
        " USING(line_id) WHERE measure_bid = ?1 GROUP BY line_id)), 0)"
        " FROM measure WHERE bid = ?1 AND origin <> 0");
    if (st != NULL) {
        sqlite3_bind_int64(st, 1, measure);
        n = row_texts(st, r, 9);
    }
    sqlite3_finalize(st);
    nl_unlock();
    return texts_array(env, r, n);
}

/* Local line layout of the local set's line at `index`: [line id, name code, unit code]; [] when none. */
JNIEXPORT jobjectArray JNICALL
Java_com_quatalin_nemoviewrelease_Supervisor_getLocalVarInfo(JNIEnv *env, jobject thiz, jlong measure, jint index)
{
    return line_info(env, "SELECT line_id, name_code, unit_code FROM variable WHERE measure_bid = ?1 AND idx = ?2",
                     measure, index, 3);
}

/* Appends printf-style text to a malloc'd string (*s stays valid, unchanged on failure). */
static void append(char **s, size_t *len, const char *fmt, ...)
{
    va_list ap;
    char *piece = NULL;
    va_start(ap, fmt);
    int n = vasprintf(&piece, fmt, ap);
    va_end(ap);
    if (n < 0)
        return;
    char *g = realloc(*s, *len + n + 1);
    if (g != NULL) {
        memcpy(g + *len, piece, n + 1);
        *s = g;
        *len += n;
    }
    free(piece);
}

/*
 * Uploads a local measure set not yet synced (POST /measuresets) to the current account's cloud
 * database; on 201 it is marked synced, so getLocalTagsByLogger lists it no more (the next pull
 * brings it back as a cloud set). Offline, or for an unknown or synced set: nothing happens.
 */
JNIEXPORT void JNICALL
Java_com_quatalin_nemoviewrelease_Supervisor_syncLocalData(JNIEnv *env, jobject thiz, jlong measure)
{
    char *url = NULL, *token = NULL, *body = NULL, *reply = NULL, *f[8];
    size_t len = 0;
    nl_lock();
    sqlite3_stmt *st = NULL;
    if (cloud_store_open())
        st = prepare(store, "SELECT serial, camp_name, city, building, room, creator, start_time, end_time"
                            " FROM measure WHERE bid = ?1 AND origin <> 0 AND synced = 0");
    if (st != NULL) {
        sqlite3_bind_int64(st, 1, measure);
        if (row_texts(st, f, 8) == 8) {
            body = strdup("");
            for (int i = 0; i < 8; i++) {
                char *c = one_line(f[i]);
                append(&body, &len, "%s%s", c != NULL ? c : "", i < 7 ? "\t" : "\n");
                free(c);
                free(f[i]);
            }
        }
    }
    sqlite3_finalize(st);
    if (body != NULL) {
        st = prepare(store, "SELECT idx, name_code, unit_code FROM variable WHERE measure_bid = ?1 ORDER BY idx");
        if (st != NULL) {
            sqlite3_bind_int64(st, 1, measure);
            while (sqlite3_step(st) == SQLITE_ROW)
                append(&body, &len, "variable\t%d\t%d\t%d\n", sqlite3_column_int(st, 0), sqlite3_column_int(st, 1),
                       sqlite3_column_int(st, 2));
        }
        sqlite3_finalize(st);
        st = prepare(store, "SELECT idx, t, v FROM value JOIN variable USING(line_id) WHERE measure_bid = ?1"
                            " ORDER BY idx, t");
        if (st != NULL) {
            sqlite3_bind_int64(st, 1, measure);
            while (sqlite3_step(st) == SQLITE_ROW) {
                char num[40];
                nl_format_double(num, sizeof num, sqlite3_column_double(st, 2));
                append(&body, &len, "value\t%d\t%lld\t%s\n", sqlite3_column_int(st, 0),
                       (long long)sqlite3_column_int64(st, 1), num);
            }
        }
        sqlite3_finalize(st);
        url = strdup(cur_url);
        token = strdup(cur_token);
    }
    nl_unlock();
    if (body != NULL && url != NULL && token != NULL
        && cloud_request(url, "POST", "/measuresets", token, body, &reply) == 201) {
        nl_lock();
        st = prepare(store, "UPDATE measure SET synced = 1 WHERE bid = ?1 AND origin <> 0");
        if (st != NULL) {
            sqlite3_bind_int64(st, 1, measure);
            sqlite3_step(st);
        }
        sqlite3_finalize(st);
        nl_unlock();
    }
    free(body);
    free(reply);
    free(url);
    free(token);
}

/* ---- local measure sets written by the Bluetooth download and the tag reader ---- */

static long long min_id(const char *sql)
{
    sqlite3_stmt *st = prepare(store, sql);
    long long id = st != NULL && sqlite3_step(st) == SQLITE_ROW ? sqlite3_column_int64(st, 0) : 0;
    sqlite3_finalize(st);
    return id;
}

long long nl_store_local_measure(const char *serial, const char *name, int origin, const char *camp,
                                 const char *city, const char *building, const char *room,
                                 int var_nb, const nl_local_var *vars)
{
    if (store == NULL)
        return 1;
    long long start = 0, end = 0;
    size_t val_nb = 0;
    for (int i = 0; i < var_nb; i++) {
        for (size_t k = 0; k < vars[i].n; k++) {
            if (start == 0 || vars[i].t[k] < start)
                start = vars[i].t[k];
            if (vars[i].t[k] > end)
                end = vars[i].t[k];
        }
        if (vars[i].n > val_nb)
            val_nb = vars[i].n;
    }
    sqlite3_stmt *st = prepare(store, "SELECT bid FROM measure WHERE serial = ?1 AND origin = ?2 AND start_time = ?3");
    long long bid = 1;
    if (st != NULL) {
        sqlite3_bind_text(st, 1, serial, -1, SQLITE_TRANSIENT);
        sqlite3_bind_int(st, 2, origin);
        sqlite3_bind_int64(st, 3, start);
        if (sqlite3_step(st) == SQLITE_ROW)
            bid = sqlite3_column_int64(st, 0);
    }
    sqlite3_finalize(st);
    if (bid <= 0)
        return bid;
    sqlite3_exec(store, "BEGIN", NULL, NULL, NULL);
    st = prepare(store, "INSERT OR IGNORE INTO logger(serial, name) VALUES(?1, ?2)");
    if (st != NULL) {
        sqlite3_bind_text(st, 1, serial, -1, SQLITE_TRANSIENT);
        sqlite3_bind_text(st, 2, name, -1, SQLITE_TRANSIENT);
        sqlite3_step(st);
    }
    sqlite3_finalize(st);
    bid = min_id("SELECT MIN(0, COALESCE(MIN(bid), 1) - 1) FROM measure");
    st = prepare(store, "INSERT INTO measure(bid, serial, camp_name, city, building, room, creator, start_time,"
                        " end_time, var_nb, val_nb, origin, synced) VALUES(?1, ?2, ?3, ?4, ?5, ?6, ?7, ?8, ?9, ?10, ?11, ?12, 0)");
    if (st != NULL) {
        const char *t[] = {serial, camp, city, building, room, cur_user != NULL ? cur_user : ""};
        sqlite3_bind_int64(st, 1, bid);
        for (int i = 0; i < 6; i++)
            sqlite3_bind_text(st, i + 2, t[i] != NULL ? t[i] : "", -1, SQLITE_TRANSIENT);
        sqlite3_bind_int64(st, 8, start);
        sqlite3_bind_int64(st, 9, end);
        sqlite3_bind_int(st, 10, var_nb);
        sqlite3_bind_int64(st, 11, (long long)val_nb);
        sqlite3_bind_int(st, 12, origin);
        sqlite3_step(st);
    }
    sqlite3_finalize(st);
    for (int i = 0; i < var_nb; i++) {
        long long line = min_id("SELECT MIN(0, COALESCE(MIN(line_id), 1) - 1) FROM variable");
        st = prepare(store, "INSERT INTO variable(line_id, measure_bid, idx, name_code, unit_code) VALUES(?1, ?2, ?3, ?4, ?5)");
        if (st != NULL) {
            sqlite3_bind_int64(st, 1, line);
            sqlite3_bind_int64(st, 2, bid);
            sqlite3_bind_int(st, 3, i);
            sqlite3_bind_int(st, 4, vars[i].name_code);
            sqlite3_bind_int(st, 5, vars[i].unit_code);
            sqlite3_step(st);
        }
        sqlite3_finalize(st);
        st = prepare(store, "INSERT OR REPLACE INTO value(line_id, t, v) VALUES(?1, ?2, ?3)");
        for (size_t k = 0; st != NULL && k < vars[i].n; k++) {
            sqlite3_bind_int64(st, 1, line);
            sqlite3_bind_int64(st, 2, vars[i].t[k]);
            sqlite3_bind_double(st, 3, vars[i].v[k]);
            sqlite3_step(st);
            sqlite3_reset(st);
        }
        sqlite3_finalize(st);
    }
    sqlite3_exec(store, "COMMIT", NULL, NULL, NULL);
    return bid;
}

/* ---- natives: alert clearing ---- */

/*
 * Clears the alert in the cloud (POST /alerts/clear) and, on 204, in the store (inactive, its end
 * set to now when it had none). Returns the cloud's status, 0 when offline or unreachable.
 */
JNIEXPORT jint JNICALL
Java_com_quatalin_nemoviewrelease_Supervisor_clearAlert(JNIEnv *env, jobject thiz, jlong bid)
{
    char *url = NULL, *token = NULL, *reply = NULL, body[32];
    long status = 0;
    nl_lock();
    if (cloud_store_open()) {
        url = strdup(cur_url);
        token = strdup(cur_token);
    }
    nl_unlock();
    snprintf(body, sizeof body, "%lld\n", (long long)bid);
    if (url != NULL && token != NULL)
        status = cloud_request(url, "POST", "/alerts/clear", token, body, &reply);
    if (status == 204) {
        nl_lock();
        sqlite3_stmt *st = prepare(store, "UPDATE alert SET active = 0,"
                                          " end_date = CASE WHEN end_date = 0 THEN ?2 ELSE end_date END WHERE bid = ?1");
        if (st != NULL) {
            sqlite3_bind_int64(st, 1, bid);
            sqlite3_bind_int64(st, 2, (long long)time(NULL));
            sqlite3_step(st);
        }
        sqlite3_finalize(st);
        nl_unlock();
    }
    free(reply);
    free(url);
    free(token);
    return (jint)status;
}
