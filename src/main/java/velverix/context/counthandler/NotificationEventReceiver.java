package velverix.context.counthandler;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;

import velverix.context.device.SdkUtils;
import velverix.ruleengine.pushmanager.PushIntentHandler;

/**
 * Receives the tap ("f"="c") and dismiss ("f"="d") intents of SDK notifications.
 */
public class NotificationEventReceiver extends BroadcastReceiver {

    /**
     * Campaign ids ("i") whose notification is animating. PushNotifier stops an animation once
     * its id leaves this set.
     */
    public static Collection<String> ruleIds = Collections.synchronizedSet(new HashSet<String>());

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            String ruleId = intent.getStringExtra("i");
            if (ruleId != null) {
                ruleIds.remove(ruleId);
            }
            new PushIntentHandler().handleNotificationIntent(context, intent);
        } catch (Exception e) {
            SdkUtils.logDebug("Exception : " + e.getLocalizedMessage());
        }
    }
}
