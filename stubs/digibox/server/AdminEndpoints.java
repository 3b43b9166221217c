/*
 * Part of the replacement for the app's backend (see ReplacementServer): profile picture,
 * two-factor switch, password and profile edits, subscription, the admin dashboard and asset
 * statistics, departments, roles and users. Departments, roles, subscriptions and the users'
 * departments come from organisation.json beside the seed file; the rest is the server's state.
 */
package digibox.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import digibox.server.ReplacementServer.Failure;
import digibox.server.ReplacementServer.Request;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import static digibox.server.ReplacementServer.ok;

final class AdminEndpoints {

    static final String DATA_FILE = "organisation.json";
    static final int ADMIN_ROLE = 1;
    static final int SMBS_PACKAGE = 2;
    static final String NO_END_DATE = "1970-01-01";
    static final String EMAIL_ALREADY_PRESENT = "Email already present";
    static final String DEPARTMENT_EXISTS = "Department already exist";
    static final String INCORRECT_OLD_PASSWORD = "Incorrect Old Password";
    static final String[] TYPES = {"image", "video", "audio", "anim", "doc", "others"};
    static final List<String> IMAGE = Arrays.asList(".jpg", ".jpeg", ".png", ".gif", ".bmp", ".webp");
    static final List<String> VIDEO = Arrays.asList(".mp4", ".3gp", ".mkv", ".webm", ".avi", ".mov");
    static final List<String> AUDIO = Arrays.asList(".mp3", ".wav", ".aac", ".m4a", ".ogg", ".flac");
    static final List<String> ANIM = Arrays.asList(".swf", ".fla", ".lottie", ".aep");
    static final List<String> DOC = Arrays.asList(".pdf", ".xls", ".xlsx", ".csv", ".doc", ".docx", ".txt", ".ppt", ".pptx",
            ".odt", ".ods", ".odp", ".rtf");

    private final ReplacementServer s;
    private final JsonArray roles;
    private final List<JsonObject> organisations = new ArrayList<>();

    private AdminEndpoints(ReplacementServer s, JsonObject data) {
        this.s = s;
        roles = data.getAsJsonArray("roles");
        for (JsonElement e : data.getAsJsonArray("organisations")) {
            organisations.add(e.getAsJsonObject());
        }
        // The users' departments, end dates and join dates go onto the user objects.
        for (JsonElement e : data.getAsJsonArray("members")) {
            JsonObject m = e.getAsJsonObject();
            JsonObject u = s.userById(m.get("user_id").getAsInt());
            if (u != null) {
                for (Map.Entry<String, JsonElement> field : m.entrySet()) {
                    if (!field.getKey().equals("user_id")) {
                        u.add(field.getKey(), field.getValue());
                    }
                }
            }
        }
    }

    static void register(ReplacementServer s) {
        JsonObject data;
        try {
            data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(ReplacementServer.DEFAULT_SEED)
                    .resolveSibling(DATA_FILE)), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        new AdminEndpoints(s, data).register();
    }

