package velverix.context.device;

import android.content.Context;

import java.lang.reflect.Method;

/**
 * Reads the advertising id from Google's ads identifier library, which is looked up through
 * reflection so the SDK runs without it. Without the library the id is "" and tracking is not
 * limited.
 */
public class AdvertisingIdHelper {

    public static final class AdvertisingIdInfo {
        private final String id;
        private final boolean limitAdTracking;

        AdvertisingIdInfo(String id, boolean limitAdTracking) {
            this.id = id;
            this.limitAdTracking = limitAdTracking;
        }

        public String getId() {
            return id;
        }

        public boolean isLimitAdTrackingEnabled() {
            return limitAdTracking;
        }
    }

    /**
     * Blocks while the library asks Play services, so it must not run on the main thread.
     */
    public static AdvertisingIdInfo getAdvertisingIdInfo(Context context) {
        try {
            Class<?> client = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
            Method getInfo = client.getMethod("getAdvertisingIdInfo", Context.class);
            Object info = getInfo.invoke(null, context);
            if (info != null) {
                Object id = info.getClass().getMethod("getId").invoke(info);
                Object limited = info.getClass().getMethod("isLimitAdTrackingEnabled").invoke(info);
                return new AdvertisingIdInfo(id != null ? id.toString() : "",
                        limited instanceof Boolean && (Boolean) limited);
            }
        } catch (Throwable t) {
            SdkUtils.logDebug("Advertising id not available : " + t);
        }
        return new AdvertisingIdInfo("", false);
    }
}
