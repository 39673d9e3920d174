/*
 * cloud.c - native-lib's HTTP client for the loggers' cloud (libcurl). The wire format is defined
 * here, once; the cloud stand-in (stubs/host/com/quatalin/standin/CloudServer.java) follows it.
 *
 * Base URL: the url given to cloudLogin (the login form's server, e.g. http://localhost:8765),
 * without a trailing '/'. Every body, both ways, is UTF-8 text of lines ending in '\n', fields
 * separated by one TAB (Content-Type: text/tab-separated-values; charset=utf-8). A field never
 * holds a TAB or a line break (senders turn them into spaces). Numbers are decimal, '.' as the
 * decimal point; times are Unix epoch seconds. A reader ignores fields beyond those listed here, so
 * later fields can be appended to any line.
 *
 * POST /login
 *   request body   one line: database, user, password, device id, app version
 *   201 Created    one line: token (opaque, no TAB) - the credentials match an account of that
 *                  database; the token names (database, user) in the requests below
 *   404 Not Found  empty - no such database, user, or wrong password
 *   400            malformed request
 *
 * Requests below carry the header "Authorization: Bearer <token>"; an unknown token gets
 * 401 Unauthorized (empty body).
 *
 * GET /loggers
 *   200 OK         one line per logger of the token's database:
 *                  serial, name, latitude, longitude      (0, 0 = no location)
 *
 * GET /measuresets
 *   200 OK         one line per measure set of the token's database:
 *                  bid, logger serial, campaign bid, campaign, room bid, city, building, room,
 *                  creator, start, end
 *                  bid: the set's id, > 0, unique in the database; campaign bid: one per campaign
 *                  name; room bid: one per (city, building, room)
 *
 * GET /variables
 *   200 OK         one line per variable line of the token's database:
 *                  line id, measure set bid, index, name code, unit code
 *                  line id: > 0, unique in the database; index: 0.. within its set; name code:
 *                  an Enum_VariableName code, unit code an Enum_VariableType code
 *
 * GET /values
 *   200 OK         one line per value of the token's database: line id, time, value
 *                  (raw logger value, as the logger measured it; a line's times are distinct)
 *
 * GET /alerts
 *   200 OK         one line per alert of the token's database:
 *                  bid, logger serial, name code, unit code, start, end, max time, max value,
 *                  active, color
 *                  bid: > 0, unique in the database; end 0 = still running; active 1 or 0;
 *                  color: text, may be empty
 *
 * POST /alerts/clear
 *   request body   one line: alert bid
 *   204 No Content the alert is cleared (active 0, its end set to now when it was 0); also when
 *                  it was already cleared
 *   404 Not Found  no such alert in the token's database
 *
 * POST /measuresets            (upload of a local measure set)
 *   request body   first line: logger serial, campaign, city, building, room, creator, start, end
 *                  then lines "variable", index, name code, unit code    (indexes 0.. in order)
 *                  and lines  "value", index, time, value                (index of a variable line)
 *   201 Created    one line: the new measure set's bid; it and its lines and values are then
 *                  served as above
 *   404 Not Found  the logger is not in the token's database
 *   400            malformed request
 *
 * Any other method or path: 404 (unknown path) or 405 (wrong method).
 */
#include <curl/curl.h>
#include <pthread.h>
#include <stdlib.h>
#include <string.h>

#include "native_lib.h"

static pthread_once_t curl_once = PTHREAD_ONCE_INIT;

static void curl_init(void)
{
    curl_global_init(CURL_GLOBAL_DEFAULT);
}

typedef struct {
    char *data;
    size_t len;
} buffer;

static size_t on_data(char *ptr, size_t size, size_t nmemb, void *userdata)
{
    buffer *b = userdata;
    size_t n = size * nmemb;
    char *d = realloc(b->data, b->len + n + 1);
    if (d == NULL)
        return 0;
    memcpy(d + b->len, ptr, n);
    b->data = d;
    b->len += n;
    d[b->len] = '\0';
    return n;
}

long cloud_request(const char *base_url, const char *method, const char *path, const char *token,
                   const char *req_body, char **resp_body)
{
    buffer b = { calloc(1, 1), 0 };
    long status = 0;
    *resp_body = b.data;
    if (b.data == NULL || base_url == NULL || base_url[0] == '\0')
        return 0;
    pthread_once(&curl_once, curl_init);

    size_t blen = strlen(base_url);
    while (blen > 0 && base_url[blen - 1] == '/')
        blen--;
    char *url = malloc(blen + strlen(path) + 1);
    CURL *c = curl_easy_init();
    if (url == NULL || c == NULL) {
        free(url);
        if (c != NULL)
            curl_easy_cleanup(c);
        return 0;
    }
    memcpy(url, base_url, blen);
    strcpy(url + blen, path);

    struct curl_slist *headers = curl_slist_append(NULL, "Content-Type: text/tab-separated-values; charset=utf-8");
    char *auth = NULL;
    if (token != NULL) {
        auth = malloc(strlen(token) + 32);
        if (auth != NULL) {
            strcpy(auth, "Authorization: Bearer ");
            strcat(auth, token);
            headers = curl_slist_append(headers, auth);
        }
    }
    curl_easy_setopt(c, CURLOPT_URL, url);
    curl_easy_setopt(c, CURLOPT_NOSIGNAL, 1L);
    curl_easy_setopt(c, CURLOPT_CONNECTTIMEOUT, 5L);
    curl_easy_setopt(c, CURLOPT_TIMEOUT, 20L);
    curl_easy_setopt(c, CURLOPT_HTTPHEADER, headers);
    curl_easy_setopt(c, CURLOPT_WRITEFUNCTION, on_data);
    curl_easy_setopt(c, CURLOPT_WRITEDATA, &b);
    if (strcmp(method, "POST") == 0) {
        curl_easy_setopt(c, CURLOPT_POST, 1L);
        curl_easy_setopt(c, CURLOPT_POSTFIELDS, req_body != NULL ? req_body : "");
    } else if (strcmp(method, "GET") != 0) {
        curl_easy_setopt(c, CURLOPT_CUSTOMREQUEST, method);
        if (req_body != NULL)
            curl_easy_setopt(c, CURLOPT_POSTFIELDS, req_body);
    }
    if (curl_easy_perform(c) == CURLE_OK)
        curl_easy_getinfo(c, CURLINFO_RESPONSE_CODE, &status);
    curl_easy_cleanup(c);
    curl_slist_free_all(headers);
    free(auth);
    free(url);
    *resp_body = b.data;
    return status;
}

char *tsv_next_line(char **cursor)
{
    char *line = *cursor;
    if (line == NULL || *line == '\0')
        return NULL;
    char *nl = strchr(line, '\n');
    if (nl != NULL) {
        *nl = '\0';
        *cursor = nl + 1;
    } else {
        *cursor = line + strlen(line);
    }
    size_t n = strlen(line);
    if (n > 0 && line[n - 1] == '\r')
        line[n - 1] = '\0';
    return line;
}

int tsv_fields(char *line, char **fields, int max)
{
    int n = 0;
    while (n < max) {
        fields[n++] = line;
        char *tab = strchr(line, '\t');
        if (tab == NULL)
            break;
        *tab = '\0';
        line = tab + 1;
    }
    return n;
}