    private void register() {
        // Profile and settings: any signed-in user, on their own account.
        s.on("updateUserImage", r -> {
            JsonObject u = s.signedIn(r);
            if (r.str("userimage").isEmpty()) {
                throw new Failure("Image required");
            }
            u.addProperty("image_url", "files/users/" + r.str("userimage"));
            JsonObject reply = ok("Profile image updated");
            reply.add("profile_image", s.imageUrl(u.get("image_url").getAsString(), JsonNull.INSTANCE));
            return reply;
        });
        s.on("ProfileDelete", r -> {
            s.signedIn(r).addProperty("image_url", "");
            return ok("Profile image deleted");
        });
        s.on("updateTwoFactor", r -> {
            JsonObject u = s.signedIn(r);
            String on = r.str("twofactor_enabled");
            if (!on.equals("0") && !on.equals("1")) {
                throw new Failure("Invalid two-factor value");
            }
            u.addProperty("two_factor", Integer.parseInt(on));
            return ok(on.equals("1") ? "Two-factor authentication enabled" : "Two-factor authentication disabled");
        });
        s.on("changePassword", r -> {
            JsonObject u = s.signedIn(r);
            if (!u.get("password").getAsString().equals(r.str("oldpassWord"))) {
                throw new Failure(INCORRECT_OLD_PASSWORD);
            }
            String password = r.str("newpassWord");
            if (!password.equals(r.str("cPassword"))) {
                throw new Failure("New password and confirm password do not match");
            }
            if (!password.matches("(?=.*[a-z])(?=.*[A-Z])(?=.*\\d)(?=.*[^A-Za-z0-9]).{8,14}")) {
                throw new Failure("Password must be 8-14 characters with an upper case letter, a lower case letter,"
                        + " a number and a special character");
            }
            u.addProperty("password", password);
            s.failedLogins.remove(u.get("id").getAsInt());
            s.log("password changed for " + u.get("email").getAsString());
            return ok("Password changed successfully");
        });
        s.on("updateManageProfile", r -> {
            JsonObject u = s.signedIn(r);
            String email = r.str("email");
            if (r.str("firstName").isEmpty() || !email.contains("@")) {
                throw new Failure("First name and a valid email are required");
            }
            JsonObject other = s.user(u.get("workspace").getAsString(), email);
            if (other != null && other != u) {
                throw new Failure(EMAIL_ALREADY_PRESENT);
            }
            String[][] fields = {{"fname", "firstName"}, {"lname", "lastName"}, {"email", "email"}, {"mobile", "mobileNumber"},
                    {"address", "address"}, {"city", "city"}, {"state", "state"}, {"country", "country"}, {"pincode", "pincode"}};
            for (String[] f : fields) {
                u.addProperty(f[0], r.str(f[1]));
            }
            return ok("Profile updated successfully");
        });
        s.on("getSubscriptionDetails", r -> {
            JsonObject u = s.signedIn(r);
            String workspace = u.get("workspace").getAsString();
            JsonObject row = organisation(workspace).getAsJsonObject("subscription").deepCopy();
            row.addProperty("users_used", members(workspace).size());
            row.addProperty("storage_used", used(workspace, -1));
            JsonArray list = new JsonArray();
            list.add(row);
            JsonObject reply = ok("Subscription details");
            reply.add("user_package_detail", list);
            return reply;
        });

        // Dashboard: counts for everyone signed in, passwords only for admins.
        s.on("dashboardUserList", r -> {
            JsonObject u = s.signedIn(r);
            String workspace = u.get("workspace").getAsString();
            boolean admin = isAdmin(u);
            JsonObject org = organisation(workspace);
            List<JsonObject> members = members(workspace);
            JsonArray users = new JsonArray();
            for (JsonObject m : members) {
                users.add(userRow(m, org, admin));
            }
            JsonArray departments = new JsonArray();
            for (JsonElement e : org.getAsJsonArray("departments")) {
                JsonObject d = e.getAsJsonObject().deepCopy();
                d.addProperty("users_count", inDepartment(members, d.get("id").getAsLong()).size());
                departments.add(d);
            }
            long used = used(workspace, -1);
            JsonObject sub = org.getAsJsonObject("subscription");
            long allowed = sub.has("storage_allowed") ? sub.get("storage_allowed").getAsLong() : 0;
            String[] usedSize = size(used);
            String[] remaining = size(Math.max(0, allowed - used));
            JsonObject reply = ok(members.size() + " users");
            reply.add("user_data", users);
            reply.add("department_data", departments);
            reply.addProperty("usersCount", members.size());
            reply.addProperty("departmentCount", departments.size());
            reply.addProperty("used_storage", usedSize[0]);
            reply.addProperty("unit", usedSize[1]);
            reply.addProperty("remaining_storage", remaining[0]);
            reply.addProperty("unit_remaining", remaining[1]);
            reply.addProperty("total_storage", allowed);
            return reply;
        });
        s.on("activityBarGraph", r -> {
            String workspace = admin(r).get("workspace").getAsString();
            Map<String, Integer> days = new TreeMap<>();
            for (JsonObject item : s.items) {
                if (inWorkspace(item.get("created_by").getAsInt(), workspace)) {
                    days.merge(item.get("created_date").getAsString().substring(0, 10), 1, Integer::sum);
                }
            }
            for (JsonObject entry : s.userLogs) {
                if (inWorkspace(entry.get("user_id").getAsInt(), workspace)) {
                    days.merge(entry.get("created_date").getAsString().substring(0, 10), 1, Integer::sum);
                }
            }
            JsonArray data = new JsonArray();
            for (Map.Entry<String, Integer> day : days.entrySet()) {
                JsonObject row = new JsonObject();
                row.addProperty("date", day.getKey());
                row.addProperty("activity_count", day.getValue());
                data.add(row);
            }
            JsonObject reply = ok(data.size() + " days");
            reply.add("data", data);
            return reply;
        });

        // Asset statistics over time_range all_time, week, month or date_range (start_date, end_date).
        s.on("uploadAssestQuery", r -> assets(r, false));
        s.on("assignedAssetQuery", r -> assets(r, true));
        s.on("designationWiseCount", r -> {
            String workspace = admin(r).get("workspace").getAsString();
            Map<String, Integer> counts = new LinkedHashMap<>();
            for (JsonObject m : members(workspace)) {
                counts.put(m.get("designation").getAsString(), 0);
            }
            for (JsonObject file : uploads(r, workspace)) {
                counts.merge(s.userById(file.get("created_by").getAsInt()).get("designation").getAsString(), 1, Integer::sum);
            }
            JsonArray data = new JsonArray();
            for (Map.Entry<String, Integer> c : counts.entrySet()) {
                JsonObject row = new JsonObject();
                row.addProperty("designation", c.getKey());
                row.addProperty("count", c.getValue());
                data.add(row);
            }
            JsonObject reply = ok(data.size() + " designations");
            reply.add("data", data);
            return reply;
        });
        s.on("departmentWiseCount", r -> {
            String workspace = admin(r).get("workspace").getAsString();
            List<JsonObject> files = uploads(r, workspace);
            List<JsonObject> members = members(workspace);
            JsonArray data = new JsonArray();
            for (JsonElement e : organisation(workspace).getAsJsonArray("departments")) {
                JsonObject d = e.getAsJsonObject();
                JsonObject row = new JsonObject();
                row.add("department_id", d.get("id"));
                row.add("department_name", d.get("name"));
                row.addProperty("asset_count", byUsers(files, inDepartment(members, d.get("id").getAsLong())).size());
                data.add(row);
            }
            JsonObject reply = ok(data.size() + " departments");
            reply.add("data", data);
            return reply;
        });
        s.on("designationWiseData", r -> {
            String workspace = admin(r).get("workspace").getAsString();
            List<JsonObject> files = uploads(r, workspace);
            List<JsonObject> users = new ArrayList<>();
            for (JsonObject m : members(workspace)) {
                if (m.get("designation").getAsString().equalsIgnoreCase(r.str("designation"))) {
                    users.add(m);
                }
            }
            List<JsonObject> theirs = byUsers(files, users);
            JsonObject reply = ok(users.size() + " users");
            reply.add("asset_count_by_users", userCounts(users, files));
            JsonArray typeCount = new JsonArray();
            typeCount.add(typeCounts(theirs));
            reply.add("asset_type_count", typeCount);
            percentages(reply, theirs);
            return reply;
        });
        s.on("departmentWiseData", r -> {
            String workspace = admin(r).get("workspace").getAsString();
            if (department(organisation(workspace), r.num("department_id")) == null) {
                throw new Failure("Invalid department");
            }
            List<JsonObject> files = uploads(r, workspace);
            List<JsonObject> users = inDepartment(members(workspace), r.num("department_id"));
            Map<String, List<JsonObject>> byDesignation = new LinkedHashMap<>();
            for (JsonObject m : users) {
                byDesignation.computeIfAbsent(m.get("designation").getAsString(), k -> new ArrayList<>()).add(m);
            }
            JsonArray designations = new JsonArray();
            JsonArray groups = new JsonArray();
            for (Map.Entry<String, List<JsonObject>> d : byDesignation.entrySet()) {
                JsonObject row = new JsonObject();
                row.addProperty("designation", d.getKey());
                row.addProperty("asset_count", byUsers(files, d.getValue()).size());
                designations.add(row);
                // Each group is [{designation}, {count: [user rows]}].
                JsonObject name = new JsonObject();
                name.addProperty("designation", d.getKey());
                JsonObject count = new JsonObject();
                count.add("count", userCounts(d.getValue(), files));
                JsonArray group = new JsonArray();
                group.add(name);
                group.add(count);
                groups.add(group);
            }
            JsonObject reply = ok(users.size() + " users");
            reply.add("asset_count_by_designation", designations);
            reply.add("asset_count_by_users", groups);
            percentages(reply, byUsers(files, users));
            return reply;
        });

        // Departments, roles and users of the admin's workspace.
        s.on("addDepartment", r -> {
            JsonObject org = organisation(admin(r).get("workspace").getAsString());
            String name = departmentName(org, r, 0);
            long id = 0;
            for (JsonObject o : organisations) {
                for (JsonElement e : o.getAsJsonArray("departments")) {
                    id = Math.max(id, e.getAsJsonObject().get("id").getAsLong());
                }
            }
            JsonObject d = new JsonObject();
            d.addProperty("id", id + 1);
            d.addProperty("name", name);
            org.getAsJsonArray("departments").add(d);
            JsonObject reply = ok("Department added successfully");
            reply.addProperty("id", id + 1);
            reply.addProperty("departmentName", name);
            return reply;
        });
        s.on("updateDepartment", r -> {
            JsonObject org = organisation(admin(r).get("workspace").getAsString());
            JsonObject d = department(org, r.num("deptId"));
            if (d == null) {
                throw new Failure("Invalid department");
            }
            d.addProperty("name", departmentName(org, r, r.num("deptId")));
            JsonObject reply = ok("Department updated successfully");
            reply.addProperty("departmentName", d.get("name").getAsString());
            return reply;
        });
        s.on("deleteDepartment", r -> {
            String workspace = admin(r).get("workspace").getAsString();
            JsonObject d = department(organisation(workspace), r.num("id"));
            if (d == null) {
                throw new Failure("Invalid department");
            }
            organisation(workspace).getAsJsonArray("departments").remove(d);
            // Its users stay, without a department.
            for (JsonObject m : inDepartment(members(workspace), r.num("id"))) {
                m.addProperty("department_id", 0);
            }
            return ok(d.get("name").getAsString() + " deleted successfully");
        });
        s.on("rolesList", r -> {
            s.signedIn(r);
            JsonObject reply = ok(roles.size() + " roles");
            reply.add("data", roles.deepCopy());
            return reply;
        });
        s.on("addUser", r -> {
            JsonObject admin = admin(r);
            String workspace = admin.get("workspace").getAsString();
            String email = r.str("email_new");
            if (r.str("firstName").isEmpty() || !email.contains("@")) {
                throw new Failure("Name and a valid email are required");
            }
            if (s.user(workspace, email) != null) {
                throw new Failure(EMAIL_ALREADY_PRESENT);
            }
            JsonObject sub = organisation(workspace).getAsJsonObject("subscription");
            if (sub.has("users_allowed") && members(workspace).size() >= sub.get("users_allowed").getAsInt()) {
                throw new Failure("Your package allows " + sub.get("users_allowed").getAsInt() + " users");
            }
            int id = 0;
            for (JsonObject u : s.users) {
                id = Math.max(id, u.get("id").getAsInt());
            }
            JsonObject u = new JsonObject();
            u.addProperty("id", id + 1);
            u.addProperty("workspace", workspace);
            u.addProperty("email", email);
            for (String key : new String[]{"address", "city", "state", "country", "pincode", "image_url", "lname"}) {
                u.addProperty(key, "");
            }
            u.addProperty("two_factor", 0);
            u.addProperty("created_date", ReplacementServer.now("yyyy-MM-dd HH:mm:ss"));
            setUser(u, r, "firstName", "passWord", "roles", "department", "mobileno", "designation", "storage_allowed",
                    "storage_unit", "user_end_date");
            s.users.add(u);
            s.log("user " + email + " added to " + workspace + " by " + admin.get("email").getAsString());
            JsonObject reply = ok("User added successfully");
            reply.addProperty("id", id + 1);
            reply.addProperty("username", email);
            return reply;
        });
        s.on("updateUser", r -> {
            String workspace = admin(r).get("workspace").getAsString();
            JsonObject u = s.user(workspace, r.str("emailedit"));
            if (u == null) {
                throw new Failure("Invalid user");
            }
            if (isAdmin(u) && r.num("roleedit") != ADMIN_ROLE && admins(workspace) == 1) {
                throw new Failure("The workspace needs at least one admin");
            }
            setUser(u, r, "name", "passwordedit", "roleedit", "departmentedit", "mobilenoedit", "designationedit",
                    "storage_allowed_edit", "storage_unit_edit", "user_end_date_edit");
            return ok("User updated successfully");
        });
        s.on("deleteUser", r -> {
            JsonObject admin = admin(r);
            JsonObject u = s.user(admin.get("workspace").getAsString(), r.str("email_selected"));
            if (u == null) {
                throw new Failure("Invalid user");
            }
            if (u == admin) {
                throw new Failure("You cannot delete your own account");
            }
            int id = u.get("id").getAsInt();
            s.users.remove(u);
            s.sessions.values().removeIf(v -> v == id);
            // The admin takes over the user's files and folders; assignments and stars go.
            for (JsonObject item : s.items) {
                if (item.get("created_by").getAsInt() == id) {
                    item.add("created_by", admin.get("id"));
                }
                for (String key : new String[]{"assigned_to", "starred_by"}) {
                    Iterator<JsonElement> it = item.getAsJsonArray(key).iterator();
                    while (it.hasNext()) {
                        if (it.next().getAsInt() == id) {
                            it.remove();
                        }
                    }
                }
            }
            s.log("user " + u.get("email").getAsString() + " deleted by " + admin.get("email").getAsString());
            return ok(u.get("fname").getAsString() + " deleted successfully");
        });
    }

