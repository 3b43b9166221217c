/*
 * Part of the replacement for the app's backend (see ReplacementServer): folders and files
 * (create, rename, colour, move, star, resources, recycle bin, access), the upload path
 * (landingPageUpload hands out <server>/upload/<key>, the app PUTs the bytes there, uploadFile
 * records the file, <server>/files/<key> serves them), one file's overview, tags, edit, public
 * link, activity log and comments. Views, downloads and comments are user log entries.
 */
package digibox.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import digibox.server.ReplacementServer.Failure;
import digibox.server.ReplacementServer.Request;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import static digibox.server.HomeEndpoints.binned;
import static digibox.server.HomeEndpoints.isFile;
import static digibox.server.HomeEndpoints.itemName;
import static digibox.server.HomeEndpoints.parentOf;
import static digibox.server.ReplacementServer.contains;
import static digibox.server.ReplacementServer.now;
import static digibox.server.ReplacementServer.ok;

final class FileEndpoints {

    static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";
    static final String COMMENT = "comment";

    private FileEndpoints() {
    }

    static void register(final ReplacementServer s) {
        seedBytes(s);

        // ---- folders
        s.on("getFolderDetails", r -> {
            long id = r.num("folder_id");
            JsonObject reply = ok("Folder details");
            if (id != 0) {
                reply.add("data", visibleItem(s, s.signedIn(r), "folder", id).deepCopy());
            }
            // Folder id as the key prefix of uploads into it ("0" = none).
            reply.addProperty("path_location", String.valueOf(id));
            return reply;
        });
        s.on("createFolder", r -> {
            JsonObject u = s.signedIn(r);
            String name = r.str("folderName").replaceAll("\\s+", " ");
            long parent = r.num("folder_id");
            if (name.isEmpty()) {
                throw new Failure("Folder name required");
            }
            if (parent != 0) {
                visibleItem(s, u, "folder", parent);
            }
            for (JsonObject item : s.items) {
                if (!isFile(item) && parentOf(item) == parent && !binned(item) && owner(item) == id(u)
                        && itemName(item).equalsIgnoreCase(name)) {
                    throw new Failure("A folder with this name already exists");
                }
            }
            JsonObject f = newItem(s, "folder", u);
            f.addProperty("type_name", name);
            f.addProperty("folder_color", r.str("folder_color"));
            f.addProperty("parent_id", parent);
            f.addProperty("is_resource", r.num("is_resource") == 1 ? 1 : 0);
            s.items.add(f);
            JsonObject reply = ok("Folder created");
            reply.add("type_id", f.get("type_id"));
            return reply;
        });
        s.on("updateFolderName", r -> {
            JsonObject f = visibleItem(s, s.signedIn(r), "folder", r.num("folder_id"));
            String name = r.str("folder_new_name").replaceAll("\\s+", " ");
            if (name.isEmpty()) {
                throw new Failure("Folder name required");
            }
            f.addProperty("type_name", name);
            return ok("Folder renamed");
        });
        s.on("updateFolderColor", r -> {
            JsonObject f = visibleItem(s, s.signedIn(r), "folder", r.num("folder_id"));
            if (r.str("color").isEmpty()) {
                throw new Failure("Please select folder color");
            }
            f.addProperty("folder_color", r.str("color"));
            return ok("Folder color changed");
        });
        s.on("moveFileFolder", r -> {
            JsonObject u = s.signedIn(r);
            JsonObject item = ownedBy(item(s, r.str("type"), r.num("type_id")), u);
            long target = r.num("folder_id");
            if (target != 0) {
                visibleItem(s, u, "folder", target);
            }
            // Up from the target to the top level: a folder may not land in itself or below itself.
            for (long at = target; at != 0; at = parentOf(item(s, "folder", at))) {
                if (!isFile(item) && at == item.get("type_id").getAsLong()) {
                    throw new Failure("A folder cannot be moved into itself or one of its subfolders");
                }
            }
            item.addProperty(isFile(item) ? "folder_id" : "parent_id", target);
            return ok("Moved");
        });

        // ---- star, resources, recycle bin
        s.on("addOrRemoveToStar", r -> {
            JsonObject u = s.signedIn(r);
            JsonObject item = visibleItem(s, u, r.str("type"), r.num("file_id"));
            JsonArray stars = item.getAsJsonArray("starred_by");
            if (r.num("favourite_file") == 1) {
                if (!contains(stars, id(u))) {
                    stars.add(id(u));
                }
                return ok("Added to starred");
            }
            drop(stars, id(u));
            return ok("Removed from starred");
        });
        s.on("moveToResource", r -> resource(s, r, 1));
        s.on("removeFromResorce", r -> resource(s, r, 0));
        s.on("deleteFolder", r -> delete(s, s.signedIn(r), item(s, "folder", r.num("folder_id"))));
        s.on("deleteFile", r -> delete(s, s.signedIn(r), item(s, "file", r.num("file_id"))));
        s.on("restoreFolder", r -> restore(s, s.signedIn(r), item(s, "folder", r.num("file_id"))));
        s.on("restoreFile", r -> restore(s, s.signedIn(r), item(s, "file", r.num("file_id"))));
        s.on("deleteMultipleFileFolder", r -> {
            JsonObject u = s.signedIn(r);
            for (JsonObject item : selected(s, r)) {
                ownedBy(item, u).addProperty("is_recycle_bin", 1);
            }
            return ok("Moved to recycle bin");
        });
        s.on("restoreMultipleFileFolder", r -> {
            JsonObject u = s.signedIn(r);
            for (JsonObject item : selected(s, r)) {
                restore(s, u, item);
            }
            return ok("Restored");
        });
        s.on("permanentDeleteMultipleFileFolder", r -> {
            JsonObject u = s.signedIn(r);
            for (JsonObject item : selected(s, r)) {
                purge(s, ownedBy(item, u));
            }
            return ok("Deleted permanently");
        });

        // ---- access
        s.on("assignUserFolderQuery", r -> assignees(s, visibleItem(s, s.signedIn(r), "folder", r.num("folder_id"))));
        s.on("assignUserFileQuery", r -> assignees(s, visibleItem(s, s.signedIn(r), "file", r.num("file_id"))));
        s.on("fileAssignedUsers", r -> assignees(s, visibleItem(s, s.signedIn(r), "file", r.num("file_id"))));
        s.on("userMatchingQuery", r -> {
            JsonObject u = s.signedIn(r);
            String text = r.str("usersearch").toLowerCase();
            JsonArray data = new JsonArray();
            for (JsonObject other : s.users) {
                if (!text.isEmpty() && other != u && sameWorkspace(other, u)
                        && other.get("email").getAsString().toLowerCase().contains(text)) {
                    data.add(person(s, other, true));
                }
            }
            JsonObject reply = ok(data.size() + " users");
            reply.add("data", data);
            return reply;
        });
        s.on("assignMultiFileFolder", r -> {
            JsonObject u = s.signedIn(r);
            List<JsonObject> items = selected(s, r);
            for (JsonObject item : items) {
                if (!visible(s, item, u)) {
                    throw new Failure("You have no access to " + itemName(item));
                }
            }
            List<JsonObject> people = new ArrayList<>();
            for (JsonElement e : array(r.str("user_array"))) {
                JsonObject entry = e.getAsJsonObject();
                String email = entry.has("email") ? entry.get("email").getAsString().trim() : "";
                String workspace = entry.has("workspace") ? entry.get("workspace").getAsString().trim() : "";
                workspace = workspace.isEmpty() ? u.get("workspace").getAsString() : workspace;
                JsonObject other = s.user(workspace, email);
                if (other == null || !sameWorkspace(other, u)) {
                    throw new Failure("No user " + email + " in workspace " + workspace);
                }
                people.add(other);
            }
            if (items.isEmpty() || people.isEmpty()) {
                throw new Failure("Nothing to assign");
            }
            for (JsonObject item : items) {
                for (JsonObject other : people) {
                    JsonArray assigned = item.getAsJsonArray("assigned_to");
                    if (owner(item) != id(other) && !contains(assigned, id(other))) {
                        assigned.add(id(other));
                        notify(s, other, u, "assigned " + itemName(item) + " to you");
                    }
                }
            }
            return ok("Access given");
        });
        s.on("removeAssignUser", r -> {
            JsonObject u = s.signedIn(r);
            JsonObject item = r.num("folder_id") != 0 ? visibleItem(s, u, "folder", r.num("folder_id"))
                    : visibleItem(s, u, "file", r.num("file_id"));
            if (!drop(item.getAsJsonArray("assigned_to"), r.num("assign_id"))) {
                throw new Failure("This user has no access");
            }
            JsonObject reply = ok("Access removed");
            reply.addProperty("data", "Access removed for " + r.str("assign_email"));
            return reply;
        });

        // ---- upload
        s.on("landingPageUpload", r -> {
            s.signedIn(r);
            String key = r.str("file_title").replaceAll("^/+", "");
            if (key.isEmpty() || key.matches("(.*/)?\\.\\.(/.*)?")) {
                throw new Failure("Invalid file title");
            }
            s.uploadKeys.put(lastSegment(key), key);
            // A file recorded before its key was handed out takes the key now.
            for (JsonObject item : s.items) {
                if (isFile(item) && lastSegment(key).equals(str(item, "stored_name"))) {
                    item.addProperty("path", "files/" + key);
                }
            }
            JsonObject reply = ok("Upload URL");
            reply.addProperty("url", s.url() + "upload/" + encode(key));
            return reply;
        });
        s.on("uploadFile", r -> {
            JsonObject u = s.signedIn(r);
            String name = r.str("chooseFile1");
            long folder = r.num("folder_session");
            if (name.isEmpty()) {
                throw new Failure("No file chosen");
            }
            if (folder != 0) {
                visibleItem(s, u, "folder", folder);
            }
            String key = s.uploadKeys.get(name);
            key = key != null ? key : folder == 0 ? name : folder + "/" + name;
            byte[] bytes = s.blobs.get(key);
            int dot = name.lastIndexOf('.');
            JsonObject f = newItem(s, "file", u);
            f.addProperty("title", r.str("file_title1").isEmpty() ? name : r.str("file_title1"));
            f.addProperty("extension", dot < 0 ? "" : name.substring(dot).toLowerCase());
            f.addProperty("path", "files/" + key);
            f.addProperty("stored_name", name);
            f.addProperty("size", bytes != null ? bytes.length : r.num("file_size1"));
            f.addProperty("description", r.str("file_description1"));
            f.add("tags", tagArray(HomeEndpoints.strings(r.str("tag_details1"))));
            f.addProperty("folder_id", folder);
            JsonArray flags = array(r.str("downloadable_array"));
            boolean downloadable = flags.size() > 0 && flags.get(0).isJsonObject()
                    && "1".equals(str(flags.get(0).getAsJsonObject(), "file1_downloadable"));
            f.addProperty("is_downloadable", downloadable ? 1 : 0);
            s.items.add(f);
            JsonObject reply = ok("File uploaded");
            reply.add("file_id", f.get("type_id"));
            return reply;
        });

        // ---- one file
        s.on("fileOverview", r -> {
            JsonObject f = visibleItem(s, s.signedIn(r), "file", r.num("file_id"));
            JsonObject owner = s.userById(owner(f));
            String path = f.get("path").getAsString();
            int[] size = pngSize(s.blobs.get(path.substring("files/".length())));
            JsonObject row = new JsonObject();
            row.add("file_id", f.get("type_id"));
            row.add("folder_id", f.get("folder_id"));
            row.add("file_title", f.get("title"));
            row.addProperty("file_description", str(f, "description"));
            row.addProperty("file_type", HomeEndpoints.fileType(f));
            row.add("extension", f.get("extension"));
            row.add("size", f.get("size"));
            row.addProperty("width", size[0]);
            row.addProperty("height", size[1]);
            row.add("created_datetime", f.get("created_date"));
            row.addProperty("modified_datetime", f.has("modified_date") ? str(f, "modified_date") : str(f, "created_date"));
            row.add("is_downloadable", f.get("is_downloadable"));
            row.addProperty("created_by_id", String.valueOf(owner(f)));
            row.add("created_by_fname", owner == null ? JsonNull.INSTANCE : owner.get("fname"));
            row.addProperty("path_location", link(s, path));
            JsonArray data = new JsonArray();
            data.add(row);
            JsonObject reply = ok("File overview");
            reply.add("data", data);
            return reply;
        });
        s.on("getFileTags", r -> {
            JsonObject f = visibleItem(s, s.signedIn(r), "file", r.num("file_id"));
            JsonObject reply = ok("File tags");
            reply.add("data", HomeEndpoints.tagRows(HomeEndpoints.tags(f)));
            return reply;
        });
        s.on("updateFileTags", r -> {
            JsonObject f = visibleItem(s, s.signedIn(r), "file", r.num("file_selected"));
            f.add("tags", tagArray(tagValues(r.body.get("updated_file"))));
            f.addProperty("modified_date", now(DATE_TIME));
            return ok("Tags updated");
        });
        s.on("tagMatching", r -> {
            JsonObject u = s.signedIn(r);
            String text = r.str("tagsearch").toLowerCase();
            TreeSet<String> names = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
            for (JsonObject item : s.items) {
                if (!text.isEmpty() && isFile(item) && visible(s, item, u)) {
                    for (String tag : HomeEndpoints.tags(item)) {
                        if (tag.toLowerCase().startsWith(text)) {
                            names.add(tag);
                        }
                    }
                }
            }
            JsonObject reply = ok(names.size() + " tags");
            reply.add("data", HomeEndpoints.tagRows(names));
            return reply;
        });
        s.on("updateFile", r -> {
            JsonObject f = visibleItem(s, s.signedIn(r), "file", r.num("file_selected"));
            switch (r.str("update_type")) {
                case "file_title":
                    if (r.str("updated_file").isEmpty()) {
                        throw new Failure("File name required");
                    }
                    f.addProperty("title", r.str("updated_file"));
                    break;
                case "file_description":
                    f.addProperty("description", r.str("updated_file"));
                    break;
                case "tags":
                    f.add("tags", tagArray(tagValues(r.body.get("updated_file"))));
                    break;
                default:
                    throw new Failure("Invalid update type");
            }
            f.addProperty("modified_date", now(DATE_TIME));
            return ok("File updated");
        });
        s.on("fileEmbedLink", r -> {
            JsonObject f = visibleItem(s, s.signedIn(r), "file", r.num("file_id"));
            JsonObject reply;
            if (r.str("action").equals("public")) {
                if (f.has("short_url")) {
                    reply = ok("File is public");
                } else {
                    f.addProperty("short_url", 1000000 + s.random.nextInt(9000000));
                    reply = ok("Public link made");
                }
                f.addProperty("is_public", 1);
                reply.add("short_url", f.get("short_url"));
            } else if (r.str("action").equals("private")) {
                f.addProperty("is_public", 0);
                reply = ok("File is private");
                reply.addProperty("short_url", 0);
            } else {
                throw new Failure("Invalid action");
            }
            return reply;
        });

        // ---- logs and comments
        s.on("setUserLog", r -> {
            JsonObject u = s.signedIn(r);
            JsonObject f = r.num("file_id") == 0 ? null : visibleItem(s, u, "file", r.num("file_id"));
            String type = r.str("log_type");
            if (type.equals(COMMENT) && r.str("any_other").isEmpty()) {
                throw new Failure("Please add some text");
            }
            log(s, u, type, r.str("any_other"), r.num("file_id"), r.num("folder_id"), null);
            if (type.equals(COMMENT) && f != null && owner(f) != id(u)) {
                notify(s, s.userById(owner(f)), u, "commented on " + itemName(f));
            }
            return ok("Log saved");
        });
        s.on("uploadCommentWithImage", r -> {
            JsonObject u = s.signedIn(r);
            JsonObject f = visibleItem(s, u, "file", r.num("file_id"));
            String key = s.uploadKeys.get(r.str("file"));
            if (key == null || !s.blobs.containsKey(key)) {
                throw new Failure("Attachment not uploaded");
            }
            log(s, u, COMMENT, r.str("comment"), r.num("file_id"), r.num("folder_id"), key);
            if (owner(f) != id(u)) {
                notify(s, s.userById(owner(f)), u, "commented on " + itemName(f));
            }
            return ok("Comment added");
        });
        s.on("getActivityLogs", r -> activity(s, r, "file_details", "views", "latest_view"));
        s.on("getFileDownloads", r -> activity(s, r, "file_downloaded", "downloaded", "latest_download"));
        s.on("getFileComments", r -> activity(s, r, COMMENT, "comment", "latest_comment"));
        s.on("getFileCommentswithImages", r -> {
            JsonObject f = visibleItem(s, s.signedIn(r), "file", r.num("file_id"));
            JsonArray data = new JsonArray();
            for (JsonObject e : logs(s, f, COMMENT)) {
                JsonObject who = s.userById(e.get("user_id").getAsInt());
                JsonObject row = new JsonObject();
                row.add("user_id", e.get("user_id"));
                row.addProperty("name", who.get("fname").getAsString() + " " + who.get("lname").getAsString());
                row.add("image_path", s.imageUrl(who.get("image_url").getAsString(), new JsonPrimitive("")));
                row.add("comment", e.get("any_other"));
                row.addProperty("path_location", e.has("attachment") ? link(s, "files/" + str(e, "attachment")) : "");
                row.add("comment_date", e.get("created_date"));
                data.add(row);
            }
            JsonObject reply = ok(data.size() + " comments");
            reply.add("data", data);
            return reply;
        });
    }

