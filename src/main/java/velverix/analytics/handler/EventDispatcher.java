/*
 * Each call checks the SDK's enabled flag, then posts a task through AnalyticsHandler. When the
 * task runs it initializes AnalyticsHandler and records the event with AnalyticsHandler2 under the
 * given campaign id, passing the fixed values 1 and 1.0.
 */
package velverix.analytics.handler;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import velverix.context.device.SdkUtils;

/**
 * Sends campaign events (Campaign_Received, _Viewed, _Clicked, _Deleted and the like) off the
 * calling thread.
 */
public class EventDispatcher {

    /**
     * @param params extra segmentation, may be null
     */
    public static void sendEventAsync(final String eventName, final String campaignId,
                                      final HashMap<String, String> params, final Context context) {
        if (!SdkUtils.isSdkEnabled(context)) {
            return;
        }
        AnalyticsHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // A HashMap<String, String> is not a Map<String, Object>, so the params are
                    // copied into a new map. Null params stay null rather than becoming an empty
                    // map.
                    Map<String, Object> segmentation = params != null ? new HashMap<String, Object>(params) : null;
                    AnalyticsHandler.initialize(context);
                    AnalyticsHandler2.getInstance(context).trackEventWithCampaign(eventName, campaignId, segmentation, 1, 1.0d);
                } catch (Exception e) {
                    SdkUtils.logDebug("Exception : " + e.getLocalizedMessage());
                }
            }
        });
    }
}
