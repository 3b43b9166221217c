/*
 * Drives sign-in through MainActivity under Robolectric against a ReplacementServer that is
 * started before each test and stopped after it. The flows covered are password login, the
 * two-factor OTP step, forced end of other sessions, forgot password and forgot workspace, the
 * mailed reset link, logout and language change. Each test acts on the screen through
 * AppTestSupport helpers and then checks the fragment on top, the dialogs and toasts, the saved
 * preferences, and the server's OTPs, reset keys and log. logIn and enterOtp give the common
 * screen steps, while post and signInElsewhere call the server's JSON methods directly, playing
 * another device or the mail sender.
 */
package com.brilanex.digibox;

import static android.os.Looper.getMainLooper;
import static com.brilanex.digibox.AppTestSupport.click;
import static com.brilanex.digibox.AppTestSupport.idle;
import static com.brilanex.digibox.AppTestSupport.turn;
import static com.brilanex.digibox.AppTestSupport.latestDialog;
import static com.brilanex.digibox.AppTestSupport.launch;
import static com.brilanex.digibox.AppTestSupport.onTop;
import static com.brilanex.digibox.AppTestSupport.pref;
import static com.brilanex.digibox.AppTestSupport.showsText;
import static com.brilanex.digibox.AppTestSupport.top;
import static com.brilanex.digibox.AppTestSupport.type;
import static com.brilanex.digibox.AppTestSupport.view;
import static com.brilanex.digibox.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;

import com.brilanex.digibox.Activity.MainActivity;
import com.brilanex.digibox.Fragement.ChangeLanguage;
import com.brilanex.digibox.Fragement.FolderFragement;
import com.brilanex.digibox.Fragement.ForgotDigispaceFragment;
import com.brilanex.digibox.Fragement.ForgotPasswordFragement;
import com.brilanex.digibox.Fragement.LoginFragement;
import com.brilanex.digibox.Fragement.PasswordRecoveryFragement;
import com.brilanex.digibox.Fragement.ProfileFragement;
import com.brilanex.digibox.Fragement.ResetPasswordFragement;
import com.brilanex.digibox.Utils.CommonUtils;
import com.brilanex.digibox.Value.PrefKey;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import digibox.server.ReplacementServer;

