package com.brilanex.digibox;

import static com.brilanex.digibox.AppTestSupport.idle;
import static com.brilanex.digibox.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import com.brilanex.digibox.Activity.MainActivity;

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
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.Future;

import digibox.server.ReplacementServer;
import velverix.activitysdk.Api;
import velverix.activitysdk.ContextData;
import velverix.activitysdk.ContextSdk;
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
        server.stop();
        System.clearProperty("velverix.server.url");
        TimeZone.setDefault(zone);
    }

    @Test
    public void wifiScansTellOfficeFromHome() throws Exception {
        atHour(13);
        start();
        // Wi-Fi permissions come with the install, location from the user's grant.
        shadowOf(app).grantPermissions("android.permission.ACCESS_WIFI_STATE", "android.permission.CHANGE_WIFI_STATE",
                "android.permission.ACCESS_FINE_LOCATION");
        System.out.println("DBG mgr=" + Api.getInstance().getContextManager() + " vote=" + Api.getInstance().getVotingManager());
        for (String p : new String[]{"android.permission.ACCESS_WIFI_STATE", "android.permission.CHANGE_WIFI_STATE", "android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"}) System.out.println("DBG " + p + " " + velverix.context.device.SdkUtils.hasPermission(app, p));
        System.out.println("DBG wifi " + ((WifiManager) app.getSystemService(android.content.Context.WIFI_SERVICE)).isWifiEnabled());

        scanFinds("0a:00:00:00:00:01");
        network(NetworkInfo.State.CONNECTED);
        Thread.sleep(1500); idle(); 
        System.out.println("DBG rows " + rows(AppDataTable.EWifiScannedTbl) + rows(AppDataTable.EWifiMatchedTbl) + rows(AppDataTable.ELocationCachedTbl) + " " + place());
        waitUntil("office", () -> place() == LocationType.OFFICE);

        Thread.sleep(5100);
        atHour(2);
        scanFinds("0a:00:00:00:00:02");
        network(NetworkInfo.State.DISCONNECTED);
        waitUntil("home", () -> place() == LocationType.HOME);

        assertEquals("[0a:00:00:00:00:01 shift 1 x1, 0a:00:00:00:00:02 shift 3 x1]", rows(AppDataTable.EWifiScannedTbl).toString());
        assertEquals("[{\"type\":\"WORK\",\"hull\":[\"0a:00:00:00:00:01\"]}, {\"type\":\"HOME\",\"hull\":[\"0a:00:00:00:00:02\"]}]",
                rows(AppDataTable.EWifiFrequentTbl).toString());
    }

    @Test
    public void screenCaptureExplore() throws Exception {
        server.sdk.setting("videoSessionRecordState", new com.google.gson.JsonPrimitive(true));
        ActivityController<MainActivity> main = start();
        AppTestSupport.click(main.get(), R.id.started);
        waitUntil("recording switch", () -> velverix.context.device.PrefsStore.getBoolean("videoSessionRecordState", app));
        main.pause().stop().restart().start().resume();
        idle();
        android.view.View decor = main.get().getWindow().getDecorView();
        tree(decor, "");
        shadowOf((android.view.inputmethod.InputMethodManager) app.getSystemService(android.content.Context.INPUT_METHOD_SERVICE)).setSoftInputVisibilityHandler(visible -> {
            try {
                Field ai = android.view.View.class.getDeclaredField("mAttachInfo"); ai.setAccessible(true);
                Object info = ai.get(decor);
                Field vi = info.getClass().getDeclaredField("mVisibleInsets"); vi.setAccessible(true);
                ((android.graphics.Rect) vi.get(info)).set(0, 0, 0, visible ? 200 : 0);
                decor.requestLayout();
            } catch (Exception e) { throw new RuntimeException(e); }
        });
        long t = android.os.SystemClock.uptimeMillis();
        touch(decor, t, t, android.view.MotionEvent.ACTION_DOWN, 10, 440);
        touch(decor, t, t + 100, android.view.MotionEvent.ACTION_UP, 10, 80);
        idle();
        android.widget.EditText email = AppTestSupport.view(main.get(), R.id.email);
        int[] loc = new int[2];
        email.getLocationOnScreen(loc);
        int x = loc[0] + 20, y = loc[1] + 10;
        t = android.os.SystemClock.uptimeMillis();
        touch(decor, t, t, android.view.MotionEvent.ACTION_DOWN, x, y);
        touch(decor, t, t + 50, android.view.MotionEvent.ACTION_UP, x, y);
        touch(decor, t + 150, t + 150, android.view.MotionEvent.ACTION_DOWN, x, y);
        touch(decor, t + 150, t + 200, android.view.MotionEvent.ACTION_UP, x, y);
        idle();
        android.graphics.Rect r = new android.graphics.Rect();
        decor.getWindowVisibleDisplayFrame(r);
        System.out.println("DBG focus=" + email.hasFocus() + " imm=" + shadowOf((android.view.inputmethod.InputMethodManager) app.getSystemService(android.content.Context.INPUT_METHOD_SERVICE)).isSoftInputVisible() + " frame=" + r);
        System.out.println("DBG events3=" + velverix.context.device.PrefsStore.getString("sessionEventsValue", app));
        java.io.File dir = new java.io.File(app.getFilesDir(), "screensCaptured");
        String sid = velverix.context.device.PrefsStore.getString("sessionUniqueIDValue", app);
        System.out.println("DBG sid=" + sid + " files=" + java.util.Arrays.toString(dir.list()));
        java.io.File[] subs = dir.listFiles();
        if (subs != null) for (java.io.File f : subs) System.out.println("DBG sub " + f + " " + java.util.Arrays.toString(f.list()));
        for (java.io.File f : new java.io.File(dir, sid).listFiles()) {
            if (f.getName().contains("InputEditing")) {
                android.graphics.Bitmap b = android.graphics.BitmapFactory.decodeFile(f.getPath());
                System.out.println("DBG frame " + b.getWidth() + "x" + b.getHeight() + " in=" + Integer.toHexString(b.getPixel((loc[0] + 100) / 4, (loc[1] + 20) / 4)) + " out=" + Integer.toHexString(b.getPixel(2, 2)));
            }
        }
        ContextSdk.setSessionTimeout(0, app);
        main.pause().stop();
        Thread.sleep(500);
        System.out.println("DBG after=" + java.util.Arrays.toString(dir.list()));
    }

    private static void tree(android.view.View v, String indent) {
        int[] loc = new int[2];
        v.getLocationOnScreen(loc);
        String id = "";
        try { id = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : ""; } catch (Exception e) { }
        System.out.println("V " + indent + v.getClass().getSimpleName() + " " + id + " " + loc[0] + "," + loc[1] + " " + v.getWidth() + "x" + v.getHeight() + " shown=" + v.isShown() + " click=" + v.isClickable());
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) tree(((android.view.ViewGroup) v).getChildAt(i), indent + "  ");
        }
    }

    private static void touch(android.view.View decor, long downTime, long time, int action, int x, int y) {
        android.view.MotionEvent e = android.view.MotionEvent.obtain(downTime, time, action, x, y, 0);
        decor.dispatchTouchEvent(e);
        e.recycle();
    }

    // ---- helpers

    private ActivityController<MainActivity> start() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        app = RuntimeEnvironment.getApplication();
        Robolectric.buildService(Api.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        idle();
        waitUntil("SDK managers", () -> Api.getInstance().getContextManager() != null);
        return main;
    }

    /** Local time is this hour of the day from now on (the scans' shifts follow the local hour). */
    private static void atHour(int hour) {
        long now = System.currentTimeMillis();
        int utcHour = (int) (now / 3600000L % 24);
        int offset = ((hour - utcHour) % 24 + 36) % 24 - 12;
        TimeZone.setDefault(new SimpleTimeZone(offset * 3600000, "GMT" + offset));
    }

    /** The next Wi-Fi scan sees this one access point. */
    private void scanFinds(String bssid) {
        ScanResult result = new ScanResult();
        result.BSSID = bssid;
        result.SSID = "net-" + bssid.substring(bssid.length() - 2);
        result.level = -50;
        shadowOf((WifiManager) app.getSystemService(android.content.Context.WIFI_SERVICE)).setScanResults(Collections.singletonList(result));
    }

    /** The system reports a change of the network's state. */
    private void network(NetworkInfo.State state) {
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        change.putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(
                state == NetworkInfo.State.CONNECTED ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, state));
        app.sendBroadcast(change);
        idle();
    }

    private LocationType place() {
        ContextData data = new ContextSdk(app).getCurrentContext();
        return data == null ? null : data.getLocationType();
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

    /** Clears the SDK's process-wide state, as a new app process starts with (tests share one JVM). */
    private static void freshProcess() throws Exception {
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
        set("velverix.activitysdk.DeviceRegisterTask", "registrationInProgress", false);
        set("velverix.context.storage.AppDataStore", "instance", null);
        set("velverix.ruleengine.pushmanager.PushRegistrar", "instance", null);
        set("velverix.util.job.JobIntent", "instance", null);
        set("velverix.context.scan.WifiScanner", "receiverRegistered", 0L);
        set("velverix.context.scan.WifiScanner", "lastReceiveTime", 0L);
        set("velverix.context.device.SdkUtils", "applicationInfo", null);
        set("velverix.analytics.capture.ActivityWindowCallback", "sessionStarted", false);
        set("io.branch.referral.Branch", "instance", null);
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
