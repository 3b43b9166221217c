/*
 * Integration tests that launch MainActivity under Robolectric, run the Api service it asks for,
 * and check through the replacement server what the SDK sends: registration, events, screens,
 * sessions, profile, exceptions, sync jobs and queued batches. Each test first clears the SDK's
 * static state by reflection, then starts a server whose URL reaches the SDK as a system property.
 * Because the SDK works on background threads, tests poll with waitUntil before asserting. Helpers
 * read the server's recorded devices, events, sessions, profiles and request lines by the device
 * id the SDK stored. tearDown waits for SDK tasks, then stops the context and the server.
 */
package com.brilanex.digibox;

import static com.brilanex.digibox.AppTestSupport.idle;
import static com.brilanex.digibox.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Network;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.PersistableBundle;

import com.brilanex.digibox.Activity.MainActivity;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Future;

import digibox.server.ReplacementServer;
import velverix.activitysdk.Api;
import velverix.activitysdk.ContextData;
import velverix.activitysdk.ContextSdk;
import velverix.activitysdk.SdkConfig;
import velverix.activitysdk.User;
import velverix.context.device.PrefsStore;
import velverix.context.device.SdkUtils;
import velverix.log.StorageUtils;
import velverix.util.job.JobRunService;
import velverix.util.types.ServerConfig;

