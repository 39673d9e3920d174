/*
 * Stand-in for the Nemo loggers' cloud (the server behind the login form's URL), which no machine
 * here can reach: a small HTTP server on localhost, run in-process by the tests and the start
 * command. It holds accounts and, per database, loggers and their measure sets, checks credentials
 * and answers from what it holds. It speaks the wire format defined at the top of
 * src/main/cpp/native-lib/cloud.c (tab-separated text lines; POST /login, GET /loggers,
 * GET /measuresets).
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

    /** What one database holds. Bids are given per database, from 1. */
    private static final class Database {
        final Map<String, Logger> loggers = new LinkedHashMap<>();
        final List<MeasureSet> measureSets = new ArrayList<>();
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

    /**
     * Loads {@link #SAMPLE_FILE}: tab-separated lines "account database user password",
     * "logger database serial name latitude longitude" and "measureset database serial campaign city
     * building room creator start end"; '#' starts a comment line. A time is either seconds or
     * "now-N" / "now+N" (N seconds from the moment of loading).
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
                default:
                    throw new IllegalArgumentException("unknown line in " + file + ": " + line);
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
            } else if (path.equals("/loggers") || path.equals("/measuresets")) {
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
