/*
 * Stores every kind of cached SDK entry as rows of one SQLite table, currentappdata, and tells the
 * kinds apart by the value in its name column. getInstance creates the single store and opens a
 * writable database through AppDataOpenHelper. insert, update, delete and replaceRow write rows,
 * while query, queryTable and getAllPending read them, each turning cursor rows into CachedApiCall
 * objects through readEntry. Most methods catch their own exceptions and return a default (-1, 0
 * or a possibly empty list) instead of throwing, so a failed open shows up only as empty or failed
 * results.
 */
package velverix.context.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import velverix.context.device.SdkUtils;

/**
 * AppDataStore is a singleton class which is the class responsible
 * for managing data read/write into the sqlite database.
 */
public class AppDataStore  {

	/**
	 * Kinds of stored entries, each with the value kept in the name column
	 */
	public static enum AppDataTable {
		/**
		 * Each constant's string is written to and matched against the name column. The three
		 * constants with an empty string are matched by queryTable through other literal names
		 * instead: search by time, session by start and end, and install by install and remove.
		 */
		EAppUsageTbl("time"),
		EAppUsageSearch(""),
		EAppSessionTbl(""),
		EAppInstallTbl(""),
		EAppFeedbackCmpTbl("feedback"),
		EAppPushCmpTbl("pushcmp"),
		EAppInAppCmpTbl("inappcmp"),
		EAppRatingCmpTbl("ratingcmp"),
		EAppSurveyCmpTbl("surveycmp"),
		EAppAtRiskCmpTbl("atriskcmp"),
		EAppFunnelCmpTbl("funnelcmp"),
		ELocationMatchedtbl("locationmatched"),
		ELocationFrequentTbl("locationfrequent"),
		EGeoFrequentTbl("geofrequent"),
		ELocationCachedTbl("locationcached"),
		EWifiMatchedTbl("wifimatched"),
		EWifiFrequentTbl("wififrequent"),
		EWifiScannedTbl("wifiscanned"),
		ENetworkCurrentTbl("networkcurrent"),
		EBatteryCurrentTbl("batterycurrent"),
		EBtCurrentTbl ("btcurrent"),
		EPlaceCurrentTbl("placecurrent"),
		ECacheDemographicsTbl("cachedemographics"),
		EGenderFrequentTbl("genderfrequent"),
		EInterestFrequentTbl("interestfrequent"),
		EEventsFrequentTbl("eventsfrequent"),
		EHeightFrequentTbl("heightfrequent"),
		EWeightFrequentTbl("weightfrequent"),
		EActivityCurrentTbl("activitycurrent"),
		EActivityHistoryTbl("activityhistory"),
		EPedometerHistoryTbl("pedometerhistory"),
		EIPCurrentTbl("ipcurrent"),
		EUserProfileTbl("userprofile"),
		ECachedApiCallsTbl("cachedapicalls"),
		ECampaignHistoryTbl("campaignhistory"),
		ECampaignExecStatsTbl("cmpaignexecstats")		;
		private final String type;

		AppDataTable(String s) {
			type = s;
		}

		@Override
		public String toString() {
			// queryTable binds this value as the name argument, so changing a constant's string
			// makes rows already stored under the old string unreachable through that kind.
			return type;
		}
	}
	/**
	 * Set once by getInstance and never cleared, so a store whose database failed to open stays in
	 * place with a null database.
	 */
	private static AppDataStore instance = null;
	private SQLiteDatabase database;
	private AppDataOpenHelper dbHelper;

	public static boolean debugEnabled = false; 

	/**
	 * This method returns only instance of AppDataStore singleton class, creates
	 * only if not already present
	 * @param context : App context
	 * @return the single instance
	 */
	public static AppDataStore getInstance(Context context) {
		try {
			if (instance == null) {
				instance = new AppDataStore();
				// openHelper swallows its own failures, so instance is already assigned and is
				// returned even when no database could be opened. Later calls then fail inside
				// their own try blocks and return their defaults.
				instance.openHelper(context);
			}
		}
		catch (OutOfMemoryError e) {
			System.gc();
		} 
		catch (Exception e) {
			System.gc();
		}
		return instance;
	}

	private AppDataStore() {
		// Exists merely to defeat instantiation.
	}


