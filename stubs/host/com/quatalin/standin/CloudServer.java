/*
 * Stand-in for the Nemo loggers' cloud (the server behind the login form's URL), which no machine
 * here can reach: a small HTTP server on localhost, run in-process by the tests and the start
 * command. It holds accounts and, per database, loggers, their measure sets with their variable
 * lines and values, and alerts; checks credentials and answers from what it holds; takes uploaded
 * measure sets and alert clears. It speaks the wire format defined at the top of
 * src/main/cpp/native-lib/cloud.c (tab-separated text lines; POST /login, GET /loggers,
 * GET and POST /measuresets, GET /variables, GET /values, GET /alerts, POST /alerts/clear).
 */
package com.quatalin.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CloudServer {

    public static final int PORT = 8765;

    /** The sample data for the start command, relative to the project folder. */
    public static final String SAMPLE_FILE = "stubs/host/com/quatalin/standin/sample-cloud.txt";

    private static final class Account {
        final String database, user, password;

        Account(String database, String user, String password) {
            this.database = database;
            this.user = user;
            this.password = password;
        }
    }

    private static final class Logger {
        final String serial, name;
        final double latitude, longitude;

        Logger(String serial, String name, double latitude, double longitude) {
            this.serial = serial;
            this.name = name;
            this.latitude = latitude;
            this.longitude = longitude;
        }
    }

    private static final class MeasureSet {
        final long bid, campaignBid, roomBid;
        final String serial, campaign, city, building, room, creator;
        final long start, end;

        MeasureSet(long bid, String serial, long campaignBid, String campaign, long roomBid, String city,
                   String building, String room, String creator, long start, long end) {
            this.bid = bid;
            this.serial = serial;
            this.campaignBid = campaignBid;
            this.campaign = campaign;
            this.roomBid = roomBid;
            this.city = city;
            this.building = building;
            this.room = room;
            this.creator = creator;
            this.start = start;
            this.end = end;
        }
    }

    private static final class Variable {
        final long lineId, measureSetBid;
        final int index, nameCode, unitCode;
        final TreeMap<Long, Double> values = new TreeMap<>();

        Variable(long lineId, long measureSetBid, int index, int nameCode, int unitCode) {
            this.lineId = lineId;
            this.measureSetBid = measureSetBid;
            this.index = index;
            this.nameCode = nameCode;
            this.unitCode = unitCode;
        }
    }

    private static final class Alert {
        final long bid;
        final String serial, color;
        final int nameCode, unitCode;
        final long start, maxDate;
        final double maxValue;
        long end;
        boolean active;

        Alert(long bid, String serial, int nameCode, int unitCode, long start, long end, long maxDate,
              double maxValue, boolean active, String color) {
            this.bid = bid;
            this.serial = serial;
            this.nameCode = nameCode;
            this.unitCode = unitCode;
            this.start = start;
            this.end = end;
            this.maxDate = maxDate;
            this.maxValue = maxValue;
            this.active = active;
            this.color = color;
        }
    }

    /** What one database holds. Bids and line ids are given per database, from 1. */
    private static final class Database {
        final Map<String, Logger> loggers = new LinkedHashMap<>();
        final List<MeasureSet> measureSets = new ArrayList<>();
        final Map<Long, Variable> variables = new LinkedHashMap<>();
        final Map<Long, Alert> alerts = new LinkedHashMap<>();
        final Map<String, Long> campaignBids = new LinkedHashMap<>();
        final Map<String, Long> roomBids = new LinkedHashMap<>();
    }

    private final int port;
    private final List<Account> accounts = new ArrayList<>();
    private final Map<String, Database> databases = new LinkedHashMap<>();
    /** token -> account it was given to. */
    private final Map<String, Account> sessions = new LinkedHashMap<>();
    private HttpServer server;
    private ExecutorService executor;

    public CloudServer(int port) {
        this.port = port;
    }

    public synchronized void start() {
        if (server != null)
            return;
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (IOException e) {
            throw new IllegalStateException("cloud stand-in cannot listen on port " + port, e);
        }
        server.createContext("/", this::handle);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.start();
    }

    public synchronized void stop() {
        if (server == null)
            return;
        server.stop(0);
        executor.shutdownNow();
        server = null;
        executor = null;
    }

    public synchronized void addAccount(String database, String user, String password) {
        accounts.add(new Account(database, user, password));
        database(database);
    }

    public synchronized void addLogger(String database, String serial, String name, double latitude, double longitude) {
        database(database).loggers.put(serial, new Logger(serial, name, latitude, longitude));
    }

    /** The logger must have been added to that database first. */
    public synchronized void addMeasureSet(String database, String serial, String campaign, String city,
                                           String building, String room, String creator, long startSeconds,
                                           long endSeconds) {
        Database db = database(database);
        if (!db.loggers.containsKey(serial))
            throw new IllegalArgumentException("no logger " + serial + " in database " + database);
        long campaignBid = bid(db.campaignBids, campaign);
        long roomBid = bid(db.roomBids, city + "\t" + building + "\t" + room);
        db.measureSets.add(new MeasureSet(db.measureSets.size() + 1, serial, campaignBid, campaign, roomBid, city,
                building, room, creator, startSeconds, endSeconds));
    }

    /** Adds a variable line at the set's next index; returns its line id. The set must exist. */
    public synchronized long addVariable(String database, long measureSetBid, int nameCode, int unitCode) {
        Database db = database(database);
        if (measureSetBid < 1 || measureSetBid > db.measureSets.size())
            throw new IllegalArgumentException("no measure set " + measureSetBid + " in database " + database);
        int index = 0;
        for (Variable v : db.variables.values())
            if (v.measureSetBid == measureSetBid)
                index++;
        long lineId = db.variables.size() + 1;
        db.variables.put(lineId, new Variable(lineId, measureSetBid, index, nameCode, unitCode));
        return lineId;
    }

    /**
     * Adds the variable line to every measure set of (serial, campaign) in that database; returns
     * their line ids, in the sets' order.
     */
    public synchronized List<Long> addVariable(String database, String serial, String campaign, int nameCode,
                                               int unitCode) {
        List<Long> ids = new ArrayList<>();
        for (MeasureSet m : new ArrayList<>(database(database).measureSets))
            if (m.serial.equals(serial) && m.campaign.equals(campaign))
                ids.add(addVariable(database, m.bid, nameCode, unitCode));
        return ids;
    }

    /** A value (raw, as the logger measures it) of a variable line at a time in seconds; replaces one at that time. */
    public synchronized void addValue(String database, long lineId, long timeSeconds, double value) {
        Variable v = database(database).variables.get(lineId);
        if (v == null)
            throw new IllegalArgumentException("no variable line " + lineId + " in database " + database);
        v.values.put(timeSeconds, value);
    }

    /** Adds an alert of a logger of that database (end 0 = still running); returns its bid. */
    public synchronized long addAlert(String database, String serial, int nameCode, int unitCode, long startSeconds,
                                      long endSeconds, long maxDateSeconds, double maxValue, boolean active,
                                      String color) {
        Database db = database(database);
        if (!db.loggers.containsKey(serial))
            throw new IllegalArgumentException("no logger " + serial + " in database " + database);
        long bid = db.alerts.size() + 1;
        db.alerts.put(bid, new Alert(bid, serial, nameCode, unitCode, startSeconds, endSeconds, maxDateSeconds,
                maxValue, active, color));
        return bid;
    }

    /** Whether that alert is still active (false when there is none). */
    public synchronized boolean isAlertActive(String database, long bid) {
        Alert a = database(database).alerts.get(bid);
        return a != null && a.active;
    }

    /** The number of measure sets of that database (uploads included). */
    public synchronized int measureSetCount(String database) {
        return database(database).measureSets.size();
    }

    /**
     * Loads {@link #SAMPLE_FILE}: tab-separated lines "account database user password",
     * "logger database serial name latitude longitude" and "measureset database serial campaign city
     * building room creator start end", "variable database serial campaign nameCode unitCode base
     * amplitude step" (the line in every set of that logger and campaign, with values every step
     * seconds from the set's start to its end, base + amplitude * sin(daily phase)) and "alert
     * database serial nameCode unitCode start end maxDate maxValue active(1/0) color"; '#' starts a
     * comment line. A time is either seconds or "now-N" / "now+N" (N seconds from the moment of
     * loading), end 0 meaning still running.
     */
    public void loadSample() {
        Path file = Paths.get(SAMPLE_FILE);
        List<String> lines;
        try {
            lines = Files.readAllLines(file, StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + file.toAbsolutePath(), e);
        }
        long now = System.currentTimeMillis() / 1000;
        for (String line : lines) {
            if (line.trim().isEmpty() || line.startsWith("#"))
                continue;
            String[] f = line.split("\t", -1);
            switch (f[0]) {
                case "account":
                    addAccount(f[1], f[2], f[3]);
                    break;
                case "logger":
                    addLogger(f[1], f[2], f[3], Double.parseDouble(f[4]), Double.parseDouble(f[5]));
                    break;
                case "measureset":
                    addMeasureSet(f[1], f[2], f[3], f[4], f[5], f[6], f[7], time(f[8], now), time(f[9], now));
                    break;
                case "variable":
                    sampleVariable(f[1], f[2], f[3], Integer.parseInt(f[4]), Integer.parseInt(f[5]),
                            Double.parseDouble(f[6]), Double.parseDouble(f[7]), Long.parseLong(f[8]));
                    break;
                case "alert":
                    addAlert(f[1], f[2], Integer.parseInt(f[3]), Integer.parseInt(f[4]), time(f[5], now),
                            time(f[6], now), time(f[7], now), Double.parseDouble(f[8]), f[9].equals("1"), f[10]);
                    break;
                default:
                    throw new IllegalArgumentException("unknown line in " + file + ": " + line);
            }
        }
    }

    private synchronized void sampleVariable(String database, String serial, String campaign, int nameCode,
                                             int unitCode, double base, double amplitude, long step) {
        Database db = database(database);
        for (long lineId : addVariable(database, serial, campaign, nameCode, unitCode)) {
            Variable v = db.variables.get(lineId);
            MeasureSet m = db.measureSets.get((int) v.measureSetBid - 1);
            for (long t = m.start; ; t = Math.min(t + step, m.end)) {
                double phase = 2 * Math.PI * (t % 86400) / 86400.0;
                v.values.put(t, Math.round((base + amplitude * Math.sin(phase)) * 10) / 10.0);
                if (t >= m.end)
                    break;
            }
        }
    }

    private static long time(String text, long now) {
        if (text.startsWith("now"))
            return text.length() == 3 ? now : now + Long.parseLong(text.substring(3).replace("+", ""));
        return Long.parseLong(text);
    }

    private Database database(String name) {
        return databases.computeIfAbsent(name, n -> new Database());
    }

    private static long bid(Map<String, Long> bids, String key) {
        return bids.computeIfAbsent(key, k -> (long) bids.size() + 1);
    }

    // ---- HTTP ----

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String method = exchange.getRequestMethod();
            byte[] body = readAll(exchange.getRequestBody());
            if (path.equals("/login")) {
                if (!method.equals("POST"))
                    reply(exchange, 405, "");
                else
                    login(exchange, new String(body, StandardCharsets.UTF_8));
            } else if (path.equals("/alerts/clear") || (path.equals("/measuresets") && method.equals("POST"))) {
                if (!method.equals("POST")) {
                    reply(exchange, 405, "");
                    return;
                }
                String text = new String(body, StandardCharsets.UTF_8);
                synchronized (this) {
                    Account account = sessions.get(token(exchange));
                    if (account == null)
                        reply(exchange, 401, "");
                    else if (path.equals("/alerts/clear"))
                        clearAlert(exchange, database(account.database), text);
                    else
                        upload(exchange, account.database, text);
                }
            } else if (path.equals("/loggers") || path.equals("/measuresets") || path.equals("/variables")
                    || path.equals("/values") || path.equals("/alerts")) {
                if (!method.equals("GET")) {
                    reply(exchange, 405, "");
                    return;
                }
                String text;
                synchronized (this) {
                    Account account = sessions.get(token(exchange));
                    if (account == null) {
                        text = null;
                    } else if (path.equals("/loggers")) {
                        text = loggers(database(account.database));
                    } else if (path.equals("/variables")) {
                        text = variables(database(account.database));
                    } else if (path.equals("/values")) {
                        text = values(database(account.database));
                    } else if (path.equals("/alerts")) {
                        text = alerts(database(account.database));
                    } else {
                        text = measureSets(database(account.database));
                    }
                }
                if (text == null)
                    reply(exchange, 401, "");
                else
                    reply(exchange, 200, text);
            } else {
                reply(exchange, 404, "");
            }
        } finally {
            exchange.close();
        }
    }

    private void login(HttpExchange exchange, String body) throws IOException {
        String line = body.split("\n", 2)[0].replace("\r", "");
        String[] f = line.split("\t", -1);
        if (f.length < 3) {
            reply(exchange, 400, "");
            return;
        }
        String token = null;
        synchronized (this) {
            for (Account a : accounts) {
                if (a.database.equals(f[0]) && a.user.equals(f[1]) && a.password.equals(f[2])) {
                    token = UUID.randomUUID().toString();
                    sessions.put(token, a);
                    break;
                }
            }
        }
        if (token == null)
            reply(exchange, 404, "");
        else
            reply(exchange, 201, token + "\n");
    }

    private static String token(HttpExchange exchange) {
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        return auth != null && auth.startsWith("Bearer ") ? auth.substring(7).trim() : "";
    }

    private static String loggers(Database db) {
        StringBuilder sb = new StringBuilder();
        for (Logger l : db.loggers.values())
            line(sb, l.serial, l.name, number(l.latitude), number(l.longitude));
        return sb.toString();
    }

    private static String measureSets(Database db) {
        StringBuilder sb = new StringBuilder();
        for (MeasureSet m : db.measureSets)
            line(sb, m.bid, m.serial, m.campaignBid, m.campaign, m.roomBid, m.city, m.building, m.room, m.creator,
                    m.start, m.end);
        return sb.toString();
    }

    private static String variables(Database db) {
        StringBuilder sb = new StringBuilder();
        for (Variable v : db.variables.values())
            line(sb, v.lineId, v.measureSetBid, v.index, v.nameCode, v.unitCode);
        return sb.toString();
    }

    private static String values(Database db) {
        StringBuilder sb = new StringBuilder();
        for (Variable v : db.variables.values())
            for (Map.Entry<Long, Double> e : v.values.entrySet())
                line(sb, v.lineId, e.getKey(), number(e.getValue()));
        return sb.toString();
    }

    private static String alerts(Database db) {
        StringBuilder sb = new StringBuilder();
        for (Alert a : db.alerts.values())
            line(sb, a.bid, a.serial, a.nameCode, a.unitCode, a.start, a.end, a.maxDate, number(a.maxValue),
                    a.active ? 1 : 0, a.color);
        return sb.toString();
    }

    /** POST /alerts/clear; lock held. */
    private static void clearAlert(HttpExchange exchange, Database db, String body) throws IOException {
        Alert a;
        try {
            a = db.alerts.get(Long.parseLong(body.split("\n", 2)[0].trim()));
        } catch (NumberFormatException e) {
            reply(exchange, 400, "");
            return;
        }
        if (a == null) {
            reply(exchange, 404, "");
            return;
        }
        if (a.active && a.end == 0)
            a.end = System.currentTimeMillis() / 1000;
        a.active = false;
        reply(exchange, 204, "");
    }

    /** POST /measuresets: an uploaded local measure set; lock held. */
    private void upload(HttpExchange exchange, String database, String body) throws IOException {
        String[] lines = body.replace("\r", "").split("\n");
        String[] f = lines[0].split("\t", -1);
        if (f.length < 8) {
            reply(exchange, 400, "");
            return;
        }
        if (!database(database).loggers.containsKey(f[0])) {
            reply(exchange, 404, "");
            return;
        }
        long bid;
        try {
            long start = Long.parseLong(f[6]), end = Long.parseLong(f[7]);
            Map<Integer, Long> lineIds = new LinkedHashMap<>();
            Map<Integer, TreeMap<Long, Double>> values = new LinkedHashMap<>();
            List<int[]> vars = new ArrayList<>();
            for (int i = 1; i < lines.length; i++) {
                String[] g = lines[i].split("\t", -1);
                if (g[0].equals("variable") && g.length >= 4)
                    vars.add(new int[] {Integer.parseInt(g[1]), Integer.parseInt(g[2]), Integer.parseInt(g[3])});
                else if (g[0].equals("value") && g.length >= 4)
                    values.computeIfAbsent(Integer.parseInt(g[1]), k -> new TreeMap<>())
                            .put(Long.parseLong(g[2]), Double.parseDouble(g[3]));
            }
            addMeasureSet(database, f[0], f[1], f[2], f[3], f[4], f[5], start, end);
            bid = database(database).measureSets.size();
            for (int[] v : vars)
                lineIds.put(v[0], addVariable(database, bid, v[1], v[2]));
            for (Map.Entry<Integer, TreeMap<Long, Double>> e : values.entrySet()) {
                Long lineId = lineIds.get(e.getKey());
                if (lineId != null)
                    database(database).variables.get(lineId).values.putAll(e.getValue());
            }
        } catch (NumberFormatException e) {
            reply(exchange, 400, "");
            return;
        }
        reply(exchange, 201, bid + "\n");
    }

    private static String number(double d) {
        return String.format(Locale.ROOT, "%.6f", d);
    }

    /** One line of fields; TABs and line breaks inside a field become spaces. */
    private static void line(StringBuilder sb, Object... fields) {
        for (int i = 0; i < fields.length; i++) {
            if (i > 0)
                sb.append('\t');
            sb.append(String.valueOf(fields[i]).replaceAll("[\t\r\n]", " "));
        }
        sb.append('\n');
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; )
            out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void reply(HttpExchange exchange, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/tab-separated-values; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
    }
}
