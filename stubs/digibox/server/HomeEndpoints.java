/*
 * Part of the replacement for the app's backend (see ReplacementServer): the home screen's file
 * and folder lists (sections, folder contents, search, filters), tags, storage used,
 * notifications and announcements.
 */
package digibox.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import digibox.server.ReplacementServer.Failure;
import digibox.server.ReplacementServer.Request;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.TreeSet;

import static digibox.server.ReplacementServer.contains;
import static digibox.server.ReplacementServer.ok;

final class HomeEndpoints {

    static final int QUICK_ACCESS_SIZE = 10;
    // Sort orders the filter screen sends as filter_by_name (Value/Constants).
    static final String LOW_TO_HIGH = "low_to_high";
    static final String HIGH_TO_LOW = "high_to_low";

    private HomeEndpoints() {
    }

    static void register(final ReplacementServer s) {
        s.on("userFileFolderQuery", r -> {
            JsonObject u = s.signedIn(r);
            return listing(s, u, section(s, u, r.str("view_type")), r);
        });
        s.on("subFolderQuery", r -> {
            JsonObject u = s.signedIn(r);
            long id = r.num("folder_parent_id");
            if (id == 0) {
                return listing(s, u, section(s, u, "created_by"), r);
            }
            FileEndpoints.visibleItem(s, u, "folder", id);
            boolean bin = r.str("view_type").equals("recycle-bin");
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject item : s.items) {
                if (parentOf(item) == id && binned(item) == bin) {
                    found.add(item);
                }
            }
            return listing(s, u, found, r);
        });
        s.on("searchFileFolderQuery", r -> {
            JsonObject u = s.signedIn(r);
            List<String> words = new ArrayList<>();
            for (String w : strings(r.str("search_term"))) {
                if (!w.trim().isEmpty()) {
                    words.add(w.trim().toLowerCase());
                }
            }
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject item : s.items) {
                if (words.isEmpty() || binned(item) || !FileEndpoints.visible(s, item, u)) {
                    continue;
                }
                // Every word must occur in the name or in one of the tags.
                String text = (itemName(item) + "\n" + String.join("\n", tags(item))).toLowerCase();
                boolean all = true;
                for (String w : words) {
                    all &= text.contains(w);
                }
                if (all) {
                    found.add(item);
                }
            }
            return listing(s, u, found, r);
        });
        s.on("tagListQuery", r -> {
            JsonObject u = s.signedIn(r);
            TreeSet<String> names = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
            TreeSet<String> types = new TreeSet<>();
            for (JsonObject item : s.items) {
                if (isFile(item) && !binned(item) && FileEndpoints.visible(s, item, u)) {
                    names.addAll(tags(item));
                    types.add(fileType(item));
                }
            }
            JsonArray tagData = tagRows(names);
            JsonArray fileData = new JsonArray();
            for (String t : types) {
                fileData.add(t);
            }
            JsonObject reply = ok(names.size() + " tags");
            reply.add("data", tagData);
            reply.add("tag_data", tagData);
            reply.add("file_data", fileData);
            return reply;
        });
        s.on("usedTotalStorageByUser", r -> {
            int id = s.signedIn(r).get("id").getAsInt();
            long used = 0;
            for (JsonObject item : s.items) {
                if (isFile(item) && item.get("created_by").getAsInt() == id) {
                    used += item.get("size").getAsLong();
                }
            }
            JsonObject reply = ok("Used storage");
            reply.addProperty("data", used);
            return reply;
        });
        s.on("NotificationSet", r -> {
            int id = s.signedIn(r).get("id").getAsInt();
            String type = r.str("type");
            if (type.equals("update_view_status")) {
                for (JsonObject n : s.notifications) {
                    if (n.get("user_id").getAsInt() == id) {
                        n.addProperty("view_status", 1);
                    }
                }
                return ok("Notifications viewed");
            }
            if (!type.equals("view")) {
                throw new Failure("Invalid type");
            }
            JsonArray data = new JsonArray();
            for (int i = s.notifications.size() - 1; i >= 0; i--) {
                JsonObject n = s.notifications.get(i);
                if (n.get("user_id").getAsInt() == id) {
                    JsonObject row = n.deepCopy();
                    row.add("image_path", imageOf(s, n.get("from_user").getAsInt()));
                    data.add(row);
                }
            }
            JsonObject reply = ok(data.size() + " notifications");
            reply.add("data", data);
            return reply;
        });
        s.on("AnnouncementSet", r -> {
            String workspace = s.signedIn(r).get("workspace").getAsString();
            JsonArray data = new JsonArray();
            for (int i = s.announcements.size() - 1; i >= 0; i--) {
                JsonObject a = s.announcements.get(i);
                if (a.get("workspace").getAsString().equalsIgnoreCase(workspace)) {
                    JsonObject row = a.deepCopy();
                    row.add("image_path", imageOf(s, a.get("posted_by").getAsInt()));
                    data.add(row);
                }
            }
            JsonObject reply = ok(data.size() + " announcements");
            reply.add("announcement_data", data);
            return reply;
        });
    }

    /** The items of one home section (view_type) as user u sees them. */
    static List<JsonObject> section(ReplacementServer s, JsonObject u, String viewType) {
        int id = u.get("id").getAsInt();
        String workspace = u.get("workspace").getAsString();
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject item : s.items) {
            boolean binned = binned(item);
            boolean mine = item.get("created_by").getAsInt() == id;
            boolean assigned = contains(item.getAsJsonArray("assigned_to"), id);
            boolean take;
            switch (viewType) {
                case "created_by":
                    take = mine && !binned && parentOf(item) == 0;
                    break;
                case "assigned_to":
                    take = assigned && !binned;
                    break;
                case "quick_access":
                    take = isFile(item) && (mine || assigned) && !binned;
                    break;
                case "recycle-bin":
                    take = mine && binned;
                    break;
                case "resources":
                    JsonObject owner = s.userById(item.get("created_by").getAsInt());
                    take = item.get("is_resource").getAsInt() == 1 && !binned
                            && owner.get("workspace").getAsString().equalsIgnoreCase(workspace);
                    break;
                case "star":
                    take = contains(item.getAsJsonArray("starred_by"), id) && !binned;
                    break;
                default:
                    throw new Failure("Invalid view type");
            }
            if (take) {
                out.add(item);
            }
        }
        if (viewType.equals("quick_access")) {
            // Newest first ("yyyy-MM-dd HH:mm:ss" sorts as text).
            Collections.sort(out, (a, b) -> b.get("created_date").getAsString().compareTo(a.get("created_date").getAsString()));
            return out.subList(0, Math.min(QUICK_ACCESS_SIZE, out.size()));
        }
        return out;
    }

    /**
     * The listing reply: the items that pass the request's filters (filter_by_tags and
     * filter_format_type keep files with any of the tags / types; filter_by_name is a size order,
     * with filter_by_size above 0 keeping that many, or else a part of the name), as
     * file_folder_list, and their folders as folder_data (the move screen).
     */
    static JsonObject listing(ReplacementServer s, JsonObject u, List<JsonObject> found, Request r) {
        List<String> tags = lower(strings(r.str("filter_by_tags")));
        List<String> types = new ArrayList<>();
        for (String t : lower(strings(r.str("filter_format_type")))) {
            types.add(t.replaceFirst("^\\.", ""));
        }
        String order = r.str("filter_by_name");
        boolean sort = order.equals(LOW_TO_HIGH) || order.equals(HIGH_TO_LOW);
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject item : found) {
            if (!tags.isEmpty() || !types.isEmpty()) {
                if (!isFile(item) || (!tags.isEmpty() && Collections.disjoint(tags, lower(tags(item))))
                        || (!types.isEmpty() && !types.contains(fileType(item)))) {
                    continue;
                }
            }
            if (sort || itemName(item).toLowerCase().contains(order.toLowerCase())) {
                out.add(item);
            }
        }
        if (sort) {
            Comparator<JsonObject> bySize = Comparator.comparingLong(item -> sizeOf(s, item));
            out.sort(order.equals(LOW_TO_HIGH) ? bySize : bySize.reversed());
            long count = r.num("filter_by_size");
            if (count > 0 && count < out.size()) {
                out = out.subList(0, (int) count);
            }
        }
        int id = u.get("id").getAsInt();
        JsonArray list = new JsonArray();
        JsonArray folders = new JsonArray();
        for (JsonObject item : out) {
            list.add(listed(s, item, id));
            if (!isFile(item)) {
                JsonObject f = new JsonObject();
                f.add("folder_id", item.get("type_id"));
                f.add("folder_name", item.get("type_name"));
                f.add("folder_color", item.get("folder_color"));
                f.add("parent_id", item.get("parent_id"));
                folders.add(f);
            }
        }
        JsonObject reply = ok(list.size() + " items");
        reply.add("file_folder_list", list);
        reply.add("folder_data", folders);
        return reply;
    }

    /** An item as the list adapters read it: stored fields plus star_file and type_url. */
    static JsonObject listed(ReplacementServer s, JsonObject item, int userId) {
        JsonObject row = item.deepCopy();
        for (String key : new String[]{"starred_by", "assigned_to", "path", "stored_name", "short_url", "is_public"}) {
            row.remove(key);
        }
        row.addProperty("star_file", contains(item.getAsJsonArray("starred_by"), userId) ? "1" : "");
        if (isFile(item)) {
            row.addProperty("type_url", FileEndpoints.link(s, item.get("path").getAsString()));
        }
        return row;
    }

    /** A file's size, or the sum of a folder's contents. */
    static long sizeOf(ReplacementServer s, JsonObject item) {
        if (isFile(item)) {
            return item.get("size").getAsLong();
        }
        long total = 0;
        for (JsonObject child : s.items) {
            if (parentOf(child) == item.get("type_id").getAsLong() && !binned(child)) {
                total += sizeOf(s, child);
            }
        }
        return total;
    }

    static boolean isFile(JsonObject item) {
        return item.get("type").getAsString().equals("file");
    }

    static boolean binned(JsonObject item) {
        return item.get("is_recycle_bin").getAsInt() == 1;
    }

    static int parentOf(JsonObject item) {
        return item.get(isFile(item) ? "folder_id" : "parent_id").getAsInt();
    }

    static String itemName(JsonObject item) {
        return item.get(isFile(item) ? "title" : "type_name").getAsString();
    }

    /** A file's type: its extension without the dot, e.g. "pdf". */
    static String fileType(JsonObject item) {
        return item.get("extension").getAsString().replaceFirst("^\\.", "").toLowerCase();
    }

    static List<String> tags(JsonObject item) {
        List<String> out = new ArrayList<>();
        if (item.has("tags")) {
            for (JsonElement e : item.getAsJsonArray("tags")) {
                out.add(e.getAsString());
            }
        }
        return out;
    }

    /** Tag names as rows {id, name}, numbered from 1. */
    static JsonArray tagRows(Iterable<String> names) {
        JsonArray rows = new JsonArray();
        for (String name : names) {
            JsonObject row = new JsonObject();
            row.addProperty("id", rows.size() + 1);
            row.addProperty("name", name);
            rows.add(row);
        }
        return rows;
    }

    /** The strings of a JSON array sent as text (e.g. "[\"a\",\"b\"]"); none for "", "null" or bad text. */
    static List<String> strings(String text) {
        List<String> out = new ArrayList<>();
        if (text.startsWith("[")) {
            try {
                for (JsonElement e : JsonParser.parseString(text).getAsJsonArray()) {
                    if (e.isJsonPrimitive()) {
                        out.add(e.getAsString());
                    }
                }
            } catch (RuntimeException e) {
                return out;
            }
        }
        return out;
    }

    static List<String> lower(List<String> list) {
        List<String> out = new ArrayList<>();
        for (String v : list) {
            out.add(v.trim().toLowerCase());
        }
        return out;
    }

    /** The user's picture URL; JSON null when none, which the adapters skip. */
    static JsonElement imageOf(ReplacementServer s, int userId) {
        JsonObject u = s.userById(userId);
        return s.imageUrl(u == null ? "" : u.get("image_url").getAsString(), JsonNull.INSTANCE);
    }
}
