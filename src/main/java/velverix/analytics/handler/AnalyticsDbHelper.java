/*
 * Persists queued connection payloads in a local SQLite database named ContextAnalytics, version
 * 1, so they can be read back oldest first and deleted once handled. Each public method reopens
 * the shared handle first if it is null or closed, and every failure is logged and swallowed, so
 * callers get a default value instead of an exception.
 */
package velverix.analytics.handler;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import velverix.context.device.SdkUtils;

class AnalyticsDbHelper extends SQLiteOpenHelper {
    /**
     * Single handle shared by all methods; insert and delete run on it although it comes from
     * getReadableDatabase.
     */
    private SQLiteDatabase database = null;

    AnalyticsDbHelper(Context context) {
        super(context, "ContextAnalytics", null, 1);
        openDatabase();
    }

    /**
     * Reopens only when the handle is null or closed, so repeated calls are cheap; if opening
     * throws, the field keeps its old value and the caller's next database call fails inside its
     * own try block.
     */
    private void openDatabase() {
        try {
            if ((database == null) || (database.isOpen() == false))
                database = this.getReadableDatabase();
        } catch (Exception e) {
            SdkUtils.logDebug("Exception : " + e.getLocalizedMessage());
        }
    }

    @Override
    public void finalize() {
        close();
        try {
            if ((database != null) && (database.isOpen() == true)) {
                {
                    database.close();
                }
            }
        } catch (Exception e) {
            SdkUtils.logDebug("Exception : " + e.getLocalizedMessage());
        }
    }

    /**
     * The key is compared with the ID column, which getFirstConnection returns as element 0.
     */
    public void deleteConnection(String key) {
        try {
            openDatabase();
            database.execSQL("DELETE FROM CONNECTIONS WHERE ID = ?;", new Object[]{key});
        } catch (Exception e) {
            SdkUtils.logDebug("Exception : " + e.getLocalizedMessage());
        }
    }

    /**
     * Returns {ID, CONNECTION} of the row with the lowest ID, both read as strings; on an empty
     * table or any error both elements stay null. Only this method synchronizes on the helper.
     */
    public String[] getFirstConnection() {
        String cols_str[] = new String[2];
        Cursor cursor = null;
        synchronized (this) {
            openDatabase();
            try {
                cursor = database.query("CONNECTIONS", null, null, null, null, null, "ID ASC", "1");
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    cols_str[0] = cursor.getString(0);
                    cols_str[1] = cursor.getString(1);
                }
                cursor.close();
            } catch (Exception e) {
                SdkUtils.logDebug("Exception : " + e.getLocalizedMessage());
            } finally {
                if (cursor != null && cursor.isClosed() == false) cursor.close();
            }
        }
        return cols_str;
    }

    public void insertConnection(String event) {
        try {
            openDatabase();
            database.execSQL("INSERT INTO CONNECTIONS(CONNECTION) VALUES(?);", new Object[]{event});
        } catch (Exception e) {
            SdkUtils.logDebug("Exception : " + e.getLocalizedMessage());
        }
    }

    public boolean isConnectionsEmpty() {
        boolean bIsEmpty = false;
        Cursor cursor = null;
        try {
            openDatabase();
            cursor = database.query("CONNECTIONS", null, null, null, null, null, "ID ASC", "1");
            // An exception leaves the result false, so a failed query reports the table as not
            // empty.
            if (cursor == null || cursor.getCount() <= 0) {
                bIsEmpty = true;
            }
        } catch (Exception e) {
            SdkUtils.logDebug("Exception : " + e.getLocalizedMessage());
        } finally {
            if (cursor != null && cursor.isClosed() == false) cursor.close();
        }
        return bIsEmpty;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            // An autoincrementing ID keeps queued connections in insertion order for the ID ASC
            // queries.
            db.execSQL("CREATE TABLE CONNECTIONS (ID INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, CONNECTION TEXT NOT NULL);");
            db.execSQL("CREATE TABLE EVENTS (ID INTEGER UNIQUE NOT NULL, EVENT TEXT NOT NULL);");
        } catch (Exception e) {
            SdkUtils.logDebug("Exception : " + e.getLocalizedMessage());
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }


}
