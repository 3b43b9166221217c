/*
 * Replacement for the app's backend, which cannot be had here. It answers the Api interface's
 * methods (POST /<method name>, JSON bodies) from real in-memory state loaded from seed.json:
 * workspaces, users, sessions and tokens, OTPs and reset keys, folders and files with their bytes.
 * Mails it would send (OTPs, reset links) are written to its own log. Every reply is HTTP 200 with
 * a JSON object holding "status" and "message", except the byte paths: PUT /upload/<key> stores
 * an upload, GET /files/<key> serves it, GET / serves the web site's page. Start alone with:
 * java digibox.server.ReplacementServer [port [seed file]].
 */
package digibox.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ReplacementServer {

    /** Seed file used by start(port), relative to the project's root. */
    public static final String DEFAULT_SEED = "stubs/digibox/server/seed.json";
    static final long OTP_LIFETIME_MS = 10 * 60 * 1000;
    /** The service's web site (the app's web_site_url), a plain page. */
    static final String WEB_PAGE = "<!DOCTYPE html><html><head><title>Digibox</title></head><body>"
            + "<h1>Digibox</h1><p>Share files and folders with your team.</p></body></html>";

    /** One endpoint: computes the reply object from the request and the state. */
    public interface Handler {
        JsonObject handle(Request request);
    }

    /** A POST to /<method>: its JSON body and the token from the "authorization" header. */
    public static final class Request {
        public final String method;
        public final JsonObject body;
        public final String token;
        public final String contentType;
        public final byte[] raw;
        /** File parts of a multipart body, by field name. */
        public final Map<String, byte[]> files = new HashMap<>();

        Request(String method, JsonObject body, String token, String contentType, byte[] raw) {
            this.method = method;
            this.body = body;
            this.token = token;
            this.contentType = contentType;
            this.raw = raw;
        }

        /** The field as text, "" when absent or null. */
        public String str(String key) {
            JsonElement e = body.get(key);
            return e == null || e.isJsonNull() ? "" : e.getAsString().trim();
        }

        /** The field as a number (JSON number or numeric text), 0 when absent or not a number. */
        public long num(String key) {
            try {
                return Long.parseLong(str(key));
            } catch (NumberFormatException e) {
                return 0;
            }
        }
    }

    /** Thrown by handlers to answer status false with this message. */
    public static final class Failure extends RuntimeException {
        final JsonObject reply;

        public Failure(String message) {
            this(message, null);
        }

        /** messageFormat is the text some screens show instead of the message. */
        public Failure(String message, String messageFormat) {
            super(message);
            reply = result(false, message);
            if (messageFormat != null) {
                reply.addProperty("message_format", messageFormat);
            }
        }
    }

    static final class Otp {
        final String code;
        final long expires;

        Otp(String code, long expires) {
            this.code = code;
            this.expires = expires;
        }
    }

    private final HttpServer http;
    /** The analytics SDK's server under /i/V1/, with its accessors for tests. */
    public final SdkEndpoints sdk;
    private final Map<String, Handler> handlers = new HashMap<>();
    private final List<String> log = Collections.synchronizedList(new ArrayList<String>());
    final SecureRandom random = new SecureRandom();

    // State, loaded from the seed file and changed by the requests.
    final List<JsonObject> workspaces;
    final List<JsonObject> users;
    final List<JsonObject> items;
    final List<JsonObject> notifications;
    final List<JsonObject> announcements;
    final List<JsonObject> userLogs;
    /** File bytes by key (a file's path is "files/" + key) and upload keys by their last segment. */
    final Map<String, byte[]> blobs = new HashMap<>();
    final Map<String, String> uploadKeys = new HashMap<>();
    final Map<String, Integer> sessions = new HashMap<>();
    final Map<String, Otp> otps = new HashMap<>();
    final Map<String, String> lastOtps = new HashMap<>();
    final Map<String, Integer> resetKeys = new HashMap<>();
    final Map<String, String> lastResetKeys = new HashMap<>();
    final Map<Integer, Integer> failedLogins = new HashMap<>();

    private ReplacementServer(int port, Path seed) throws IOException {
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(seed), StandardCharsets.UTF_8)).getAsJsonObject();
        workspaces = list(data, "workspaces");
        users = list(data, "users");
        items = list(data, "items");
        notifications = list(data, "notifications");
        announcements = list(data, "announcements");
        userLogs = list(data, "user_logs");
        SessionEndpoints.register(this);
        HomeEndpoints.register(this);
        FileEndpoints.register(this);
        AdminEndpoints.register(this);
        CampaignEndpoints.register(this);
        sdk = SdkEndpoints.register(this);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::answer);
        http.start();
    }

    /** Starts on the port (0 = a free one) with the seed file at DEFAULT_SEED. */
    public static ReplacementServer start(int port) throws IOException {
        return start(port, Paths.get(DEFAULT_SEED));
    }

    public static ReplacementServer start(int port, Path seed) throws IOException {
        return new ReplacementServer(port, seed);
    }

    /** Base URL, e.g. "http://localhost:8080/". */
    public String url() {
        return "http://localhost:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    /** Every log line so far (mails sent, sessions started and ended). */
    public List<String> log() {
        synchronized (log) {
            return new ArrayList<>(log);
        }
    }

    /** The last OTP mailed to this address, or null. */
    public synchronized String lastOtp(String email) {
        return lastOtps.get(email.trim().toLowerCase());
    }

    /** The key of the last reset link mailed to this address, or null. */
    public synchronized String lastResetKey(String email) {
        return lastResetKeys.get(email.trim().toLowerCase());
    }

    /** A copy of the folder or file with this name (type_name or title), or null. */
    public synchronized JsonObject item(String name) {
        for (JsonObject item : items) {
            if (HomeEndpoints.itemName(item).equals(name)) {
                return item.deepCopy();
            }
        }
        return null;
    }

    /** The stored bytes of the file with this title, or null. */
    public synchronized byte[] fileBytes(String title) {
        JsonObject item = item(title);
        return item == null || !HomeEndpoints.isFile(item) ? null
                : blobs.get(item.get("path").getAsString().substring("files/".length()));
    }

    /** Copies of the user log entries (views, downloads, comments, logouts), oldest first. */
    public synchronized List<JsonObject> logEntries() {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject e : userLogs) {
            out.add(e.deepCopy());
        }
        return out;
    }

    /** Adds or replaces the endpoint for POST /name. */
    public void on(String name, Handler handler) {
        handlers.put(name, handler);
    }

    private void answer(HttpExchange exchange) throws IOException {
        JsonObject reply;
        int code = 200;
        String method = exchange.getRequestMethod().toUpperCase();
        String name = exchange.getRequestURI().getPath().replaceAll("^/+|/+$", "");
        if (name.startsWith("i/V1/") && !handlers.containsKey(name)) {
            sdk.handle(exchange);
            return;
        }
        try {
            if (method.equals("GET") && name.startsWith("files/")) {
                byte[] bytes;
                synchronized (this) {
                    bytes = blobs.get(name.substring("files/".length()));
                }
                if (bytes != null) {
                    String type = URLConnection.guessContentTypeFromName(name);
                    send(exchange, 200, type == null ? "application/octet-stream" : type, bytes);
                    return;
                }
                code = 404;
                reply = result(false, "Not found");
            } else if (method.equals("GET") && name.isEmpty()) {
                send(exchange, 200, "text/html; charset=utf-8", WEB_PAGE.getBytes(StandardCharsets.UTF_8));
                return;
            } else if (method.equals("PUT") && name.startsWith("upload/")) {
                byte[] raw = readAll(exchange.getRequestBody());
                synchronized (this) {
                    reply = FileEndpoints.store(this, name.substring("upload/".length()), raw);
                }
            } else if (!method.equals("POST")) {
                reply = result(false, "Use POST");
            } else {
                reply = dispatch(name, exchange);
            }
        } catch (Failure f) {
            code = method.equals("PUT") ? 403 : code;
            reply = f.reply;
        } catch (RuntimeException e) {
            reply = result(false, "Server error: " + e);
        }
        send(exchange, code, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] out) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private JsonObject dispatch(String name, HttpExchange exchange) throws IOException {
        byte[] raw = readAll(exchange.getRequestBody());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        JsonObject body = new JsonObject();
        String text = new String(raw, StandardCharsets.UTF_8).trim();
        if (text.startsWith("{")) {
            try {
                body = JsonParser.parseString(text).getAsJsonObject();
            } catch (RuntimeException e) {
                throw new Failure("Invalid request body");
            }
        }
        String token = exchange.getRequestHeaders().getFirst("authorization");
        token = token == null ? "" : token.replaceFirst("(?i)^Bearer\\s+", "").trim();
        Handler handler = handlers.get(name);
        if (handler == null) {
            throw new Failure("Unknown method " + name);
        }
        Request request = new Request(name, body, token, type == null ? "" : type, raw);
        if (request.contentType.startsWith("multipart/")) {
            parseMultipart(request);
        }
        synchronized (this) {
            return handler.handle(request);
        }
    }

    // ---- helpers for the endpoints

    public static JsonObject result(boolean status, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("message", message);
        return o;
    }

    public static JsonObject ok(String message) {
        return result(true, message);
    }

    /** Writes a line to the log and to stdout. */
    void log(String line) {
        log.add(line);
        System.out.println("[server] " + line);
    }

    /** "Sends" a mail: a log line naming the address. */
    void mail(String email, String text) {
        log("mail to " + email + ": " + text);
    }

    String token(int bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes; i++) {
            sb.append(String.format("%02x", random.nextInt(256)));
        }
        return sb.toString();
    }

    /** Makes a six-digit OTP for key, valid OTP_LIFETIME_MS, and mails it. */
    String newOtp(String key, String email) {
        String code = String.format("%06d", random.nextInt(1000000));
        otps.put(key, new Otp(code, System.currentTimeMillis() + OTP_LIFETIME_MS));
        lastOtps.put(email.toLowerCase(), code);
        mail(email, "your OTP is " + code + " (valid 10 minutes)");
        return code;
    }

    /** 0 when code is the live OTP of key, 1 when none is pending or it expired, 2 when it differs. */
    int checkOtp(String key, String code) {
        Otp otp = otps.get(key);
        if (otp == null || otp.expires < System.currentTimeMillis()) {
            return 1;
        }
        return otp.code.equals(code) ? 0 : 2;
    }

    JsonObject workspace(String name) {
        for (JsonObject w : workspaces) {
            if (w.get("name").getAsString().equalsIgnoreCase(name.trim())) {
                return w;
            }
        }
        return null;
    }

    JsonObject user(String workspace, String email) {
        for (JsonObject u : users) {
            if (u.get("workspace").getAsString().equalsIgnoreCase(workspace.trim())
                    && u.get("email").getAsString().equalsIgnoreCase(email.trim())) {
                return u;
            }
        }
        return null;
    }

    JsonObject userById(int id) {
        for (JsonObject u : users) {
            if (u.get("id").getAsInt() == id) {
                return u;
            }
        }
        return null;
    }

    /** The user of the request's session token, or a Failure. */
    JsonObject signedIn(Request request) {
        Integer id = sessions.get(request.token);
        JsonObject u = id == null ? null : userById(id);
        if (u == null) {
            throw new Failure("Invalid token");
        }
        return u;
    }

    /** An image or file path as a full URL on this server, or none when the path is empty. */
    JsonElement imageUrl(String path, JsonElement none) {
        if (path == null || path.isEmpty()) {
            return none;
        }
        return new JsonPrimitive(path.startsWith("http") ? path : url() + path);
    }

    static boolean contains(JsonArray array, int value) {
        for (JsonElement e : array) {
            if (e.getAsInt() == value) {
                return true;
            }
        }
        return false;
    }

    static String now(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }

    private static List<JsonObject> list(JsonObject data, String key) {
        List<JsonObject> out = new ArrayList<>();
        if (data.has(key)) {
            for (JsonElement e : data.getAsJsonArray(key)) {
                out.add(e.getAsJsonObject());
            }
        }
        return out;
    }

    /** Puts a multipart body's text parts into request.body and its file parts into request.files. */
    static void parseMultipart(Request request) {
        Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(request.contentType);
        if (!m.find()) {
            return;
        }
        String data = new String(request.raw, StandardCharsets.ISO_8859_1);
        for (String part : data.split(Pattern.quote("--" + m.group(1)))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String head = part.substring(0, split);
            String value = part.substring(split + 4);
            if (value.endsWith("\r\n")) {
                value = value.substring(0, value.length() - 2);
            }
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            if (!name.find()) {
                continue;
            }
            byte[] bytes = value.getBytes(StandardCharsets.ISO_8859_1);
            if (head.contains("filename=")) {
                request.files.put(name.group(1), bytes);
            } else {
                request.body.addProperty(name.group(1), new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** Runs alone: port (default 8080, 0 = a free one), then an optional seed file path. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path seed = Paths.get(args.length > 1 ? args[1] : DEFAULT_SEED);
        ReplacementServer server = start(port, seed);
        System.out.println("Replacement server listening on " + server.url());
    }
}
