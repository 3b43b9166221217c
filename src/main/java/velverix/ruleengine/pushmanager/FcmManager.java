package velverix.ruleengine.pushmanager;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;

import velverix.activitysdk.ContextSdk;
import velverix.context.device.SdkUtils;

/**
 * Obtains the FCM token and topic subscriptions. The token arrives asynchronously into fcmToken;
 * PushRegistrar reads it a second after initializeFcm.
 */
public class FcmManager {

    /**
     * The last token Firebase reported, null until one arrives.
     */
    public static String fcmToken = null;

    /**
     * Initializes the default Firebase app if the host has not, then requests the token. Without
     * a Firebase configuration in the app nothing is requested.
     */
    public static void initializeFcm(Context context) {
        try {
            if (FirebaseApp.getApps(context).isEmpty()) {
                if (FirebaseApp.initializeApp(context) == null) {
                    SdkUtils.logDebug("FCM : no Firebase configuration");
                    return;
                }
            }
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
                @Override
                public void onComplete(@NonNull Task<String> task) {
                    if (task.isSuccessful() && task.getResult() != null) {
                        fcmToken = task.getResult();
                    } else {
                        SdkUtils.logDebug("FCM : token request failed : " + task.getException());
                    }
                }
            });
        } catch (Exception e) {
            SdkUtils.logDebug("FCM : initializeFcm : " + e);
        }
    }

    /**
     * Subscribes the device to the topic named by the app id, so pushes can address every device
     * of the app.
     */
    public static void subscribeTopics(Context context) {
        try {
            if (FirebaseApp.getApps(context).isEmpty()) {
                return;
            }
            String appId = new ContextSdk(context).getAppId();
            if (appId != null && appId.length() > 0) {
                FirebaseMessaging.getInstance().subscribeToTopic(appId);
            }
        } catch (Exception e) {
            SdkUtils.logDebug("FCM : subscribeTopics : " + e);
        }
    }
}
