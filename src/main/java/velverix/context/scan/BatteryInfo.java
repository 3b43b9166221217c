/*
 * Reads the current battery-changed broadcast and returns its plugged, health, level, scale,
 * status, voltage and temperature extras, plus a derived percentage, as string values under short
 * JSON keys. Any exception stops the copying, and the object comes back holding only the keys
 * already put.
 */
package velverix.context.scan;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import org.json.JSONObject;

public class BatteryInfo {
    /*
    Returns the battery information as a JSON object
    */
    public static JSONObject getBatteryInfo (Context context) {
        JSONObject batInfo = new JSONObject();
        try {
            IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);

            // A null receiver only returns the sticky battery intent. If there is none, the next
            // line throws and an empty object is returned.
            Intent batteryStatus = context.registerReceiver(null, ifilter);

            int plugged = batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
            int health = batteryStatus.getIntExtra(BatteryManager.EXTRA_HEALTH, 0);
            int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
            int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
            int voltage = batteryStatus.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
            int temperature = batteryStatus.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
            // Integer division truncates: level 45 with scale 50 gives 90, and level 1 with scale
            // 3 gives 33.
            int percentage = level * 100 / scale;
            batInfo.put("pl", "" + plugged);
            batInfo.put("h", "" + health);
            batInfo.put("l", "" + level);
            batInfo.put("sc", "" + scale);
            batInfo.put("st", "" + status);
            batInfo.put("v", "" + voltage);
            batInfo.put("t", "" + temperature);
            batInfo.put("pe", "" + percentage);

        }
        catch (Exception ex)
        {

        }
        return batInfo;
    }

}
