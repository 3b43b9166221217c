/*
 * Part of the replacement for the app's backend (see ReplacementServer): the home screen's file
 * and folder lists, storage used, notifications and announcements.
 */
package digibox.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import digibox.server.ReplacementServer.Failure;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static digibox.server.ReplacementServer.contains;
import static digibox.server.ReplacementServer.ok;

final class HomeEndpoints {

    static final int QUICK_ACCESS_SIZE = 10;

    private HomeEndpoints() {
    }

    static void register(final ReplacementServer s) {
        s.on("userFileFolderQuery", r -> {
            JsonObject u = s.signedIn(r);
            List<JsonObject> found = section(s, u, r.str("view_type"));
            String name = r.str("filter_by_name").toLowerCase();
            JsonArray list = new JsonArray();
            for (JsonObject item : found) {
                if (name.isEmpty() || itemName(item).toLowerCase().contains(name)) {
                    list.add(listed(s, item, u.get("id").getAsInt()));
                }
            }
            JsonObject reply = ok(list.size() + " items");
            reply.add("file_folder_list", list);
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
            boolean binned = item.get("is_recycle_bin").getAsInt() == 1;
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
                case "recycle_bin":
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

    /** An item as the list adapters read it: stored fields plus star_file and type_url. */
    static JsonObject listed(ReplacementServer s, JsonObject item, int userId) {
        JsonObject row = item.deepCopy();
        row.remove("starred_by");
        row.remove("assigned_to");
        row.remove("path");
        row.addProperty("star_file", contains(item.getAsJsonArray("starred_by"), userId) ? "1" : "");
        if (isFile(item)) {
            row.add("type_url", s.imageUrl(item.get("path").getAsString(), new JsonPrimitive("")));
        }
        return row;
    }

    static boolean isFile(JsonObject item) {
        return item.get("type").getAsString().equals("file");
    }

    static int parentOf(JsonObject item) {
        return item.get(isFile(item) ? "folder_id" : "parent_id").getAsInt();
    }

    static String itemName(JsonObject item) {
        return item.get(isFile(item) ? "title" : "type_name").getAsString();
    }

    /** The user's picture URL; JSON null when none, which the adapters skip. */
    static JsonElement imageOf(ReplacementServer s, int userId) {
        JsonObject u = s.userById(userId);
        return s.imageUrl(u == null ? "" : u.get("image_url").getAsString(), JsonNull.INSTANCE);
    }
}
