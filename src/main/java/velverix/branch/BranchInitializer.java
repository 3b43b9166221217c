/*
 * Connects the Branch deep-linking library to the SDK using a key read from the app manifest's
 * meta-data. initSession starts a Branch session for an activity and, when the referring
 * parameters report a clicked Branch link, stores them as the Attribution_Branch custom variable.
 * initAutoInstance creates Branch's automatic instance when a key exists, and isBranchAvailable
 * reports whether the library class can be loaded.
 */
package velverix.branch;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;

import org.json.JSONObject;

import velverix.activitysdk.ContextSdk;
import velverix.context.device.SdkUtils;

public class BranchInitializer {

    /**
     * Returns null when the meta-data entry is missing or reading application info throws.
     * initSession also rejects an empty key, while initAutoInstance accepts one.
     */
    private static String getTrackingKey(Context context) {
        String key = null;
        try {
            key = SdkUtils.getApplicationInfo2(context).metaData.getString("com.velverix.analytics.trackingKey");

        } catch (Exception e) {
            SdkUtils.logDebug("Exception : " + e.getLocalizedMessage());
        }
        return key;
    }

    public static void initSession(final Activity activity) {
        try {
            String branchKey = getTrackingKey(activity.getApplicationContext());
            if (branchKey != null && branchKey.length() > 0) {
                Branch branch = Branch.getInstance(activity.getApplicationContext(), branchKey);
                branch.initSession(new Branch.BranchReferralInitListener() {
                    @Override
                    public void onInitFinished(JSONObject referringParams, BranchError error) {

                        // Attribution is saved only on success with a non-empty payload whose
                        // +clicked_branch_link is true, and the whole JSON is stored as one
                        // string.
                        if (error == null) {

                            if (referringParams != null && referringParams.length() > 0) {
                                try {
                                    boolean clickedBranchLink = referringParams.optBoolean("+clicked_branch_link");
                                    if (clickedBranchLink) {
                                        ContextSdk.setCustomVariable("Attribution_Branch", referringParams.toString(), activity.getApplicationContext());
                                    }
                                } catch (Exception ignore) {
                                }
                            }
                        }
                    }
                }, activity.getIntent().getData(), activity);
            }

        } catch (Exception ignore) {

        }
    }

    public static void initAutoInstance(Application application) {
        try {
            String branchKey = getTrackingKey(application.getApplicationContext());
            if (branchKey != null) {
                Branch.getAutoInstance(application);
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * True only when the class loads; a missing library throws ClassNotFoundException, which is
     * caught, leaving false.
     */
    public static boolean isBranchAvailable() {
        boolean isAvailable = false;
        try {
            Class<?> clazz;
            clazz = Class.forName("io.branch.referral.Branch");
            isAvailable = clazz.getSimpleName().equalsIgnoreCase("Branch");

        } catch (Exception ignore) {
        }
        return isAvailable;
    }
}
