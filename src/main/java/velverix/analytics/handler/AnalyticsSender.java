package velverix.analytics.handler;

import android.content.Context;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.json.JSONArray;
import org.json.JSONObject;

import velverix.activitysdk.Api;
import velverix.activitysdk.ContextSdk;
import velverix.context.device.SdkUtils;
import velverix.util.http.HttpRequester;
import velverix.util.types.ServerConfig;

/**
 * Delivers AnalyticsHandler2's event batches. Each batch is stored in the CONNECTIONS table with
 * the ids of the app, device and session, then the table is sent in insertion order as JSON POSTs
 * to {baseUrl}/i/V1/events. A row is deleted after HTTP 200; sending stops at the first failure
 * and resumes with the next batch or flush. All database and network work runs on one background
 * thread, in call order.
 */
class AnalyticsSender {

    private static final ExecutorService worker = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable task) {
            Thread thread = new Thread(task, "velverix-sender");
            thread.setDaemon(true);
            return thread;
        }
    });

    private AnalyticsDbHelper dbHelper = null;
    private AnalyticsHandler2 listener = null;
    private Context context = null;
    private boolean enabled = false;
    private String apiKey = "";
    private String sessionId = "";
    private String appKey = "";
    private String appId = "";
    private String deviceId = "";
    private String appUserId = "";
    private String androidId = "";
    /**
     * Foreground seconds of the running session, reported with Session_End.
     */
    private int sessionSeconds = 0;

    AnalyticsSender() {
    }

    void setDbHelper(AnalyticsDbHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    /**
     * When false, batches are dropped instead of stored.
     */
    void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    void setListener(AnalyticsHandler2 listener) {
        this.listener = listener;
    }

    void setContext(Context context) {
        this.context = context;
    }

    void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    void setAppId(String appId) {
        this.appId = appId;
    }

    void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    void setAppUserId(String appUserId) {
        this.appUserId = appUserId;
    }

    void setAndroidId(String androidId) {
        this.androidId = androidId;
    }

    /**
     * Fills the ids that were still empty when initialize ran; the device id can arrive later.
     */
    void fillDefaults() {
        if (context == null) {
            return;
        }
        if (isEmpty(deviceId)) {
            deviceId = Api.getDeviceId(context);
        }
        if (isEmpty(appUserId)) {
            appUserId = Api.getUserId(context);
        }
        if (isEmpty(sessionId)) {
            sessionId = ContextSdk.getCurrentSessionId(context);
        }
    }

    void resumeSession() {
        // The session goes on; sessionSeconds keeps counting until Session_End is sent.
    }

    void accumulateDuration(int seconds) {
        sessionSeconds += seconds;
    }

    void endSession(int seconds) {
        sessionSeconds += seconds;
    }

    /**
     * Session_End carries the session's foreground seconds as "dur"; the seconds computed by the
     * caller are used only when nothing was counted.
     */
    void sendEndSession(JSONArray events, int seconds) {
        int duration = sessionSeconds > 0 ? sessionSeconds : Math.max(seconds, 0);
        sessionSeconds = 0;
        putDuration(events, duration);
        enqueue(events.toString());
    }

    void sendEvents(JSONArray events) {
        enqueue(events.toString());
    }

    void sendEventsWithDuration(JSONArray events, int duration) {
        putDuration(events, duration);
        enqueue(events.toString());
    }

    /**
     * App_Background carries the seconds since App_Foreground.
     */
    void sendBeginSession(JSONArray events, int duration) {
        putDuration(events, duration);
        enqueue(events.toString());
    }

    void sendEventsWithMetadata(String events) {
        enqueue(events);
    }

    void sendEventBatch(JSONArray events, String key) {
        enqueue(events.toString());
    }

    void flush() {
        final AnalyticsDbHelper helper = dbHelper;
        worker.execute(new Runnable() {
            @Override
            public void run() {
                sendQueued(helper);
            }
        });
    }

    private static boolean isEmpty(String value) {
        return value == null || value.length() == 0;
    }

    private static void putDuration(JSONArray events, int duration) {
        for (int i = 0; i < events.length(); i++) {
            try {
                events.getJSONObject(i).put("dur", duration);
            } catch (Exception e) {
                SdkUtils.logDebug("Exception : " + e.getLocalizedMessage());
            }
        }
    }

    private void enqueue(String events) {
        if (!enabled || dbHelper == null) {
            return;
        }
        try {
            JSONObject batch = new JSONObject();
            batch.put("app_id", appId);
            batch.put("app_key", appKey);
            batch.put("api_key", apiKey);
            batch.put("device_id", deviceId);
            batch.put("user_id", appUserId);
            batch.put("android_id", androidId);
            batch.put("sid", sessionId);
            batch.put("events", new JSONArray(events));
            final String row = batch.toString();
            final AnalyticsDbHelper helper = dbHelper;
            worker.execute(new Runnable() {
                @Override
                public void run() {
                    helper.insertConnection(row);
                    sendQueued(helper);
                }
            });
        } catch (Exception e) {
            SdkUtils.logDebug("Exception : " + e.getLocalizedMessage());
        }
    }

    private void sendQueued(AnalyticsDbHelper helper) {
        if (helper == null || context == null) {
            return;
        }
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/json");
        while (true) {
            String[] row = helper.getFirstConnection();
            if (row[0] == null || row[1] == null) {
                return;
            }
            HttpRequester requester = new HttpRequester(context);
            requester.post(ServerConfig.baseUrl + "/i/V1/events", row[1], headers);
            if (requester.getStatusCode() != 200) {
                return;
            }
            helper.deleteConnection(row[0]);
        }
    }
}
