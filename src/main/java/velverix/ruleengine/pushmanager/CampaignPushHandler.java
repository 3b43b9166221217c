package velverix.ruleengine.pushmanager;

import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import java.util.HashMap;

import org.json.JSONObject;

import velverix.analytics.handler.EventDispatcher;
import velverix.context.device.SdkUtils;
import velverix.context.ui.PushNotifier;
import velverix.ruleengine.campaign.RuleActions;
import velverix.util.http.HttpRequester;
import velverix.util.types.CommonTypes.CampaignTypes.CampaignType;
import velverix.util.types.ServerConfig;

/**
 * Shows a push campaign from its raw payload (the JSON in the "message" data key). Image loading
 * runs on the AsyncTask pool, so this may be called from any thread.
 */
public class CampaignPushHandler {

    public CampaignPushHandler() {
    }

    /**
     * Without caller intents the payload goes through the rule engine's push path (images,
     * Received/Viewed events, styled layouts). With a content or delete intent from the host, a
     * plain push is shown with those intents; a styled one ("ty") still takes the rule engine
     * path, which builds its own intents.
     */
    public void handleIntent(final String payload, final PendingIntent contentIntent,
                             final PendingIntent deleteIntent, final Context context) {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject json = new JSONObject(payload);
                    String campId = json.optString("camp_id", "");
                    boolean transactional = json.optString("cmd").equalsIgnoreCase("#transactional");
                    String style = json.optString("ty");

                    if ((contentIntent == null && deleteIntent == null) || style.length() > 0) {
                        new RuleActions(context).processCampaign("PUSH", payload, campId, null,
                                false, false, true, false, null, context, transactional);
                        return;
                    }

                    Bitmap largeIcon = loadBitmap(context, json.optString("ni"));
                    Bitmap bigPicture = loadBitmap(context, json.optString("eni"));

                    HashMap<String, String> params = new HashMap<>();
                    if (transactional) {
                        params.put("camp_type", "transactional");
                    }
                    EventDispatcher.sendEventAsync(CampaignType.CmpTypeReceived.getEventName(), campId, params, context);
                    EventDispatcher.sendEventAsync(CampaignType.CmpTypeViewed.getEventName(), campId, params, context);

                    new PushNotifier().showPendingNotification(context, campId, payload, largeIcon, bigPicture,
                            contentIntent, deleteIntent);
                } catch (Exception e) {
                    SdkUtils.logDebug("Exception : " + e.getLocalizedMessage());
                }
            }
        });
    }

    /**
     * A relative path is joined to baseUrl with exactly one slash between them. Returns null for
     * an empty url or a failed download.
     */
    private Bitmap loadBitmap(Context context, String url) {
        if (url == null || url.length() == 0) {
            return null;
        }
        try {
            if (!url.startsWith("http")) {
                String base = ServerConfig.baseUrl;
                if (base.endsWith("/")) {
                    base = base.substring(0, base.length() - 1);
                }
                url = base + (url.startsWith("/") ? url : "/" + url);
            }
            return new HttpRequester(context).getBitmap(url);
        } catch (Exception e) {
            SdkUtils.logDebug("Exception : " + e.getLocalizedMessage());
            return null;
        }
    }
}
