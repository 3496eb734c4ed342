/*
 * Stands in for the app's servers, which can't be had here: the web server at
 * "https://apps." + app_host (and the bare app_host) with the settings, the media list, the report
 * and message recorders and the files the media open, and the socket.io server at app_host:8080
 * that registers devices and sends them commands. app_host is "localhost".
 *
 * Nothing it answers is canned: the answers come from the files in data/ beside this folder (or
 * files a test adds) and from what the app sent. What the app sends is recorded in memory for
 * tests to read. Tests start it in-process (AppServer.shared()); a person runs main().
 *
 * HTTPS, port 443, on 127.0.0.1, with keystore.p12 beside this folder:
 *   /com.net.liveblob/3.0.0/settings.php   the settings file (data/settings.json; setSettings)
 *   /com.net.liveblob/3.0.0/sendMessage.php, .../notificationFeedback.php, /report
 *                                          record the posted form, answer "ok"
 *   /media/list                            "pass" when the posted UpdateTime is not older than
 *                                          the list file's time, else the list file as it is
 *                                          (data/medialist.json; setMediaList)
 *   /callback                              the posted "source" field's first http(s) address,
 *                                          answered as a media item (data/callback.json)
 *   anything else                          the file data/PATH (404 when missing)
 * It also stands in for the location service at api.ip2location.com (on the same port):
 *   /v2/                                   the caller's address and the fields of the row of
 *                                          data/ip2location.csv whose range holds it (none when
 *                                          no row does)
 * socket.io over TLS (the same key), port 8080, on 127.0.0.1: records deviceRegister, event and responseIP2Location as
 * JSON text, and emits what its caller asks (emit, emitFile).
 *
 * The data files: settings.json, settings-update.json (a newer VersionCode), the media lists
 * medialist.json (JSON), medialist-xy.json (X/Y), medialist-kanallar.json (Kanallar),
 * medialist.m3u (M3U), medialist.xml (XML), ip2location.csv (IPv4 ranges), callback.json, notification.json and
 * content-settings.json (socket.io payloads), and files/: stream.m3u8 and stream-low.m3u8 (HLS
 * playlists), segment0.ts (MPEG-TS null packets), page.html (a channel page), item.json (a media
 * item), update.html, logo.png and category.png.
 */