    /** PUT <server>/upload/<key>: stores the bytes under a key handed out by landingPageUpload. */
    static JsonObject store(ReplacementServer s, String key, byte[] bytes) {
        if (!s.uploadKeys.containsValue(key)) {
            throw new Failure("Unknown upload key");
        }
        s.blobs.put(key, bytes);
        for (JsonObject item : s.items) {
            if (isFile(item) && item.get("path").getAsString().equals("files/" + key)) {
                item.addProperty("size", bytes.length);
            }
        }
        return ok("Stored " + bytes.length + " bytes");
    }

    /** Moves seed file contents ("content" text or "content_base64") into the byte store. */
    static void seedBytes(ReplacementServer s) {
        for (JsonObject item : s.items) {
            if (!isFile(item)) {
                continue;
            }
            byte[] bytes = item.has("content_base64") ? Base64.getDecoder().decode(str(item, "content_base64"))
                    : str(item, "content").getBytes(StandardCharsets.UTF_8);
            String key = item.get("path").getAsString().substring("files/".length());
            item.remove("content");
            item.remove("content_base64");
            item.addProperty("stored_name", lastSegment(key));
            item.addProperty("size", bytes.length);
            s.blobs.put(key, bytes);
        }
    }

    // ---- helpers

    static int id(JsonObject user) {
        return user.get("id").getAsInt();
    }

