// Stand-in for the Branch SDK (io.branch.referral), a sign-in/attribution service not rebuilt
// here: only the members velverix.branch.BranchInitializer calls. A session reports the
// parameters of the link that opened the activity, read from the link's own query.
package io.branch.referral;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.Uri;

import org.json.JSONObject;

public class Branch {

    public interface BranchReferralInitListener {
        void onInitFinished(JSONObject referringParams, BranchError error);
    }

    private static Branch instance = null;

    private final Context context;
    private final String key;

    private Branch(Context context, String key) {
        this.context = context;
        this.key = key;
    }

    public static synchronized Branch getInstance(Context context, String key) {
        if (instance == null) {
            instance = new Branch(context.getApplicationContext(), key);
        }
        return instance;
    }

    public static synchronized Branch getAutoInstance(Application application) {
        if (instance == null) {
            instance = new Branch(application.getApplicationContext(), null);
        }
        return instance;
    }

    /**
     * Calls the listener at once. A link with query parameters counts as a clicked link: its
     * parameters come back with "+clicked_branch_link" true. No link, or one without a query,
     * gives "+clicked_branch_link" false.
     */
    public boolean initSession(BranchReferralInitListener callback, Uri data, Activity activity) {
        JSONObject params = new JSONObject();
        try {
            boolean clicked = false;
            if (data != null && data.isHierarchical()) {
                for (String name : data.getQueryParameterNames()) {
                    params.put(name, data.getQueryParameter(name));
                    clicked = true;
                }
            }
            params.put("+clicked_branch_link", clicked);
        } catch (Exception e) {
            // A malformed link is reported as no click.
        }
        if (callback != null) {
            callback.onInitFinished(params, null);
        }
        return true;
    }
}
