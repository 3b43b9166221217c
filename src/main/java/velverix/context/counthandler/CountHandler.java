package velverix.context.counthandler;

import android.content.Context;

import java.util.Timer;
import java.util.TimerTask;

import velverix.activitysdk.Api;
import velverix.context.device.SdkUtils;
import velverix.context.scan.ScanController;

/**
 * Drives the periodic context scans: one minute after start, then every 15 minutes, it asks the
 * service's ScanController for a Wi-Fi scan (which ends in a location vote).
 */
public class CountHandler {

    private static final long FIRST_SCAN_DELAY = 60 * 1000L;
    private static final long SCAN_INTERVAL = 15 * 60 * 1000L;

    /**
     * Static, like the other managers' flags.
     */
    public static boolean enabled = false;

    private Context context = null;
    private Timer timer = null;

    public CountHandler(Context context) {
        this.context = context;
    }

    public void setEnabled(boolean enabled) {
        CountHandler.enabled = enabled;
    }

    /**
     * A second start while running does nothing.
     */
    public synchronized void start() {
        try {
            if (timer != null) {
                return;
            }
            timer = new Timer(true);
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    scan();
                }
            }, FIRST_SCAN_DELAY, SCAN_INTERVAL);
        } catch (Exception e) {
            SdkUtils.logDebug("Exception : " + e.getLocalizedMessage());
        }
    }

    public synchronized void stop() {
        try {
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        } catch (Exception e) {
        }
    }

    private void scan() {
        try {
            if (!SdkUtils.isSdkEnabled(context)) {
                return;
            }
            ScanController controller = Api.getInstance().getContextManager();
            if (controller != null) {
                controller.scan();
            }
        } catch (Exception e) {
            SdkUtils.logDebug("Exception : " + e.getLocalizedMessage());
        }
    }
}
