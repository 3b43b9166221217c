package velverix.context.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import velverix.context.device.SdkUtils;

/**
 * Opens the database holding the one table "currentappdata", where every kind of stored entry
 * lives, told apart by the name column.
 */
public class AppDataOpenHelper extends SQLiteOpenHelper {

    /**
     * Column order matches CachedApiCall's core fields: id, name, data, start, end, count, last
     * seen, updated, json.
     */
    public static final String[] columns = {"_id", "name", "package", "first", "last", "counts",
            "lastused", "timestamp_epoch", "json"};

    /**
     * The same array under the name WifiScanner uses.
     */
    public static final String[] COLUMNS = columns;

    public AppDataOpenHelper(Context context) {
        super(context, "ContextAppData", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            db.execSQL("CREATE TABLE currentappdata (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, "
                    + "package TEXT, first INTEGER, last INTEGER, counts INTEGER, lastused INTEGER, "
                    + "timestamp_epoch INTEGER, json TEXT);");
        } catch (Exception e) {
            SdkUtils.logDebug("Exception : " + e.getLocalizedMessage());
        }
    }

    /**
     * The version stays 1, so no upgrade path runs.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
