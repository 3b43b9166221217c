/*
 * Part of the replacement for the app's backend (see ReplacementServer): the analytics SDK's
 * server, every path under /i/V1/ (GET or POST, JSON or form bodies, query strings). Each request
 * must carry the X-AppICE-Auth-AppID/AppKey/ApiKey headers of the app in sdk.json beside the seed
 * file, else it is refused with HTTP 401. initialize registers a device and gives it a server user
 * id; events stores event batches per device; combine/put stores the profile, custom data and
 * push token a device sends; combine/get answers with the settings of sdk.json and the campaigns
 * or inbox of CampaignEndpoints. Paths the server has its own handler for are not served here.
 */
package digibox.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class SdkEndpoints implements HttpHandler {

    static final String DATA_FILE = "sdk.json";

    private final ReplacementServer s;
    private final JsonObject app;
    private final Map<String, JsonObject> devices = new LinkedHashMap<>();
    private final Map<String, JsonObject> profiles = new LinkedHashMap<>();
    private final List<JsonObject> events = new ArrayList<>();
    private final List<String> requests = new ArrayList<>();

    private SdkEndpoints(ReplacementServer s, JsonObject app) {
        this.s = s;
        this.app = app;
    }

    /** The SDK server of s, for the app in sdk.json. */
    static SdkEndpoints register(ReplacementServer s) throws IOException {
        return new SdkEndpoints(s, JsonParser.parseString(new String(Files.readAllBytes(Paths.get(ReplacementServer.DEFAULT_SEED)
                .resolveSibling(DATA_FILE)), StandardCharsets.UTF_8)).getAsJsonObject());
    }

    // ---- accessors for tests (copies)

    /** Every request so far as "METHOD path status", e.g. "POST initialize 200". */
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    /** The registered device ({device_id, user_id, registrations, registration}), or null. */
    public synchronized JsonObject device(String deviceId) {
        JsonObject d = devices.get(deviceId);
        return d == null ? null : d.deepCopy();
    }

    /** The events received from the device, oldest first, each with its device_id and sid. */
    public synchronized List<JsonObject> events(String deviceId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject e : events) {
            if (e.get("device_id").getAsString().equals(deviceId)) {
                out.add(e.deepCopy());
            }
        }
        return out;
    }

    /** The device's sessions by sid: {sid, start, end, dur}, end and dur once Session_End came. */
    public synchronized List<JsonObject> sessions(String deviceId) {
        Map<String, JsonObject> sessions = new LinkedHashMap<>();
        for (JsonObject e : events(deviceId)) {
            String key = str(e, "key");
            if (key.equals("Session_Start") || key.equals("Session_End")) {
                JsonObject session = sessions.computeIfAbsent(str(e, "sid"), sid -> {
                    JsonObject o = new JsonObject();
                    o.addProperty("sid", sid);
                    return o;
                });
                session.add(key.equals("Session_Start") ? "start" : "end", e.get("timestamp"));
                if (e.has("dur")) {
                    session.add("dur", e.get("dur"));
                }
            }
        }
        return new ArrayList<>(sessions.values());
    }

    /** What the device put so far (custom data merged under "_custom"), or null. */
    public synchronized JsonObject profile(String deviceId) {
        JsonObject p = profiles.get(deviceId);
        return p == null ? null : p.deepCopy();
    }

    /** Changes the app id and keys the server accepts (e.g. after a key was rotated). */
    public synchronized void keys(String appId, String appKey, String apiKey) {
        app.addProperty("app_id", appId);
        app.addProperty("app_key", appKey);
        app.addProperty("api_key", apiKey);
    }

    /** Changes a setting combine/get answers with (e.g. the session recording switch). */
    public synchronized void setting(String key, JsonElement value) {
        app.getAsJsonObject("settings").add(key, value);
    }

    // ---- the endpoints

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod().toUpperCase();
        String path = exchange.getRequestURI().getPath().replaceAll("^/i/V1/|/+$", "");
        JsonObject params = new JsonObject();
        parseForm(exchange.getRequestURI().getRawQuery(), params);
        String text = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8).trim();
        int code = 200;
        JsonObject reply;
        synchronized (this) {
            try {
                if (text.startsWith("{")) {
                    for (Map.Entry<String, JsonElement> e : JsonParser.parseString(text).getAsJsonObject().entrySet()) {
                        params.add(e.getKey(), e.getValue());
                    }
                } else {
                    parseForm(text, params);
                }
                String device = params.has("device_id") && !str(params, "device_id").isEmpty()
                        ? str(params, "device_id") : header(exchange, "X-AppICE-Auth-DeviceId");
                if (!header(exchange, "X-AppICE-Auth-AppID").equals(str(app, "app_id"))
                        || !header(exchange, "X-AppICE-Auth-AppKey").equals(str(app, "app_key"))
                        || !header(exchange, "X-AppICE-Auth-ApiKey").equals(str(app, "api_key"))) {
                    code = 401;
                    reply = failure("Invalid app credentials");
                } else if (device.isEmpty()) {
                    code = 400;
                    reply = failure("Device id required");
                } else if (path.equals("initialize")) {
                    reply = initialize(device, params);
                } else if (path.equals("events")) {
                    reply = storeEvents(device, params);
                } else if (path.equals("combine/put")) {
                    reply = put(device, params);
                } else if (path.equals("combine/get")) {
                    reply = get(params);
                } else {
                    code = 404;
                    reply = failure("Unknown path " + path);
                }
            } catch (RuntimeException e) {
                code = 400;
                reply = failure("Invalid request: " + e);
            }
            requests.add(method + " " + path + " " + code);
        }
        s.log("sdk " + method + " /i/V1/" + path + " " + code);
        byte[] out = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    /** Registers the device once; a device that names its old id keeps that device's user id. */
    private JsonObject initialize(String deviceId, JsonObject body) {
        JsonObject d = devices.get(deviceId);
        if (d == null) {
            JsonObject old = devices.get(str(body, "old_device_id"));
            d = new JsonObject();
            d.addProperty("device_id", deviceId);
            d.addProperty("user_id", old != null ? str(old, "user_id") : "vx-" + s.token(6));
            d.addProperty("registrations", 0);
            devices.put(deviceId, d);
        }
        d.addProperty("registrations", d.get("registrations").getAsInt() + 1);
        d.add("registration", body);
        JsonObject reply = success();
        reply.add("user_id", d.get("user_id"));
        return reply;
    }

    private JsonObject storeEvents(String deviceId, JsonObject batch) {
        JsonArray list = batch.getAsJsonArray("events");
        for (JsonElement e : list) {
            JsonObject event = e.getAsJsonObject().deepCopy();
            event.addProperty("device_id", deviceId);
            if (!event.has("sid")) {
                event.addProperty("sid", str(batch, "sid"));
            }
            events.add(event);
        }
        JsonObject reply = success();
        reply.addProperty("count", list.size());
        return reply;
    }

    private JsonObject put(String deviceId, JsonObject payload) {
        JsonObject profile = profiles.computeIfAbsent(deviceId, id -> new JsonObject());
        for (Map.Entry<String, JsonElement> e : payload.entrySet()) {
            if (e.getKey().equals("_custom") && e.getValue().isJsonObject() && profile.has("_custom")) {
                for (Map.Entry<String, JsonElement> c : e.getValue().getAsJsonObject().entrySet()) {
                    profile.getAsJsonObject("_custom").add(c.getKey(), c.getValue());
                }
            } else {
                profile.add(e.getKey(), e.getValue());
            }
        }
        return success();
    }

    private JsonObject get(JsonObject query) {
        JsonObject reply = success();
        for (Map.Entry<String, JsonElement> e : app.getAsJsonObject("settings").entrySet()) {
            reply.add(e.getKey(), e.getValue());
        }
        Map<String, String> params = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> e : query.entrySet()) {
            params.put(e.getKey(), str(query, e.getKey()));
        }
        CampaignEndpoints.combineGet(s, params, reply);
        return reply;
    }

    // ---- helpers

    private static JsonObject success() {
        JsonObject o = new JsonObject();
        o.addProperty("result", "Success");
        return o;
    }

    private static JsonObject failure(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("result", "Failure");
        o.addProperty("message", message);
        return o;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static String header(HttpExchange exchange, String name) {
        String value = exchange.getRequestHeaders().getFirst(name);
        return value == null ? "" : value;
    }

    private static void parseForm(String form, JsonObject into) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                into.addProperty(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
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
}