    /** The signed-in user when an admin of an SMBS workspace, else a Failure. */
    private JsonObject admin(Request r) {
        JsonObject u = s.signedIn(r);
        if (!isAdmin(u)) {
            throw new Failure("Only an admin can do this");
        }
        JsonObject w = s.workspace(u.get("workspace").getAsString());
        if (w.get("package_type_id").getAsInt() != SMBS_PACKAGE) {
            throw new Failure("Your package does not include team management");
        }
        return u;
    }

    private static boolean isAdmin(JsonObject u) {
        return u.get("role_id").getAsInt() == ADMIN_ROLE;
    }

    private int admins(String workspace) {
        int n = 0;
        for (JsonObject m : members(workspace)) {
            n += isAdmin(m) ? 1 : 0;
        }
        return n;
    }

    /** Sets the editable user fields from the form keys of addUser or updateUser, checked first. */
    private void setUser(JsonObject u, Request r, String name, String password, String role, String department,
                         String mobile, String designation, String storage, String unit, String endDate) {
        if (r.str(name).isEmpty() || r.str(password).isEmpty() || r.str(designation).isEmpty()) {
            throw new Failure("Name, password and designation are required");
        }
        boolean roleFound = false;
        for (JsonElement e : roles) {
            roleFound |= e.getAsJsonObject().get("id").getAsLong() == r.num(role);
        }
        if (!roleFound) {
            throw new Failure("Invalid role");
        }
        // 0 keeps a user without a department (after its department was deleted).
        JsonObject org = organisation(u.get("workspace").getAsString());
        boolean keepsNone = r.num(department) == 0 && u.has("department_id") && u.get("department_id").getAsLong() == 0;
        if (!keepsNone && department(org, r.num(department)) == null) {
            throw new Failure("Invalid department");
        }
        String date = r.str(endDate).isEmpty() ? NO_END_DATE : r.str(endDate);
        if (!date.matches("\\d{4}-\\d{2}-\\d{2}")) {
            throw new Failure("Invalid end date");
        }
        u.addProperty("fname", r.str(name));
        u.addProperty("password", r.str(password));
        u.addProperty("role_id", r.num(role));
        u.addProperty("department_id", r.num(department));
        u.addProperty("mobile", r.str(mobile));
        u.addProperty("designation", r.str(designation));
        u.addProperty("total_storage_allowed", bytes(r.str(storage), r.str(unit)));
        u.addProperty("storage_unit", r.str(unit).toUpperCase(Locale.US));
        u.addProperty("user_end_date", date);
    }