package standin;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketConfig;
import com.corundumstudio.socketio.SocketIOServer;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class AppServer {
    public static final String HOST = "127.0.0.1";
    public static final int HTTPS_PORT = 443;
    public static final int SOCKET_PORT = 8080;
    public static final String STORE_PASSWORD = "changeit";
    public static final String APP_PATH = "/com.net.liveblob/3.0.0/";
    public static final String SETTINGS_PATH = APP_PATH + "settings.php";
    public static final String SEND_MESSAGE_PATH = APP_PATH + "sendMessage.php";
    public static final String FEEDBACK_PATH = APP_PATH + "notificationFeedback.php";
    public static final String MEDIA_LIST_PATH = "/media/list";
    public static final String REPORT_PATH = "/report";
    public static final String CALLBACK_PATH = "/callback";
    public static final String LOCATION_PATH = "/v2/";
    public static final String DEFAULT_SETTINGS = "settings.json";
    public static final String DEFAULT_MEDIA_LIST = "medialist.json";
    /** The socket.io events the app sends, recorded as JSON text. */
    public static final List<String> RECORDED_EVENTS = List.of("deviceRegister", "event", "responseIP2Location");

    /** One HTTP request as it came: header names are case-insensitive, form holds query and body fields. */
    public record Request(String method, String path, Map<String, String> headers, Map<String, String> form) {
    }

    private static final Pattern URL = Pattern.compile("https?://[^\\s\"'<>\\\\]+");
    private static final ObjectMapper JSON = new ObjectMapper();
    private static AppServer shared;

    private final Path home;
    private final Path data;
    private final Map<String, byte[]> addedFiles = new ConcurrentHashMap<>();
    private final Map<String, Long> addedTimes = new ConcurrentHashMap<>();
    private final List<Request> requests = new CopyOnWriteArrayList<>();
    private final Map<String, List<String>> events = new HashMap<>();
    private volatile String settingsFile = DEFAULT_SETTINGS;
    private volatile String mediaListFile = DEFAULT_MEDIA_LIST;
    private volatile Long mediaListTime;
    private volatile boolean verbose;
    private HttpsServer https;
    private ExecutorService executor;
    private SocketIOServer socket;

    /** home is the folder holding keystore.p12 and data/. */
    public AppServer(Path home) {
        this.home = home.toAbsolutePath().normalize();
        this.data = this.home.resolve("data");
    }

    /** Finds its folder: the system property standin.home, else stubs/server in or above the working directory. */
    public AppServer() {
        this(findHome());
    }

    /** The one server of this JVM, started; tests share it across classes. */
    public static synchronized AppServer shared() throws IOException {
        if (shared == null) {
            shared = new AppServer();
        }
        shared.start();
        return shared;
    }

    static Path findHome() {
        String property = System.getProperty("standin.home");
        if (property != null) {
            return Paths.get(property);
        }
        for (Path dir = Paths.get("").toAbsolutePath(); dir != null; dir = dir.getParent()) {
            for (Path candidate : List.of(dir, dir.resolve("stubs/server"))) {
                if (Files.isRegularFile(candidate.resolve("keystore.p12")) && Files.isDirectory(candidate.resolve("data"))) {
                    return candidate;
                }
            }
        }
        throw new IllegalStateException("stubs/server (keystore.p12, data/) not found; set -Dstandin.home");
    }

    public Path home() {
        return home;
    }

    // ---- start and stop ----

    /** Starts both servers; does nothing when they already run. */
    public synchronized void start() throws IOException {
        if (https != null) {
            return;
        }
        try {
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            try (InputStream in = Files.newInputStream(home.resolve("keystore.p12"))) {
                keyStore.load(in, STORE_PASSWORD.toCharArray());
            }
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(keyStore, STORE_PASSWORD.toCharArray());
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(keys.getKeyManagers(), null, null);
            https = HttpsServer.create(new InetSocketAddress(InetAddress.getByName(HOST), HTTPS_PORT), 50);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        } catch (IOException e) {
            https = null;
            throw e;
        } catch (Exception e) {
            https = null;
            throw new IOException(e);
        }
        executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "standin-https");
            thread.setDaemon(true);
            return thread;
        });
        https.setExecutor(executor);
        https.createContext("/", this::handle);
        https.start();

        Configuration config = new Configuration();
        config.setHostname(HOST);
        config.setPort(SOCKET_PORT);
        config.setKeyStoreFormat("PKCS12");
        config.setKeyStore(Files.newInputStream(home.resolve("keystore.p12")));
        config.setKeyStorePassword(STORE_PASSWORD);
        SocketConfig socketConfig = new SocketConfig();
        socketConfig.setReuseAddress(true);
        config.setSocketConfig(socketConfig);
        socket = new SocketIOServer(config);
        for (String event : RECORDED_EVENTS) {
            socket.addEventListener(event, Object.class, (client, payload, ack) -> record(event, payload));
        }
        try {
            socket.start();
        } catch (RuntimeException e) {
            stop();
            throw new IOException("socket.io server did not start on " + SOCKET_PORT, e);
        }
    }

    public synchronized boolean isRunning() {
        return https != null;
    }

    public synchronized void stop() {
        if (socket != null) {
            socket.stop();
            socket = null;
        }
        if (https != null) {
            https.stop(0);
            executor.shutdownNow();
            https = null;
            executor = null;
        }
    }

    /** Forgets what was recorded and added, and goes back to the default settings and media list. */
    public void reset() {
        requests.clear();
        synchronized (events) {
            events.clear();
        }
        addedFiles.clear();
        addedTimes.clear();
        settingsFile = DEFAULT_SETTINGS;
        mediaListFile = DEFAULT_MEDIA_LIST;
        mediaListTime = null;
    }

    // ---- files ----

    /** Adds a file (name relative to data/, e.g. "files/x.m3u8" or "list.json"); it wins over data/. */
    public void addFile(String name, byte[] content) {
        addedFiles.put(name, content.clone());
        addedTimes.put(name, System.currentTimeMillis() / 1000);
    }

    public void addFile(String name, String content) {
        addFile(name, content.getBytes(StandardCharsets.UTF_8));
    }

    /** The file's bytes, or null when there is none. */
    public byte[] file(String name) throws IOException {
        byte[] added = addedFiles.get(name);
        if (added != null) {
            return added.clone();
        }
        Path path = data.resolve(name).normalize();
        if (!path.startsWith(data) || !Files.isRegularFile(path)) {
            return null;
        }
        return Files.readAllBytes(path);
    }

    /** The file's modification time in seconds, or -1 when there is none. */
    long fileTime(String name) throws IOException {
        Long added = addedTimes.get(name);
        if (added != null) {
            return added;
        }
        Path path = data.resolve(name).normalize();
        if (!path.startsWith(data) || !Files.isRegularFile(path)) {
            return -1;
        }
        return Files.getLastModifiedTime(path).toMillis() / 1000;
    }

    /** The file the settings address serves (default settings.json); a missing one answers 404. */
    public void setSettings(String name) {
        settingsFile = name;
    }

    public String settings() {
        return settingsFile;
    }

    /** The file the media list serves, touched now (so a client's older UpdateTime gets it). */
    public void setMediaList(String name) {
        mediaListFile = name;
        mediaListTime = System.currentTimeMillis() / 1000;
    }

    public String mediaList() {
        return mediaListFile;
    }

    /** Sets the media list's time, in seconds. */
    public void setMediaListTime(long seconds) {
        mediaListTime = seconds;
    }

    /** The media list's time in seconds: the last setMediaList or setMediaListTime, else the file's. */
    public long mediaListTime() throws IOException {
        Long time = mediaListTime;
        return time != null ? time : fileTime(mediaListFile);
    }

    // ---- what the app sent over HTTPS ----

    public List<Request> requests() {
        return new ArrayList<>(requests);
    }

    /** The requests to a path (or a full address) with the given method. */
    public List<Request> requests(String method, String path) {
        String wanted = pathOf(path);
        List<Request> found = new ArrayList<>();
        for (Request request : requests) {
            if (request.method().equalsIgnoreCase(method) && request.path().equals(wanted)) {
                found.add(request);
            }
        }
        return found;
    }

    /** The forms posted to a path (or a full address), oldest first. */
    public List<Map<String, String>> posts(String path) {
        List<Map<String, String>> forms = new ArrayList<>();
        for (Request request : requests("POST", path)) {
            forms.add(request.form());
        }
        return forms;
    }

    private static String pathOf(String path) {
        if (path.startsWith("http://") || path.startsWith("https://")) {
            return URI.create(path).getPath();
        }
        return path.startsWith("/") ? path : "/" + path;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod().toUpperCase();
            String path = exchange.getRequestURI().getPath();
            Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            exchange.getRequestHeaders().forEach((name, values) -> headers.put(name, values.isEmpty() ? "" : values.get(0)));
            Map<String, String> form = new LinkedHashMap<>();
            parseForm(exchange.getRequestURI().getRawQuery(), form);
            if (method.equals("POST")) {
                parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), form);
            }
            requests.add(new Request(method, path, Collections.unmodifiableMap(headers), Collections.unmodifiableMap(form)));
            if (verbose) {
                System.out.println(method + " " + headers.getOrDefault("Host", "") + path + " " + form.keySet());
            }
            switch (path) {
                case SETTINGS_PATH -> serveFile(exchange, settingsFile);
                case SEND_MESSAGE_PATH, FEEDBACK_PATH, REPORT_PATH -> send(exchange, 200, "text/plain", "ok");
                case MEDIA_LIST_PATH -> serveMediaList(exchange, form);
                case CALLBACK_PATH -> serveCallback(exchange, form);
                case LOCATION_PATH -> serveLocation(exchange);
                default -> serveFile(exchange, path.substring(1));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", "error");
        } finally {
            exchange.close();
        }
    }

    private static void parseForm(String encoded, Map<String, String> form) {
        if (encoded == null || encoded.isEmpty()) {
            return;
        }
        for (String pair : encoded.split("&")) {
            int equals = pair.indexOf('=');
            String name = equals < 0 ? pair : pair.substring(0, equals);
            String value = equals < 0 ? "" : pair.substring(equals + 1);
            form.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private void serveMediaList(HttpExchange exchange, Map<String, String> form) throws IOException {
        long updateTime;
        try {
            updateTime = Long.parseLong(form.getOrDefault("UpdateTime", "0").trim());
        } catch (NumberFormatException e) {
            updateTime = 0;
        }
        if (file(mediaListFile) != null && updateTime > 0 && updateTime >= mediaListTime()) {
            send(exchange, 200, "text/plain", "pass");
        } else {
            serveFile(exchange, mediaListFile);
        }
    }

    private void serveCallback(HttpExchange exchange, Map<String, String> form) throws IOException {
        Matcher url = URL.matcher(form.getOrDefault("source", ""));
        byte[] template = file("callback.json");
        if (!url.find() || template == null) {
            send(exchange, 404, "text/plain", "no address in the posted source");
            return;
        }
        @SuppressWarnings("unchecked")
        Map<String, Object> item = JSON.readValue(template, LinkedHashMap.class);
        item.put("MediaUrl", url.group());
        send(exchange, 200, "application/json", JSON.writeValueAsString(item));
    }

    private void serveLocation(HttpExchange exchange) throws IOException {
        InetAddress caller = exchange.getRemoteAddress().getAddress();
        Map<String, String> answer = new LinkedHashMap<>();
        answer.put("ip", caller.getHostAddress());
        String[] lines = new String(file("ip2location.csv"), StandardCharsets.UTF_8).split("\\R");
        String[] names = lines[0].split(",");
        long address = caller.getAddress().length == 4 ? ipv4(caller.getHostAddress()) : -1;
        for (int i = 1; i < lines.length; i++) {
            String[] row = lines[i].split(",");
            if (row.length == names.length && ipv4(row[0]) <= address && address <= ipv4(row[1])) {
                for (int field = 2; field < row.length; field++) {
                    answer.put(names[field], row[field]);
                }
                break;
            }
        }
        send(exchange, 200, "application/json", JSON.writeValueAsString(answer));
    }

    private static long ipv4(String dotted) {
        long value = 0;
        for (String part : dotted.trim().split("\\.")) {
            value = value * 256 + Integer.parseInt(part);
        }
        return value;
    }

    private void serveFile(HttpExchange exchange, String name) throws IOException {
        byte[] content = file(name);
        if (content == null) {
            send(exchange, 404, "text/plain", "not found: " + name);
            return;
        }
        send(exchange, 200, contentType(name), content);
    }

    private static String contentType(String name) {
        String lower = name.toLowerCase();
        if (lower.endsWith(".json") || lower.endsWith(".php")) {
            return "application/json; charset=utf-8";
        } else if (lower.endsWith(".m3u8")) {
            return "application/vnd.apple.mpegurl";
        } else if (lower.endsWith(".m3u")) {
            return "audio/x-mpegurl; charset=utf-8";
        } else if (lower.endsWith(".ts")) {
            return "video/mp2t";
        } else if (lower.endsWith(".html")) {
            return "text/html; charset=utf-8";
        } else if (lower.endsWith(".xml")) {
            return "application/xml; charset=utf-8";
        } else if (lower.endsWith(".png")) {
            return "image/png";
        }
        return "text/plain; charset=utf-8";
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        send(exchange, status, type + (type.contains("charset") ? "" : "; charset=utf-8"), body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        boolean head = exchange.getRequestMethod().equalsIgnoreCase("HEAD");
        exchange.sendResponseHeaders(status, head ? -1 : body.length == 0 ? -1 : body.length);
        if (!head && body.length > 0) {
            exchange.getResponseBody().write(body);
        }
    }

    // ---- socket.io ----

    private void record(String event, Object payload) {
        String text;
        try {
            text = payload instanceof String string ? string : JSON.writeValueAsString(payload);
        } catch (Exception e) {
            text = String.valueOf(payload);
        }
        if (verbose) {
            System.out.println("socket.io " + event + " " + text);
        }
        synchronized (events) {
            events.computeIfAbsent(event, name -> new ArrayList<>()).add(text);
            events.notifyAll();
        }
    }

    /** The payloads received for an event (deviceRegister, event, responseIP2Location), as JSON text, oldest first. */
    public List<String> received(String event) {
        synchronized (events) {
            return new ArrayList<>(events.getOrDefault(event, List.of()));
        }
    }

    /** Waits until count payloads of the event have come, or the time is up; returns those that came. */
    public List<String> awaitReceived(String event, int count, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        synchronized (events) {
            while (events.getOrDefault(event, List.of()).size() < count) {
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    break;
                }
                events.wait(left);
            }
            return new ArrayList<>(events.getOrDefault(event, List.of()));
        }
    }

    /** The number of socket.io clients connected now. */
    public int clients() {
        SocketIOServer server = socket;
        return server == null ? 0 : server.getAllClients().size();
    }

    /** Waits until at least count clients are connected, or the time is up; returns whether they are. */
    public boolean awaitClients(int count, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (clients() < count) {
            if (System.currentTimeMillis() >= end) {
                return false;
            }
            Thread.sleep(50);
        }
        return true;
    }

    /**
     * Sends an event (getIP2Location, setSettings, showNotification, shutdown ...) to every
     * connected client. data: null for none, a Map, or JSON text (an object is sent as an object).
     */
    public void emit(String event, Object data) throws IOException {
        SocketIOServer server = socket;
        if (server == null) {
            throw new IllegalStateException("not started");
        }
        Object payload = data;
        if (data instanceof String text && text.trim().startsWith("{")) {
            payload = JSON.readValue(text, LinkedHashMap.class);
        }
        if (payload == null) {
            server.getBroadcastOperations().sendEvent(event);
        } else {
            server.getBroadcastOperations().sendEvent(event, payload);
        }
    }

    /** Sends an event with a data file's JSON (e.g. notification.json, content-settings.json). */
    public void emitFile(String event, String name) throws IOException {
        byte[] content = file(name);
        if (content == null) {
            throw new IOException("no file " + name);
        }
        emit(event, new String(content, StandardCharsets.UTF_8));
    }

    // ---- run by a person ----

    /**
     * Starts and waits. Optional argument: the folder holding keystore.p12 and data/. Commands on
     * standard input: "emit EVENT [FILE]", "list FILE", "settings FILE", "clients", "quit".
     */
    public static void main(String[] args) throws Exception {
        AppServer server = args.length > 0 ? new AppServer(Paths.get(args[0])) : new AppServer();
        server.verbose = true;
        server.start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println("Stand-in servers from " + server.home() + ": https://apps.localhost/ (" + HOST + ":"
                + HTTPS_PORT + "), settings " + SETTINGS_PATH + ", socket.io https://localhost:" + SOCKET_PORT);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            String[] words = line.trim().split("\\s+");
            try {
                switch (words[0]) {
                    case "emit" -> {
                        if (words.length > 2) {
                            server.emitFile(words[1], words[2]);
                        } else {
                            server.emit(words[1], null);
                        }
                    }
                    case "list" -> server.setMediaList(words[1]);
                    case "settings" -> server.setSettings(words[1]);
                    case "clients" -> System.out.println(server.clients() + " connected");
                    case "quit" -> System.exit(0);
                    case "" -> { }
                    default -> System.out.println("commands: emit EVENT [FILE], list FILE, settings FILE, clients, quit");
                }
            } catch (Exception e) {
                System.out.println(e);
            }
        }
        Thread.currentThread().join();
    }
}