/** The analytics SDK started with the app, against the replacement server's /i/V1/ endpoints. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SdkCoreTest {

    /**
     * The app id the app starts the SDK with; tests match it against the stored "metaAppID" pref
     * and the registration's app_id, and set server keys under it.
     */
    private static final String APP_ID = "digibox-android";

    /**
     * failedEventBatchStaysQueuedAndIsSentLater replaces this with a new server on the same port,
     * so tearDown stops whichever instance is current.
     */
    private ReplacementServer server;
    /**
     * Stays null until a test launches the app, so tearDown skips stopping the context for a test
     * that never got that far.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Runs before the server and the activity start, so a new start cannot reuse a static
        // instance an earlier test left behind.
        freshProcess();
        server = AppTestSupport.startServer();
        System.setProperty("velverix.server.url", server.url().replaceAll("/$", ""));
    }

    @After
    public void tearDown() {
        if (app != null) {
            // The app's process ends: timers its SDK left running do nothing more.
            AppTestSupport.waitForSdkTasks();
            // Runs only after pending SDK tasks have finished, so none of them still runs once the
            // context has stopped.
            Api.stopContext(app);
        }
        server.stop();
        // Cleared so a later test class does not inherit this server's address.
        System.clearProperty("velverix.server.url");
    }

    @Test
    public void sdkStartsWithTheApp() {
        Robolectric.buildActivity(MainActivity.class).setup();
        app = RuntimeEnvironment.getApplication();
        // Robolectric records the service the activity asked for instead of running it, so the
        // test takes the intent here and runs the service by hand below.
        Intent service = shadowOf(app).getNextStartedService();

        assertEquals(Api.class.getName(), service.getComponent().getClassName());
        assertEquals(APP_ID, PrefsStore.getString("metaAppID", app));
        assertEquals(server.url().replaceAll("/$", ""), ServerConfig.baseUrl);
        assertTrue(PrefsStore.getBoolean("analyticsallowedstate", app));
        assertTrue(PrefsStore.getBoolean("isDevRunActive", app));
        // create followed by startCommand with start id 1 repeats the platform's order for a first
        // start.
        Api api = Robolectric.buildService(Api.class, service).create().startCommand(0, 1).get();
        assertSame(api, Api.getInstance());
        assertFalse(Api.isApiServiceStopped);
        // Relative image paths resolve against the same base URL as the endpoints.
        assertNotNull(SdkUtils.loadBitmap("/files/campaign/icon.png", app));
    }

    @Test
    public void firstStartRegistersAndSecondStartDoesNot() throws Exception {
        start();
        registeredAndSettled();
        // The server stores devices under the id the SDK keeps, so one lookup ties the server's
        // record to this app.
        JsonObject device = server.sdk.device(Api.getDeviceId(app));
        assertEquals(device.get("user_id").getAsString(), Api.getUserId(app));
        assertEquals(APP_ID, device.getAsJsonObject("registration").get("app_id").getAsString());

        // The service starts again (e.g. after the process was killed): managers at once, no registration.
        Robolectric.buildService(Api.class).create().startCommand(0, 2);
        // The handler is non-null right after startCommand returns, with no wait, which shows the
        // managers come up within the start itself.
        assertNotNull(Api.getInstance().getAnalyticsHandler());
        ContextSdk.tagEvent("Second_Start", null, app);
        waitUntil("event after the second start", () -> event("Second_Start") != null);
        // Compares the whole registrations value before and after the second start; an equal value
        // means no registration was added.
        assertEquals(device.get("registrations"), server.sdk.device(Api.getDeviceId(app)).get("registrations"));
    }

    @Test
    public void eventsScreensAndSessionReachServer() {
        ActivityController<MainActivity> main = start();
        // A short session timeout lets Session_End follow soon after the activity stops.
        ContextSdk.setSessionTimeout(1, app);
        ContextSdk.tagEvent("File_Opened", Collections.singletonMap("title", "Invoices"), app);
        waitUntil("File_Opened", () -> event("File_Opened") != null);
        ContextSdk.tagScreenStart("Home", app);
        ContextSdk.tagScreenEnd("Home", app);
        // Pausing and stopping the only activity sends the app to the background, which leads to
        // App_Background and, after the timeout, Session_End.
        main.pause().stop();

        // Both events must be present before any assert reads them, because segment fails on a
        // missing event.
        waitUntil("Session_End", () -> event("Session_End") != null && event("Screen_End") != null);
        assertEquals("Invoices", segment("File_Opened", "title"));
        assertEquals("Home", segment("Screen_Start", "name"));
        assertEquals("Home", segment("Screen_End", "name"));
        assertTrue(event("Screen_End").getAsJsonObject("segmentation").has("duration"));
        String sid = PrefsStore.getString("sessionUniqueIDValue", app);
        // Exactly one session record for the device, whose sid must equal both the stored id and
        // the sid on File_Opened.
        List<JsonObject> sessions = server.sdk.sessions(Api.getDeviceId(app));
        assertEquals(1, sessions.size());
        assertEquals(sid, sessions.get(0).get("sid").getAsString());
        assertEquals(sid, event("File_Opened").get("sid").getAsString());
        // The session ends at the time the app went to the background, in seconds.
        assertEquals(event("App_Background").get("timestamp").getAsLong(), sessions.get(0).get("end").getAsLong());
    }

    @Test
    public void profileCustomVariablesAndAliasAreStoredAndSynced() {
        start();
        User user = new User();
        user.setName("Ben Adams");
        user.setEmail("ben@lakeside.test");
        ContextSdk.setUser(user, app);
        ContextSdk.setCustomVariable("plan", "SMBS", app);
        ContextSdk.setCustomVariable("seats", 10, app);
        ContextSdk.setAlias("ben", app);

        // These reads come straight after the setters, before any sync, so they check the SDK's
        // local store and not the server's copy.
        assertEquals("ben@lakeside.test", ContextSdk.getUser(app).getEmail());
        assertEquals(10, ContextSdk.getCustomVariable("seats", app));
        assertEquals("ben", ContextSdk.getAlias(app));
        // The condition names every field the asserts below read, so no assert can read a member
        // that has not arrived yet.
        waitUntil("profile on the server", () -> {
            JsonObject p = server.sdk.profile(Api.getDeviceId(app));
            return p != null && p.has("userinfo") && p.has("_alias") && p.getAsJsonObject("_custom").has("seats")
                    && p.getAsJsonObject("_custom").has("plan");
        });
        JsonObject profile = server.sdk.profile(Api.getDeviceId(app));
        // The server's profile keeps the user's name under the key "n".
        assertEquals("Ben Adams", profile.getAsJsonObject("userinfo").get("n").getAsString());
        assertEquals("SMBS", profile.getAsJsonObject("_custom").get("plan").getAsString());
        assertEquals(10, profile.getAsJsonObject("_custom").get("seats").getAsInt());
        assertEquals("ben", profile.get("_alias").getAsString());
    }

    @Test
    public void currentContextHoldsVariablesMetricsAndInterests() {
        start();
        ContextSdk.setCustomVariable("plan", "SMBS", app);
        // A new ContextSdk is built on each poll, and the wait ends once interest data is
        // non-null.
        waitUntil("interest profile", () -> new ContextSdk(app).getCurrentContext().getUserInterestData() != null);

        ContextData context = new ContextSdk(app).getCurrentContext();
        assertEquals("SMBS", context.getVariablesData().get("plan"));
        // Alongside the variable the test set, the context's variables also hold "_ref" with the
        // value "self".
        assertEquals("self", context.getVariablesData().get("_ref"));
        assertNotNull(context.getDeviceMetricsData());
        assertNotNull(context.getNetworkType());
    }

    @Test
    public void caughtExceptionIsReported() {
        start();
        // The current thread is passed along with the exception; the event must carry the type
        // "managed", the class name and the message.
        ContextSdk.saveManagedException(new IllegalStateException("Disk full"), Thread.currentThread());

        waitUntil("App_Exception", () -> event("App_Exception") != null);
        assertEquals("managed", segment("App_Exception", "type"));
        assertEquals(IllegalStateException.class.getName(), segment("App_Exception", "name"));
        assertEquals("Disk full", segment("App_Exception", "message"));
    }

    @Test
    public void logsGoToFileWhenLogFolderExists() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The log folder must exist before the SDK starts; its root is external storage when
        // StorageUtils reports it available, otherwise the app's files directory.
        File root = StorageUtils.isExternalStorageAvailable() ? Environment.getExternalStorageDirectory() : app.getFilesDir();
        File folder = new File(root, "appice_log_fld");
        // mkdirs returns false when the folder already exists, so this also shows no earlier test
        // left it behind.
        assertTrue(folder.mkdirs());
        start();
        File log = new File(folder, "appicesdk_" + app.getPackageName() + ".txt");

        // Polls the file length because the SDK writes its log off the test thread.
        waitUntil("log lines", () -> log.length() > 0);
        assertTrue(new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8).contains("AppICE Service invoked"));
    }

    @Test
    public void sslPinningFollowsTheSettings() {
        start();
        // With the app's own start settings, pinning is off.
        assertFalse(ContextSdk.isSSLPinningEnabled(app));

        SdkConfig config = new SdkConfig();
        config.setSSLPinning(true);
        // Starting the context again with a config stores its pinning flag in prefs, where both
        // checks below read it.
        Api.startContext(app, config);
        assertTrue(PrefsStore.getBoolean("sslpinningstate", app));
        assertTrue(ContextSdk.isSSLPinningEnabled(app));
        // After a reboot the SDK starts again with its stored settings, pinning among them.
        Api.handlePhoneRestartState(app);
        // The stored pinning flag must still be set after the reboot handling.
        assertTrue(PrefsStore.getBoolean("sslpinningstate", app));
    }

    @Test
    public void periodicSyncJobIsScheduledAndRuns() throws Exception {
        start();
        // Waits for registration first, then for a pending job to appear.
        waitUntil("registration", this::registered);
        JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        waitUntil("sync job", () -> !scheduler.getAllPendingJobs().isEmpty());
        // A second start replaces the job instead of adding one.
        Robolectric.buildService(Api.class).create().startCommand(0, 2);
        // After the second start there is still exactly one pending job.
        assertEquals(1, scheduler.getAllPendingJobs().size());
        JobInfo job = scheduler.getAllPendingJobs().get(0);
        // The scheduled job's id must equal the id the SDK keeps in prefs under this name.
        assertEquals(PrefsStore.loadJobId("velverix-job", app), job.getId());
        assertTrue(job.isPeriodic());
        // 15 * 60 * 1000 = 900000 ms, a 15-minute period.
        assertEquals(15 * 60 * 1000L, job.getIntervalMillis());
        assertEquals(JobRunService.class.getName(), job.getService().getClassName());

        // Counts existing sync requests first, so the wait below succeeds only on a request the
        // job itself made.
        int gets = count("GET combine/get 200");
        JobRunService service = Robolectric.buildService(JobRunService.class).create().get();
        // The platform's JobParameters are built by reflection; onStartJob returning true means
        // the work goes on in the background until jobFinished is called.
        assertTrue(service.onStartJob(params(job.getId(), job.getExtras())));
        waitUntil("job finished", () -> shadowOf(service).getIsJobFinished());
        waitUntil("sync by the job", () -> count("GET combine/get 200") > gets);
        // No reschedule was asked for when the job finished.
        assertFalse(shadowOf(service).getIsRescheduleNeeded());
    }

    @Test
    public void failedEventBatchStaysQueuedAndIsSentLater() throws Exception {
        start();
        waitUntil("registration", this::registered);
        String url = server.url();
        int port = Integer.parseInt(url.replaceAll(".*:(\\d+)/$", "$1"));
        server.stop();
        ContextSdk.tagEvent("Offline_Upload", null, app);
        // While the server is down, the batch remains as a row in the SDK's queue table.
        waitUntil("queued", () -> queued().contains("Offline_Upload"));
        Thread.sleep(1000);

        server = ReplacementServer.start(port);
        ContextSdk.tagEvent("Online_Upload", null, app);
        // The queued event must reach the server ahead of the one tagged after the restart.
        waitUntil("both events", () -> event("Online_Upload") != null && event("Offline_Upload") != null);
        List<JsonObject> events = server.sdk.events(Api.getDeviceId(app));
        assertTrue(indexOf(events, "Offline_Upload") < indexOf(events, "Online_Upload"));
        // "_Upload" matches both keys, so the queue holds neither once this passes.
        waitUntil("queue emptied", () -> !queued().contains("_Upload"));
    }

    @Test
    public void refusedKeysLeaveTheDeviceUnregisteredUntilANextStart() throws Exception {
        // The second key differs from the one the app sends, so the server answers initialize with
        // 401.
        server.sdk.keys(APP_ID, "dgx-app-key-7f3a", "revoked-api-key");
        start();
        waitUntil("refusal", () -> count("POST initialize 401") > 0);
        // 2.5 s covers the 2 s retry described at registeredAndSettled, and idle runs what was
        // posted, so the asserts see the state after every attempt.
        Thread.sleep(2500);
        idle();
        assertFalse(Api.isDeviceRegistered(app));
        // The user id stays an empty string, not null, while registration is refused.
        assertEquals("", Api.getUserId(app));
        assertNull(event("Session_Start"));

        // With the app's own keys restored, the next start registers.
        server.sdk.keys(APP_ID, "dgx-app-key-7f3a", "dgx-api-key-52c9");
        Robolectric.buildService(Api.class).create().startCommand(0, 2);
        waitUntil("registration on the next start", this::registered);
        assertEquals(server.sdk.device(Api.getDeviceId(app)).get("user_id").getAsString(), Api.getUserId(app));
        // Session_Start, held back while the keys were refused, is sent once the device registers.
        waitUntil("events kept while refused", () -> event("Session_Start") != null);
    }

    @Test
    public void newDeviceIdRegistersAgainKeepingTheServerUser() throws Exception {
        start();
        registeredAndSettled();
        String oldId = Api.getDeviceId(app);
        String user = Api.getUserId(app);
        // A new device id makes the SDK register again.
        ContextSdk.setDeviceId(app, "digibox-device-2");

        waitUntil("registration of the new id", () -> server.sdk.device("digibox-device-2") != null);
        JsonObject device = server.sdk.device("digibox-device-2");
        assertEquals(user, device.get("user_id").getAsString());
        // The new registration carries the previous id, and the user id stays the one the server
        // already assigned.
        assertEquals(oldId, device.getAsJsonObject("registration").get("old_device_id").getAsString());
    }

    /** Launches MainActivity (the app starts the SDK) and runs the Api service it asked for. */
    private ActivityController<MainActivity> start() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        app = RuntimeEnvironment.getApplication();
        // Runs the service from the intent the activity recorded, with start id 1.
        Robolectric.buildService(Api.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // Runs what the start posted to the main looper before the test continues.
        idle();
        return main;
    }

    /** Registered, with the server's user id stored. */
    private boolean registered() {
        // Both the registered flag and a non-empty user id are needed; the flag alone does not
        // show the server's reply was stored.
        return Api.isDeviceRegistered(app) && !Api.getUserId(app).isEmpty();
    }

    /**
     * Waits for the registration, then for the first start's other attempt: the SDK's own start
     * and the service each try once, and a try without a device id yet comes back after 2 s.
     */
    private void registeredAndSettled() throws Exception {
        waitUntil("registration", this::registered);
        // 2500 ms is 0.5 s beyond the 2 s retry, so the second attempt has finished before the
        // test goes on.
        Thread.sleep(2500);
    }

    /** The last event with this key the server got from this device, or null. */
    private JsonObject event(String key) {
        // Each later match overwrites the earlier one, so the last event with the key wins, and
        // null means none arrived.
        JsonObject found = null;
        for (JsonObject e : server.sdk.events(Api.getDeviceId(app))) {
            if (e.get("key").getAsString().equals(key)) {
                found = e;
            }
        }
        return found;
    }

    private String segment(String key, String field) {
        // Callers wait for the event first, because a missing event or a missing segmentation
        // field fails here.
        return event(key).getAsJsonObject("segmentation").get(field).getAsString();
    }

    /** The event batches waiting in the SDK's queue. */
    private String queued() {
        // Opens the SDK's database file read-only; try-with-resources closes the cursor and then
        // the database.
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("ContextAnalytics").getPath(), null,
                SQLiteDatabase.OPEN_READONLY); Cursor rows = db.rawQuery("SELECT CONNECTION FROM CONNECTIONS", null)) {
            StringBuilder all = new StringBuilder();
            while (rows.moveToNext()) {
                all.append(rows.getString(0));
            }
            // Rows are joined without separators, which works because callers only test whether a
            // key appears.
            return all.toString();
        }
    }

    private int count(String request) {
        // Counts exact matches of a request line such as "GET combine/get 200", so a different
        // method, path or status is not counted.
        return Collections.frequency(server.sdk.requests(), request);
    }

    private static int indexOf(List<JsonObject> events, String key) {
        for (int i = 0; i < events.size(); i++) {
            if (events.get(i).get("key").getAsString().equals(key)) {
                return i;
            }
        }
        // -1 when no event has the key.
        return -1;
    }

    /** What the platform hands JobRunService for a job (hidden constructor, API 35). */
    private static JobParameters params(int id, PersistableBundle extras) throws Exception {
        // Uses the 13-argument constructor, where only the job id and extras carry values; every
        // other argument is null, 0 or false.
        return JobParameters.class.getConstructor(IBinder.class, String.class, int.class, PersistableBundle.class,
                Bundle.class, ClipData.class, int.class, boolean.class, boolean.class, boolean.class, Uri[].class,
                String[].class, Network.class).newInstance(null, null, id, extras, null, null, 0, false, false,
                false, null, null, null);
    }

    /**
     * Robolectric gives each test a new Application but keeps static fields, where the SDK keeps
     * its process state; each test starts as a new process, with these cleared.
     */
    private static void freshProcess() throws Exception {
        // Tasks that earlier tests' SDK timers started before NewProcessPerTest cancelled them end first.
        AppTestSupport.waitForSdkTasks();
        // The pending session end is cancelled before its field is cleared, so it cannot fire
        // during this test.
        Future<?> sessionEnd = (Future<?>) get("velverix.analytics.handler.AnalyticsHandler", "pendingSessionEnd");
        if (sessionEnd != null) {
            // cancel(false) stops the task from starting but does not interrupt one already
            // running.
            sessionEnd.cancel(false);
        }
        set("velverix.analytics.handler.AnalyticsHandler", "pendingSessionEnd", null);
        set("velverix.analytics.handler.AnalyticsHandler", "sessionOpen", false);
        set("velverix.analytics.handler.AnalyticsHandler2", "instance", null);
        set("velverix.activitysdk.Api", "serviceInstance", null);
        // Each id field is set back to an empty string rather than null.
        for (String id : new String[]{"deviceIdVal", "userIdVal", "advertisingIdVal", "androidIdVal"}) {
            set("velverix.activitysdk.Api", id, "");
        }
        set("velverix.activitysdk.ContextApplication", "startedActivities", 0);
        set("velverix.activitysdk.DeviceRegisterTask", "registrationInProgress", false);
        set("velverix.activitysdk.ContextSdk", "lastScreenName", null);
        set("velverix.activitysdk.ContextSdk", "screenStartTime", 0L);
        set("velverix.context.storage.AppDataStore", "instance", null);
        set("velverix.ruleengine.pushmanager.PushRegistrar", "instance", null);
        set("velverix.util.job.JobIntent", "instance", null);
    }

    private static Field field(String type, String name) throws Exception {
        // getDeclaredField only finds fields declared on that class itself, not inherited ones.
        Field f = Class.forName(type).getDeclaredField(name);
        // Makes private fields readable and writable.
        f.setAccessible(true);
        return f;
    }

    private static Object get(String type, String name) throws Exception {
        // A null receiver works only for static fields, which is all freshProcess touches.
        return field(type, name).get(null);
    }

    private static void set(String type, String name, Object value) throws Exception {
        field(type, name).set(null, value);
    }
}
