package velverix.context.counthandler;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import velverix.activitysdk.Api;
import velverix.context.device.SdkUtils;
import velverix.util.types.CommonTypes;

/**
 * Re-runs the time rules of stored campaigns once a minute. ACTION_TIME_TICK cannot be declared
 * in a manifest, so the receiver is registered at run time on the application context.
 */
public class TimeTickReceiver extends BroadcastReceiver {

    private static TimeTickReceiver receiver = null;

    /**
     * Registers the receiver if it is not registered yet. With reset, a registered receiver is
     * replaced by a new one (campaigns changed); without, an existing one is kept.
     */
    public static synchronized void setupTimeTickReceiver(Context context, boolean reset) {
        try {
            Context appContext = context.getApplicationContext();
            if (receiver != null && reset) {
                try {
                    appContext.unregisterReceiver(receiver);
                } catch (Exception e) {
                }
                receiver = null;
            }
            if (receiver == null) {
                receiver = new TimeTickReceiver();
                appContext.registerReceiver(receiver, new IntentFilter(Intent.ACTION_TIME_TICK));
            }
        } catch (Exception e) {
            SdkUtils.logDebug("Exception : " + e.getLocalizedMessage());
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            if (!SdkUtils.isSdkEnabled(context)) {
                return;
            }
            Api.getInstance().dispatchEvent("rulemgr_context_change_event", "rulemgr_context_type",
                    CommonTypes.UserAttributes.UserAttribute.TIME.toString());
        } catch (Exception e) {
            SdkUtils.logDebug("Exception : " + e.getLocalizedMessage());
        }
    }
}
