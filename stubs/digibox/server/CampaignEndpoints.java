/*
 * Part of the replacement for the app's backend (see ReplacementServer): the analytics SDK's
 * campaigns (push, in-app, rating, survey, each with its rules) and app inbox messages, loaded
 * from campaigns.json. The combined sync (combine/get) hands them out through combineGet; the
 * campaign images are served under /files/campaign/; POST /i/V1/campaigns/bulkResponse records
 * the responses (ratings, survey answers, push buttons).
 */
package digibox.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import digibox.server.ReplacementServer.Request;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import static digibox.server.ReplacementServer.ok;

public final class CampaignEndpoints {

    /** Data file, relative to the project's root. */
    public static final String DATA = "stubs/digibox/server/campaigns.json";

    private static final Map<ReplacementServer, CampaignEndpoints> BY_SERVER =
            Collections.synchronizedMap(new WeakHashMap<ReplacementServer, CampaignEndpoints>());

    /** Weak, so the map's key (the server) can still be collected. */
    private final WeakReference<ReplacementServer> server;
    private final List<JsonObject> campaigns = new ArrayList<>();
    private final List<JsonObject> inbox = new ArrayList<>();
    private final List<JsonObject> responses = new ArrayList<>();

    private CampaignEndpoints(ReplacementServer server, JsonObject data) {
        this.server = new WeakReference<>(server);
        for (JsonElement e : data.getAsJsonArray("campaigns")) {
            campaigns.add(e.getAsJsonObject());
        }
        for (JsonElement e : data.getAsJsonArray("inbox")) {
            inbox.add(e.getAsJsonObject());
        }
    }

    static void register(ReplacementServer s) {
        JsonObject data;
        try {
            data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(DATA)), StandardCharsets.UTF_8))
                    .getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        CampaignEndpoints c = new CampaignEndpoints(s, data);
        BY_SERVER.put(s, c);
        for (JsonElement e : data.getAsJsonArray("images")) {
            JsonObject image = e.getAsJsonObject();
            s.blobs.put(image.get("path").getAsString(), png(image.get("width").getAsInt(),
                    image.get("height").getAsInt(), Integer.parseInt(image.get("color").getAsString().substring(1), 16)));
        }
        s.on("i/V1/campaigns/bulkResponse", c::bulkResponse);
    }

    /** The campaign state of this server. */
    public static CampaignEndpoints of(ReplacementServer s) {
        return BY_SERVER.get(s);
    }

    /** A copy of the campaign with this _id as combine/get sends it, or null. */
    public synchronized JsonObject campaign(String id) {
        for (JsonObject c : campaigns) {
            if (c.get("_id").getAsString().equals(id)) {
                return served(c);
            }
        }
        return null;
    }

    /**
     * A copy in which the frame images of an animated push ("and" "imgs") are full URLs on this
     * server, since the SDK downloads them as given; other image paths stay relative.
     */
    private JsonObject served(JsonObject campaign) {
        JsonObject out = campaign.deepCopy();
        JsonObject data = out.getAsJsonObject("data");
        if (data.has("and") && data.getAsJsonObject("and").has("imgs")) {
            JsonArray urls = new JsonArray();
            for (JsonElement path : data.getAsJsonObject("and").getAsJsonArray("imgs")) {
                urls.add(server.get().url() + path.getAsString());
            }
            data.getAsJsonObject("and").add("imgs", urls);
        }
        return out;
    }

    /** The ids of all campaigns, in the data file's order. */
    public synchronized List<String> campaignIds() {
        List<String> ids = new ArrayList<>();
        for (JsonObject c : campaigns) {
            ids.add(c.get("_id").getAsString());
        }
        return ids;
    }

    /** The responses received so far, oldest first: {campid, qid, value, extra, device_id}. */
    public synchronized List<JsonObject> responses() {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject r : responses) {
            out.add(r.deepCopy());
        }
        return out;
    }

    /**
     * Fills a combine/get answer from its query parameters. An inbox sync ("inbox_type") gets
     * every inbox message as "saveMessageData" (the SDK keeps that list and filters it itself),
     * with "et" as epoch seconds. A campaign sync gets the campaigns whose pull time "st" is later
     * than "last_pull" as "campaigns".
     */
    static void combineGet(ReplacementServer s, Map<String, String> query, JsonObject answer) {
        CampaignEndpoints c = of(s);
        if (c != null) {
            c.fill(query, answer);
        }
    }

    private synchronized void fill(Map<String, String> query, JsonObject answer) {
        if (query.containsKey("inbox_type")) {
            long now = System.currentTimeMillis() / 1000;
            JsonArray messages = new JsonArray();
            for (JsonObject m : inbox) {
                JsonObject out = m.deepCopy();
                out.remove("expires_in_days");
                out.addProperty("et", now + m.get("expires_in_days").getAsLong() * 86400);
                messages.add(out);
            }
            answer.add("saveMessageData", messages);
            return;
        }
        long lastPull;
        try {
            lastPull = Long.parseLong(query.getOrDefault("last_pull", "0"));
        } catch (NumberFormatException e) {
            lastPull = 0;
        }
        JsonArray out = new JsonArray();
        for (JsonObject c : campaigns) {
            if (c.get("st").getAsLong() > lastPull) {
                out.add(served(c));
            }
        }
        answer.add("campaigns", out);
    }

    /** args.data: [{campid, response: [{qid, value, extra}]}]; one record per response. */
    private synchronized JsonObject bulkResponse(Request r) {
        JsonObject args = r.body.has("args") && r.body.get("args").isJsonObject() ? r.body.getAsJsonObject("args") : null;
        if (args == null || !args.has("data") || !args.get("data").isJsonArray()) {
            throw new ReplacementServer.Failure("No responses");
        }
        for (JsonElement e : args.getAsJsonArray("data")) {
            JsonObject entry = e.getAsJsonObject();
            for (JsonElement answer : entry.getAsJsonArray("response")) {
                JsonObject record = answer.getAsJsonObject().deepCopy();
                record.add("campid", entry.get("campid"));
                record.addProperty("device_id", r.str("device_id"));
                responses.add(record);
            }
        }
        return ok("Responses saved");
    }

    /** A width x height PNG in one RGB colour. */
    static byte[] png(int width, int height, int rgb) {
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        for (int y = 0; y < height; y++) {
            pixels.write(0);
            for (int x = 0; x < width; x++) {
                pixels.write(rgb >> 16 & 0xff);
                pixels.write(rgb >> 8 & 0xff);
                pixels.write(rgb & 0xff);
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(pixels.toByteArray());
        deflater.finish();
        ByteArrayOutputStream packed = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!deflater.finished()) {
            packed.write(buf, 0, deflater.deflate(buf));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'}, 0, 8);
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(width).putInt(height).put(new byte[]{8, 2, 0, 0, 0}).array());
        chunk(out, "IDAT", packed.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] head = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(head);
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array(), 0, 4);
        out.write(head, 0, 4);
        out.write(data, 0, data.length);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array(), 0, 4);
    }
}