    /** A user as the team screens read them; the password only for admins (the edit form shows it). */
    private JsonObject userRow(JsonObject m, JsonObject org, boolean withPassword) {
        JsonObject row = new JsonObject();
        for (String key : new String[]{"id", "fname", "lname", "email", "mobile", "designation", "total_storage_allowed",
                "storage_unit", "created_date"}) {
            row.add(key, m.get(key));
        }
        row.add("role", m.get("role_id"));
        long dept = m.has("department_id") ? m.get("department_id").getAsLong() : 0;
        JsonObject d = department(org, dept);
        row.addProperty("department_id", dept);
        row.addProperty("department_name", d == null ? "" : d.get("name").getAsString());
        row.add("profile_image", s.imageUrl(m.get("image_url").getAsString(), JsonNull.INSTANCE));
        String end = m.has("user_end_date") ? m.get("user_end_date").getAsString() : NO_END_DATE;
        row.addProperty("user_end_date", end.equals(NO_END_DATE) ? "" : end + "T00:00:00");
        row.addProperty("used_storage", used(m.get("workspace").getAsString(), m.get("id").getAsInt()));
        if (withPassword) {
            row.add("visible_password", m.get("password"));
        }
        return row;
    }

    private JsonObject assets(Request r, boolean assigned) {
        String workspace = admin(r).get("workspace").getAsString();
        List<JsonObject> files = new ArrayList<>();
        for (JsonObject file : files(workspace)) {
            // Assigned files count from their assignment date when the item has one.
            String date = file.get(assigned && file.has("assigned_date") ? "assigned_date" : "created_date").getAsString();
            if ((!assigned || file.getAsJsonArray("assigned_to").size() > 0) && inRange(r, date)) {
                files.add(file);
            }
        }
        JsonObject counts = typeCounts(files);
        JsonArray list = new JsonArray();
        for (String type : TYPES) {
            JsonObject row = new JsonObject();
            row.addProperty("file_type", type);
            row.addProperty("file_type_count", counts.get(type).getAsInt());
            list.add(row);
        }
        JsonObject reply = ok(files.size() + (assigned ? " assets assigned" : " assets uploaded"));
        reply.addProperty("total_asset_count", files.size());
        reply.add("uploaded_assets_list_group_by_asset_type", list);
        percentages(reply, files);
        return reply;
    }