	/**
	 * Used for creating a CachedApiCall object from db content
	 * @param cursor : sqlite db cursor
	 * @return CachedApiCall object
	 */
	private CachedApiCall readEntry(Cursor cursor) {
		// Reads columns by position. This matches AppDataOpenHelper.columns because both query
		// methods pass that array as the projection. If a column fails to read, the fields after
		// it keep their initial values and the partly filled item is still returned.
		CachedApiCall item = new CachedApiCall();
		try {
			item.setId(cursor.getLong(0));
			item.setName(cursor.getString(1));
			item.setData(cursor.getString(2));
			item.setStartTime(cursor.getLong(3));
			item.setEndTime(cursor.getLong(4));
			item.setCount(cursor.getInt(5));
			item.setLastSeen(cursor.getLong(6));
			item.setUpdated(cursor.getLong(7));
			item.setJson(cursor.getString(8));
		}
		catch (Exception e) {
		}
		return item;
	}

	/**
	 * Sets the debug flag
	 * @param enableDebug
	 */
	public static void setDebug(boolean enableDebug)
	{
		debugEnabled = enableDebug;
	}

	private void closeQuietly() {
		try {
			// Each close sits in its own try, so a null or failing database still lets the helper
			// be closed.
			database.close();
		}
		catch (Exception e) {
		}
		try {
			dbHelper.close();
		}
		catch (Exception e) {
		}
	}

	private void openHelper(Context context) {
		try {
			// If construction fails, dbHelper stays null, the getWritableDatabase call below
			// throws, and database stays null.
			dbHelper = new AppDataOpenHelper(context);
		}
		catch (Exception e) {
			closeQuietly();
		}
		try {
			database = dbHelper.getWritableDatabase();
		}
		catch (Exception e) {
			closeQuietly();
		}
	}

	/**
	 * Used for inserting an object into the database.
	 * @param item : Object to store
	 * @return : The row id of inserted record if successful, -1 on error.
	 */
	public long insert(CachedApiCall item) {
		long id = -1;
		try {
			// Column 0 is left out so SQLite assigns the row id. Columns 1 to 8 are written in the
			// same order that readEntry reads them back.
			ContentValues values = new ContentValues();
			values.put(AppDataOpenHelper.columns[1], item.getName());		
			values.put(AppDataOpenHelper.columns[2], item.getData());		
			values.put(AppDataOpenHelper.columns[3], item.getStartTime());		
			values.put(AppDataOpenHelper.columns[4], item.getEndTime());		
			values.put(AppDataOpenHelper.columns[5], item.getCount());		
			values.put(AppDataOpenHelper.columns[6], item.getLastSeen());		
			values.put(AppDataOpenHelper.columns[7], item.getUpdated());		
			values.put(AppDataOpenHelper.columns[8], item.getJson());			
			// SQLiteDatabase.insert itself returns -1 when the row cannot be written, and a thrown
			// exception keeps the initial -1.
			id = database.insert("currentappdata", null, values);			
		} 
		catch (Exception e) {
		}
		return id;
	}

	/**
	 * Collects the stored push, in-app, rating and survey campaign entries
	 * 
	 * @return the collected entries, empty on none
	 */
	public List<CachedApiCall> getAllPending()
	{
		// Concatenates four queryTable results in a fixed order: push, in-app, rating, survey. For
		// example, two push rows and one survey row give a list of three with the push rows first.
		// Feedback, at-risk and funnel entries are not included.
		List<CachedApiCall> rtnValue = new ArrayList<CachedApiCall>();
		try
		{
			//Get All Pending Pushes
			List<CachedApiCall> list = queryTable(AppDataTable.EAppPushCmpTbl, 0,"");
			if(list != null && list.size() > 0)
			{
				for (CachedApiCall cachedApiCall : list) {
					rtnValue.add(cachedApiCall);			
				}
			}
			//Get All Pending InAppPush
			list = queryTable(AppDataTable.EAppInAppCmpTbl, 0,"");
			if(list != null && list.size() > 0)
			{
				for (CachedApiCall cachedApiCall : list) {
					rtnValue.add(cachedApiCall);			
				}
			}
			//Get All Pending Rating
			list = queryTable(AppDataTable.EAppRatingCmpTbl, 0,"");
			if(list != null && list.size() > 0)
			{
				for (CachedApiCall cachedApiCall : list) {
					rtnValue.add(cachedApiCall);			
				}
			}
			//Get All Pending Survey
			list = queryTable(AppDataTable.EAppSurveyCmpTbl, 0,"");
			if(list != null && list.size() > 0)
			{
				for (CachedApiCall cachedApiCall : list) {
					rtnValue.add(cachedApiCall);			
				}
			}
		}
		catch (Exception e) {
			
		}
		return rtnValue;
	}	 

