/*
 * Holds one WifiScanner built on the application context and forwards stop and scan to it,
 * swallowing any exception, while start does nothing. The enabled flag is static, so setEnabled
 * changes it for every instance.
 */
package velverix.context.scan;

import android.content.Context;

public class ScanController {

    Context context = null;
    public static boolean enabled = false;
    private WifiScanner scanner = null;

    public ScanController(Context context) {
        this.context = context;
        try {
            scanner = new WifiScanner(this.context.getApplicationContext());
        } catch (Exception e) {
        }
    }

    public void start() {


    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void stop() {
        try {
            if (null !=  scanner) {
                scanner.stopScanning();
            }
        } catch (Exception e) {
        }
    }


    public void scan() {
        try {
            scanner.scheduleScan();
        } catch (Exception e) {
        }
    }
}
