package com.brilanex.digibox;

import static com.brilanex.digibox.AppTestSupport.idle;
import static com.brilanex.digibox.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

import com.brilanex.digibox.Activity.MainActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.Future;
import java.util.zip.ZipFile;

import digibox.server.ReplacementServer;
import velverix.activitysdk.Api;
import velverix.activitysdk.ContextData;
import velverix.activitysdk.ContextSdk;
import velverix.analytics.capture.ScreenRecorder;
import velverix.context.device.PrefsStore;
import velverix.context.storage.AppDataStore;
import velverix.context.storage.AppDataStore.AppDataTable;
import velverix.context.storage.CachedApiCall;
import velverix.util.types.CommonTypes.LocationTypes.LocationType;

/** The SDK's context jobs, started with the app: Wi-Fi places, interests, screen capture, link attribution. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SdkContextTest {

    private ReplacementServer server;
    private Application app;
    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void setUp() throws Exception {
        freshProcess();
        server = AppTestSupport.startServer();
        System.setProperty("velverix.server.url", server.url().replaceAll("/$", ""));
    }

    @After
    public void tearDown() {
        if (app != null) {
            // The app's process ends: timers its SDK left running do nothing more.
            Api.stopContext(app);
        }
        server.stop();
        System.clearProperty("velverix.server.url");
        TimeZone.setDefault(zone);
    }

    @Test
    public void wifiScansTellOfficeFromHome() throws Exception {
        atHour(13);
        start(null);
        // Wi-Fi permissions come with the install, location from the user's grant.
        shadowOf(app).grantPermissions("android.permission.ACCESS_WIFI_STATE", "android.permission.CHANGE_WIFI_STATE",
                "android.permission.ACCESS_FINE_LOCATION");

        scan("0a:00:00:00:00:01", NetworkInfo.State.CONNECTED, LocationType.OFFICE);
        Thread.sleep(5100); // the scanner drops results that come within 5 s of the last ones
        atHour(2);
        scan("0a:00:00:00:00:02", NetworkInfo.State.DISCONNECTED, LocationType.HOME);

        assertEquals("[0a:00:00:00:00:01 shift 1 x1, 0a:00:00:00:00:02 shift 3 x1]", rows(AppDataTable.EWifiScannedTbl).toString());
        assertEquals("[{\"type\":\"WORK\",\"hull\":[\"0a:00:00:00:00:01\"]}, {\"type\":\"HOME\",\"hull\":[\"0a:00:00:00:00:02\"]}]",
                rows(AppDataTable.EWifiFrequentTbl).toString());
    }

    @Test
    public void installedAppsAndVariablesMakeTheInterestProfile() {
        app = RuntimeEnvironment.getApplication();
        for (String pkg : new String[]{"com.pandora.android", "com.soundcloud.android", "com.shazam.android"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            shadowOf(app.getPackageManager()).installPackage(info);
        }
        ContextSdk.setCustomVariable("genre", "movies", app);
        start(null);

        waitUntil("interests", () -> interests().length() > 0);
        // MusicLover from the music apps, MovieBuff from the keyword alone.
        assertEquals("[\"MovieBuff\",\"MusicLover\"]", interests().toString());
    }

    @Test
    public void screenAndGesturesAreRecordedWhileTheServerSwitchIsOn() throws Exception {
        server.sdk.setting("videoSessionRecordState", new JsonPrimitive(true));
        ActivityController<MainActivity> main = recordingOnLogin();
        View decor = main.get().getWindow().getDecorView();
        keyboardTakes(200, decor);

        swipe(decor, 10, 440, 10, 80);
        View email = AppTestSupport.view(main.get(), R.id.email);
        int[] at = new int[2];
        email.getLocationOnScreen(at);
        doubleTap(decor, at[0] + 20, at[1] + 10);

        assertEquals("[ScrollUpEvent, TouchEvent, ViewSelectEvent, InputEditingEvent, TouchEvent, DoubleTapEvent,"
                + " KeyboardShowEvent]", events().toString());
        // Frames are a quarter of the screen, the field is painted black.
        Bitmap frame = frame("InputEditingEvent");
        assertEquals(80, frame.getWidth());
        assertTrue(dark(frame.getPixel((at[0] + 100) / 4, (at[1] + 20) / 4)));
        assertFalse(dark(frame.getPixel(2, 2)));

        String sid = PrefsStore.getString("sessionUniqueIDValue", app);
        ContextSdk.setSessionTimeout(0, app);
        main.pause().stop();
        // The session ends: its frames go into one zip and the frames folder is removed.
        waitUntil("session archive", () -> !new File(ScreenRecorder.getCapturePath(app) + sid).exists());
        try (ZipFile zip = new ZipFile(archive(sid))) {
            assertEquals(7, zip.size());
        }
    }

    @Test
    public void qualityNoneStillMasksFieldsAndStoresEvents() throws Exception {
        server.sdk.setting("videoSessionRecordState", new JsonPrimitive(true));
        server.sdk.setting("videoSessionRecordQuality", new JsonPrimitive("none"));
        ActivityController<MainActivity> main = recordingOnLogin();
        View email = AppTestSupport.view(main.get(), R.id.email);
        int[] at = new int[2];
        email.getLocationOnScreen(at);
        tap(main.get().getWindow().getDecorView(), at[0] + 20, at[1] + 10);

        assertTrue(events().contains("InputEditingEvent"));
        Bitmap frame = frame("InputEditingEvent");
        assertEquals(320, frame.getWidth());
        assertTrue(dark(frame.getPixel(at[0] + 100, at[1] + 20)));
    }

    @Test
    public void recordingKeepsTheWindowCallbacksAnswers() throws Exception {
        server.sdk.setting("videoSessionRecordState", new JsonPrimitive(true));
        ActivityController<MainActivity> main = recordingOnLogin();
        Window.Callback callback = main.get().getWindow().getCallback();

        // The activity takes the back key.
        assertTrue(callback.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        // A diagonal swipe from the empty margin still ends the screen's touch.
        List<Integer> seen = new ArrayList<>();
        AppTestSupport.view(main.get(), R.id.scrollview).setOnTouchListener((v, e) -> {
            seen.add(e.getActionMasked());
            return false;
        });
        swipe(main.get().getWindow().getDecorView(), 5, 440, 310, 20);
        assertTrue(seen.contains(MotionEvent.ACTION_UP));
        // An action mode the screen asks for starts.
        assertNotNull(callback.onWindowStartingActionMode(new ActionMode.Callback() {
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return true;
            }

            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }

            public void onDestroyActionMode(ActionMode mode) {
            }
        }, ActionMode.TYPE_PRIMARY));
    }

    @Test
    public void clickedLinkIsAttributed() {
        start(new Intent(Intent.ACTION_VIEW, Uri.parse("https://digibox.example/open?campaign=spring&channel=email")));

        waitUntil("attribution on the server", () -> custom("Attribution_Branch") != null);
        JsonObject link = JsonParser.parseString(custom("Attribution_Branch")).getAsJsonObject();
        assertEquals("spring", link.get("campaign").getAsString());
        assertEquals("email", link.get("channel").getAsString());
        assertTrue(link.get("+clicked_branch_link").getAsBoolean());
    }

    // ---- helpers

    /** Starts the app (as the launcher does, or from a link) and its SDK service. */
    private ActivityController<MainActivity> start(Intent intent) {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, intent).setup();
        app = RuntimeEnvironment.getApplication();
        Robolectric.buildService(Api.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        idle();
        waitUntil("SDK managers", () -> Api.getInstance().getContextManager() != null);
        return main;
    }

    /**
     * Opens the login screen; once the server's recording switch has arrived the user leaves the
     * app and comes back, and the screen is recorded from then on.
     */
    private ActivityController<MainActivity> recordingOnLogin() {
        ActivityController<MainActivity> main = start(null);
        AppTestSupport.click(main.get(), R.id.started);
        waitUntil("recording switch", () -> PrefsStore.getBoolean("videoSessionRecordState", app));
        main.pause().stop().restart().resume();
        idle();
        return main;
    }

    /** Local time is this hour of the day from now on (the scans' shifts follow the local hour). */
    private static void atHour(int hour) {
        int utcHour = (int) (System.currentTimeMillis() / 3600000L % 24);
        int offset = ((hour - utcHour) % 24 + 36) % 24 - 12;
        TimeZone.setDefault(new SimpleTimeZone(offset * 3600000, "GMT" + offset));
    }

    /**
     * The network's state changes while this one access point is in reach; once the scan has
     * placed the device, the access point is gone again.
     */
    private void scan(String bssid, NetworkInfo.State state, LocationType expected) {
        ScanResult result = new ScanResult();
        result.BSSID = bssid;
        result.level = -50;
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setScanResults(Collections.singletonList(result));
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        change.putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(
                state == NetworkInfo.State.CONNECTED ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, state));
        app.sendBroadcast(change);
        waitUntil(expected.toString(), () -> place() == expected);
        shadowOf(wifi).setScanResults(Collections.emptyList());
    }

    private LocationType place() {
        ContextData data = new ContextSdk(app).getCurrentContext();
        return data == null ? null : data.getLocationType();
    }

    private JSONArray interests() {
        JSONArray interests = new ContextSdk(app).getCurrentContext().getUserInterestData();
        return interests == null ? new JSONArray() : interests;
    }

    /** A table's rows, scanned rows as "BSSID shift N xCOUNT", others as their data. */
    private List<String> rows(AppDataTable table) {
        List<String> out = new ArrayList<>();
        for (CachedApiCall row : AppDataStore.getInstance(app).query("name = ?", new String[]{table.toString()}, "_id")) {
            out.add(table == AppDataTable.EWifiScannedTbl
                    ? row.getPackageName() + " shift " + row.getFirstShown() + " x" + row.getCount() : row.getPackageName());
        }
        return out;
    }

    /** The soft keyboard covers this many pixels of the window while it is shown. */
    private static void keyboardTakes(int height, View decor) {
        InputMethodManager imm = (InputMethodManager) decor.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        int full = ShadowDisplay.getDefaultDisplay().getHeight();
        shadowOf(imm).setSoftInputVisibilityHandler(shown -> {
            shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(shown ? full - height : full);
            decor.requestLayout();
        });
    }

    private static void tap(View decor, int x, int y) {
        long t = SystemClock.uptimeMillis();
        touch(decor, t, t, MotionEvent.ACTION_DOWN, x, y);
        touch(decor, t, t + 50, MotionEvent.ACTION_UP, x, y);
        idle();
    }

    private static void doubleTap(View decor, int x, int y) {
        long t = SystemClock.uptimeMillis();
        touch(decor, t, t, MotionEvent.ACTION_DOWN, x, y);
        touch(decor, t, t + 50, MotionEvent.ACTION_UP, x, y);
        touch(decor, t + 150, t + 150, MotionEvent.ACTION_DOWN, x, y);
        touch(decor, t + 150, t + 200, MotionEvent.ACTION_UP, x, y);
        idle();
    }

    private static void swipe(View decor, int fromX, int fromY, int toX, int toY) {
        long t = SystemClock.uptimeMillis();
        touch(decor, t, t, MotionEvent.ACTION_DOWN, fromX, fromY);
        touch(decor, t, t + 100, MotionEvent.ACTION_UP, toX, toY);
        idle();
    }

    private static void touch(View decor, long downTime, long time, int action, int x, int y) {
        MotionEvent event = MotionEvent.obtain(downTime, time, action, x, y, 0);
        decor.dispatchTouchEvent(event);
        event.recycle();
    }

    /** The screen events recorded in this session. */
    private JSONArray recorded() throws Exception {
        String stored = PrefsStore.getString("sessionEventsValue", app);
        return new JSONArray(stored == null || stored.isEmpty() ? "[]" : stored);
    }

    /** The recorded screen events' types, in order. */
    private List<String> events() throws Exception {
        List<String> out = new ArrayList<>();
        JSONArray events = recorded();
        for (int i = 0; i < events.length(); i++) {
            out.add(events.getJSONObject(i).getString("et"));
        }
        return out;
    }

    /** The saved frame of the session's first event of this type. */
    private Bitmap frame(String type) throws Exception {
        JSONArray events = recorded();
        for (int i = 0; i < events.length(); i++) {
            JSONObject event = events.getJSONObject(i);
            if (event.getString("et").equals(type)) {
                return BitmapFactory.decodeFile(ScreenRecorder.getCapturePath(app)
                        + PrefsStore.getString("sessionUniqueIDValue", app) + File.separator + event.getString("pt"));
            }
        }
        throw new AssertionError("no " + type + " frame");
    }

    private static boolean dark(int pixel) {
        return Color.red(pixel) < 40 && Color.green(pixel) < 40 && Color.blue(pixel) < 40;
    }

    /** The session's zip archive, or null. */
    private File archive(String sid) {
        File[] files = new File(ScreenRecorder.getCapturePath(app)).listFiles((dir, name) -> name.startsWith(sid + "_") && name.endsWith(".zip"));
        return files == null || files.length == 0 ? null : files[0];
    }

    /** A custom variable as the SDK server holds it for this device, or null. */
    private String custom(String name) {
        JsonObject profile = server.sdk.profile(Api.getDeviceId(app));
        if (profile == null || !profile.has("_custom") || !profile.getAsJsonObject("_custom").has(name)) {
            return null;
        }
        return profile.getAsJsonObject("_custom").get(name).getAsString();
    }

    /** Clears the SDK's process-wide state, as a new app process starts with (tests share one JVM). */
    private static void freshProcess() throws Exception {
        // Tasks that earlier tests' SDK timers started before NewProcessPerTest cancelled them end first.
        AppTestSupport.waitForSdkTasks();
        Future<?> sessionEnd = (Future<?>) get("velverix.analytics.handler.AnalyticsHandler", "pendingSessionEnd");
        if (sessionEnd != null) {
            sessionEnd.cancel(false);
        }
        set("velverix.analytics.handler.AnalyticsHandler", "pendingSessionEnd", null);
        set("velverix.analytics.handler.AnalyticsHandler", "sessionOpen", false);
        set("velverix.analytics.handler.AnalyticsHandler2", "instance", null);
        set("velverix.activitysdk.Api", "serviceInstance", null);
        for (String id : new String[]{"deviceIdVal", "userIdVal", "advertisingIdVal", "androidIdVal"}) {
            set("velverix.activitysdk.Api", id, "");
        }
        set("velverix.activitysdk.ContextApplication", "startedActivities", 0);
        endLeftoverRegistrations();
        set("velverix.activitysdk.DeviceRegisterTask", "registrationInProgress", false);
        set("velverix.context.storage.AppDataStore", "instance", null);
        set("velverix.ruleengine.pushmanager.PushRegistrar", "instance", null);
        set("velverix.util.job.JobIntent", "instance", null);
        set("velverix.context.scan.WifiScanner", "receiverRegistered", 0L);
        set("velverix.context.scan.WifiScanner", "lastReceiveTime", 0L);
        set("velverix.context.device.SdkUtils", "applicationInfo", null);
        set("velverix.analytics.capture.ActivityWindowCallback", "sessionStarted", false);
        set("velverix.analytics.capture.ViewTracker", "keyboardVisible", false);
        set("io.branch.referral.Branch", "instance", null);
    }

    private static boolean leftoversEnded;

    /**
     * An earlier test's app that could not reach a server left its device registration retrying
     * every 5 s on a timer; such a retry, running alongside this app's own registration, turns that
     * one away, so this app's managers never start. A retry that finds a registration in progress
     * ends without rescheduling: keep the flag raised for one retry period so leftover ones end.
     */
    private static void endLeftoverRegistrations() throws Exception {
        if (leftoversEnded) {
            return;
        }
        leftoversEnded = true;
        long end = System.currentTimeMillis() + 6000;
        while (System.currentTimeMillis() < end) {
            set("velverix.activitysdk.DeviceRegisterTask", "registrationInProgress", true);
            Thread.sleep(50);
        }
    }

    private static Field field(String type, String name) throws Exception {
        Field f = Class.forName(type).getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    private static Object get(String type, String name) throws Exception {
        return field(type, name).get(null);
    }

    private static void set(String type, String name, Object value) throws Exception {
        field(type, name).set(null, value);
    }
}
