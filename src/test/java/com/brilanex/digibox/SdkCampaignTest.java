/*
 * Runs the app's SDK end to end under Robolectric: each test launches MainActivity, starts the Api
 * service by hand and waits for the device to register, then drives pushes, stored campaigns,
 * in-app screens and the inbox. It checks what reaches the notification manager, the started
 * activities and the test server. One ReplacementServer is started for the whole class, and its
 * URL is published as a system property before any test. Robolectric keeps loaded classes between
 * tests, so processEnds resets the SDK's static state before the first test and after each one.
 * Synchronisation relies on waitUntil polling and on reading private static fields by name through
 * get and set.
 */
package com.brilanex.digibox;

import static com.brilanex.digibox.AppTestSupport.idle;
import static com.brilanex.digibox.AppTestSupport.showsText;
import static com.brilanex.digibox.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.brilanex.digibox.Activity.MainActivity;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.json.JSONArray;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.Timer;
import java.util.TimeZone;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.function.Predicate;

import digibox.server.CampaignEndpoints;
import digibox.server.ReplacementServer;
import velverix.activitysdk.Api;
import velverix.activitysdk.ContextApplication;
import velverix.activitysdk.ContextSdk;
import velverix.analytics.handler.AnalyticsHandler;
import velverix.analytics.handler.AnalyticsHandler2;
import velverix.context.counthandler.NotificationEventReceiver;
import velverix.context.counthandler.TimeTickReceiver;
import velverix.context.device.PrefsStore;
import velverix.context.storage.AppDataStore;
import velverix.context.storage.CachedApiCall;
import velverix.context.storage.Campaign;
import velverix.context.ui.UIEventsHandler;
import velverix.context.ui.appInbox.AppICEInboxConstant;
import velverix.context.ui.appInbox.AppICEInboxMessage;
import velverix.context.ui.appInbox.AppICEInboxWorker;
import velverix.ruleengine.campaign.CampaignSyncTask;
import velverix.ruleengine.campaign.RuleActions;
import velverix.ruleengine.pushmanager.FcmManager;
import velverix.ruleengine.pushmanager.PushPayload;
import velverix.ruleengine.pushmanager.PushRegistrar;
import velverix.ruleengine.pushmanager.SdkFcmListenerService;
import velverix.util.job.JobIntent;

