/*
 * A tapped notification action removes its rule id from NotificationEventReceiver's shared ruleIds
 * collection, then passes the whole intent to PushIntentHandler.
 */
package velverix.context.counthandler;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import velverix.context.device.SdkUtils;
import velverix.ruleengine.pushmanager.PushIntentHandler;

/**
 * Receives the intents of a notification's action buttons (extras "bi" and "bt" name the button).
 */
public class ActionEventReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            String ruleId = intent.getStringExtra("i");
            // A missing "i" extra skips the removal, and the handler still runs.
            if (ruleId != null) {
                NotificationEventReceiver.ruleIds.remove(ruleId);
            }
            new PushIntentHandler().handleNotificationIntent(context, intent);
        } catch (Exception e) {
            SdkUtils.logDebug("Exception : " + e.getLocalizedMessage());
        }
    }
}
