/*
 * Part of the replacement for the app's backend (see ReplacementServer): sign in with or without
 * OTP, sessions, forgot password / digispace, reset password, user details and log out.
 */
package digibox.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import digibox.server.ReplacementServer.Failure;
import digibox.server.ReplacementServer.Request;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import static digibox.server.ReplacementServer.ok;

final class SessionEndpoints {

    // Messages the app's screens compare with (Value/Constants and the fragments).
    static final String INVALID_OTP = "Invalid OTP";
    static final String INVALID_WORKSPACE = "Invalid Workspace";
    static final String INVALID_EMAIL = "Invalid Email";
    static final String INVALID_MOBILE = "Invalid mobile";
    static final String INVALID_CREDENTIALS = "Invalid credentials";
    static final String ACTIVE_SESSION = "Active session found";
    static final int PASSWORD_TRIES_BEFORE_HINT = 3;

    private SessionEndpoints() {
    }

    static void register(final ReplacementServer s) {
        s.on("login", r -> signIn(s, password(s, r.str("workspace"), r.str("logUsername"), r.str("logUserpass")),
                r.num("force_delete_sessions") == 1, true));
        s.on("verifyOtpForDev", r -> verifyOtpSignIn(s, r, "logUsername", "logUserpass"));
        s.on("verifyOtp", r -> verifyOtpSignIn(s, r, "email", "password"));

        s.on("sendOtp", r -> {
            JsonObject u = accountOf(s, r.str("workspace"), r.str("email"));
            s.newOtp(passwordKey(u), u.get("email").getAsString());
            return ok("OTP Send");
        });
        s.on("checkForValidOtp", r -> {
            JsonObject u = accountOf(s, r.str("workspace"), r.str("email"));
            return validOtp(s, passwordKey(u), r.str("otp_data"));
        });
        s.on("forgotPassword", r -> {
            JsonObject u = accountOf(s, r.str("workspace"), r.str("email"));
            useOtp(s, passwordKey(u), r.str("otp_data"));
            String email = u.get("email").getAsString();
            String key = s.token(16);
            s.resetKeys.put(key, u.get("id").getAsInt());
            s.lastResetKeys.put(email.toLowerCase(), key);
            s.mail(email, "reset your password at " + s.url() + "reset-password/" + key);
            return ok("Reset link sent");
        });
        s.on("resetPassword", r -> {
            Integer id = s.resetKeys.get(r.str("keyVal"));
            if (id == null) {
                throw new Failure("Invalid or expired link");
            }
            String password = r.str("newpassword");
            if (password.isEmpty()) {
                throw new Failure("Password required");
            }
            if (!password.equals(r.str("confirmnewpassword"))) {
                throw new Failure("Passwords do not match");
            }
            JsonObject u = s.userById(id);
            u.addProperty("password", password);
            s.resetKeys.remove(r.str("keyVal"));
            s.failedLogins.remove(id);
            s.log("password reset for " + u.get("email").getAsString());
            return ok("Password changed successfully");
        });

        s.on("SendOtpDigispace", r -> {
            String email = digispaceOwners(s, r.str("email"), r.str("mobile")).get(0).get("email").getAsString();
            s.newOtp(digispaceKey(email), email);
            return ok("OTP Send");
        });
        s.on("checkForValidOtpdigispace", r -> {
            digispaceOwners(s, r.str("email"), r.str("mobile"));
            return validOtp(s, digispaceKey(r.str("email")), r.str("otp_data"));
        });
        s.on("forgotDigispace", r -> {
            List<JsonObject> owners = digispaceOwners(s, r.str("email"), r.str("mobile"));
            useOtp(s, digispaceKey(r.str("email")), r.str("otp_data"));
            StringBuilder names = new StringBuilder();
            for (JsonObject u : owners) {
                names.append(names.length() == 0 ? "" : ", ").append(u.get("workspace").getAsString());
            }
            s.mail(owners.get(0).get("email").getAsString(), "your digispace: " + names);
            return ok("Digispace sent");
        });

        s.on("userDetails", r -> {
            JsonObject u = s.signedIn(r);
            JsonObject w = s.workspace(u.get("workspace").getAsString());
            JsonObject row = new JsonObject();
            for (String key : new String[]{"id", "fname", "lname", "email", "mobile", "designation", "total_storage_allowed",
                    "storage_unit", "address", "city", "state", "country", "pincode"}) {
                row.add(key, u.get(key));
            }
            row.add("role", u.get("role_id"));
            JsonElement image = s.imageUrl(u.get("image_url").getAsString(), new JsonPrimitive(""));
            row.add("profile_image", image);
            JsonArray data = new JsonArray();
            data.add(row);
            JsonObject reply = ok("User details");
            reply.add("data", data);
            reply.add("package_type_id", w.get("package_type_id"));
            reply.add("organization_id", w.get("organization_id"));
            reply.add("profile_image", image);
            return reply;
        });
        s.on("logout", r -> {
            JsonObject u = s.signedIn(r);
            JsonObject entry = new JsonObject();
            entry.add("user_id", u.get("id"));
            entry.addProperty("log_type", r.str("log_type"));
            entry.addProperty("any_other", r.str("any_other"));
            entry.addProperty("file_id", r.num("file_id"));
            entry.addProperty("folder_id", r.num("folder_id"));
            entry.addProperty("created_date", ReplacementServer.now("yyyy-MM-dd HH:mm:ss"));
            s.userLogs.add(entry);
            return ok("Log saved");
        });
        s.on("logoutProper", r -> {
            String token = r.str("user_token").isEmpty() ? r.token : r.str("user_token");
            Integer id = s.sessions.remove(token);
            if (id != null) {
                s.log("session ended for " + s.userById(id).get("email").getAsString());
            }
            return ok("Logged out");
        });
    }

