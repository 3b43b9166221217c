package velverix.context.scan;

import android.content.Context;
import android.telephony.TelephonyManager;

import org.json.JSONObject;

import velverix.context.device.SdkUtils;

/**
 * Network part of the context payload.
 */
public class NetworkInfo2 {

    /**
     * Gives the connection type, whether any network is connected and, when the telephony service
     * answers, the roaming state and operator name.
     */
    public static JSONObject getNetworkInfo(Context context) {
        JSONObject info = new JSONObject();
        try {
            info.put("type", SdkUtils.getNetworkType2(context).getDisplayName());
            info.put("connected", SdkUtils.isNetworkConnected(context));
        } catch (Exception e) {
        }
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                info.put("roaming", tm.isNetworkRoaming());
                info.put("operator", tm.getNetworkOperatorName());
            }
        } catch (Exception e) {
        }
        return info;
    }
}