	/**
	 * Selects records with a custom where clause.
	 * @param selectionClause : the where clause
	 * @param selectionArgs : a String[], corresponding to the '?'
	 * @param orderBy : "abcField DESC", or "abcField ASC"
	 * @return an arrayList of the selected records, empty object on no match
	 */
	public List<CachedApiCall> query(String selectionClause, String[] selectionArgs, String orderBy) {
		List<CachedApiCall> rtnValue = new ArrayList<CachedApiCall>();
		Cursor cursor;

		try {
			// selectionClause and selectionArgs go straight to SQLite. A null clause selects every
			// row, and each ? needs a matching argument in the same position.
			cursor = database.query("currentappdata", AppDataOpenHelper.columns, selectionClause, selectionArgs,null,null,orderBy);
			if (cursor != null && cursor.moveToFirst()) {
				while (!cursor.isAfterLast()) {
					CachedApiCall item = readEntry(cursor);
					rtnValue.add(item);
					cursor.moveToNext();
				}
			}
			if (cursor != null && !cursor.isClosed())
				cursor.close(); 
		} 
		catch (Exception e) {
		}
		// If reading fails partway, the items collected before the failure are still returned.
		return rtnValue ;
	}

	/**
	 * Query a table
	 * 
	 * @param table : kind of entries to select
	 * @param startMcs : timestamp for usage search, or "first" value for place entries (0 for all)
	 * @param tag : package name for usage search
	 * @return the selected records, empty on no match
	 */
	public List<CachedApiCall> queryTable(AppDataTable table,long startMcs, String tag) {
		List<CachedApiCall> rtnValue = new ArrayList<CachedApiCall>();
		Cursor cursor;

		try {
			String queryStr = "name = ? OR name = ?";
			String orderBy = null;
			String[] queryArgs = null;
			// Usage search matches three columns exactly. For example, startMcs 5000 and tag "pkg"
			// bind to {"time", "5000", "pkg"}, so the timestamp must be equal to the stored value,
			// not just at or after it.
			if(table == AppDataTable.EAppUsageSearch) {
				queryStr = "name = ? AND timestamp_epoch = ? AND package = ? "; 
				queryArgs = new String[]{"time","" + startMcs,tag};
			}
			else {
				// Session rows are matched by the names start and end, and install rows by install
				// and remove, rather than by the constant's empty string.
				if(table == AppDataTable.EAppSessionTbl) {
					queryStr = "name = ? OR name = ?"; 
					queryArgs = new String[]{"start","end"};
				}
				else if(table == AppDataTable.EAppUsageTbl) {
					queryStr = "name = ? ";
					orderBy = null;
					queryArgs = new String[]{table.toString()};
				}
				else if(table == AppDataTable.EAppInstallTbl) {
					queryStr = "name = ? OR name = ?";
					orderBy = null;
					queryArgs = new String[]{"install","remove"};
				}
				else if(table == AppDataTable.EAppFeedbackCmpTbl) {
					queryStr = "name = ? ";
					orderBy = null;
					queryArgs = new String[]{table.toString()};
				}
				else if(table == AppDataTable.EAppPushCmpTbl) {
					queryStr = "name = ? ";
					orderBy = null;
					queryArgs = new String[]{table.toString()};
				}
				else if(table == AppDataTable.EAppInAppCmpTbl) {
					queryStr = "name = ? ";
					orderBy = null;
					queryArgs = new String[]{table.toString()};
				}
				else if(table == AppDataTable.EAppRatingCmpTbl) {
					queryStr = "name = ? ";
					orderBy = null;
					queryArgs = new String[]{table.toString()};
				}
				else if(table == AppDataTable.EAppSurveyCmpTbl) {
					queryStr = "name = ? ";
					orderBy = null;
					queryArgs = new String[]{table.toString()};
				}
				else if(table == AppDataTable.EAppAtRiskCmpTbl) {
					queryStr = "name = ? ";
					orderBy = null;
					queryArgs = new String[]{table.toString()};
				}
				else if(table == AppDataTable.EAppFunnelCmpTbl) {
					queryStr = "name = ? ";
					orderBy = null;
					queryArgs = new String[]{table.toString()};
				}
				else if(table == AppDataTable.ELocationMatchedtbl) {
					queryStr = "name = ? ";
					orderBy = null;
					queryArgs = new String[]{table.toString()};
				}
				else if(table == AppDataTable.ELocationFrequentTbl) {
					queryStr = "name = ? ";
					orderBy = null;
					queryArgs = new String[]{table.toString()};
				}
				else if(table == AppDataTable.EGeoFrequentTbl) {
					queryStr = "name = ? ";
					orderBy = null;
					queryArgs = new String[]{table.toString()};
				}
				else if(table == AppDataTable.ELocationCachedTbl) {
					queryStr = "name = ? ";
					orderBy = null;
					queryArgs = new String[]{table.toString()};
				}
				else if(table == AppDataTable.EWifiMatchedTbl) {
					queryStr = "name = ? ";
					orderBy = null;
					queryArgs = new String[]{table.toString()};
				}
				else if(table == AppDataTable.EWifiFrequentTbl) {
					queryStr = "name = ? ";
					orderBy = null;
					queryArgs = new String[]{table.toString()};
				}
				else if(table == AppDataTable.EWifiScannedTbl) {
					queryStr = "name = ? ";
					orderBy = null;
					queryArgs = new String[]{table.toString()};
				}
				else if(table == AppDataTable.ENetworkCurrentTbl) {
					queryStr = "name = ? ";
					orderBy = null;
					queryArgs = new String[]{table.toString()};
				}
				else if(table == AppDataTable.EBatteryCurrentTbl) {
					queryStr = "name = ? ";
					orderBy = null;
					queryArgs = new String[]{table.toString()};
				}
				else if(table == AppDataTable.EBtCurrentTbl) {
					queryStr = "name = ? ";
					orderBy = null;
					queryArgs = new String[]{table.toString()};
				}
				else if(table == AppDataTable.EPlaceCurrentTbl) {
					// Place entries are the only kind returned in ascending _id order; every other
					// kind uses SQLite's default order.
					orderBy = "_id ASC";
					// A nonzero startMcs such as 42 adds first = '42' to the filter. 0 means no
					// filter, so rows whose first value is 0 cannot be selected by themselves.
					if(startMcs == 0) {
						queryStr = "name = ? ";
						queryArgs = new String[]{table.toString()};
					}
					else {
						queryStr = "name = ? AND first = ? ";
						queryArgs = new String[]{table.toString(), startMcs+""};
					}
				}
				else if(table == AppDataTable.ECacheDemographicsTbl) {
					queryStr = "name = ? ";
					orderBy = null;
					queryArgs = new String[]{table.toString()};
				}
				else if(table == AppDataTable.EGenderFrequentTbl) {
					queryStr = "name = ? ";
					orderBy = null;
					queryArgs = new String[]{table.toString()};
				}
				else if(table == AppDataTable.EInterestFrequentTbl) {
					queryStr = "name = ? ";
					orderBy = null;
					queryArgs = new String[]{table.toString()};
				}
				else if(table == AppDataTable.EEventsFrequentTbl) {
					queryStr = "name = ? ";
					orderBy = null;
					queryArgs = new String[]{table.toString()};
				}
				else if(table == AppDataTable.EHeightFrequentTbl) {
					queryStr = "name = ? ";
					orderBy = null;
					queryArgs = new String[]{table.toString()};
				}
				else if(table == AppDataTable.EWeightFrequentTbl) {
					queryStr = "name = ? ";
					orderBy = null;
					queryArgs = new String[]{table.toString()};
				}
				else if(table == AppDataTable.EActivityCurrentTbl) {
					queryStr = "name = ? ";
					orderBy = null;
					queryArgs = new String[]{table.toString()};
				}
				else if(table == AppDataTable.EActivityHistoryTbl) {
					queryStr = "name = ? ";
					orderBy = null;
					queryArgs = new String[]{table.toString()};
				}
				else if(table == AppDataTable.EPedometerHistoryTbl) {
					queryStr = "name = ? ";
					orderBy = null;
					queryArgs = new String[]{table.toString()};
				}
				else if(table == AppDataTable.EIPCurrentTbl) {
					queryStr = "name = ? ";
					orderBy = null;
					queryArgs = new String[]{table.toString()};
				}
				else if(table == AppDataTable.EUserProfileTbl) {
					queryStr = "name = ? ";
					orderBy = null;
					queryArgs = new String[]{table.toString()};
				}
				else if(table == AppDataTable.ECachedApiCallsTbl) {
					queryStr = "name = ? ";
					orderBy = null;
					queryArgs = new String[]{table.toString()};
				}
				else if(table == AppDataTable.ECampaignHistoryTbl) {
					queryStr = "name = ? ";
					orderBy = null;
					queryArgs = new String[]{table.toString()};
				}
				else if(table == AppDataTable.ECampaignExecStatsTbl) {
					queryStr = "name = ? ";
					orderBy = null;
					queryArgs = new String[]{table.toString()};
				}
				else {
					// no known table: select every record
					queryStr = "";
					orderBy = null;
					queryArgs = null;
				}
			}
			// All kinds share the currentappdata table, and only the name filter built above tells
			// them apart.
			cursor = database.query("currentappdata", AppDataOpenHelper.columns, queryStr, queryArgs,null,null,orderBy);
			if (cursor != null && cursor.moveToFirst()) {
				while (!cursor.isAfterLast()) {
					CachedApiCall item = readEntry(cursor);
					rtnValue.add(item);
					cursor.moveToNext();
				}
			}
			if (cursor != null && !cursor.isClosed())
				cursor.close(); 
		} 
		catch (OutOfMemoryError e) {
			// An OutOfMemoryError while collecting rows is handled like any exception, and
			// whatever was gathered so far is returned.
			System.gc();
		}
		catch (Exception e) {
			System.gc();
		}

		return rtnValue ;
	}

