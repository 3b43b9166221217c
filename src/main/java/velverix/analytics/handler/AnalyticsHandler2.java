/*
 * Tracks app session time and turns analytics events into one-element JSON batches handed to an
 * AnalyticsSender. One shared instance comes from getInstance and must be initialized, or given a
 * database through attachDatabase, before events are tracked; the context lives in a static field.
 * startTracking opens a session and starts a 30-second timer that credits elapsed whole seconds to
 * the sender; stopTracking ends the session with what is left, and a tick stops tracking itself
 * once the screen is off. The track methods fill a TrackedEvent and pass it to processEvent, which
 * adds device context, session id and timestamps, then picks the sender call by event key.
 */
package velverix.analytics.handler;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import velverix.context.device.PrefsStore;
import velverix.context.device.SdkUtils;
import velverix.util.types.CommonTypes.CampaignTypes.CampaignType;
import velverix.util.types.ServerConfig;

public class AnalyticsHandler2 {
    private static AnalyticsHandler2 instance = null;
    /**
     * Static and overwritten by each getInstance and initialize call, so the timer and
     * processEvent use the most recently supplied context.
     */
    public static Context context = null;
    /**
     * Set by startSession and moved forward by each timer update, so it marks the start of the
     * span not yet credited.
     */
    private long sessionStartTime;// in seconds
    private Timer timer = null;
    private static String pendingSessionKey="";
    private AnalyticsDbHelper dbHelper;
    /**
     * Epoch seconds of the last App_Foreground event; while it is still zero, App_Background
     * reports a duration of 0.
     */
    private static long lastForegroundTime=0;
    private int counter;
    /**
     * Seconds measured but not yet passed to the sender; the int cast hands over the whole int
     * part and keeps whatever the cast drops.
     */
    private long accumulatedSeconds;
    private boolean sessionRunning;
    private final String logTag = "TSD";
    private AnalyticsSender eventSender;

    private AnalyticsHandler2() {
        try {
            eventSender = new AnalyticsSender();
            sessionRunning = false;
            accumulatedSeconds = 0;
            counter = 0;
        } catch (Exception e) {
            SdkUtils.logDebug("Exception : " + e.getLocalizedMessage());
        }
    }

    /**
     * Creates the single instance lazily without locking; every call also replaces the static
     * context, even when the instance already exists.
     */
    public static AnalyticsHandler2 getInstance(Context context) {
        try {
            AnalyticsHandler2.context = context;
            if (instance == null) {
                instance = new AnalyticsHandler2();
            }
        } catch (Exception e) {
            SdkUtils.logDebug("Exception : " + e.getLocalizedMessage());
        }
        return instance;
    }

    private void startSession() {

        try {
            // The sender is credited one second when the session resumes; timer updates then add
            // the elapsed time measured from this start point.
            sessionStartTime = System.currentTimeMillis() / 1000;
            eventSender.resumeSession();
            eventSender.accumulateDuration(1);
            sessionRunning = true;
        } catch (Exception e) {
            SdkUtils.logDebug("Exception : " + e.getLocalizedMessage());
        }
    }

    private void stopSession() {
        try {
            // Guards against ending twice, e.g. when a timer tick has already stopped tracking
            // because the screen went off.
            if (!sessionRunning) {
                return;
            }
            long sessionEndTime = System.currentTimeMillis() / 1000;
            // Example: started at 1000 and stopped at 1012 with nothing pending, so endSession
            // receives 12 and accumulatedSeconds drops back to 0.
            accumulatedSeconds += (sessionEndTime - sessionStartTime);
            int accumulatedSecondsInt = (int) accumulatedSeconds;
            eventSender.endSession(accumulatedSecondsInt);
            accumulatedSeconds -= accumulatedSecondsInt;
            sessionRunning = false;
        } catch (Exception e) {
            SdkUtils.logDebug("Exception : " + e.getLocalizedMessage());
        }
    }

