package velverix.log;

import android.os.Environment;

/**
 * Storage checks for the log folder.
 */
public class StorageUtils {

    /**
     * True when external storage is mounted and writable.
     */
    public static boolean isExternalStorageAvailable() {
        try {
            return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        } catch (Exception e) {
            return false;
        }
    }
}
