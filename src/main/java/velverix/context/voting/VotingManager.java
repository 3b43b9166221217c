package velverix.context.voting;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import velverix.activitysdk.Api;
import velverix.context.device.PrefsStore;
import velverix.context.device.SdkUtils;
import velverix.context.storage.AppDataStore;
import velverix.context.storage.AppDataStore.AppDataTable;
import velverix.context.storage.CachedApiCall;
import velverix.jni.connector.InterestHandler;
import velverix.util.types.CommonTypes.LocationTypes.LocationType;
import velverix.util.types.CommonTypes.UserAttributes.UserAttribute;

/**
 * Decides the user attributes that campaign rules test and tells the rule engine when one
 * changed. Location comes from the Wi-Fi home/office match WifiScanner stores; interests come from
 * InterestHandler over the installed packages and the custom variables.
 */
public class VotingManager {

    /**
     * Static, like the other managers' flags.
     */
    public static boolean enabled = false;

    private Context context = null;

    public VotingManager(Context context) {
        this.context = context;
    }

    public void setEnabled(boolean enabled) {
        VotingManager.enabled = enabled;
    }

    /**
     * Votes the interest profile once for this run.
     */
    public void start() {
        onStartVoting(UserAttribute.INTEREST.toString());
    }

    public void stop() {
    }

    /**
     * New input for an attribute: "location" (after a Wi-Fi scan) or "interest" is decided again,
     * then the rules are re-evaluated for it.
     */
    public void onStartVoting(final String votingType) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                String type = attributeLabel(votingType);
                if (type.equals(UserAttribute.LOCATION.toString())) {
                    voteLocation();
                } else if (type.equals(UserAttribute.INTEREST.toString())) {
                    voteInterest();
                }
                notifyRules(type);
            }
        });
    }

    /**
     * The attribute (variables, time of new campaigns) is already decided elsewhere; only the
     * rules are re-evaluated for it.
     */
    public void onAlreadyVoted(final String votingType) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                notifyRules(attributeLabel(votingType));
            }
        });
    }

    private void runInBackground(Runnable task) {
        try {
            AsyncTask.THREAD_POOL_EXECUTOR.execute(task);
        } catch (Exception e) {
            SdkUtils.logDebug("Exception : " + e.getLocalizedMessage());
        }
    }

    /**
     * Returns the enum's own label string, so RuleActions' identity comparison of rule types
     * holds; an unknown type is returned as given.
     */
    private String attributeLabel(String votingType) {
        if (votingType != null) {
            for (UserAttribute attribute : UserAttribute.values()) {
                if (attribute.toString().equalsIgnoreCase(votingType)) {
                    return attribute.toString();
                }
            }
        }
        return votingType == null ? "" : votingType;
    }

    private void notifyRules(String type) {
        try {
            if (!SdkUtils.isSdkEnabled(context)) {
                return;
            }
            Api.getInstance().dispatchEvent("rulemgr_context_change_event", "rulemgr_context_type", type);
        } catch (Exception e) {
            SdkUtils.logDebug("Exception : " + e.getLocalizedMessage());
        }
    }

    /**
     * Turns the latest Wi-Fi match (home, office or other) into the cached location the context
     * snapshot reads. A match on a known access point set gets confidence 1.0, "other" 0.5.
     */
    private void voteLocation() {
        try {
            AppDataStore ds = AppDataStore.getInstance(context);
            List<CachedApiCall> matches = ds.queryTable(AppDataTable.EWifiMatchedTbl, 0, "");
            if (matches == null || matches.isEmpty()) {
                return;
            }
            JSONObject match = new JSONObject(matches.get(0).getPackageName());
            String type = match.optString("type", LocationType.OTHER.toString());

            JSONObject location = new JSONObject();
            location.put("type", type);
            location.put("conf", type.equalsIgnoreCase(LocationType.OTHER.toString()) ? "0.5" : "1.0");
            location.put("provider", "wifi");
            ds.replaceRow(AppDataTable.ELocationCachedTbl, location.toString(), null);
        } catch (Exception e) {
            SdkUtils.logDebug("Exception : " + e.getLocalizedMessage());
        }
    }

    /**
     * Scores the installed packages, with the custom variables' text values as weighted keywords
     * (weight = how many variables hold that text). The labels go to the interest table and to
     * "cacheInterestDataSet", which the payload sends as "interests".
     */
    private void voteInterest() {
        try {
            ArrayList<String> packages = new ArrayList<>();
            for (ApplicationInfo info : context.getPackageManager().getInstalledApplications(0)) {
                packages.add(info.packageName);
            }
            HashMap<String, Integer> keywords = new HashMap<>();
            for (Object value : context.getSharedPreferences("AnalyticsCustomData", 0).getAll().values()) {
                if (value instanceof String && ((String) value).length() > 0) {
                    String key = (String) value;
                    Integer count = keywords.get(key);
                    keywords.put(key, count == null ? 1 : count + 1);
                }
            }
            JSONArray interests = new JSONArray(new InterestHandler().ProcessUserInfo(packages, keywords));
            AppDataStore.getInstance(context).replaceRow(AppDataTable.EInterestFrequentTbl, interests.toString(), null);
            PrefsStore.putString("cacheInterestDataSet", interests.toString(), context);
        } catch (Exception e) {
            SdkUtils.logDebug("Exception : " + e.getLocalizedMessage());
        }
    }
}