	/**
	 * Runs a raw SQL statement
	 * @param sql : statement to run
	 */
	public void execSql(String sql) {
		try {
			// Runs the statement with no bound arguments and no result. Errors are dropped, so
			// callers cannot tell whether it ran.
			database.execSQL(sql);
		}
		catch (Exception e) {
		}
	}

	/**
	 * Writes the same eight columns as insert to the row whose first column equals the item's id,
	 * and returns the number of rows changed. A result of 0 means that no row had that id or that
	 * the update failed.
	 */
	public int update(CachedApiCall item) {
		int rtnValue = 0;
		try {
			ContentValues values = new ContentValues();
			values.put(AppDataOpenHelper.columns[1], item.getName());		
			values.put(AppDataOpenHelper.columns[2], item.getData());		
			values.put(AppDataOpenHelper.columns[3], item.getStartTime());		
			values.put(AppDataOpenHelper.columns[4], item.getEndTime());		
			values.put(AppDataOpenHelper.columns[5], item.getCount());		
			values.put(AppDataOpenHelper.columns[6], item.getLastSeen());		
			values.put(AppDataOpenHelper.columns[7], item.getUpdated());		
			values.put(AppDataOpenHelper.columns[8], item.getJson());			
			rtnValue = database.update("currentappdata",
					values,
					AppDataOpenHelper.columns[0] + "=" + item.getId(),
					null);
		}
		catch (Exception e) {
		}
		return rtnValue;
	}