    private synchronized void updateSessionDuration() {
        try {
            if (!sessionRunning) {
                return;
            }
        } catch (Exception e) {
            SdkUtils.logDebug("Exception : " + e.getLocalizedMessage());
        }
        try {
            // An off screen ends the session through stopTracking, which also cancels this timer;
            // errors from the screen check are ignored and the update goes on.
            if (!SdkUtils.isScreenOn(context)) {
                instance.stopTracking();
                return;
            }
        } catch (Exception e) {

        }
        try {
            long sessionEndTime = System.currentTimeMillis() / 1000;
            accumulatedSeconds += (sessionEndTime - sessionStartTime);
            // Moving the start forward stops any span from being counted twice. Example: start
            // 1000, a tick at 1030 passes 30 and moves the start to 1030, so a tick at 1060 passes
            // 30 again.
            sessionStartTime = sessionEndTime;
            int accumulatedSecondsInt = (int) accumulatedSeconds;
            eventSender.accumulateDuration(accumulatedSecondsInt);
            accumulatedSeconds -= accumulatedSecondsInt;
        } catch (Exception e) {
            SdkUtils.logDebug("Exception : " + e.getLocalizedMessage());
        }
    }

    public void attachDatabase() {
        try {
            // Needs context already set by getInstance or initialize; the new helper replaces any
            // earlier one in both this object and the sender.
            dbHelper = new AnalyticsDbHelper(context);
            eventSender.setDbHelper(dbHelper);
        } catch (Exception e) {
            SdkUtils.logDebug("Exception : " + e.getLocalizedMessage());
        }
    }

    /**
     * The sender gets this handler as its listener plus the identity fields, and the newly created
     * dbHelper is handed over last.
     */
    public void initialize(Context context, String sessionId, String appKey, String appId, String apiKey, String deviceId, String appUserId, String androidId, boolean enabled) {
        try {
            AnalyticsHandler2.context = context;
            dbHelper = new AnalyticsDbHelper(context);
            eventSender.setEnabled(enabled);
            eventSender.setListener(this);
            eventSender.setContext(context);
            eventSender.setApiKey(apiKey);
            eventSender.setSessionId(sessionId);
            eventSender.setAppKey(appKey);
            eventSender.setAppId(appId);

            eventSender.setDeviceId(deviceId);
            eventSender.setAppUserId(appUserId);
            eventSender.setAndroidId(androidId);

            eventSender.setDbHelper(dbHelper);
        } catch (Exception ex) {
            SdkUtils.logDebug("Exception : " + ex.getLocalizedMessage());
        }
    }

    public void trackCampaignEvent(String key, String tagname, int duration) {
        TrackedEvent e = null;
        try {
            e = new TrackedEvent();
            e.key = key;
            // The tag name travels in appId, so processEvent sends it as the appid field.
            e.appId = (tagname);
            e.duration = (duration);
            e.timestamp = (System.currentTimeMillis() / 1000);
            processEvent(e);
        } catch (Exception ex) {
            SdkUtils.logDebug("Exception : " + ex.getLocalizedMessage());
        }
    }

    public void trackEventWithCampaign(String key, String campaignId, Map<String, Object> segmentation, int count, double sum) {
        TrackedEvent e = null;
        try {
            e = new TrackedEvent();
            e.key = key;
            e.cid = campaignId;
            e.extras = segmentation;
            // Only seconds are set here, so processEvent emits no mtimestamp for this event.
            e.timestamp = System.currentTimeMillis()/1000;
            processEvent(e);
        } catch (Exception ex) {
            SdkUtils.logDebug("Exception : " + ex.getLocalizedMessage());
        }
    }

    public void trackSegmentedEvent(String key, Map<String, Object> segmentation, int count, double sum) {
        TrackedEvent e = null;
        try {
            e = new TrackedEvent();
            e.key = key;
            e.extras = segmentation;
            // One clock reading feeds both fields, so timestamp equals millis/1000 and
            // processEvent also emits mtimestamp.
            long t = System.currentTimeMillis();
            e.timestamp = t/1000;
            e.millis = t;
            processEvent(e);
        } catch (Exception ex) {
            SdkUtils.logDebug("Exception : " + ex.getLocalizedMessage());
        }

    }