    static int owner(JsonObject item) {
        return item.get("created_by").getAsInt();
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static JsonObject item(ReplacementServer s, String type, long id) {
        for (JsonObject item : s.items) {
            if (item.get("type").getAsString().equals(type) && item.get("type_id").getAsLong() == id) {
                return item;
            }
        }
        throw new Failure(type.equals("file") ? "File not found" : "Folder not found");
    }

    /** The item when user u may see it: u owns it or has access to it or a folder above it, or it is a resource of u's workspace. */
    static JsonObject visibleItem(ReplacementServer s, JsonObject u, String type, long id) {
        JsonObject item = item(s, type, id);
        if (!visible(s, item, u)) {
            throw new Failure("You have no access to this " + type);
        }
        return item;
    }

    static boolean visible(ReplacementServer s, JsonObject item, JsonObject u) {
        for (JsonObject at = item; at != null; ) {
            if (owner(at) == id(u) || contains(at.getAsJsonArray("assigned_to"), id(u))
                    || (at.get("is_resource").getAsInt() == 1 && sameWorkspace(s.userById(owner(at)), u))) {
                return true;
            }
            int parent = parentOf(at);
            at = null;
            for (JsonObject f : s.items) {
                if (!isFile(f) && f.get("type_id").getAsInt() == parent) {
                    at = f;
                }
            }
        }
        return false;
    }

    static JsonObject ownedBy(JsonObject item, JsonObject u) {
        if (owner(item) != id(u)) {
            throw new Failure("Only the owner can delete, restore or move " + itemName(item));
        }
        return item;
    }

    static boolean sameWorkspace(JsonObject a, JsonObject b) {
        return a.get("workspace").getAsString().equalsIgnoreCase(b.get("workspace").getAsString());
    }

    static JsonObject newItem(ReplacementServer s, String type, JsonObject u) {
        long next = 1;
        for (JsonObject item : s.items) {
            if (item.get("type").getAsString().equals(type)) {
                next = Math.max(next, item.get("type_id").getAsLong() + 1);
            }
        }
        JsonObject item = new JsonObject();
        item.addProperty("type", type);
        item.addProperty("type_id", next);
        item.addProperty("created_by", id(u));
        item.addProperty("created_date", now(DATE_TIME));
        item.addProperty("is_resource", 0);
        item.addProperty("is_recycle_bin", 0);
        item.add("starred_by", new JsonArray());
        item.add("assigned_to", new JsonArray());
        return item;
    }

    /** Removes value from the array; false when it was not there. */
    static boolean drop(JsonArray array, long value) {
        for (int i = 0; i < array.size(); i++) {
            if (array.get(i).getAsLong() == value) {
                array.remove(i);
                return true;
            }
        }
        return false;
    }

    static JsonObject resource(ReplacementServer s, Request r, int flag) {
        JsonObject u = s.signedIn(r);
        if (s.workspace(u.get("workspace").getAsString()).get("package_type_id").getAsInt() != 2) {
            throw new Failure("Resources are part of the SMBS package");
        }
        JsonObject item = r.num("folder_id") != 0 ? visibleItem(s, u, "folder", r.num("folder_id"))
                : visibleItem(s, u, "file", r.num("file_id"));
        item.addProperty("is_resource", flag);
        return ok(flag == 1 ? "Added to resources" : "Removed from resources");
    }

    /** Moves the item to the recycle bin, or deletes it for good when it is there already. */
    static JsonObject delete(ReplacementServer s, JsonObject u, JsonObject item) {
        ownedBy(item, u);
        if (binned(item)) {
            purge(s, item);
            return ok("Deleted permanently");
        }
        item.addProperty("is_recycle_bin", 1);
        return ok("Moved to recycle bin");
    }

    /** Takes the item out of the recycle bin; it goes to the top level when its folder is gone or binned. */
    static JsonObject restore(ReplacementServer s, JsonObject u, JsonObject item) {
        ownedBy(item, u).addProperty("is_recycle_bin", 0);
        int parent = parentOf(item);
        boolean parentLive = false;
        for (JsonObject f : s.items) {
            parentLive |= !isFile(f) && f.get("type_id").getAsInt() == parent && !binned(f);
        }
        if (parent != 0 && !parentLive) {
            item.addProperty(isFile(item) ? "folder_id" : "parent_id", 0);
        }
        return ok("Restored");
    }

    /** Deletes the item for good, a folder with everything in it, and the stored bytes of files. */
    static void purge(ReplacementServer s, JsonObject item) {
        if (isFile(item)) {
            s.blobs.remove(item.get("path").getAsString().substring("files/".length()));
        } else {
            for (JsonObject child : new ArrayList<>(s.items)) {
                if (parentOf(child) == item.get("type_id").getAsInt() && s.items.contains(child)) {
                    purge(s, child);
                }
            }
        }
        s.items.remove(item);
    }

    /** The items of a multipart request's folder_array [{"folder":id}] and file_array [{"file":id}]. */
    static List<JsonObject> selected(ReplacementServer s, Request r) {
        List<JsonObject> out = new ArrayList<>();
        for (String type : new String[]{"folder", "file"}) {
            for (JsonElement e : array(r.str(type + "_array"))) {
                out.add(item(s, type, e.getAsJsonObject().get(type).getAsLong()));
            }
        }
        return out;
    }

    static JsonArray array(String text) {
        try {
            return JsonParser.parseString(text).getAsJsonArray();
        } catch (RuntimeException e) {
            return new JsonArray();
        }
    }

    /** A user as the assign screens read one; image_path is a full URL (or null) or, for the activity log, the stored path. */
    static JsonObject person(ReplacementServer s, JsonObject u, boolean fullImage) {
        JsonObject row = new JsonObject();
        for (String key : new String[]{"id", "fname", "lname", "email"}) {
            row.add(key, u.get(key));
        }
        String image = u.get("image_url").getAsString();
        row.add("image_path", fullImage ? s.imageUrl(image, JsonNull.INSTANCE)
                : image.isEmpty() ? JsonNull.INSTANCE : new JsonPrimitive(image));
        return row;
    }

    static JsonObject assignees(ReplacementServer s, JsonObject item) {
        JsonArray data = new JsonArray();
        for (JsonElement e : item.getAsJsonArray("assigned_to")) {
            data.add(person(s, s.userById(e.getAsInt()), true));
        }
        JsonObject reply = ok(data.size() + " users");
        reply.add("data", data);
        return reply;
    }

    static void notify(ReplacementServer s, JsonObject to, JsonObject from, String text) {
        long next = 1;
        for (JsonObject n : s.notifications) {
            next = Math.max(next, n.get("id").getAsLong() + 1);
        }
        JsonObject n = new JsonObject();
        n.addProperty("id", next);
        n.add("user_id", to.get("id"));
        n.add("from_user", from.get("id"));
        n.addProperty("description", from.get("fname").getAsString() + " " + from.get("lname").getAsString() + " " + text);
        n.addProperty("date", now("yyyy-MM-dd"));
        n.addProperty("time", now("HH:mm"));
        n.addProperty("view_status", 0);
        s.notifications.add(n);
    }

    static void log(ReplacementServer s, JsonObject u, String type, String text, long fileId, long folderId, String attachment) {
        JsonObject entry = new JsonObject();
        entry.add("user_id", u.get("id"));
        entry.addProperty("log_type", type);
        entry.addProperty("any_other", text);
        entry.addProperty("file_id", fileId);
        entry.addProperty("folder_id", folderId);
        entry.addProperty("created_date", now(DATE_TIME));
        if (attachment != null) {
            entry.addProperty("attachment", attachment);
        }
        s.userLogs.add(entry);
    }

    /** The file's log entries of one type, newest first. */
    static List<JsonObject> logs(ReplacementServer s, JsonObject f, String type) {
        List<JsonObject> out = new ArrayList<>();
        for (int i = s.userLogs.size() - 1; i >= 0; i--) {
            JsonObject e = s.userLogs.get(i);
            if (str(e, "log_type").equals(type) && e.get("file_id").getAsLong() == f.get("type_id").getAsLong()) {
                out.add(e);
            }
        }
        return out;
    }

    /** Who did it (each user once, with their latest time) and the latest entry, under the keys the activity log reads. */
    static JsonObject activity(ReplacementServer s, Request r, String type, String listKey, String latestKey) {
        JsonObject f = visibleItem(s, s.signedIn(r), "file", r.num("file_id"));
        Map<Integer, JsonObject> people = new LinkedHashMap<>();
        for (JsonObject e : logs(s, f, type)) {
            int who = e.get("user_id").getAsInt();
            if (!people.containsKey(who)) {
                JsonObject row = person(s, s.userById(who), false);
                row.add("created_datetime", e.get("created_date"));
                people.put(who, row);
            }
        }
        JsonArray list = new JsonArray();
        for (JsonObject row : people.values()) {
            list.add(row);
        }
        JsonObject reply = ok(list.size() + " users");
        reply.add(listKey, list);
        if (list.size() > 0) {
            reply.add(latestKey, list.get(0));
        }
        return reply;
    }

    /** Tag names from [{"display":..,"value":..}], plain strings, or such an array sent as text. */
    static List<String> tagValues(JsonElement e) {
        List<String> out = new ArrayList<>();
        JsonArray a = e == null || e.isJsonNull() ? new JsonArray() : e.isJsonArray() ? e.getAsJsonArray() : array(e.getAsString());
        for (JsonElement v : a) {
            out.add(v.isJsonObject() ? str(v.getAsJsonObject(), "value") : v.getAsString());
        }
        return out;
    }

    /** The names as a JSON array, trimmed, without blanks or repeats (ignoring case). */
    static JsonArray tagArray(List<String> names) {
        Set<String> seen = new LinkedHashSet<>();
        JsonArray out = new JsonArray();
        for (String name : names) {
            if (!name.trim().isEmpty() && seen.add(name.trim().toLowerCase())) {
                out.add(name.trim());
            }
        }
        return out;
    }

    /** Width and height of PNG bytes (from the IHDR chunk), 0 x 0 for anything else. */
    static int[] pngSize(byte[] b) {
        if (b == null || b.length < 24 || b[1] != 'P' || b[2] != 'N' || b[3] != 'G') {
            return new int[]{0, 0};
        }
        return new int[]{int32(b, 16), int32(b, 20)};
    }

    static int int32(byte[] b, int at) {
        return (b[at] & 0xff) << 24 | (b[at + 1] & 0xff) << 16 | (b[at + 2] & 0xff) << 8 | (b[at + 3] & 0xff);
    }

    static String lastSegment(String key) {
        return key.substring(key.lastIndexOf('/') + 1);
    }

    /** A stored path ("files/<key>") as a full URL on this server, each segment URL-encoded. */
    static String link(ReplacementServer s, String path) {
        return s.url() + encode(path);
    }

    static String encode(String path) {
        StringBuilder sb = new StringBuilder();
        try {
            for (String segment : path.split("/")) {
                sb.append(sb.length() == 0 ? "" : "/").append(URLEncoder.encode(segment, "UTF-8").replace("+", "%20"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }
}