    /** The user whose workspace, email and password match, or the failure the login screen shows. */
    static JsonObject password(ReplacementServer s, String workspace, String email, String password) {
        JsonObject u = s.workspace(workspace) == null ? null : s.user(workspace, email);
        if (u == null) {
            throw new Failure(INVALID_CREDENTIALS);
        }
        int id = u.get("id").getAsInt();
        if (!u.get("password").getAsString().equals(password)) {
            Integer tries = s.failedLogins.get(id);
            tries = tries == null ? 1 : tries + 1;
            s.failedLogins.put(id, tries);
            if (tries >= PASSWORD_TRIES_BEFORE_HINT) {
                throw new Failure("Invalid Password", "Wrong password entered " + tries
                        + " times. Use Forgot password to set a new one.");
            }
            throw new Failure(INVALID_CREDENTIALS);
        }
        s.failedLogins.remove(id);
        return u;
    }

    /**
     * Mails an OTP instead when the user has two-factor on and otpStep is set. Otherwise starts a
     * session, refused while one is open unless force ends the open ones.
     */
    static JsonObject signIn(ReplacementServer s, JsonObject u, boolean force, boolean otpStep) {
        int id = u.get("id").getAsInt();
        String email = u.get("email").getAsString();
        if (otpStep && u.get("two_factor").getAsInt() == 1) {
            s.newOtp(loginKey(u), email);
            return ok("OTP Send");
        }
        if (s.sessions.containsValue(id) && !force) {
            throw new Failure(ACTIVE_SESSION);
        }
        Iterator<Map.Entry<String, Integer>> it = s.sessions.entrySet().iterator();
        while (it.hasNext()) {
            if (it.next().getValue() == id) {
                it.remove();
                s.log("session ended for " + email + " (forced)");
            }
        }
        String token = s.token(24);
        s.sessions.put(token, id);
        s.log("session started for " + email);
        JsonObject w = s.workspace(u.get("workspace").getAsString());
        JsonObject reply = ok("Login successful");
        reply.addProperty("token", token);
        reply.add("organization_id", w.get("organization_id"));
        reply.add("digispace", w.get("name"));
        reply.addProperty("email", email);
        reply.addProperty("id", id);
        return reply;
    }

    /** Second step of a two-factor sign in; the OTP stays usable while a session blocks it. */
    static JsonObject verifyOtpSignIn(ReplacementServer s, Request r, String emailKey, String passwordKey) {
        JsonObject u = password(s, r.str("workspace"), r.str(emailKey), r.str(passwordKey));
        useOtpCheck(s, loginKey(u), r.str("otp_data"));
        JsonObject reply = signIn(s, u, r.num("force_delete_sessions") == 1, false);
        s.otps.remove(loginKey(u));
        return reply;
    }

    /** Workspace and email of a forgot-password request, or the failure its screen shows. */
    static JsonObject accountOf(ReplacementServer s, String workspace, String email) {
        if (s.workspace(workspace) == null) {
            throw new Failure(INVALID_WORKSPACE);
        }
        JsonObject u = s.user(workspace, email);
        if (u == null) {
            throw new Failure(INVALID_EMAIL);
        }
        return u;
    }

    /** Users with this email and mobile number, or the failure the forgot-digispace screen shows. */
    static List<JsonObject> digispaceOwners(ReplacementServer s, String email, String mobile) {
        List<JsonObject> withEmail = new ArrayList<>();
        List<JsonObject> owners = new ArrayList<>();
        for (JsonObject u : s.users) {
            if (u.get("email").getAsString().equalsIgnoreCase(email)) {
                withEmail.add(u);
                if (u.get("mobile").getAsString().equals(mobile)) {
                    owners.add(u);
                }
            }
        }
        if (withEmail.isEmpty()) {
            throw new Failure(INVALID_EMAIL);
        }
        if (owners.isEmpty()) {
            throw new Failure(INVALID_MOBILE);
        }
        return owners;
    }

    /** The check-only endpoints: an expired or missing OTP answers INVALID_WORKSPACE ("OTP expired" there). */
    static JsonObject validOtp(ReplacementServer s, String key, String code) {
        int check = s.checkOtp(key, code);
        if (check == 1) {
            throw new Failure(INVALID_WORKSPACE);
        }
        if (check == 2) {
            throw new Failure(INVALID_OTP);
        }
        return ok("Valid OTP");
    }

    static void useOtpCheck(ReplacementServer s, String key, String code) {
        int check = s.checkOtp(key, code);
        if (check == 1) {
            throw new Failure(INVALID_OTP, "The OTP has expired. Please request a new one.");
        }
        if (check == 2) {
            throw new Failure(INVALID_OTP, "The OTP you entered is incorrect. Please check it and try again.");
        }
    }

    static void useOtp(ReplacementServer s, String key, String code) {
        useOtpCheck(s, key, code);
        s.otps.remove(key);
    }

    static String loginKey(JsonObject u) {
        return "login:" + u.get("id").getAsInt();
    }

    static String passwordKey(JsonObject u) {
        return "password:" + u.get("id").getAsInt();
    }

    static String digispaceKey(String email) {
        return "digispace:" + email.trim().toLowerCase();
    }
}
