package velverix.ruleengine.pushmanager;

import android.app.PendingIntent;
import android.content.Context;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import velverix.activitysdk.ContextSdk;
import velverix.context.counthandler.DataSyncReceiver;
import velverix.context.device.SdkUtils;
import velverix.util.types.CommonTypes;

/**
 * Firebase messaging service for the SDK's pushes (manifest intent-filter
 * com.google.firebase.MESSAGING_EVENT). A host with its own messaging service forwards to
 * ContextSdk.handleAppICEPush instead.
 */
public class SdkFcmListenerService extends FirebaseMessagingService {

    public SdkFcmListenerService() {
    }

    /**
     * Only SDK pushes (ai_tag "ai_pn") are handled. A silent one ("sp") shows nothing and asks the
     * server for fresh data instead.
     */
    @Override
    public void onMessageReceived(RemoteMessage message) {
        try {
            Context context = getApplicationContext();
            if (!ContextSdk.isAppICENotification(message)) {
                return;
            }
            if (ContextSdk.isSilentPush(message)) {
                DataSyncReceiver.doCombineGetRequest(context);
            } else {
                ContextSdk.handleAppICEPush(message, context);
            }
        } catch (Exception e) {
            SdkUtils.logDebug("Exception : " + e.getLocalizedMessage());
        }
    }

    /**
     * A refreshed token is kept and registered again, which also sends it to the server.
     */
    @Override
    public void onNewToken(String token) {
        try {
            FcmManager.fcmToken = token;
            PushRegistrar.getInstance(getApplicationContext())
                    .requestRegistration(CommonTypes.PushProvider.FCM, true);
        } catch (Exception e) {
            SdkUtils.logDebug("Exception : " + e.getLocalizedMessage());
        }
    }

    /**
     * Shows an SDK push from its raw payload. Needs only the given context, so it works on an
     * instance made with new.
     */
    public void handleAppICEPushNotification(String payload, PendingIntent contentIntent,
                                             PendingIntent deleteIntent, Context context) {
        new CampaignPushHandler().handleIntent(payload, contentIntent, deleteIntent, context);
    }
}
