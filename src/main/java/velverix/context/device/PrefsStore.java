/*
 * Static helpers that read and write single values in one private preferences file; nothing is
 * held between calls, since each call fetches the file again through prefs. Writes use apply,
 * which updates the in-memory copy at once and writes to disk in the background, so a read right
 * after a write already sees the new value. The several write names (put, set, save) each end in
 * the matching typed putter, so they behave the same.
 */
package velverix.context.device;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's own key-value store: one SharedPreferences file. Missing keys give null for strings,
 * -1 for ints and longs and false for booleans; callers test for these values.
 */
public class PrefsStore {

    private static final String PREFS_NAME = "velverix_sdk_prefs";

    private static SharedPreferences prefs(Context context) {
        // MODE_PRIVATE limits the file to this app, and within one process the platform hands back
        // the same cached instance for the same name.
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(String key, Context context) {
        return prefs(context).getString(key, null);
    }

    public static void putString(String key, String value, Context context) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static void put(String key, String value, Context context) {
        putString(key, value, context);
    }

    public static boolean getBoolean(String key, Context context) {
        return prefs(context).getBoolean(key, false);
    }

    public static void putBoolean(String key, boolean value, Context context) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static void setBoolean(String key, boolean value, Context context) {
        putBoolean(key, value, context);
    }

    public static void put(String key, boolean value, Context context) {
        putBoolean(key, value, context);
    }

    public static int getInt(String key, Context context) {
        // Because -1 is also the missing-key result, a stored -1 cannot be told apart from a key
        // that was never written; getLong has the same limit.
        return prefs(context).getInt(key, -1);
    }

    public static void putInt(String key, int value, Context context) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static long getLong(String key, Context context) {
        return prefs(context).getLong(key, -1L);
    }

    public static void putLong(String key, long value, Context context) {
        prefs(context).edit().putLong(key, value).apply();
    }

    public static void setLong(String key, long value, Context context) {
        putLong(key, value, context);
    }

    public static void saveLong(String key, long value, Context context) {
        putLong(key, value, context);
    }

    /**
     * Job ids are kept under their own key prefix, so they never mix with the plain int values.
     */
    public static void saveJobId(String key, int jobId, Context context) {
        // Example: saveJobId("sync", 7) stores the int 7 under "jobId_sync", and loadJobId("sync")
        // reads it back, or -1 if it was never saved.
        putInt("jobId_" + key, jobId, context);
    }

    public static int loadJobId(String key, Context context) {
        return getInt("jobId_" + key, context);
    }
}