    /** Files uploaded in the workspace within the request's time range. */
    private List<JsonObject> uploads(Request r, String workspace) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject file : files(workspace)) {
            if (inRange(r, file.get("created_date").getAsString())) {
                out.add(file);
            }
        }
        return out;
    }

    /** Files (not in the recycle bin) created by users of the workspace. */
    private List<JsonObject> files(String workspace) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject item : s.items) {
            if (HomeEndpoints.isFile(item) && item.get("is_recycle_bin").getAsInt() == 0
                    && inWorkspace(item.get("created_by").getAsInt(), workspace)) {
                out.add(item);
            }
        }
        return out;
    }

    /** Whether the "yyyy-MM-dd HH:mm:ss" date lies in the request's time_range. */
    private static boolean inRange(Request r, String date) {
        Calendar from = Calendar.getInstance();
        switch (r.str("time_range")) {
            case "all_time":
                return true;
            case "week":
                from.add(Calendar.DAY_OF_MONTH, -7);
                break;
            case "month":
                from.add(Calendar.MONTH, -1);
                break;
            case "date_range":
                String start = r.str("start_date");
                String end = r.str("end_date");
                if (!start.matches("\\d{4}-\\d{2}-\\d{2}") || !end.matches("\\d{4}-\\d{2}-\\d{2}")) {
                    throw new Failure("Choose a start and an end date");
                }
                if (start.compareTo(end) > 0) {
                    throw new Failure("The start date is after the end date");
                }
                String day = date.substring(0, 10);
                return day.compareTo(start) >= 0 && day.compareTo(end) <= 0;
            default:
                throw new Failure("Invalid time range");
        }
        return date.compareTo(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(from.getTime())) >= 0;
    }

    private static String fileType(JsonObject file) {
        String ext = file.has("extension") ? file.get("extension").getAsString().toLowerCase(Locale.US) : "";
        ext = ext.startsWith(".") ? ext : "." + ext;
        List<List<String>> lists = Arrays.asList(IMAGE, VIDEO, AUDIO, ANIM, DOC);
        for (int i = 0; i < lists.size(); i++) {
            if (lists.get(i).contains(ext)) {
                return TYPES[i];
            }
        }
        return "others";
    }

    /** {image: n, video: n, audio: n, anim: n, doc: n, others: n} */
    private static JsonObject typeCounts(List<JsonObject> files) {
        JsonObject counts = new JsonObject();
        for (String type : TYPES) {
            counts.addProperty(type, 0);
        }
        for (JsonObject file : files) {
            String type = fileType(file);
            counts.addProperty(type, counts.get(type).getAsInt() + 1);
        }
        return counts;
    }

    /** per_for_<type>: the type's share of the files in percent, two decimals. */
    private static void percentages(JsonObject reply, List<JsonObject> files) {
        JsonObject counts = typeCounts(files);
        for (String type : TYPES) {
            double share = files.isEmpty() ? 0 : Math.round(counts.get(type).getAsInt() * 10000.0 / files.size()) / 100.0;
            reply.addProperty("per_for_" + type, share);
        }
    }

    /** [{id, username, asset_count, profile_image}] of the users, counting their files. */
    private JsonArray userCounts(List<JsonObject> users, List<JsonObject> files) {
        JsonArray out = new JsonArray();
        for (JsonObject m : users) {
            JsonObject row = new JsonObject();
            row.add("id", m.get("id"));
            row.addProperty("username", (m.get("fname").getAsString() + " " + m.get("lname").getAsString()).trim());
            row.addProperty("asset_count", byUsers(files, Collections.singletonList(m)).size());
            row.add("profile_image", s.imageUrl(m.get("image_url").getAsString(), JsonNull.INSTANCE));
            out.add(row);
        }
        return out;
    }

    private static List<JsonObject> byUsers(List<JsonObject> files, List<JsonObject> users) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject file : files) {
            for (JsonObject m : users) {
                if (m.get("id").getAsInt() == file.get("created_by").getAsInt()) {
                    out.add(file);
                }
            }
        }
        return out;
    }

    private static List<JsonObject> inDepartment(List<JsonObject> members, long department) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject m : members) {
            if (m.has("department_id") && m.get("department_id").getAsLong() == department) {
                out.add(m);
            }
        }
        return out;
    }

    private List<JsonObject> members(String workspace) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject u : s.users) {
            if (u.get("workspace").getAsString().equalsIgnoreCase(workspace)) {
                out.add(u);
            }
        }
        return out;
    }

    private boolean inWorkspace(int userId, String workspace) {
        JsonObject u = s.userById(userId);
        return u != null && u.get("workspace").getAsString().equalsIgnoreCase(workspace);
    }

    /** Bytes of the workspace's files (recycle bin included, as usedTotalStorageByUser), of one user when userId >= 0. */
    private long used(String workspace, int userId) {
        long used = 0;
        for (JsonObject item : s.items) {
            int owner = item.get("created_by").getAsInt();
            if (HomeEndpoints.isFile(item) && item.has("size") && inWorkspace(owner, workspace) && (userId < 0 || owner == userId)) {
                used += item.get("size").getAsLong();
            }
        }
        return used;
    }

    /** The organisation data of a workspace, made empty on first use when organisation.json has none. */
    private JsonObject organisation(String workspace) {
        for (JsonObject o : organisations) {
            if (o.get("workspace").getAsString().equalsIgnoreCase(workspace)) {
                return o;
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("workspace", workspace);
        o.add("subscription", new JsonObject());
        o.add("departments", new JsonArray());
        organisations.add(o);
        return o;
    }

    private static JsonObject department(JsonObject org, long id) {
        for (JsonElement e : org.getAsJsonArray("departments")) {
            if (e.getAsJsonObject().get("id").getAsLong() == id) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The request's departmentName, refused when empty or used by another department. */
    private static String departmentName(JsonObject org, Request r, long ownId) {
        String name = r.str("departmentName");
        if (name.isEmpty()) {
            throw new Failure("Department name required");
        }
        for (JsonElement e : org.getAsJsonArray("departments")) {
            JsonObject d = e.getAsJsonObject();
            if (d.get("name").getAsString().equalsIgnoreCase(name) && d.get("id").getAsLong() != ownId) {
                throw new Failure(DEPARTMENT_EXISTS);
            }
        }
        return name;
    }

    /** amount in MB, GB or TB as bytes, or a Failure. */
    private static long bytes(String amount, String unit) {
        int power = Arrays.asList("MB", "GB", "TB").indexOf(unit.toUpperCase(Locale.US));
        double value;
        try {
            value = Double.parseDouble(amount);
        } catch (NumberFormatException e) {
            value = -1;
        }
        if (power < 0 || value <= 0) {
            throw new Failure("Invalid storage");
        }
        return Math.round(value * Math.pow(1024, power + 2));
    }

    /** Bytes as {amount, unit} in steps of 1024, two decimals, as the app's size format. */
    private static String[] size(long bytes) {
        String[] units = {"Bytes", "KB", "MB", "GB", "TB"};
        int i = 0;
        double value = bytes;
        while (value >= 1024 && i < units.length - 1) {
            value /= 1024;
            i++;
        }
        return new String[]{i == 0 ? String.valueOf(bytes) : String.format(Locale.US, "%.2f", value), units[i]};
    }
}
