package velverix.analytics.handler;

import android.app.ActivityManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import velverix.activitysdk.Api;
import velverix.activitysdk.ContextSdk;
import velverix.analytics.capture.ScreenRecorder;
import velverix.analytics.job.SyncJob;
import velverix.context.device.PrefsStore;
import velverix.context.device.SdkUtils;
import velverix.context.storage.AppDataStore;
import velverix.context.storage.AppDataStore.AppDataTable;
import velverix.util.job.JobIntent;
import velverix.util.types.CommonTypes.UserAttributes.UserAttribute;

/**
 * The manager half of analytics: sets up AnalyticsHandler2 (the event pipeline) with the SDK's
 * ids, and turns the app's foreground/background changes into sessions. A session starts with
 * Session_Start when the app comes to the foreground and ends with Session_End once the app has
 * stayed in the background for the session timeout.
 */
public class AnalyticsHandler {

    public static boolean appForeground = false;
    public static int inAppCount = 0;
    public static int foregroundPushCount = 0;
    public static int backgroundPushCount = 0;
    public static String currentPushId = null;

    /**
     * Session changes and campaign events run here, one at a time and in call order.
     */
    private static final ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable task) {
            Thread thread = new Thread(task, "velverix-analytics");
            thread.setDaemon(true);
            return thread;
        }
    });
    private static boolean sessionOpen = false;
    private static ScheduledFuture<?> pendingSessionEnd = null;

    private final Context context;
    private boolean enabled = false;

    public AnalyticsHandler(Context context) {
        this.context = context;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Sets up the pipeline, sends the events still queued and schedules the periodic sync job.
     */
    public void start() {
        initialize(context);
        AnalyticsHandler2.getInstance(context).sendPendingEvents();
        try {
            JobIntent.create(context);
            SyncJob.schedulePeriodicJob(context);
        } catch (Exception e) {
            SdkUtils.logDebug("Exception : " + e.getLocalizedMessage());
        }
    }

    public void stop() {
        AnalyticsHandler2.getInstance(context).sendPendingEvents();
    }

    /**
     * Runs after the session changes already asked for, so events follow Session_Start. The event
     * then becomes the events row the rules read, and the rules are evaluated for it.
     */
    public void trackEvent(final String event, final Map<String, Object> segmentation) {
        post(new Runnable() {
            @Override
            public void run() {
                AnalyticsHandler2.getInstance(context).trackSegmentedEvent(event, segmentation, 1, 1.0d);
                keepForRules(event, segmentation);
            }
        });
    }

    /**
     * The events row keeps the last event: its name as data and its segmentation as json.
     */
    private void keepForRules(String event, Map<String, Object> segmentation) {
        try {
            AppDataStore.getInstance(context).replaceRow(AppDataTable.EEventsFrequentTbl, event,
                    new JSONObject(segmentation == null ? new HashMap<String, Object>() : segmentation).toString());
            Api.getInstance().dispatchEvent("rulemgr_context_change_event", "rulemgr_context_type",
                    UserAttribute.EVENTS.toString());
        } catch (Exception e) {
            SdkUtils.logDebug("Exception : " + e.getLocalizedMessage());
        }
    }

    /**
     * Hands the current app, device, user and session ids to the pipeline. Events are stored for
     * sending only while analytics tracking is allowed by the saved SdkConfig.
     */
    public static void initialize(Context context) {
        try {
            ContextSdk sdk = new ContextSdk(context);
            AnalyticsHandler2.getInstance(context).initialize(context,
                    ContextSdk.getCurrentSessionId(context), sdk.getAppKey(), sdk.getAppId(),
                    sdk.getApiKey(), Api.getDeviceId(context), Api.getUserId(context),
                    Api.getAndroidId(context), PrefsStore.getBoolean("analyticsallowedstate", context));
        } catch (Exception e) {
            SdkUtils.logDebug("Exception : " + e.getLocalizedMessage());
        }
    }

    static void post(Runnable task) {
        worker.execute(task);
    }

    /**
     * Called when the first activity of the app starts. Coming back within the session timeout
     * continues the session; otherwise a new session id is made and Session_Start sent.
     */
    public static void onAppForeground(final Context context) {
        appForeground = true;
        if (!SdkUtils.isSdkEnabled(context)) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (pendingSessionEnd != null) {
                        pendingSessionEnd.cancel(false);
                        pendingSessionEnd = null;
                    }
                    AnalyticsHandler2 pipeline = AnalyticsHandler2.getInstance(context);
                    if (!sessionOpen) {
                        sessionOpen = true;
                        new ContextSdk(context).setSessionID(context);
                        // The recorder appends this session's screen events to an empty list.
                        PrefsStore.putString("sessionEventsValue", "", context);
                        initialize(context);
                        pipeline.trackSegmentedEvent("Session_Start", null, 1, 1.0d);
                    }
                    pipeline.startTracking();
                    pipeline.trackSegmentedEvent("App_Foreground", null, 1, 1.0d);
                } catch (Exception e) {
                    SdkUtils.logDebug("Exception : " + e.getLocalizedMessage());
                }
            }
        });
    }

    /**
     * Called when the last activity of the app stops. Sends App_Background and ends the session
     * after the session timeout unless the app returns first. The wait is left out of the
     * session's duration through "_remove_duration".
     */
    public static void onAppBackground(final Context context) {
        appForeground = false;
        post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!sessionOpen) {
                        return;
                    }
                    final long backgroundAt = System.currentTimeMillis();
                    final AnalyticsHandler2 pipeline = AnalyticsHandler2.getInstance(context);
                    pipeline.trackSegmentedEvent("App_Background", null, 1, 1.0d);
                    pipeline.stopTracking();
                    int timeout = Math.max(ContextSdk.getSessionTimeout(context), 0);
                    pendingSessionEnd = worker.schedule(new Runnable() {
                        @Override
                        public void run() {
                            pendingSessionEnd = null;
                            sessionOpen = false;
                            new ScreenRecorder().archiveSession(context, System.currentTimeMillis());
                            Map<String, Object> extras = new HashMap<String, Object>();
                            extras.put("_remove_duration", String.valueOf((System.currentTimeMillis() - backgroundAt) / 1000));
                            pipeline.trackSegmentedEvent("Session_End", extras, 1, 1.0d);
                        }
                    }, timeout, TimeUnit.SECONDS);
                } catch (Exception e) {
                    SdkUtils.logDebug("Exception : " + e.getLocalizedMessage());
                }
            }
        });
    }

    /**
     * Packages whose latest usage event in the last minute moved them to the foreground, comma
     * separated. Needs the usage access permission; without it the result is empty.
     */
    public static String getForegroundPackagesApi24(Context context) {
        Map<String, Boolean> inForeground = new LinkedHashMap<String, Boolean>();
        try {
            UsageStatsManager usm = (UsageStatsManager) context.getSystemService("usagestats");
            long now = System.currentTimeMillis();
            UsageEvents events = usm.queryEvents(now - 60 * 1000, now);
            UsageEvents.Event event = new UsageEvents.Event();
            while (events.hasNextEvent()) {
                events.getNextEvent(event);
                if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                    inForeground.put(event.getPackageName(), true);
                } else if (event.getEventType() == UsageEvents.Event.MOVE_TO_BACKGROUND) {
                    inForeground.put(event.getPackageName(), false);
                }
            }
        } catch (Exception e) {
            SdkUtils.logDebug("Exception : " + e.getLocalizedMessage());
        }
        Set<String> packages = new LinkedHashSet<String>();
        for (Map.Entry<String, Boolean> entry : inForeground.entrySet()) {
            if (entry.getValue()) {
                packages.add(entry.getKey());
            }
        }
        return join(packages);
    }

    /**
     * Packages of the processes running with foreground importance, comma separated. A non-empty
     * packageFilter keeps only the packages that contain it.
     */
    public static String getForegroundPackagesApi21(Context context, String packageFilter) {
        Set<String> packages = new LinkedHashSet<String>();
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
            if (processes != null) {
                for (ActivityManager.RunningAppProcessInfo process : processes) {
                    if (process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                            || process.pkgList == null) {
                        continue;
                    }
                    for (String pkg : process.pkgList) {
                        if (packageFilter == null || packageFilter.length() == 0 || pkg.contains(packageFilter)) {
                            packages.add(pkg);
                        }
                    }
                }
            }
        } catch (Exception e) {
            SdkUtils.logDebug("Exception : " + e.getLocalizedMessage());
        }
        return join(packages);
    }

    /**
     * The package of the top task.
     */
    @SuppressWarnings("deprecation")
    public static String getForegroundPackagesLegacy(Context context) {
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
            if (tasks != null && tasks.size() > 0 && tasks.get(0).topActivity != null) {
                return tasks.get(0).topActivity.getPackageName();
            }
        } catch (Exception e) {
            SdkUtils.logDebug("Exception : " + e.getLocalizedMessage());
        }
        return "";
    }

    private static String join(Set<String> values) {
        StringBuilder sb = new StringBuilder();
        for (String value : values) {
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append(value);
        }
        return sb.toString();
    }
}