/**
 * The SDK's push, campaign, in-app and inbox jobs, each from the app's start against
 * the replacement server. The app's Application starts the SDK with the server named by the
 * system property velverix.server.url before a test runs, so one server serves the whole class.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SdkCampaignTest {

    /**
     * Shared by every test and by the static helpers data, responses and combineGets; created in
     * startServer and stopped in stopServer.
     */
    private static ReplacementServer server;
    private Application app;
    /**
     * JUnit creates a new instance for each test method, so this is read again before every test.
     * That happens before itIsEightPm can change the JVM-wide default, which lets tearDown restore
     * it.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @BeforeClass
    public static void startServer() throws Exception {
        // Started once before any test; every test talks to this one server.
        server = AppTestSupport.startServer();
        System.setProperty("velverix.server.url", server.url().replaceAll("/$", ""));
        // Resetting here as well means the first test starts from the same state that tearDown
        // leaves for every later test.
        processEnds();
    }

    @AfterClass
    public static void stopServer() {
        // Clearing the property afterwards keeps the URL of a stopped server out of anything that
        // runs later in the same JVM.
        server.stop();
        System.clearProperty("velverix.server.url");
    }

    @Before
    public void setUp() {
        // The application of the current test. notifications(), PrefsStore and every ContextSdk
        // call in the tests use it.
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() throws Exception {
        // SDK background work must finish before processEnds clears the singletons, flags and
        // timers. A task still running could otherwise write into state that has just been reset.
        AppTestSupport.waitForSdkTasks();
        processEnds();
        // itIsEightPm changes the process-wide default zone, so it is put back here; otherwise
        // later tests would read a shifted clock.
        TimeZone.setDefault(zone);
    }

    @Test
    public void aPushIsShownInEachStyle() {
        // The device must be registered before a push arrives, and startApp waits for that.
        startApp();
        receivePush("push-welcome");
        // A plain push carries only a title and a text, so no style template is set. That is
        // checked on the next lines.
        Notification plain = waitForNotification("the plain push", n -> "Welcome to Digibox".equals(title(n)));
        assertEquals("Your files are ready on every device.", plain.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertNull(plain.extras.getString(Notification.EXTRA_TEMPLATE));

        receivePush("push-storage");
        Notification bigText = waitForNotification("the big text push", n -> "Storage almost full".equals(title(n)));
        // The expected big text is the campaign's "end" field read from the server through data(),
        // not a literal, so it follows the campaign the server serves.
        assertEquals(data("push-storage").get("end").getAsString(),
                bigText.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        // Both buttons must be present, in the order the campaign gives them.
        assertEquals(2, bigText.actions.length);
        assertEquals("Upgrade", bigText.actions[0].title.toString());
        assertEquals("Later", bigText.actions[1].title.toString());

        receivePush("push-brand");
        Notification picture = waitForNotification("the big picture push", n -> "New brand kit".equals(title(n)));
        // The big picture style keeps its bitmap in EXTRA_PICTURE, and the push also gets a large
        // icon.
        assertNotNull(picture.extras.getParcelable(Notification.EXTRA_PICTURE));
        assertNotNull(picture.getLargeIcon());

        receivePush("push-banner-collapsed");
        // Banner pushes use custom RemoteViews. The collapsed one is recognised by the layout id
        // of contentView, the expanded one by bigContentView.
        waitForNotification("the collapsed view", n -> n.contentView != null
                && n.contentView.getLayoutId() == R.layout.appice_sdk_collapsedview);
        receivePush("push-banner-expanded");
        waitForNotification("the expanded view", n -> n.bigContentView != null
                && n.bigContentView.getLayoutId() == R.layout.appice_sdk_expandedview);

        // What the app reads from a tapped push.
        PushPayload content = ContextSdk.appICEPushContent(shadowOf(bigText.contentIntent).getSavedIntent().getExtras());
        // The extras come from the intent saved in the storage push's content PendingIntent. The
        // payload must give back the same campaign id, subtitle, category "lp", the "screen"
        // custom data and both buttons that the notification showed.
        assertEquals("Storage almost full", content.getTitle());
        assertEquals("You have used 90% of your space.", content.getBody());
        assertEquals("push-storage", content.getCampaignId());
        assertEquals(data("push-storage").get("end").getAsString(), content.getSubtitle());
        assertEquals("lp", content.getCategory());
        assertEquals("plans", content.getData().optString("screen"));
        assertEquals(2, content.getActions().length());
    }

    @Test
    public void tappingDismissingAndButtonsOfAPush() throws Exception {
        startApp();
        receivePush("push-welcome");
        Notification welcome = waitForNotification("the welcome push", n -> "Welcome to Digibox".equals(title(n)));
        // Firing the delete intent acts as the user swiping the notification away. The SDK must
        // then report Campaign_Deleted for this campaign.
        welcome.deleteIntent.send();
        waitUntil("the dismissal to reach the server", () -> serverGot("Campaign_Deleted", "push-welcome"));

        receivePush("push-storage");
        Notification storage = waitForNotification("the storage push", n -> "Storage almost full".equals(title(n)));
        // A tap opens the campaign's link and must also remove the notification, which the two
        // assertions after nextStartedActivity check.
        storage.contentIntent.send();
        assertEquals("https://digibox.example/plans", nextStartedActivity().getDataString());
        assertFalse(notifications().contains(storage));
        waitUntil("the click to reach the server", () -> serverGot("Campaign_Clicked", "push-storage"));

        // The first storage notification was removed by the tap, so the same push is received
        // again to get a fresh one whose button can be pressed.
        receivePush("push-storage");
        Notification again = waitForNotification("the storage push", n -> "Storage almost full".equals(title(n)));
        // actions[0] is the "Upgrade" button. It opens its own link and posts a response with qid
        // 2001 and the button's title as its value.
        again.actions[0].actionIntent.send();
        assertEquals("https://digibox.example/upgrade", nextStartedActivity().getDataString());
        assertFalse(notifications().contains(again));
        waitUntil("the button response to reach the server", () -> !responses("push-storage").isEmpty());
        JsonObject response = responses("push-storage").get(0);
        assertEquals(2001, response.get("qid").getAsInt());
        assertEquals("Upgrade", response.get("value").getAsString());

        // No app here handles the deep link, so the app itself opens.
        receivePush("push-brand");
        Notification brand = waitForNotification("the brand push", n -> "New brand kit".equals(title(n)));
        brand.contentIntent.send();
        // The brand push's link resolves to no activity, so the intent that starts is the app's
        // own MainActivity.
        assertEquals(MainActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void registeringForPush() {
        startApp();
        // The build has no Firebase configuration and Google's servers can't be asked here, so
        // the registration the SDK starts gets no token.
        waitUntil("the profile to reach the server", () -> server.sdk.profile(deviceId()) != null);
        // Without an initialised FirebaseApp, the profile the server stored has no fcmid key and
        // no token is kept under lastFCMRegisterId.
        assertTrue(FirebaseApp.getApps(app).isEmpty());
        assertFalse(server.sdk.profile(deviceId()).has("fcmid"));
        assertNull(PrefsStore.getString("lastFCMRegisterId", app));

        // Firebase hands a new token to the messaging service.
        Robolectric.setupService(SdkFcmListenerService.class).onNewToken("fcm-token-7");
        // has() is tested before get(), so the poll does not fail on a profile that has not
        // received the token yet.
        waitUntil("the token to reach the server", () -> server.sdk.profile(deviceId()).has("fcmid")
                && server.sdk.profile(deviceId()).get("fcmid").getAsString().equals("fcm-token-7"));
        // The new token is also kept on the device under the same key that was empty before.
        assertEquals("fcm-token-7", PrefsStore.getString("lastFCMRegisterId", app));
    }

    @Test
    public void campaignsAreStoredAndTheOneMatchingAnEventIsShown() throws Exception {
        startApp();
        // The ids as the server serves them. storedCampaigns removes duplicates, so the wait
        // compares with >= rather than equality.
        List<String> served = CampaignEndpoints.of(server).campaignIds();
        waitUntil("the campaigns to be stored", () -> storedCampaigns().size() >= served.size());
        // Both sides are sorted TreeSets, so their toString matches whatever order the campaigns
        // were served or stored in.
        assertEquals(new TreeSet<>(served).toString(), storedCampaigns().toString());
        // The number of pending rows must equal the number of served ids, so a campaign stored
        // twice fails here even though the set comparison above would pass.
        assertEquals(served.size(), AppDataStore.getInstance(app).getAllPending().size());
        // Storing campaigns alone shows nothing; a notification only appears once a rule matches.
        assertTrue(notifications().isEmpty());

        // Without settling, the context change on the next line could come while the rule engine
        // still evaluates the start's own change, and it would be dropped.
        settle();
        // Setting plan to gold is what the storage campaign's rule asks for.
        ContextSdk.setCustomVariable("plan", "gold", app);
        waitForNotification("the gold campaign", n -> "Storage almost full".equals(title(n)));
        waitUntil("the rules to be evaluated", () -> !ruleRunning());
        // After the rule run ends, exactly one notification is shown, so no other stored campaign
        // matched plan = gold.
        assertEquals(1, notifications().size());
        waitUntil("the view to reach the server", () -> serverGot("Campaign_Viewed", "push-storage"));

        // A tagged event opens the campaign whose rule names it, not the one naming another event.
        // Its check turned to "not in" a list refuses a role in the list and lets another through.
        // Time rules hold from the first minute of an hour: in 9 to 21 and not in 9 to 17 at 20:00.
        // A first-seen time stored as a Long counts like an Integer.
        for (CachedApiCall row : AppDataStore.getInstance(app).getAllPending()) {
            // Each pending row holds one campaign as JSON. The rules are edited in place and
            // written back with update, so the next rule run reads the edited version.
            org.json.JSONObject campaign = new org.json.JSONObject(row.getJson());
            org.json.JSONObject aud = campaign.getJSONObject("aud");
            // push-shared gets a role check with op nin over viewer and editor, and a "when" time
            // window of 9-21.
            if (campaign.getString("_id").equals("push-shared")) {
                aud.getJSONArray("what").getJSONObject(0).getJSONObject("segment")
                        .getJSONObject("check").put("role", new org.json.JSONObject("{\"op\": \"nin\", \"v\": [\"viewer\", \"editor\"]}"));
                aud.put("when", new JSONArray("[{\"operand\": \"time\", \"operator\": \"in\", \"value\": [\"9-21\"]}]"));
            }
            // push-deleted gets a "when" time rule with operator nin over 9-17.
            if (campaign.getString("_id").equals("push-deleted")) {
                aud.put("when", new JSONArray("[{\"operand\": \"time\", \"operator\": \"nin\", \"value\": [\"9-17\"]}]"));
            }
            // push-brand loses its all-week and all-day flags and gets an hour window with start 9
            // and end 17.
            if (campaign.getString("_id").equals("push-brand")) {
                campaign.put("allweek", false).put("allday", false).put("time", new org.json.JSONObject("{\"start\": 9, \"end\": 17}"));
            }
            // push-welcome gets a "who" rule on operand fs with operator minutes and value 60 in
            // the Custom Vars category.
            if (campaign.getString("_id").equals("push-welcome")) {
                aud.put("who", new JSONArray("[{\"operand\": \"fs\", \"operator\": \"minutes\", \"value\": 60, \"category\": \"Custom Vars\"}]"));
            }
            row.setJson(campaign.toString());
            // Without writing the row back, the edits would stay in this local JSONObject and the
            // engine would keep the old rules.
            AppDataStore.getInstance(app).update(row);
        }
        // Settling makes the next event start a rule run of its own instead of coming while one is
        // in flight.
        settle();
        ContextSdk.tagEvent("Folder_Shared", Collections.singletonMap("role", "editor"), app);
        settle();
        // Role "editor" is in the nin list, so after the run ends no shared notification may
        // exist.
        assertFalse(notifications().stream().anyMatch(n -> "Shared for editing".equals(title(n))));
        // The clock is set to 20:00 just before the event, so the 9-21 window holds when the rule
        // runs.
        itIsEightPm();
        ContextSdk.tagEvent("Folder_Shared", Collections.singletonMap("role", "owner"), app);
        waitForNotification("the shared campaign", n -> "Shared for editing".equals(title(n)));
        waitUntil("the rules to be evaluated", () -> !ruleRunning());
        // Folder_Deleted has not been tagged yet, so its campaign must not appear just because the
        // shared campaign matched.
        assertFalse(notifications().stream().anyMatch(n -> "Folder in the recycle bin".equals(title(n))));
        // Each campaign counts its own matched events: the shared one's match spoils no other.
        itIsEightPm();
        // itIsEightPm is called again just above because the clock moved while the test waited. At
        // 20:00 the hour is outside 9-17, so the nin rule lets this event through.
        ContextSdk.tagEvent("Folder_Deleted", Collections.emptyMap(), app);
        waitForNotification("the deleted campaign", n -> "Folder in the recycle bin".equals(title(n)));
        settle();
        // Calendar milliseconds divided by 1000 give epoch seconds as a long, so the value reaches
        // the SDK boxed as a Long.
        ContextSdk.setCustomVariable("fs", Calendar.getInstance().getTimeInMillis() / 1000, app);
        waitForNotification("the welcome campaign", n -> "Welcome to Digibox".equals(title(n)));
        // Hours without days still hold: at 20:00, 9 to 17 keeps the brand campaign back.
        settle();
        // Re-aligning to 20:00 puts the hour outside the brand campaign's 9 to 17 window.
        itIsEightPm();
        ContextSdk.setCustomVariable("plan", "brand", app);
        settle();
        // After a full settle, the brand notification still must not exist.
        assertFalse(notifications().stream().anyMatch(n -> "New brand kit".equals(title(n))));
    }

    /** Sets the clock's zone so that it is 20:00 now, the first minute of an hour. */
    private static void itIsEightPm() {
        // One day in milliseconds; the L suffix keeps the product in long arithmetic.
        long day = 24 * 3600 * 1000L;
        // Epoch milliseconds modulo a day gives the time since UTC midnight, e.g. 48,600,000 at
        // 13:30 UTC.
        long now = Calendar.getInstance().getTimeInMillis() % day;
        // For 13:30 UTC the offset is (72,000,000 - 48,600,000 + 86,400,000) % 86,400,000 =
        // 23,400,000 ms, i.e. +6:30, which makes local time 20:00. Adding a day keeps the result
        // non-negative after 20:00 UTC: at 22:00 it gives 79,200,000, i.e. +22:00. The result is
        // always below 86,400,000, so it fits an int.
        TimeZone.setDefault(new SimpleTimeZone((int) ((20 * 3600 * 1000L - now + day) % day), "eight"));
    }

    @Test
    public void inAppCampaignsShowTheirViewsAndReportTheAnswers() throws Exception {
        startApp();
        // showInApp sets offer=full and checks that the started UIEventsHandler carries this
        // campaign id and the full-screen layout.
        UIEventsHandler full = showInApp("full", "inapp-full", R.layout.appice_sdk_inappfullview);
        assertTrue(showsText(content(full), "Go Gold"));
        // The action button opens the campaign's link and reports a click for this campaign.
        full.findViewById(R.id.actionButton).performClick();
        assertEquals("https://digibox.example/plans", nextStartedActivity().getDataString());
        waitUntil("the click to reach the server", () -> serverGot("Campaign_Clicked", "inapp-full"));

        UIEventsHandler mini = showInApp("mini", "inapp-mini", R.layout.appice_sdk_inappminiview);
        assertTrue(showsText(content(mini), "Tip: star a folder to find it fast."));
        // For the mini view, the whole info layout is the tap target.
        mini.findViewById(R.id.infolayout).performClick();
        assertEquals("https://digibox.example/tips", nextStartedActivity().getDataString());
        waitUntil("the click to reach the server", () -> serverGot("Campaign_Clicked", "inapp-mini"));

        UIEventsHandler header = showInApp("header", "inapp-header", R.layout.appice_sdk_inappheaderview);
        assertTrue(showsText(content(header), "Maintenance tonight from 01:00 to 02:00."));
        // Tapping the header's root layout closes it, and the SDK reports a dismissal rather than
        // a click.
        header.findViewById(R.id.rootlayout).performClick();
        waitUntil("the dismissal to reach the server", () -> serverGot("Campaign_Deleted", "inapp-header"));

        UIEventsHandler footer = showInApp("footer", "inapp-footer", R.layout.appice_sdk_inappfooterview);
        assertTrue(showsText(content(footer), "Invite a colleague and both get 5 GB."));
        // The footer, like the mini view, reacts to a tap on its info layout.
        footer.findViewById(R.id.infolayout).performClick();
        assertEquals("https://digibox.example/invite", nextStartedActivity().getDataString());
        waitUntil("the click to reach the server", () -> serverGot("Campaign_Clicked", "inapp-footer"));

        UIEventsHandler rating = showInApp("rating", "rating-app", R.layout.appice_sdk_ratingview);
        assertTrue(showsText(content(rating), "How do you like Digibox?"));
        // A non-negative left edge shows the rating header was laid out inside its parent.
        assertTrue(rating.findViewById(R.id.headerTitle).getLeft() >= 0);
        // Each star button updates the header text at once, so "Very good" can be read before
        // anything is sent.
        rating.findViewById(R.id.button4).performClick();
        assertEquals("Very good", ((TextView) rating.findViewById(R.id.headerRateTxt)).getText().toString());
        // A second thought: two stars, then one.
        rating.findViewById(R.id.button2).performClick();
        // Only the last star tapped counts: after two and then one, the header says "Poor" and the
        // sent value is "1".
        rating.findViewById(R.id.button1).performClick();
        assertEquals("Poor", ((TextView) rating.findViewById(R.id.headerRateTxt)).getText().toString());
        // Submitting shows a toast and posts the rating as a response with qid 1000.
        rating.findViewById(R.id.actionButton).performClick();
        assertEquals("Thanks for rating us", ShadowToast.getTextOfLatestToast());
        waitUntil("the rating to reach the server", () -> !responses("rating-app").isEmpty());
        assertEquals(1000, responses("rating-app").get(0).get("qid").getAsInt());
        assertEquals("1", responses("rating-app").get(0).get("value").getAsString());

        UIEventsHandler survey = showInApp("survey", "survey-usage", R.layout.appice_sdk_inappsurveyview);
        assertTrue(showsText(content(survey), "What do you store most?"));
        // withText finds the option by its label, since the survey's option views have no fixed
        // ids to look up.
        withText(content(survey), "Photos").performClick();
        survey.findViewById(R.id.nextButton).performClick();
        // Running the main looper lets the next survey page be laid out before its text field is
        // searched for.
        idle();
        findEditText(content(survey), "Your idea").setText("Shared albums");
        View send = survey.findViewById(R.id.actionButton);
        // The send button must be visible once the last question is filled in.
        assertEquals(View.VISIBLE, send.getVisibility());
        send.performClick();
        // Each question gives one response. The first uses the question text as its qid, the
        // second carries the typed answer.
        waitUntil("the answers to reach the server", () -> responses("survey-usage").size() == 2);
        assertEquals("What do you store most?", responses("survey-usage").get(0).get("qid").getAsString());
        assertEquals("Photos", responses("survey-usage").get(0).get("value").getAsString());
        assertEquals("Shared albums", responses("survey-usage").get(1).get("value").getAsString());
    }

    @Test
    public void inboxMessagesComeFromTheServer() {
        startApp();
        // A one-slot array lets the lambda write the result. null means the callback has not run
        // yet, which keeps it apart from a false result.
        Boolean[] synced = new Boolean[1];
        // ALL requests every message, whatever its read state.
        ContextSdk.synchronizeInbox(ok -> synced[0] = ok, AppICEInboxConstant.ALL, app);
        waitUntil("the inbox to sync", () -> synced[0] != null);
        assertTrue(synced[0]);

        // The expired message is left out.
        List<AppICEInboxMessage> all = ContextSdk.getInboxMessage(AppICEInboxConstant.ALL, app);
        // The list keeps the order the SDK returns; the expired message from the server is missing
        // from it.
        assertEquals(Arrays.asList("inbox-tips", "inbox-welcome", "inbox-storage"), ids(all));
        // Index 1 is inbox-welcome according to the order just checked.
        AppICEInboxMessage welcome = all.get(1);
        assertEquals("Welcome to Digibox", welcome.getMessageTitle());
        assertEquals("Start by creating a folder for your team.", welcome.getMessageBody());
        assertEquals("push-welcome", welcome.getCampId());
        assertEquals("home", welcome.getCustomData().get("screen"));
        // Of the three messages kept, two are unread and one is read.
        assertEquals(2, ContextSdk.getMessageCount(AppICEInboxConstant.UNREAD, app));
        assertEquals(1, ContextSdk.getMessageCount(AppICEInboxConstant.READ, app));

        // The call returns true at once, but the stored state changes later, so the read count is
        // polled.
        assertTrue(ContextSdk.updatedInboxMessage("inbox-welcome", AppICEInboxConstant.READ, "", app));
        waitUntil("the message to be read", () -> ContextSdk.getMessageCount(AppICEInboxConstant.READ, app) == 2);
        assertEquals(1, ContextSdk.getMessageCount(AppICEInboxConstant.UNREAD, app));
        // A null campaign id makes serverGot accept an Inbox_Read event for any campaign.
        waitUntil("the read event to reach the server", () -> serverGot("Inbox_Read", null));

        // The server still lists it as unread; the device keeps its own state.
        Boolean[] again = new Boolean[1];
        // This second sync gets the same server list, in which the welcome message is still
        // unread.
        ContextSdk.synchronizeInbox(ok -> again[0] = ok, AppICEInboxConstant.ALL, app);
        waitUntil("the inbox to sync again", () -> again[0] != null);
        // After the sync the local read state wins: the count stays at 2 and the message's status
        // is still read.
        assertEquals(2, ContextSdk.getMessageCount(AppICEInboxConstant.READ, app));
        assertEquals("read", ContextSdk.getInboxMessageForId("inbox-welcome", app).getMessageStatus());
    }

    // ---- faults the jobs rest on

    @Test
    public void notificationIdsAndButtonsComeOnlyFromTheirExtras() throws Exception {
        startApp();
        // The app's own notification is posted under id 0 on channel "app", next to whatever the
        // SDK posts.
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification own = new Notification.Builder(app, "app").setContentTitle("Upload finished")
                .setSmallIcon(android.R.drawable.stat_sys_upload_done).build();
        manager.notify(0, own);
        // An in-app campaign's landing action carries no notification id and no button.
        Intent landing = new Intent(app, NotificationEventReceiver.class);
        // Only these four extras are put on the broadcast; no notification id is among them.
        landing.putExtra("f", "c");
        landing.putExtra("r", "expand");
        landing.putExtra("i", "inapp-mini");
        landing.putExtra("bt", "Later");
        // The broadcast goes straight to the SDK's NotificationEventReceiver, and idle delivers it
        // on the main looper.
        app.sendBroadcast(landing);
        idle();
        // The app's notification with id 0 must survive the broadcast.
        assertTrue(notifications().contains(own));
        // Nothing can be polled for something that must not happen, so a fixed half-second gives a
        // response upload time to show up before the check.
        Thread.sleep(500);
        assertTrue(responses("inapp-mini").isEmpty());
    }

    @Test
    public void aCampaignSyncAfterAnEarlyReturnStillRuns() throws Exception {
        startApp();
        // Waiting for no sync to run keeps a late start-up sync from being counted as the second
        // sync's request below.
        waitUntil("the campaigns to be stored", () -> storedCampaigns().contains("survey-usage") && !syncRunning());
        // A sync that finds the device not registered yet returns at once.
        PrefsStore.putBoolean("deviceFirstRegister", false, app);
        new CampaignSyncTask(null, app).executeOnExecutor(android.os.AsyncTask.THREAD_POOL_EXECUTOR).get();
        PrefsStore.putBoolean("deviceFirstRegister", true, app);
        // The GET count is taken after the early-returning sync, so only a request from the next
        // sync can raise it.
        int gets = combineGets();
        new CampaignSyncTask(null, app).executeOnExecutor(android.os.AsyncTask.THREAD_POOL_EXECUTOR).get();
        waitUntil("another sync to reach the server", () -> combineGets() > gets);
    }

    @Test
    public void anOverdueCampaignTimerFiresAtTheNextStart() throws Exception {
        startApp();
        waitUntil("the campaigns to be stored", () -> storedCampaigns().contains("push-reminder"));
        // A timer of an earlier run fell due while the app was closed. Rule runs of the start's
        // own events come first, so the next run is the one that finds the timer.
        settle();
        // These two preferences describe a timer that was running and fell due a minute ago, as an
        // earlier run would leave them.
        PrefsStore.setBoolean("push-reminder_isRunning", true, app);
        PrefsStore.setLong("push-reminder_timerExecution", System.currentTimeMillis() - 60000, app);
        // The custom variable starts a rule run, and that run is what finds the overdue timer.
        ContextSdk.setCustomVariable("plan", "reminder", app);
        waitForNotification("the reminder", n -> "Nothing uploaded yet".equals(title(n)));
    }

    @Test
    public void theLastFrameOfAnAnimatedPushHasItsPicture() throws Exception {
        startApp();
        receivePush("push-animated");
        waitForNotification("the animated push", n -> "Your year in files".equals(title(n)));
        // Ten rounds of 100 ms plus idle, about one second, let frame updates posted on the main
        // looper advance.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(100);
            idle();
        }
        // Polling again returns the last matching notification in the manager's list, i.e. the one
        // shown after the frames advanced.
        Notification last = waitForNotification("the animated push", n -> "Your year in files".equals(title(n)));
        assertNotNull(last.extras.getParcelable(Notification.EXTRA_PICTURE));
    }

    @Test
    public void inboxMessagesKeepTheirFields() throws Exception {
        startApp();
        // The et field is set an hour ahead in epoch seconds, so the message does not count as
        // expired.
        JSONArray given = new JSONArray("[{\"nid\":\"inbox-given\",\"mid\":\"inbox-given\",\"nt\":\"Given\",\"nm\":\"From the list\","
                + "\"st\":\"unread\",\"ln\":\"en\",\"cdata\":{\"screen\":\"home\"},\"et\":" + (System.currentTimeMillis() / 1000 + 3600) + "}]");
        // The constructor alone loads the list; no further call is made before polling the count.
        new AppICEInboxWorker(given, app);
        waitUntil("the given list to load", () -> ContextSdk.getMessageCount(AppICEInboxConstant.UNREAD, app) == 1);
        AppICEInboxMessage message = ContextSdk.getInboxMessageForId("inbox-given", app);
        assertEquals("Given", message.getMessageTitle());

        // A parcel round trip: the message is written, the read position is rewound to 0, and
        // CREATOR rebuilds a copy.
        Parcel parcel = Parcel.obtain();
        message.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        AppICEInboxMessage copy = AppICEInboxMessage.CREATOR.createFromParcel(parcel);
        // The copy must keep expiry, status, language and custom data, not just the title.
        assertEquals(message.getMessageExpiryTime(), copy.getMessageExpiryTime());
        assertEquals("unread", copy.getMessageStatus());
        assertEquals("en", copy.getMessageLanguage());
        assertEquals("home", copy.getCustomData().get("screen"));
    }

    // ---- helpers

    /** Starts the app as the launcher does; the system then starts the SDK service it asks for. */
    private MainActivity startApp() {
        // The launch makes the app ask for the Api service. getNextStartedService returns that
        // request without running it, so it is built and started here with start id 1.
        MainActivity activity = AppTestSupport.launch();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(Api.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(Api.class, service).create().startCommand(0, 1);
        // Every test depends on registration, so startApp returns only after it.
        waitUntil("the device to register", () -> Api.isDeviceRegistered(app));
        return activity;
    }

    /**
     * The app sets the custom variable "offer" and the in-app screen of the campaign whose rule
     * asks for that offer opens. The SDK shows one in-app campaign per run (its in-app count only
     * grows), so after one was shown the offer is taken back and the app starts again first.
     */
    private UIEventsHandler showInApp(String offer, String campaignId, int layout) throws Exception {
        // A positive inAppCount means this process has already shown an in-app campaign. The offer
        // is removed, statics are reset with processEnds, and the app and the Api service are
        // started again from a fresh intent.
        if (AnalyticsHandler.inAppCount > 0) {
            ContextSdk.removeCustomVariable("offer", app);
            settle();
            processEnds();
            AppTestSupport.launch();
            Robolectric.buildService(Api.class, new Intent(app, Api.class)).create().startCommand(0, 1);
        }
        // The campaign must be stored before the offer is set, or no rule could match it.
        waitUntil("the campaign to be stored", () -> storedCampaigns().contains(campaignId));
        settle();
        ContextSdk.setCustomVariable("offer", offer, app);
        // nextStartedActivity returns the oldest activity start that has not been read yet, so any
        // earlier unread start would be checked here.
        Intent started = nextStartedActivity();
        assertEquals(UIEventsHandler.class.getName(), started.getComponent().getClassName());
        assertEquals(campaignId, started.getStringExtra("cmpid"));
        assertEquals(layout, started.getIntExtra("resid", 0));
        // Robolectric does not start the activity on its own; setup takes the intent through
        // create, start and resume.
        UIEventsHandler screen = Robolectric.buildActivity(UIEventsHandler.class, started).setup().get();
        idle();
        return screen;
    }

    /**
     * Waits until the rule engine is idle: it drops a context change that comes while it
     * evaluates, e.g. the one the SDK's start triggers itself.
     */
    private static void settle() throws Exception {
        // The first wait lets any run in progress finish before the looper is driven.
        waitUntil("the rules to be evaluated", () -> !ruleRunning());
        // Five rounds of 100 ms plus idle let work posted on the main looper, such as screen start
        // and end events, run.
        for (int i = 0; i < 5; i++) {
            Thread.sleep(100);
            idle();
        }
        // Events tagged meanwhile (screen starts and ends) start rule runs of their own.
        ((ExecutorService) get(AnalyticsHandler.class, "worker")).submit(() -> { }).get();
        // The events just handled can start rule runs, so the engine is waited on a second time.
        waitUntil("the rules to be evaluated", () -> !ruleRunning());
    }

    private static View content(UIEventsHandler screen) {
        // android.R.id.content is the root of the screen's own views, from which withText and
        // findEditText search.
        return screen.findViewById(android.R.id.content);
    }

    /** The first view below root showing this text. */
    private static View withText(View root, String text) {
        // Depth-first and pre-order: a matching view is returned before its children, and earlier
        // siblings before later ones. contentEquals compares characters, so any CharSequence text,
        // styled or not, matches.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        // null when no view below root shows the text.
        return null;
    }

    private static EditText findEditText(View root, String hint) {
        // Same search as withText, but the match is on the field's hint rather than its text.
        if (root instanceof EditText && hint.contentEquals(((EditText) root).getHint())) {
            return (EditText) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                EditText found = findEditText(((ViewGroup) root).getChildAt(i), hint);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Firebase delivers an SDK push to the app's messaging service. */
    private void receivePush(String campaignId) {
        // The map holds what an SDK push carries here: the ai_tag marker and the campaign's data
        // object serialised as a JSON string under "message".
        Map<String, String> data = new HashMap<>();
        data.put("ai_tag", "ai_pn");
        data.put("message", data(campaignId).toString());
        // setupService creates the service, and onMessageReceived is called directly, as Firebase
        // would deliver the message.
        Robolectric.setupService(SdkFcmListenerService.class)
                .onMessageReceived(new RemoteMessage.Builder("digibox@fcm.googleapis.com").setData(data).build());
    }

    private static JsonObject data(String campaignId) {
        // The "data" object of the campaign as the server defines it, used both as push content
        // and as expected values.
        return CampaignEndpoints.of(server).campaign(campaignId).getAsJsonObject("data");
    }

    private List<Notification> notifications() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Every notification currently posted, read from Robolectric's shadow of the manager.
        return shadowOf(manager).getAllNotifications();
    }

    private Notification waitForNotification(String what, Predicate<Notification> which) {
        Notification[] found = new Notification[1];
        // The one-slot array lets the lambda keep the result. Within one poll a later match
        // overwrites an earlier one, so the last match in list order is returned.
        waitUntil(what, () -> {
            for (Notification n : notifications()) {
                if (which.test(n)) {
                    found[0] = n;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static String title(Notification n) {
        CharSequence title = n.extras.getCharSequence(Notification.EXTRA_TITLE);
        // A notification without a title gives null, which the callers' equals checks treat as no
        // match.
        return title == null ? null : title.toString();
    }

    private Intent nextStartedActivity() {
        Intent[] started = new Intent[1];
        // Each call removes the intent it returns, so repeated calls walk through activity starts
        // in the order they happened.
        waitUntil("an activity to start", () -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        return started[0];
    }

    private String deviceId() {
        return Api.getDeviceId(app);
    }

    /** Whether the server has an event with this key for the campaign (any campaign for null). */
    private boolean serverGot(String key, String campaignId) {
        // Only events recorded for this device are searched.
        for (JsonObject e : server.sdk.events(deviceId())) {
            if (!e.get("key").getAsString().equals(key)) {
                continue;
            }
            // The campaign id is read from the top level of the event, or else from its
            // segmentation object. When neither has it, only a null campaignId can match.
            JsonElement id = e.has("campid") ? e.get("campid")
                    : e.has("segmentation") ? e.getAsJsonObject("segmentation").get("campid") : null;
            if (campaignId == null || id != null && id.getAsString().equals(campaignId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Filters every response the server received, across all devices, by the campid field.
     */
    private static List<JsonObject> responses(String campaignId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject r : CampaignEndpoints.of(server).responses()) {
            if (r.get("campid").getAsString().equals(campaignId)) {
                out.add(r);
            }
        }
        return out;
    }

    /** The ids of the stored push, in-app, rating and survey campaigns, once each. */
    private TreeSet<String> storedCampaigns() {
        TreeSet<String> ids = new TreeSet<>();
        for (CachedApiCall row : AppDataStore.getInstance(app).getAllPending()) {
            try {
                ids.add(new org.json.JSONObject(row.getJson()).getString("_id"));
            } catch (Exception e) {
                // Turned into an unchecked error so the method can be called from waitUntil
                // lambdas, which cannot throw checked exceptions.
                throw new AssertionError(e);
            }
        }
        return ids;
    }

    private static List<String> ids(List<AppICEInboxMessage> messages) {
        List<String> ids = new ArrayList<>();
        for (AppICEInboxMessage m : messages) {
            ids.add(m.getMessageId());
        }
        return ids;
    }

    private static int combineGets() {
        int count = 0;
        for (String r : server.sdk.requests()) {
            // Only requests whose text starts with "GET combine/get" are counted.
            count += r.startsWith("GET combine/get") ? 1 : 0;
        }
        return count;
    }

    private static boolean ruleRunning() {
        try {
            // Reads RuleActions' private static flag by reflection. The checked exceptions are
            // wrapped so this can be used inside waitUntil.
            return (Boolean) get(RuleActions.class, "fetching");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static boolean syncRunning() {
        try {
            // Same reflection read for CampaignSyncTask's flag, used to wait until no sync is
            // running.
            return (Boolean) get(CampaignSyncTask.class, "running");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The process of a test ends with it, but Robolectric keeps the classes, so the SDK's
     * singletons, timers, flags and counters are set back to what a new process starts with.
     */
    private static void processEnds() throws Exception {
        set(AppDataStore.class, "instance", null);
        set(AnalyticsHandler2.class, "instance", null);
        set(Api.class, "serviceInstance", null);
        // The cached id fields are set back to empty strings here.
        Api.deviceIdVal = "";
        Api.userIdVal = "";
        Api.advertisingIdVal = "";
        Api.androidIdVal = "";
        set(PushRegistrar.class, "instance", null);
        // Cleared together with the registrar instance above and the cached token below, so
        // registration state starts over.
        PushRegistrar.errorShown = false;
        FcmManager.fcmToken = null;
        set(JobIntent.class, "instance", null);
        set(TimeTickReceiver.class, "receiver", null);
        set(ContextApplication.class, "startedActivities", 0);
        set(AnalyticsHandler.class, "sessionOpen", false);
        // The foreground flag and in-app counter go back to their initial values, so showInApp's
        // check of inAppCount starts from 0 in each test.
        AnalyticsHandler.appForeground = false;
        AnalyticsHandler.inAppCount = 0;
        AnalyticsHandler.currentPushId = null;
        set(RuleActions.class, "fetching", false);
        // The map is read rather than replaced so that the timers it holds can be cancelled.
        @SuppressWarnings("unchecked")
        Map<String, Timer> timers = (Map<String, Timer>) get(RuleActions.class, "timers");
        for (Timer timer : timers.values()) {
            // Cancelling before clearing stops timers from an earlier test from firing during a
            // later one.
            timer.cancel();
        }
        timers.clear();
        set(CampaignSyncTask.class, "running", false);
        // Cleared in place, so the same collection objects stay in use.
        Campaign.startTimes.clear();
        Campaign.endTimes.clear();
        ((Map<?, ?>) get(Campaign.class, "partialOperands")).clear();
        ((List<?>) get(Campaign.class, "matchedOperands")).clear();
        // The visibility flag, inbox callback and rule id list are reset, so an earlier test's
        // in-app screen, sync callback or rule ids do not carry over.
        UIEventsHandler.isCmpgVisible = false;
        AppICEInboxWorker.successCallback = null;
        NotificationEventReceiver.ruleIds.clear();
    }

    private static void set(Class<?> type, String name, Object value) throws Exception {
        // A renamed or removed field throws NoSuchFieldException, which fails the calling test.
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        // A null receiver means the field is static; setAccessible allows writing private fields.
        f.set(null, value);
    }

    private static Object get(Class<?> type, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        // Reads a static field the same way, with a null receiver.
        return f.get(null);
    }
}