	/**
	 * Keeps a single row in the table: old rows are deleted before the insert.
	 */
	public void replaceRow(AppDataTable table, String data, String json) {
		// Deletes every row queryTable returns for this kind, then inserts one new row under the
		// kind's name. For example, two stored batterycurrent rows are both removed before the new
		// one is added.
		List<CachedApiCall> rows = queryTable(table, 0, "");
		if (rows != null) {
			for (CachedApiCall row : rows) {
				delete(row);
			}
		}
		CachedApiCall row = new CachedApiCall();
		row.setName(table.toString());
		row.setData(data);
		row.setJson(json);
		row.setTimestamp(System.currentTimeMillis());
		insert(row);
	}

	public void delete(CachedApiCall item) {
		// getId is read outside the try, so a null item throws to the caller instead of being
		// logged.
		long number = item.getId();

		try {
			// Deletes by _id only, so the item's other fields do not affect which row is removed.
			database.delete("currentappdata", "_id = " + number, null);
		}catch (Exception e) {
			SdkUtils.logDebug("Exception : " + e.getLocalizedMessage());
		}
	}

	@Override
	@SuppressWarnings("all")
	public void finalize() {
		try {
			// Closes only the database, and only while it is still open; the helper is not closed
			// here.
			if (database != null && database.isOpen())
				database.close();
		}
		catch (Exception e) {
		}
	}
	
}
