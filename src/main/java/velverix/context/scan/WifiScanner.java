/*
 * Runs Wi-Fi scans and turns their results into a location type: office, home or other. A
 * connectivity receiver, registered by the first instance, calls scheduleScan when the network
 * state changes. scheduleScan checks permissions and arms a one-second timer, which registers
 * scanResultsReceiver and starts a scan. When results arrive, the receiver tallies each access
 * point per day and hour band and derives frequent work and home BSSID sets from those tallies. It
 * stores both sets and the matched location type, then dispatches a voting event; stopScanning
 * cancels the timer and removes both receivers.
 */
package velverix.context.scan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

import velverix.activitysdk.Api;
import velverix.context.device.SdkUtils;
import velverix.context.storage.AppDataOpenHelper;
import velverix.context.storage.AppDataStore;
import velverix.context.storage.CachedApiCall;
import velverix.util.types.CommonTypes;

public class WifiScanner {

    /**
     * Holds 0 or 1. Because it is static, only the first instance that gets a WifiManager
     * registers networkReceiver, and stopScanning resets it to 0 so a later instance can register
     * again.
     */
    public static long receiverRegistered = 0;

    private Context context = null;
    private WifiManager wifiManager = null;
    private Timer scanTimer = null;
    /**
     * State and time of the last accepted connectivity change, which networkReceiver compares
     * against to drop repeats and bursts.
     */
    private NetworkInfo.State lastNetworkState = NetworkInfo.State.UNKNOWN;
    private long lastNetworkChangeTime = 0;
    /**
     * Set back to 0 each time a result set has been fully handled.
     */
    public static long lastScanTime = 0;
    /**
     * Static, so the five-second result debounce is shared by every WifiScanner instance.
     */
    private static long lastReceiveTime = 0;

    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            try {
                NetworkInfo networkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
                if (networkInfo != null) {
                    long diff = System.currentTimeMillis() - lastNetworkChangeTime;
                    // Only a new state arriving more than 5000 ms after the last accepted change
                    // triggers a scan. A change inside the window is dropped without updating
                    // lastNetworkState: if CONNECTED was accepted and DISCONNECTED arrives 2 s
                    // later, it is ignored, and the next broadcast is still compared with
                    // CONNECTED.
                    if ((lastNetworkState != networkInfo.getState()) && (diff > 5000)) {
                        lastNetworkState = networkInfo.getState();
                        lastNetworkChangeTime = System.currentTimeMillis();
                        scheduleScan();
                    }
                }
            } catch (Exception e) {

            }
        }
    };


    /**
     * If the system service cannot be obtained, wifiManager stays null and receiver registration
     * is skipped. scheduleScan fetches the service again later.
     */
    public WifiScanner(Context _context) {
        context = _context;
        try {
            wifiManager = (WifiManager) context.getApplicationContext().getSystemService(context.WIFI_SERVICE);
        } catch (Exception e) {
        }
        try {
            if (null != wifiManager) {
                if (0 == receiverRegistered) {
                    receiverRegistered = 1;
                    IntentFilter networkIntentFilter = new IntentFilter();
                    networkIntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
                    context.registerReceiver(networkReceiver, networkIntentFilter);
                }
            }
        } catch (Exception e) {
        }
    }

    public void scheduleScan() {
        try {
            // Fetched again on every call, so scanning can still proceed when the constructor
            // failed to get the service.
            wifiManager = (WifiManager) context.getApplicationContext().getSystemService(context.WIFI_SERVICE);
        } catch (Exception e) {
        }

        try {
            if ((null != wifiManager)) {

                boolean a = SdkUtils.hasPermission(context, "android.permission.ACCESS_WIFI_STATE");
                boolean b = SdkUtils.hasPermission(context, "android.permission.CHANGE_WIFI_STATE");
                boolean c = SdkUtils.isWifiHotspotEnabled(context);
                boolean d = SdkUtils.hasPermission(context, "android.permission.ACCESS_COARSE_LOCATION");
                boolean e = SdkUtils.hasPermission(context, "android.permission.ACCESS_FINE_LOCATION");

                // Gives up unless both Wi-Fi state permissions are held, the hotspot is off, and
                // at least one location permission is held.
                if ((!a) || (!b) || (c) || (!(d || e))) {
                    return;
                }

                // Cancelling the pending timer collapses rapid calls into one scan, 1000 ms after
                // the latest call. Each call creates a new Timer, and cancel ends the previous
                // one's thread.
                if (null != scanTimer) {
                    scanTimer.cancel();
                    scanTimer.purge();

                }
                scanTimer = new Timer();
                scanTimer.schedule(new TimerTask() {
                    public void run() {

                        // The results receiver is registered again on every run with Wi-Fi on. It
                        // is removed once a result set is handled.
                        if ((null != scanResultsReceiver) && (null != wifiManager) && (wifiManager.isWifiEnabled())) {
                            IntentFilter intentFilter = new IntentFilter();
                            intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
                            context.registerReceiver(scanResultsReceiver, intentFilter);
                        }
                        // With Wi-Fi off no scan starts and no receiver is registered.
                        if ((null != wifiManager) && (wifiManager.isWifiEnabled())) {
                            // Results arrive later as a SCAN_RESULTS_AVAILABLE_ACTION broadcast
                            // handled by scanResultsReceiver.
                            wifiManager.startScan();
                        }
                    }
                }, 1000);

            }
        } catch (Exception e) {
        }
    }

    public void stopScanning() {

        // Does nothing if no WifiManager was ever obtained. Each step has its own try, so
        // unregistering a receiver that is not registered throws without stopping the later steps.
        if (null != wifiManager) {
            try {
                if (null != scanTimer) {
                    scanTimer.cancel();
                    scanTimer.purge();
                }
            } catch (Exception e) {
            }
            try {
                context.unregisterReceiver(scanResultsReceiver);
            } catch (Exception e) {
            }
            try {
                // Reset before unregistering, so a later WifiScanner can register its own
                // networkReceiver even if the unregister throws.
                receiverRegistered = 0;
                context.unregisterReceiver(networkReceiver);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Handles one result set. The do/while(true) runs a single pass: each break jumps to the final
     * unregister, while the early returns skip it.
     */
    private BroadcastReceiver scanResultsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            do {
                try {

                    boolean locationPermission1 = SdkUtils.hasPermission(context, "android.permission.ACCESS_COARSE_LOCATION");
                    boolean locationPermission2 = SdkUtils.hasPermission(context, "android.permission.ACCESS_FINE_LOCATION");

                    // Without either location permission the handler returns before any processing
                    // or unregistering.
                    if ((!locationPermission1) && (!locationPermission2)) {
                        return;
                    }

                    // Ignore results arriving within 5 seconds of the previous ones
                    try {
                        // The time is refreshed even for ignored arrivals. With broadcasts every 3
                        // s, every one after the first is ignored.
                        if ((System.currentTimeMillis() - lastReceiveTime) < 5000)
                        {
                            lastReceiveTime = System.currentTimeMillis();
                            break;
                        }
                        lastReceiveTime = System.currentTimeMillis();

                    } catch (Exception e) {
                    }

                    WifiManager wmgr = (WifiManager) c.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                    if (null == wmgr) {
                        break;
                    }
                    List<ScanResult> scanResults = wmgr.getScanResults();

                  try
                  {
                  	// Unregistered as soon as the results are read, so later broadcasts are not
                  	// handled until the timer task registers the receiver again.
                  	context.unregisterReceiver(scanResultsReceiver);
				  }
				  catch(Exception e)
                  {
                  }

                    if ((null == scanResults) || (scanResults.size() <= 0)) {
                    	break;
                    }

                    AppDataStore ds = AppDataStore.getInstance(context);

                    // With 3 results at signal levels 80, 80 and 50, the keys are 240, 241 and
                    // 152. The insertion position is always below the result count, so keys from
                    // different levels never collide and a higher level always gives a higher key.
                    HashMap h = new HashMap();
                    for (ScanResult result : scanResults) {
                        try {
                            // Keyed by signal level on a 0-99 scale, spread by insertion position
                            // so access points sharing a level are all kept.
                            h.put(wmgr.calculateSignalLevel(result.level, 100) * scanResults.size() + h.size(), result);
                        } catch (Exception exx) {
                        }
                    }

                    // The descending view lists access points strongest first. set2 is iterated
                    // again below for matching, which works because it is a view rather than the
                    // consumed iterator.
                    TreeMap sorted_map = new TreeMap(h);
                    Set<Map.Entry> set2 = sorted_map.descendingMap().entrySet();
                    saveScanResults(set2.iterator());
                    // Shift 1 is the 10:00–18:59 band and shift 3 the 22:00–07:59 band recorded by
                    // saveScanResults. A BSSID frequent in both bands counts only as work.
                    Set<String> worksetMacs = frequentBssids(1);
                    Set<String> homesetMacs = frequentBssids(3);
                    for (String s : worksetMacs) {
                        if (homesetMacs.contains(s)) {
                            homesetMacs.remove(s);
                        }
                    }

                    try {
                        // Earlier frequent-set records are deleted, so the table is rebuilt from
                        // the WORK and HOME rows inserted next.
                        List<CachedApiCall> records = ds.queryTable(AppDataStore.AppDataTable.EWifiFrequentTbl, 0, "");
                        if ((null != records) && (records.size() > 0)) {
                            for (CachedApiCall c1 : records) {
                                ds.delete(c1);
                            }
                        }
                    } catch (Exception exx) {
                    }
                    try {
                        CachedApiCall c1 = new CachedApiCall();
                        c1.setName(AppDataStore.AppDataTable.EWifiFrequentTbl.toString());
                        c1.setTimestampEpoch(System.currentTimeMillis() / 1000);
                        JSONObject j = new JSONObject();
                        j.put("type", "WORK");
                        j.put("hull", new JSONArray(worksetMacs));
                        // The set is stored as JSON in the package-name field, under the keys type
                        // and hull.
                        c1.setPackageName(j.toString());
                        ds.insert(c1);
                    } catch (Exception exx) {
                    }
                    try {
                        CachedApiCall c1 = new CachedApiCall();
                        c1.setName(AppDataStore.AppDataTable.EWifiFrequentTbl.toString());
                        c1.setTimestampEpoch(System.currentTimeMillis() / 1000);
                        JSONObject j = new JSONObject();
                        j.put("type", "HOME");
                        j.put("hull", new JSONArray(homesetMacs));
                        c1.setPackageName(j.toString());
                        ds.insert(c1);
                    } catch (Exception exx) {
                    }

                    CachedApiCall matched = null;
                    // Seconds since the epoch, used as the timestamp of whichever matched record
                    // is stored.
                    long lateststamp = System.currentTimeMillis() / 1000;
                    try {
                        CachedApiCall c1 = new CachedApiCall();
                        if (null != ds) {
                            c1.setTimestampEpoch(lateststamp);
                            long epoch = System.currentTimeMillis();
                            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ENGLISH);
                            String utc_stamp;
                            try {
                                utc_stamp = dateFormat.format(new Date(epoch));
                            } catch (Exception exx) {
                                utc_stamp = "";
                            }

                            JSONObject obj = new JSONObject();
                            obj.put("type", CommonTypes.LocationTypes.LocationType.OTHER.toString());
                            obj.put("timestmp", utc_stamp);

                            // The work set is checked across all scanned access points first, then
                            // the home set, and OTHER is the fallback. One matching BSSID is
                            // enough, so a scan that sees both a work BSSID and a home BSSID
                            // yields OFFICE.
                            boolean found = false;
                            for (Map.Entry entry : set2) {
                                if (worksetMacs.contains(((ScanResult) entry.getValue()).BSSID)) {
                                    obj.put("type", CommonTypes.LocationTypes.LocationType.OFFICE.toString());
                                    found = true;
                                    break;
                                }
                            }
                            if (!found) {
                                for (Map.Entry entry : set2) {
                                    if (homesetMacs.contains(((ScanResult) entry.getValue()).BSSID)) {
                                        obj.put("type", CommonTypes.LocationTypes.LocationType.HOME.toString());
                                        found = true;
                                        break;
                                    }
                                }
                            }
                            if (!found) {
                                obj.put("type", CommonTypes.LocationTypes.LocationType.OTHER.toString());
                                found = true;
                            }
                            if (found) {
                                c1.setTimestampEpoch(lateststamp);
                                c1.setPackageName(obj.toString());
                                matched = c1;
                            }
                        }
                    } catch (Exception exx) {
                    }

                    if (null != ds) {
                        // Earlier matched records are deleted, so this table is reset to the
                        // latest classification.
                        List<CachedApiCall> records = ds.queryTable(AppDataStore.AppDataTable.EWifiMatchedTbl, 0, "");
                        if ((null != records) && (records.size() > 0)) {
                            for (CachedApiCall c1 : records) {
                                ds.delete(c1);
                            }
                        }
                        if (null != matched) {
                            try {
                                matched.setName(AppDataStore.AppDataTable.EWifiMatchedTbl.toString());
                                ds.insert(matched);
                            } catch (Exception exx) {
                            }
                        } else {
                            try {
                                long epoch = System.currentTimeMillis();
                                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ENGLISH);
                                String utc_stamp;
                                try {
                                    utc_stamp = dateFormat.format(new Date(epoch));
                                } catch (Exception exx) {
                                    utc_stamp = "";
                                }

                                JSONObject obj = new JSONObject();
                                obj.put("bssid", "");
                                obj.put("ssid", "");
                                obj.put("freq", "");
                                obj.put("level", "");
                                obj.put("type", CommonTypes.LocationTypes.LocationType.OTHER.toString());
                                obj.put("timestmp", utc_stamp);
                                obj.put("isconnected", "0");
                                CachedApiCall c1 = new CachedApiCall();
                                c1.setTimestampEpoch(lateststamp);
                                c1.setPackageName(obj.toString());
                                c1.setName(AppDataStore.AppDataTable.EWifiMatchedTbl.toString());
                                ds.insert(c1);
                            } catch (Exception exx) {
                            }
                        }
                    }

                    // Marks the result set as handled, then dispatches the votingmgr_start_voting
                    // event with the LOCATION attribute through the Api instance.
                    lastScanTime = 0;
                    startVoting();
                } catch (Exception e) {
                    // Any failure not caught inside returns without reaching the final unregister.
                    return;
                }
                break;
            } while (true);
            try {
                // Reached after any break. If the receiver was already unregistered above, this
                // throws and the exception is ignored.
                context.unregisterReceiver(scanResultsReceiver);
            } catch (Exception e) {
            }
        }

        // Sums the stored per-day counts of each BSSID for the given shift and returns those whose
        // total reaches 75% of the highest total, truncated. For example, if A has rows 3 and 4
        // and B has 2, then max is 7 and the threshold 5, so only A is returned. With no records
        // the set is empty.
        private Set<String> frequentBssids(int shift) {
            Set<String> sptMacs = new HashSet<String>();
            do {
                try {
                    List<CachedApiCall> records = AppDataStore.getInstance(context).query("name = ? AND first = ? ", new String[]{AppDataStore.AppDataTable.EWifiScannedTbl.toString(), shift + ""}, "counts DESC");
                    Map<String, HashMap<String, Object>> frequency_map = new HashMap<String, HashMap<String, Object>>();
                    long max = 0;
                    if ((null != records) && (records.size() > 0)) {
                        for (CachedApiCall call : records) {
                            try {
                                if (null == call) {
                                    continue;
                                }
                                String bssid = call.getPackageName();
                                HashMap<String, Object> freq_info = null;
                                try {
                                    freq_info = frequency_map.get(bssid);
                                } catch (Exception exx) {
                                    freq_info = null;
                                }

                                if ((null == freq_info) || (freq_info.isEmpty())) {
                                    freq_info = new HashMap<String, Object>();
                                    int count = call.getCount();
                                    freq_info.put("count", count);
                                    if (count > max)
                                        max = count;
                                    Set<String> days = new HashSet<String>();
                                    days.add(call.getDayOfWeek());
                                    freq_info.put("day", days);
                                } else {
                                    int count = (Integer) freq_info.get("count");
                                    count += call.getCount();
                                    freq_info.put("count", count);
                                    if (count > max)
                                        max = count;
                                    Set<String> days = (Set<String>) freq_info.get("day");
                                    days.add(call.getDayOfWeek());
                                }
                                frequency_map.put(bssid, freq_info);
                            } catch (Exception exx) {
                            }
                        }
                    }
                    try {
                        // A compound assignment on a long truncates: 7 × 0.75 = 5.25 becomes 5.
                        if (max > 0)
                            max *= 0.75;
                        for (String bssid : frequency_map.keySet()) {
                            HashMap<String, Object> freq_info = frequency_map.get(bssid);
                            if (null != freq_info) {
                                try {
                                    if ((Integer) freq_info.get("count") >= max) {
                                        sptMacs.add(bssid);
                                    }
                                } catch (Exception exx) {
                                }
                            }
                        }
                    } catch (Exception exx) {
                    }
                } catch (Exception exx) {
                }
                break;
            } while (true);
            return sptMacs;
        }

        // Saves the current scan as one row per BSSID, day and shift, then prunes rows older than
        // a week. Results are recorded only in shifts 1 and 3; shifts 2 and 4 break out without
        // saving or pruning.
        private void saveScanResults(Iterator iterator) {
            do {
                try {
                    AppDataStore ds = AppDataStore.getInstance(context);
                    Calendar calendar = Calendar.getInstance();
                    long now = System.currentTimeMillis();
                    calendar.setTime(new Date(now));
                    int day = calendar.get(Calendar.HOUR_OF_DAY);
                    int shift = -1;
                    // Hour bands: 10–18 is shift 1, 19–21 is shift 2, 8–9 is shift 4, and 22–23 or
                    // 0–7 is shift 3.
                    if ((day >= 10) && (day <= 18)) {
                        shift = 1;
                    } else if ((day >= 19) && (day <= 21)) {
                        shift = 2;
                    } else if ((day < 22) && (day > 7))
                        shift = 4;
                    else if ((day >= 8) && (day <= 9))
                        shift = 4;
                    else
                        shift = 3;
                    if ((shift == 2) || (shift == 4))
                        break;
                    // Truncates the calendar to local midnight, so every scan in the same day and
                    // shift updates the same row. today is that midnight in seconds.
                    calendar.set(Calendar.HOUR, 0);
                    calendar.set(Calendar.HOUR_OF_DAY, 0);
                    calendar.set(Calendar.MINUTE, 0);
                    calendar.set(Calendar.SECOND, 0);
                    calendar.set(Calendar.MILLISECOND, 0);
                    long today = calendar.getTimeInMillis();
                    today = today / 1000;
                    int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
                    AppDataStore.AppDataTable tbl = AppDataStore.AppDataTable.EWifiScannedTbl;
                    while (iterator.hasNext()) {
                        Map.Entry entry = (Map.Entry) iterator.next();
                        ScanResult result = (ScanResult) entry.getValue();
                        try {
                            // An existing row has its count incremented and takes the latest raw
                            // level; otherwise a new row starts at count 1. An access point seen
                            // in three scans on one night therefore ends with count 3.
                            List<CachedApiCall> records = ds.query("name = ? AND package = ? AND timestamp_epoch = ? AND first = ? ", new String[]{tbl.toString(), result.BSSID, today + "", shift + ""}, null);
                            if ((null != records) && (records.size() > 0)) {
                                CachedApiCall call = records.get(0);
                                if (call != null) {
                                    call.setCount((call.getCount()) + 1);
                                    call.setLevel((result.level));
                                    ds.update(call);
                                }
                            } else {
                                CachedApiCall call = new CachedApiCall();
                                call.setPackageName(result.BSSID);
                                call.setShift(shift);
                                call.setDayOfWeek(dayOfWeek);
                                call.setCount(1);
                                call.setLevel(result.level);
                                call.setTimestampEpoch(today);
                                call.setName(AppDataStore.AppDataTable.EWifiScannedTbl.toString());
                                ds.insert(call);
                            }
                        } catch (Exception exx) {
                        }
                    }
                    // Deletes scanned rows stamped at or before midnight seven days ago, so
                    // frequentBssids works from about the last week of tallies.
                    calendar.add(Calendar.DATE, -7);
                    now = calendar.getTimeInMillis();
                    now = now / 1000;
                    // The column names come from AppDataOpenHelper.COLUMNS and are concatenated
                    // into the SQL text along with the cutoff and table name.
                    String tstamp = AppDataOpenHelper.COLUMNS[7];
                    String tblName = AppDataOpenHelper.COLUMNS[1];
                    String sql = "DELETE FROM currentappdata WHERE " + tstamp + " <= " + now + " AND " + tblName + " = '" + AppDataStore.AppDataTable.EWifiScannedTbl.toString() + "'";
                    ds.execSql(sql);
                } catch (Exception exx) {
                }
                break;
            } while (true);
        }

        public void startVoting() {
            try {
                Api sdk = Api.getInstance();
                sdk.dispatchEvent("votingmgr_start_voting", "votingmgr_voting_type", CommonTypes.UserAttributes.UserAttribute.LOCATION.toString());
            } catch (Exception ex) {
            }
        }
    };

}
