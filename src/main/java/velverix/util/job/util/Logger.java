package velverix.util.job.util;

import android.util.Log;

/**
 * Logcat output for the job engine under a fixed tag.
 */
public class Logger {

    private final String tag;

    public Logger(String tag) {
        this.tag = tag;
    }

    public void w(String message) {
        Log.w(tag, message);
    }
}
