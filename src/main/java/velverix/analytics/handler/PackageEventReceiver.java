/*
 * Package broadcasts become CachedApiCall rows in AppDataStore, each holding the package name and
 * the time in epoch seconds. Separately, showFeedbackForm reads the feedback campaign table and
 * passes the first row with a payload, together with its "_id", to the in-app survey.
 */
package velverix.analytics.handler;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.List;

import org.json.JSONObject;

import velverix.context.device.SdkUtils;
import velverix.context.storage.AppDataStore;
import velverix.context.storage.CachedApiCall;

/**
 * Records app installs and removals (ACTION_PACKAGE_ADDED / ACTION_PACKAGE_REMOVED with the
 * "package" data scheme) as "install" and "remove" rows, and shows stored feedback campaigns.
 */
public class PackageEventReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // Intents with EXTRA_REPLACING are skipped, so an app update, which Android sends as a
            // remove plus an add, records neither.
            if (intent == null || intent.getData() == null
                    || intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
                return;
            }
            String kind;
            if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
                kind = "install";
            } else if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
                kind = "remove";
            } else {
                return;
            }
            CachedApiCall row = new CachedApiCall();
            row.setName(kind);
            // For a package: URI the scheme-specific part is the package name itself.
            row.setPackageName(intent.getData().getSchemeSpecificPart());
            // The time is stored in seconds, so 12345 ms becomes 12.
            row.setTimestampEpoch(System.currentTimeMillis() / 1000);
            AppDataStore.getInstance(context).insert(row);
        } catch (Exception e) {
            SdkUtils.logDebug("Exception : " + e.getLocalizedMessage());
        }
    }

    /**
     * Opens the first stored feedback campaign as an in-app survey and removes it, so each one is
     * shown once.
     */
    public static void showFeedbackForm(Context context) {
        if (!SdkUtils.isSdkEnabled(context)) {
            return;
        }
        try {
            AppDataStore store = AppDataStore.getInstance(context);
            List<CachedApiCall> rows = store.queryTable(AppDataStore.AppDataTable.EAppFeedbackCmpTbl, 0, "");
            for (CachedApiCall row : rows) {
                String payload = row.getPayload();
                // Rows without a payload are passed over and stay in the table.
                if (payload == null || payload.length() == 0) {
                    continue;
                }
                // optString gives "" when "_id" is missing, so the survey still opens, with an
                // empty campaign id.
                String campaignId = new JSONObject(payload).optString("_id");
                SdkUtils.openInAppSurvey(context, campaignId, payload);
                // The row is deleted only after the survey call returns. If opening throws, the
                // catch skips the delete, and the campaign is tried again next time.
                store.delete(row);
                break;
            }
        } catch (Exception e) {
            SdkUtils.logDebug("Exception : " + e.getLocalizedMessage());
        }
    }
}