    /**
     * Starts from the device context JSON, adds key, session id, timestamps and campaign fields,
     * and wraps the object in a one-element array. A JSONException stops the building, but
     * whatever metrics holds at that point is still added to the array and dispatched.
     */
    public void processEvent(TrackedEvent e){
        try {
            int remDuration = 0;
            JSONArray events = new JSONArray();
            JSONObject metrics = null;
            try
            {
                metrics = new JSONObject(PayloadBuilder.getContextString(context, false));
                metrics.put("key", e.key);
                try{
                    // A session id stored in preferences wins; the event's own sid segmentation
                    // value is used only when none is stored.
                    String sid = PrefsStore.getString("sessionUniqueIDValue", context);
                    if (sid != null && sid.length() > 0){
                        metrics.put("sid", sid);
                    }
                    else if(e.extras != null && e.extras.containsKey("sid")){
                        metrics.put("sid", e.extras.get("sid"));
                    }
                }
                catch (Exception ex){

                }
                if (e.key.equalsIgnoreCase("Session_End")) {
                    // Session_End reuses the millisecond time saved by the last App_Background, so
                    // its timestamp is when the app left the foreground, not when this event was
                    // made.
                    long timestamp = PrefsStore.getLong("lastAppBackGrdEpoch", context);
                    metrics.put("timestamp", timestamp/1000);
                    metrics.put("mtimestamp", timestamp);
                }
                else if (e.key.equalsIgnoreCase("App_Background")) {
                    metrics.put("timestamp", e.timestamp);
                    if(e.millis>0){
                        metrics.put("mtimestamp", e.millis);
                    }
                    // Saved in milliseconds so that a later Session_End can use it.
                    PrefsStore.putLong("lastAppBackGrdEpoch", e.timestamp * 1000, context);
                }
                else {
                    metrics.put("timestamp", e.timestamp);
                    if(e.millis>0){
                        metrics.put("mtimestamp", e.millis);
                    }
                }
                if (e.key.equalsIgnoreCase("Session_End") && e.extras != null) {
                    try {
                        // _remove_duration holds whole seconds to subtract from the Session_End
                        // duration below; when present, the whole segmentation map is dropped, not
                        // just this entry.
                        String remDurationStr = (String) e.extras.get("_remove_duration");
                        if (remDurationStr != null && remDurationStr.length() > 0) {
                            remDuration = Integer.parseInt(remDurationStr);
                            e.extras.remove("_remove_duration");
                            e.extras = null;
                        }
                    } catch (Exception exp) {

                    }
                }
                // For received, viewed, clicked and deleted campaign events, camp_type moves to
                // the top level and the rest of the segmentation is dropped with it.
                if ((e.key.equalsIgnoreCase(CampaignType.CmpTypeReceived.getEventName())) ||
                        (e.key.equalsIgnoreCase(CampaignType.CmpTypeViewed.getEventName())) ||
                        (e.key.equalsIgnoreCase(CampaignType.CmpTypeClicked.getEventName())) ||
                        (e.key.equalsIgnoreCase(CampaignType.CmpTypeDeleted.getEventName()))) {
                    try {
                        if (e.extras != null) {
                            String camp_type = (String) e.extras.get("camp_type");
                            if (camp_type != null && camp_type.length() > 0) {
                                metrics.put("camp_type", camp_type);
                                e.extras.remove("camp_type");
                                e.extras = null;
                            }
                        }
                    } catch (Exception exp) {

                    }
                }

                if (e.cid != null) {
                    try {
                        metrics.put("campid", e.cid);
                    } catch (Exception exp) {
                        SdkUtils.logDebug("Exception : " + exp.getLocalizedMessage());
                    }
                }
                if (e.appId != null) {
                    try {
                        metrics.put("appid", e.appId);
                    } catch (Exception exp) {
                        SdkUtils.logDebug("Exception : " + exp.getLocalizedMessage());
                    }
                }
                // Only segmentation that survived the removals above is nested under segmentation.
                if (e.extras != null)
                    metrics.put("segmentation", new JSONObject(e.extras));
            }
            catch(JSONException jex)
            {
                SdkUtils.logDebug("Exception : " + jex.getLocalizedMessage());
            }
            events.put(metrics);
            String out = null;
            out = events.toString();
            if(ServerConfig.enabled){
                String encoded = out;
                try {
                    encoded = URLEncoder.encode(out, "UTF-8");
                } catch (UnsupportedEncodingException ex) {
                    SdkUtils.logDebug("Exception : " + ex.getLocalizedMessage());
                } catch (Exception ex) {
                    SdkUtils.logDebug("Exception : " + ex.getLocalizedMessage());
                }
            }
            try {
                eventSender.fillDefaults();
            } catch (Exception ex) {
            }
            try {
                // Recorded in seconds so a later App_Background can measure time spent in the
                // foreground.
                if (e.key.equalsIgnoreCase("App_Foreground"))
                    lastForegroundTime = System.currentTimeMillis() / 1000;

                if (e.key.equalsIgnoreCase("Session_End")) {
                    long sessionEndTime = System.currentTimeMillis();
                    // Example: start 1000 and now 1045500 ms give 45.5, truncated to 45; with
                    // _remove_duration 5 the sender gets 40.
                    double secondsDouble = (sessionEndTime / 1000.0) - sessionStartTime;
                    int seconds = (int) secondsDouble;
                    seconds -= remDuration;
                    eventSender.sendEndSession(events, seconds);
                }else if (e.key.equalsIgnoreCase("Session_Start")) {
                    eventSender.sendEvents(events);
                }
                else if (e.key.equalsIgnoreCase("CSession_Start") || e.key.equalsIgnoreCase("CSession_End")) {
                    eventSender.sendEventsWithDuration(events, e.duration);
                }
                else if (e.key.equalsIgnoreCase("App_Background")) {
                    int duration = 0;
                    // Example: foreground at 2000 and background at 2090 give 90; with no earlier
                    // App_Foreground the duration stays 0.
                    if (lastForegroundTime > 0)
                        duration = (int) ((System.currentTimeMillis() / 1000) - lastForegroundTime);
                    eventSender.sendBeginSession(events, duration);
                }
                else if (e.key.equalsIgnoreCase("Session_Record")) {
                    // Session_Record goes out as the array's JSON text rather than as a JSONArray.
                    eventSender.sendEventsWithMetadata(events.toString());
                }
                else {
                    // Every other key goes out as a batch tagged with that key.
                    eventSender.sendEventBatch(events, e.key);
                }

            } catch (Exception ex) {
                SdkUtils.logDebug("Exception : " + ex.getLocalizedMessage());
            }
        }catch(Exception ex){
            SdkUtils.logDebug("Exception : " + ex.getLocalizedMessage());
        }
    }
    public synchronized void startTracking() {
        try {
            // Any existing timer is cancelled first, so repeated calls never leave two timers
            // ticking.
            if (timer != null) {
                timer.cancel();
                timer.purge();
                timer = null;
            }
            timer = new Timer();
            // The first update runs 30 seconds after start, then one every 30 seconds.
            timer.schedule(new TimerTask() {
                public void run() {
                    updateSessionDuration();
                }
            }, 30000, 30000);

        } catch (Exception ex) {
            SdkUtils.logDebug("Exception : " + ex.getLocalizedMessage());
        }
        try {
            startSession();
        } catch (Exception ex) {
            SdkUtils.logDebug("Exception : " + ex.getLocalizedMessage());
        }
    }

    public synchronized void stopTracking() {
        try {
            // Cancelling before stopSession prevents further ticks from adding time after the
            // final duration is sent.
            if (timer != null) {
                timer.cancel();
                timer.purge();
                timer = null;
            }
        } catch (Exception ex) {
            SdkUtils.logDebug("Exception : " + ex.getLocalizedMessage());
        }
        try {
            stopSession();
        } catch (Exception ex) {
            SdkUtils.logDebug("Exception : " + ex.getLocalizedMessage());
        }
    }

    public void sendPendingEvents() {
        try {
            eventSender.flush();
        } catch (Exception ex) {
            SdkUtils.logDebug("Exception : " + ex.getLocalizedMessage());
        }
    }
}
