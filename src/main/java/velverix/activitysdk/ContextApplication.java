package velverix.activitysdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import velverix.analytics.capture.ScreenRecorder;
import velverix.analytics.handler.AnalyticsHandler;
import velverix.analytics.job.SyncJobCreator;
import velverix.branch.BranchInitializer;
import velverix.util.job.JobIntent;

/**
 * The SDK's Application: the host's Application extends it (or it is named in the manifest).
 * It keeps the application context, registers the SDK's jobs, and follows the activities: the
 * first one started brings the app to the foreground (session start), the last one stopped sends
 * it to the background, and the resumed one is the current activity and is screen-recorded while
 * recording is switched on.
 */
public class ContextApplication extends Application implements Application.ActivityLifecycleCallbacks {

    public static Context appContext = null;

    private static int startedActivities = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        JobIntent.create(this).addJobCreator(new SyncJobCreator());
        ContextSdk.loadMetaData(this);
        registerActivityLifecycleCallbacks(this);
        if (BranchInitializer.isBranchAvailable()) {
            BranchInitializer.initAutoInstance(this);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedActivities++;
        if (startedActivities == 1) {
            AnalyticsHandler.onAppForeground(appContext);
            if (BranchInitializer.isBranchAvailable()) {
                BranchInitializer.initSession(activity);
            }
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        ContextSdk.setCurrentActivity(activity);
        try {
            ScreenRecorder.startRecording(activity);
        } catch (Exception e) {
            // recording is optional
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        try {
            ScreenRecorder.stopRecording(activity);
        } catch (Exception e) {
            // recording is optional
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (startedActivities > 0) {
            startedActivities--;
            if (startedActivities == 0) {
                AnalyticsHandler.onAppBackground(appContext);
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    /**
     * Reports an exception the host caught as an "App_Exception" event of type "managed".
     */
    static void saveManagedException(Throwable throwable, Thread thread) {
        Map<String, Object> data = describe(throwable, thread);
        data.put("type", "managed");
        ContextSdk.tagEventObj("App_Exception", data, appContext);
    }

    /**
     * Reports a native crash, with its dump, as an "App_Exception" event of type "native".
     */
    static void saveNativeException(Throwable throwable, String exceptionDump, Thread thread) {
        Map<String, Object> data = describe(throwable, thread);
        data.put("type", "native");
        if (exceptionDump != null) {
            data.put("dump", exceptionDump);
        }
        ContextSdk.tagEventObj("App_Exception", data, appContext);
    }

    /**
     * Reports a Unity log entry as an "App_Exception" event of type "unity".
     */
    static void saveUnityException(Context context, String category, String logMessage) {
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("type", "unity");
        data.put("category", category != null ? category : "");
        data.put("message", logMessage != null ? logMessage : "");
        ContextSdk.tagEventObj("App_Exception", data, context);
    }

    private static Map<String, Object> describe(Throwable throwable, Thread thread) {
        Map<String, Object> data = new HashMap<String, Object>();
        if (throwable != null) {
            data.put("name", throwable.getClass().getName());
            data.put("message", throwable.getMessage() != null ? throwable.getMessage() : "");
            data.put("stack", Log.getStackTraceString(throwable));
        }
        if (thread != null) {
            data.put("thread", thread.getName());
        }
        return data;
    }
}
