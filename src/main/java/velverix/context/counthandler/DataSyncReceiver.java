package velverix.context.counthandler;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import velverix.activitysdk.ContextSdk;
import velverix.analytics.handler.PayloadBuilder;
import velverix.context.device.PrefsStore;
import velverix.context.device.SdkUtils;
import velverix.context.ui.appInbox.AppICEInboxWorker;
import velverix.context.ui.appInbox.IAppICESuccessCallback;
import velverix.ruleengine.campaign.CampaignSyncTask;
import velverix.util.http.HttpRequester;
import velverix.util.types.ServerConfig;

/**
 * The combined exchange with the SDK's server. PUT posts the profile payload (device fields,
 * custom data under "_custom", "userinfo", "fcmid", "interests") as JSON to
 * {baseUrl}/i/V1/combine/put. GET asks {baseUrl}/i/V1/combine/get for campaigns, inbox messages
 * and settings. Both answer with a JSON object read by applyResponse. The requests run on the
 * AsyncTask pool and carry the SDK's auth headers (HttpRequester).
 */
public class DataSyncReceiver extends BroadcastReceiver {

    /**
     * Server settings stored under their own names, by the type their readers use.
     */
    private static final String[] STRING_PREFS = {"configUrl", "profileAttributionInfo",
            "videoSessionRecordQuality", "competingAppLastRecv", "saveMessageData"};
    private static final String[] BOOLEAN_PREFS = {"isRulesActive", "isDemoCacheFull",
            "videoSessionRecordState", "videoSessionRecordHover", "videoSessionKeyboardShow"};
    private static final String[] LONG_PREFS = {"pushGlobalDiffTime"};

    public DataSyncReceiver() {
    }

    /**
     * A periodic sync (SyncJob passes a null intent): fetch, then send.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        doCombineGetRequest(context);
        doCombinePutRequest(context);
    }

    public static void doCombinePutRequest(final Context context) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject body = (JSONObject) PayloadBuilder.buildPayload(context, false, false);
                    body.put("timestamp", System.currentTimeMillis() / 1000);
                    HashMap<String, String> headers = new HashMap<>();
                    headers.put("Content-Type", "application/json");
                    HttpRequester requester = new HttpRequester(context);
                    String data = requester.post(ServerConfig.baseUrl + "/i/V1/combine/put?", body.toString(), headers);
                    if (requester.getStatusCode() == 200) {
                        applyResponse(context, data);
                    }
                } catch (Exception e) {
                    SdkUtils.logDebug("Exception : combine put : " + e);
                }
            }
        });
    }

    public static void doCombineGetRequest(Context context) {
        doCombineGetRequest(context, "", "", "");
    }

    /**
     * Inbox sync: the callback learns whether the messages could be fetched; the inbox worker
     * reports true once it has reloaded them.
     */
    public static void doCombineGetRequest(final Context context, final IAppICESuccessCallback callback, final int messageType) {
        AppICEInboxWorker.successCallback = callback;
        runInBackground(new Runnable() {
            @Override
            public void run() {
                boolean fetched = combineGet(context, "inbox_type=" + messageType);
                if (fetched) {
                    try {
                        String messages = PrefsStore.getString("saveMessageData", context);
                        new AppICEInboxWorker(new JSONArray(messages == null || messages.length() == 0 ? "[]" : messages), context);
                        return;
                    } catch (Exception e) {
                        SdkUtils.logDebug("Exception : inbox : " + e);
                    }
                }
                AppICEInboxWorker.invokeCallback(false);
            }
        });
    }

    /**
     * Campaign sync for a rule change (all values may be ""). The largest campaign time seen
     * ("lastCampaignPullTime") goes along, so the server may send only newer campaigns.
     */
    public static void doCombineGetRequest(final Context context, final String ruleId, final String ruleAction, final String forced) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                StringBuilder query = new StringBuilder();
                query.append("rule_id=").append(encode(ruleId));
                query.append("&rule_action=").append(encode(ruleAction));
                query.append("&forced=").append(encode(forced));
                long lastPull = PrefsStore.getLong("lastCampaignPullTime", context);
                if (lastPull > 0) {
                    query.append("&last_pull=").append(lastPull);
                }
                combineGet(context, query.toString());
            }
        });
    }

    /**
     * Asks the remote config URL whether a disabled SDK may run again ("enabled"); the answer may
     * carry the same settings as a sync answer. Sent even while the SDK is disabled.
     */
    public static void getConfigRequest(final String url, final Context context, final ContextSdk sdk) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    String query = (url.contains("?") ? "&" : "?") + "app_id=" + encode(sdk.getAppId());
                    HttpRequester requester = new HttpRequester(context);
                    String data = requester.get(url, query, null, false);
                    if (requester.getStatusCode() == 200 && data != null && data.length() > 2) {
                        JSONObject response = new JSONObject(data);
                        if (response.has("enabled")) {
                            SdkUtils.setSdkDisabled(!response.optBoolean("enabled"), context);
                        }
                        applyResponse(context, data);
                    }
                } catch (Exception e) {
                    SdkUtils.logDebug("Exception : config : " + e);
                }
            }
        });
    }

    /**
     * Runs the GET on the calling thread; true when the server answered 200.
     */
    private static boolean combineGet(Context context, String query) {
        try {
            HttpRequester requester = new HttpRequester(context);
            String data = requester.get(ServerConfig.baseUrl + "/i/V1/combine/get?", query, null);
            if (requester.getStatusCode() == 200) {
                applyResponse(context, data);
                return true;
            }
        } catch (Exception e) {
            SdkUtils.logDebug("Exception : combine get : " + e);
        }
        return false;
    }

    /**
     * Stores the settings found in the answer, hands "campaigns", "atRisk" and "funnel" arrays to
     * CampaignSyncTask, and records the heartbeat time the payload's "hb" depends on. Answers are
     * applied one at a time, so a campaign sent in two answers is stored once.
     */
    private static synchronized void applyResponse(Context context, String data) {
        try {
            PrefsStore.putLong("lastHeartBeatEpoch", System.currentTimeMillis(), context);
            if (data == null || data.length() <= 2) {
                return;
            }
            JSONObject response = new JSONObject(data);
            for (String key : STRING_PREFS) {
                if (response.has(key)) {
                    PrefsStore.putString(key, String.valueOf(response.get(key)), context);
                }
            }
            for (String key : BOOLEAN_PREFS) {
                if (response.has(key)) {
                    PrefsStore.putBoolean(key, response.optBoolean(key), context);
                }
            }
            for (String key : LONG_PREFS) {
                if (response.has(key)) {
                    PrefsStore.putLong(key, response.optLong(key), context);
                }
            }
            CampaignSyncTask campaigns = new CampaignSyncTask(null, context);
            JSONArray array = response.optJSONArray("atRisk");
            if (array != null) {
                campaigns.deleteAtRisk(array.toString());
            }
            array = response.optJSONArray("funnel");
            if (array != null) {
                campaigns.deleteFunnel(array.toString());
            }
            array = response.optJSONArray("campaigns");
            if (array != null && array.length() > 0) {
                campaigns.processCampaigns(array.toString());
            }
        } catch (Exception e) {
            SdkUtils.logDebug("Exception : sync response : " + e);
        }
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    private static void runInBackground(Runnable task) {
        try {
            AsyncTask.THREAD_POOL_EXECUTOR.execute(task);
        } catch (Exception e) {
            SdkUtils.logDebug("Exception : " + e.getLocalizedMessage());
        }
    }
}