/** The sign-in jobs, each driven from MainActivity against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    /**
     * Both accounts are in the "lakeside" workspace that logIn types. The tests show that BEN
     * reaches home on password alone, while CHITRA is first sent to the OTP screen.
     */
    private static final String BEN = "ben@lakeside.test";
    private static final String CHITRA = "chitra@lakeside.test";

    /**
     * Set in startServer and stopped in stopServer for every test; tests read its url, OTPs, reset
     * keys and log.
     */
    private ReplacementServer server;

    @Before
    public void startServer() throws IOException {
        server = AppTestSupport.startServer();
        // The shared progress dialog is static: a new process starts without one.
        CommonUtils.dialog = null;
    }

    /**
     * JUnit runs this even when the test fails, so no server outlives its test.
     */
    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void introThenLogInOpensHomeWithTheUsersItems() {
        MainActivity a = launch();
        // A Wi-Fi-only tablet: it has no mobile network at all.
        ConnectivityManager network = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Passing null removes the mobile entry, so the app sees no mobile network at all; login
        // must still succeed on Wi-Fi alone.
        shadowOf(network).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        // The true argument marks the Wi-Fi network available as well as connected.
        shadowOf(network).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        logIn(a, BEN, "User@123");
        waitUntil("home with Ben's items", () -> onTop(a, FolderFragement.class)
                && showsText(top(a).getView(), "Moodboard"));
        // The login is saved in preferences: a non-empty token, Ben's name and role id "2".
        assertFalse(pref(a, PrefKey.TOKEN).isEmpty());
        assertEquals("Ben", pref(a, PrefKey.NAME));
        assertEquals("2", pref(a, PrefKey.ROLE_ID));
    }

    @Test
    public void emptyFieldIsRefusedAndWrongPasswordShowsDialogs() throws IOException {
        MainActivity a = launch();
        // The password is only spaces, so the form must treat it as empty and send nothing.
        logIn(a, BEN, "  ");
        // Lets half a second of real time pass with the looper idled, so any request would have
        // had time to raise a dialog before the null check.
        pause(500);
        assertNull("no request for an empty password", latestDialog());
        assertTrue(onTop(a, LoginFragement.class));

        // Only the password is retyped; the workspace and email that logIn entered stay in the
        // form.
        type(a, R.id.password, "Wrong@1");
        click(a, R.id.login_button);
        waitUntil("invalid-credentials dialog", () -> dialogShows(a.getString(R.string.Invalid_username_password)));
        // Presses the dialog's try button before trying again, as a person would.
        latestDialog().findViewById(R.id.try_button).performClick();

        // The third wrong password in a row gets the server's hint in the invalid-password dialog.
        click(a, R.id.login_button);
        waitUntil("second refusal", () -> dialogShows(a.getString(R.string.Invalid_username_password)));
        latestDialog().findViewById(R.id.try_button).performClick();
        click(a, R.id.login_button);
        // The third refusal shows the server's own message text, not an app string, so the app
        // must display what the server sends.
        waitUntil("hint dialog", () -> dialogShows("Wrong password entered 3 times. Use Forgot password to set a new one."));
        // None of the refused attempts stored a token.
        assertTrue(pref(a, PrefKey.TOKEN).isEmpty());

        // "Create new account" shows the service's web site, a page of the server.
        click(a, R.id.create_new_account);
        // The shadow only records the URL the WebView was asked to load and fetches nothing, so
        // the content type is checked with a real request to the same address.
        String site = shadowOf((WebView) view(a, R.id.webView)).getLastLoadedUrl();
        assertEquals(server.url(), site);
        assertEquals("text/html; charset=utf-8", new URL(site).openConnection().getContentType());
    }

    @Test
    public void twoFactorLogInGoesThroughTheOtpScreen() {
        MainActivity a = launch();
        logIn(a, CHITRA, "Secure@123");
        waitUntil("OTP screen", () -> onTop(a, PasswordRecoveryFragement.class));
        // The OTP-sent message must be showing while the shared progress dialog, reset in
        // startServer, is no longer showing.
        assertTrue(dialogShows(a.getString(R.string.OTP_send)));
        assertFalse("progress dialog over the OTP boxes", CommonUtils.dialog.isShowing());
        // The screen turns on the OTP screen: it comes back for the same account.
        MainActivity b = turn();
        // The code is read from the server for this account and must still be accepted on the
        // recreated activity b.
        enterOtp(b, server.lastOtp(CHITRA));
        waitUntil("home", () -> onTop(b, FolderFragement.class) && showsText(top(b).getView(), "Invoices"));
        // Chitra's id "3" is stored only once the OTP step succeeds.
        assertEquals("3", pref(b, PrefKey.ID));
    }

    @Test
    public void keyboardDoneLogInOfTwoFactorAccountAsksForOtp() {
        MainActivity a = launch();
        click(a, R.id.started);
        type(a, R.id.space_name, "lakeside");
        type(a, R.id.email, CHITRA);
        type(a, R.id.password, "Secure@123");
        // Lets a second pass on the main looper before the editor action, as logIn does before its
        // click.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        ((EditText) view(a, R.id.password)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitUntil("OTP screen", () -> onTop(a, PasswordRecoveryFragement.class));
        // The keyboard's Done starts the same login as the button, and no token is stored until
        // the OTP is given.
        assertTrue(pref(a, PrefKey.TOKEN).isEmpty());
    }

    @Test
    public void wrongOtpIsRefusedAndResendGivesANewOne() {
        MainActivity a = launch();
        logIn(a, CHITRA, "Secure@123");
        waitUntil("OTP screen", () -> onTop(a, PasswordRecoveryFragement.class));
        // The mailed code is kept so the resend check below can tell a new one from it.
        String first = server.lastOtp(CHITRA);
        // Sends a six-digit code that is sure to differ from the real one: 111111 if the mailed
        // code happens to be 000000, otherwise 000000.
        enterOtp(a, first.equals("000000") ? "111111" : "000000");
        // The refusal comes as a toast with this text, not as a dialog.
        waitUntil("invalid-OTP message", () -> "Invalid OTP".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(pref(a, PrefKey.TOKEN).isEmpty());

        // Resend shows after the 30 second countdown and logs in again, which mails a new OTP.
        assertEquals(View.GONE, view(a, R.id.resendCode).getVisibility());
        // Advancing the main looper 31 seconds runs out the 30 second countdown with a second to
        // spare, so Resend is visible for the click.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(31));
        click(a, R.id.resendCode);
        // Waits for both a code that differs from the first and the OTP-sent dialog shown again.
        waitUntil("new OTP", () -> !first.equals(server.lastOtp(CHITRA)) && dialogShows(a.getString(R.string.OTP_send)));
        assertFalse("progress dialog over the OTP boxes", CommonUtils.dialog.isShowing());
        enterOtp(a, server.lastOtp(CHITRA));
        waitUntil("home", () -> onTop(a, FolderFragement.class));
    }

    @Test
    public void activeSessionElsewhereIsForcedOut() throws IOException {
        // The server already holds Ben's session from another device; the app's login must end it,
        // which the server logs as forced.
        signInElsewhere(BEN, "User@123");
        MainActivity a = launch();
        logIn(a, BEN, "User@123");
        waitUntil("home", () -> onTop(a, FolderFragement.class));
        assertTrue(server.log().contains("session ended for " + BEN + " (forced)"));

        // The same for a two-factor account at the OTP step, on a fresh install.
        CommonUtils.removeAllPreference(a);
        // Preferences were cleared, so b starts like a fresh install; this time the forced end
        // must happen on the OTP path of the two-factor account.
        signInElsewhere(CHITRA, "Secure@123");
        MainActivity b = launch();
        logIn(b, CHITRA, "Secure@123");
        waitUntil("OTP screen", () -> onTop(b, PasswordRecoveryFragement.class));
        enterOtp(b, server.lastOtp(CHITRA));
        waitUntil("home", () -> onTop(b, FolderFragement.class));
        assertTrue(server.log().contains("session ended for " + CHITRA + " (forced)"));
    }

    @Test
    public void forgotPasswordMailsAResetLinkAndReturnsToLogIn() {
        MainActivity a = launch();
        click(a, R.id.started);
        click(a, R.id.forgot_password);
        assertTrue(onTop(a, ForgotPasswordFragement.class));
        type(a, R.id.workspace, "lakeside");
        type(a, R.id.email45, BEN);
        click(a, R.id.submit_button);
        // Forgot password also passes through the OTP screen before anything is mailed.
        waitUntil("OTP screen", () -> onTop(a, PasswordRecoveryFragement.class));
        enterOtp(a, server.lastOtp(BEN));
        waitUntil("back on log in", () -> onTop(a, LoginFragement.class));
        assertTrue(dialogShows(a.getString(R.string.email_send)));
        // The server holds a reset key for Ben; resetLinkSetsANewPassword builds the mailed link
        // from such a key.
        assertNotNull(server.lastResetKey(BEN));
    }

    @Test
    public void forgotDigispaceMailsTheWorkspaceName() {
        MainActivity a = launch();
        click(a, R.id.started);
        click(a, R.id.forgot_digispace);
        assertTrue(onTop(a, ForgotDigispaceFragment.class));
        // Workspace recovery asks for a mobile number and an email, since the workspace name is
        // the thing being recovered.
        type(a, R.id.mobilenumber, "9800000002");
        type(a, R.id.emaildigispace, BEN);
        click(a, R.id.submit_button);
        waitUntil("OTP screen", () -> onTop(a, PasswordRecoveryFragement.class));
        enterOtp(a, server.lastOtp(BEN));
        waitUntil("back on log in", () -> onTop(a, LoginFragement.class));
        assertTrue(dialogShows(a.getString(R.string.email_send)));
        // The server log shows the workspace name mailed to Ben.
        assertTrue(server.log().contains("mail to " + BEN + ": your digispace: lakeside"));
    }

    @Test
    public void resetLinkSetsANewPassword() throws IOException {
        // Produces a reset key without the screens: sendOtp first, then forgotPassword, which
        // needs the OTP that sendOtp created.
        JsonObject body = new JsonObject();
        body.addProperty("workspace", "lakeside");
        body.addProperty("email", BEN);
        post("sendOtp", body);
        // The same body object is reused, so forgotPassword receives the workspace, the email and
        // otp_data.
        body.addProperty("otp_data", server.lastOtp(BEN));
        post("forgotPassword", body);

        // Builds the link in its mailed form, the server address plus reset-password/ plus the
        // key; BROWSABLE is the category a browser adds when it hands a link to an app.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(server.url() + "reset-password/"
                + server.lastResetKey(BEN))).addCategory(Intent.CATEGORY_BROWSABLE);
        // The browser opens the mailed link in the app; other links carry no reset key.
        assertEquals(MainActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0).activityInfo.name);
        // A link to the same server without the reset-password path must not open the reset
        // screen.
        Intent other = new Intent(Intent.ACTION_VIEW, Uri.parse(server.url() + "files/x"));
        assertFalse(onTop(launch(other), ResetPasswordFragement.class));
        // The screen turns while the reset screen is shown: it comes back with its key.
        ActivityController<MainActivity> turned = Robolectric.buildActivity(MainActivity.class, link).setup().recreate();
        MainActivity a = turned.get();
        // Runs the work left pending after the recreate, so the fragment on top is settled.
        idle();
        assertTrue(onTop(a, ResetPasswordFragement.class));
        type(a, R.id.new_password, "Fresh@456");
        // Passwords that differ only in case do not match.
        type(a, R.id.new_reset_password, "fresh@456");
        // The assert follows the click with no wait, so the case-only mismatch must be caught in
        // the app before any request.
        click(a, R.id.reset);
        assertTrue(dialogShows(a.getString(R.string.newPassword_and_resetPasswor)));
        latestDialog().findViewById(R.id.try_button).performClick();

        type(a, R.id.new_reset_password, "Fresh@456");
        click(a, R.id.reset);
        // With both fields equal the request goes out, so the success dialog is waited for.
        waitUntil("changed", () -> dialogShows(a.getString(R.string.password_chnaged_successfully)));

        // OK goes back to the intro, where log in starts.
        latestDialog().findViewById(R.id.try_button).performClick();
        idle();
        // logIn begins with the started button, so the intro must be showing again after OK.
        logIn(a, BEN, "Fresh@456");
        waitUntil("home", () -> onTop(a, FolderFragement.class));
    }

    @Test
    public void logOutClearsPrefsAndRestartsOnTheIntro() {
        MainActivity a = loggedIn();
        click(a, R.id.profile_image);
        assertTrue(onTop(a, ProfileFragement.class));
        click(a, R.id.logout);
        waitUntil("prefs cleared", () -> pref(a, PrefKey.TOKEN).isEmpty());
        assertTrue(server.log().contains("session ended for " + BEN));
        // The last entry in the server log has log_type "logout", so nothing is logged after the
        // session ends.
        assertEquals("logout", server.logEntries().get(server.logEntries().size() - 1).get("log_type").getAsString());

        // Logout starts MainActivity anew; getNextStartedActivity returns that intent, which is
        // launched to check the intro text.
        Intent restart = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        MainActivity b = launch(restart);
        assertTrue(showsText(top(b).getView(), b.getString(R.string.sharing_better)));
    }

    @Test
    public void hindiIsSavedAndShownAfterTheRestart() {
        MainActivity a = loggedIn();
        click(a, R.id.profile_image);
        click(a, R.id.chnage_language);
        assertTrue(onTop(a, ChangeLanguage.class));
        click(a, R.id.Hindi);
        click(a, R.id.changeLanguageCard);
        // The language code is saved before the restart, so the new activity can read it.
        assertEquals("hi", pref(a, PrefKey.LANGUAGE));

        Intent restart = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        MainActivity b = launch(restart);
        // After the restart the user is still logged in on home, and its heading is shown in
        // Hindi.
        assertTrue(onTop(b, FolderFragement.class));
        assertTrue(showsText(top(b).getView(), "आपकी फ़ाइलें और फ़ोल्डर"));
    }

    // ---- helpers

    /** From the intro: "started", then the login form filled in and the button pressed. */
    private static void logIn(MainActivity a, String email, String password) {
        // Needs the intro on top, where started opens the login form; the workspace is always
        // "lakeside".
        click(a, R.id.started);
        type(a, R.id.space_name, "lakeside");
        type(a, R.id.email, email);
        type(a, R.id.password, password);
        // A person takes a moment before pressing the button; the form's delayed checks run.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        click(a, R.id.login_button);
    }

    /**
     * Launches the app, logs Ben in and returns once home is on top, as a starting point for the
     * profile tests.
     */
    private MainActivity loggedIn() {
        MainActivity a = launch();
        logIn(a, BEN, "User@123");
        waitUntil("home", () -> onTop(a, FolderFragement.class));
        return a;
    }

    /** Types the code into the six boxes and submits it. */
    private static void enterOtp(MainActivity a, String otp) {
        // One character goes into each box in order; otp must have at least six characters, or
        // substring throws.
        int[] boxes = {R.id.first, R.id.second, R.id.third, R.id.fourth, R.id.fifth, R.id.six};
        for (int i = 0; i < boxes.length; i++) {
            type(a, boxes[i], otp.substring(i, i + 1));
        }
        click(a, R.id.submit);
    }

    /**
     * Returns false instead of throwing when there is no dialog or it was dismissed, so it can be
     * polled inside waitUntil.
     */
    private static boolean dialogShows(String text) {
        Dialog d = latestDialog();
        return d != null && d.isShowing() && showsText(d.getWindow().getDecorView(), text);
    }

    private static void pause(long ms) {
        // A real-time wait that keeps idling the main looper until ms wall-clock milliseconds
        // pass, so replies arriving meanwhile are handled.
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            idle();
        }
    }

    /** Another device signs in as this user, so the server holds an open session for them. */
    private void signInElsewhere(String email, String password) throws IOException {
        // Logs in through the API as another device would; a two-factor account replies "OTP Send"
        // and then needs verifyOtpForDev with the mailed code.
        JsonObject body = new JsonObject();
        body.addProperty("workspace", "lakeside");
        body.addProperty("logUsername", email);
        body.addProperty("logUserpass", password);
        JsonObject reply = post("login", body);
        if ("OTP Send".equals(reply.get("message").getAsString())) {
            body.addProperty("otp_data", server.lastOtp(email));
            reply = post("verifyOtpForDev", body);
        }
        // Either path must end with a token, showing the server holds an open session.
        assertNotNull(reply.get("token"));
    }

    private JsonObject post(String method, JsonObject body) throws IOException {
        // Sends body as UTF-8 JSON to server.url() plus the method name and parses the reply as a
        // JSON object; an error status makes getInputStream throw IOException, which fails the
        // test.
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + method).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        // The body is written and its stream closed before the reply is read.
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (Reader in = new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(in).getAsJsonObject();
        }
    }
}
