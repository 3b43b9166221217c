/*
 * Turns a tapped or dismissed push-notification intent into analytics events, an optional
 * navigation (browser, deep link or app launch) and a rebroadcast of the campaign fields.
 * handleNotificationIntent reads string extras from the incoming intent and URL-decodes the link
 * extras. It then branches on the feature-type extra and fills a second intent, brIntent, which
 * always ends in dispatchIntent. When the "ex" extra is an http(s) link, its content is fetched on
 * a background thread first, so that dispatch happens later and off the calling thread.
 * dispatchIntent hands brIntent to a matching job service on Android O and above, and to matching
 * broadcast receivers below that.
 */
package velverix.ruleengine.pushmanager;

import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import velverix.activitysdk.ContextSdk;
import velverix.analytics.handler.EventDispatcher;
import velverix.context.device.SdkUtils;
import velverix.ruleengine.campaign.CampaignResponseTask;
import velverix.util.http.HttpRequester;
import velverix.util.types.CommonTypes;

public class PushIntentHandler {

    /**
     * Resolves a receiver before sending anything. On O and above, the extras are converted to a
     * PersistableBundle because JobInfo extras accept only that type. Below O, it broadcasts only
     * when at least one receiver matches the intent. Any exception is logged and not rethrown.
     */
    private void dispatchIntent(Context context, Intent locIntent) {
        try {
            PackageManager pm = context.getPackageManager();

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                List<ResolveInfo> rinfoList = pm.queryIntentServices(locIntent, 0);
                ComponentName componentName = null;
                // The loop breaks after the first entry, so with several matches only the first
                // resolved service gets the job. With no match, componentName stays null and
                // nothing is scheduled.
                for (ResolveInfo ri : rinfoList) {
                    componentName = new ComponentName(ri.serviceInfo.packageName, ri.serviceInfo.name);
                    break;
                }
                if(componentName != null) {
                    // The job id is fixed at 0, so scheduling again replaces any pending job with
                    // id 0 rather than queuing a second one. The deadline is 3 * 1000 = 3000 ms.
                    JobInfo.Builder builder = new JobInfo.Builder(0, componentName);
                    builder.setOverrideDeadline(3 * 1000);
                    builder.setExtras(SdkUtils.toPersistableBundle(locIntent.getExtras()));
                    JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
                    jobScheduler.schedule(builder.build());
                }
            } else {
                List<ResolveInfo> rinfoList = pm.queryBroadcastReceivers(locIntent, 0);
                if (rinfoList != null && rinfoList.size() > 0) {
                    context.getApplicationContext().sendBroadcast(locIntent);
                }
            }
        } catch (Exception exw) {
            SdkUtils.logDebug("Exception : " + exw.getLocalizedMessage());
        }
    }

    /**
     * The whole body sits in one try block, so a missing extras bundle or any other uncaught
     * failure ends in a debug log, with no broadcast sent.
     */
    public void handleNotificationIntent(Context context, Intent locIntent) {
        try {
            Bundle bundle = locIntent.getExtras();
            String actionId = "";
            String campID = "";
            String campMID = "";
            String aiUserID = "";

            // The "f" extra is required. If it is null or empty, the method returns before any
            // event, navigation or broadcast.
            String featureType =  bundle.getString("f");
            if(featureType == null || featureType.isEmpty())
                return;

            String aiTag = bundle.getString("ai_tag");
            String aiContent = bundle.getString("ai_content");
            campID =  bundle.getString("camp_id");
            campMID = bundle.getString("mid");
            aiUserID = bundle.getString("userid");


            String itemId = bundle.getString("i");
            HashMap<String, String> paramHashmap = new HashMap<>();

            try {
                String campType =  bundle.getString("t");
                // Any non-empty "t" marks the campaign transactional; the actual value of "t" is
                // never used. Whether this map is empty later decides which click-reporting path
                // runs.
                if(campType != null && campType.length() > 0) {
                    paramHashmap.put("camp_type", "transactional");
                }
            } catch (Exception ez) {

            }

            Intent brIntent = new Intent();
            String urlData = locIntent.getStringExtra("u");
            try {
                if(urlData != null) {
                    if (urlData.length() > 0) {
                        urlData = URLDecoder.decode(urlData, "UTF-8");
                    }
                }
            } catch (Exception uw) {

            }

            String externalURLData =  locIntent.getStringExtra("ex");
            try {
                if(externalURLData != null) {
                    if (externalURLData.length() > 0) {
                        // The same decoding applies to "ex"; the decoded value later becomes
                        // either a fetch URL or the "cdata" extra.
                        externalURLData = URLDecoder.decode(externalURLData, "UTF-8");
                    }
                }
            } catch (Exception uw2) {

            }

            if (featureType.equalsIgnoreCase("c")) {

                // With a transactional map, the clicked event is sent keyed by campID. Otherwise
                // the click is reported through ContextSdk with the ai_content value. Without an
                // item id, neither is sent.
                if (itemId != null && itemId.length() > 0) {
                    String EventType = CommonTypes.CampaignTypes.CampaignType.CmpTypeClicked.getEventName();

                    if (!paramHashmap.isEmpty()) {
                        EventDispatcher.sendEventAsync(EventType, campID, paramHashmap, context);
                    } else {
                        ContextSdk.pushNotificationClicked(aiContent, context);
                    }
                }

                actionId =  bundle.getString("r");
                String launchType =  bundle.getString("x");

                boolean openApp = false;

                try {
                    // getInt returns 0 when "n" is absent, so only a positive id cancels the
                    // notification and sends the close-dialogs broadcast.
                    int notificationId = bundle.getInt("n");
                    // Closing system dialogs collapses the notification shade.
                    if (notificationId != -1 && notificationId > 0) {
                        NotificationManager nMgr = (NotificationManager) context
                                .getSystemService(Context.NOTIFICATION_SERVICE);
                        nMgr.cancel(notificationId);
                        Intent it = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
                        context.sendBroadcast(it);
                    }
                } catch (Exception exxx) {

                }

                try {
                    int buttonID =  bundle.getInt("bi");
                    // As with "n", an absent "bi" reads as 0, and no button response is reported.
                    if (buttonID != -1 && buttonID > 0) {

                        CommonTypes.CampaignTypes.CampaignType actType = CommonTypes.CampaignTypes.CampaignType.CmpPushTypeBtn1;

                        // Ids 2001, 2002 and 2003 map to buttons 1, 2 and 3. Any other positive id
                        // keeps the Btn1 default set just above.
                        switch (buttonID) {
                            case 2001:
                                actType = CommonTypes.CampaignTypes.CampaignType.CmpPushTypeBtn1;
                                break;
                            case 2002:
                                actType = CommonTypes.CampaignTypes.CampaignType.CmpPushTypeBtn2;
                                break;
                            case 2003:
                                actType = CommonTypes.CampaignTypes.CampaignType.CmpPushTypeBtn3;
                                break;
                        }

                        String buttonName = bundle.getString("bt");
                        // The button response is sent only when the title "bt" is present. The
                        // item id travels as a one-element list, so a null itemId becomes a single
                        // null entry.
                        if(buttonName != null && buttonName.length() > 0) {
                            ArrayList<String> msg_idList = new ArrayList<String>();
                            msg_idList.add(itemId);
                            CampaignResponseTask campTask = new CampaignResponseTask(context, msg_idList, actType, buttonName);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                // Runs on the shared thread pool rather than the serial default
                                // executor, so this task does not wait behind other AsyncTasks.
                                campTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            } else {
                                campTask.execute();
                            }
                        }
                    }
                } catch(Exception ew) {
                    SdkUtils.logDebug("Exception : " + ew.getLocalizedMessage());
                }

                // The "r" action selects navigation. Empty or null opens the app, "expand" does
                // nothing further, and "exturl" opens the decoded URL. Any other value opens the
                // app.
                if (actionId == null || actionId.isEmpty()) {
                    openApp = true;
                } else if (actionId.equalsIgnoreCase("expand")) {

                } else if (actionId.equalsIgnoreCase("exturl")) {
                    try {
                        Intent intent = null;

                        if (launchType != null && launchType.length() > 0) {
                            if (launchType.equalsIgnoreCase("lp")) {
                                if (urlData != null && urlData.length() > 0) {
                                    try {
                                        if (!urlData.startsWith("http://")
                                                && !urlData.startsWith("https://"))
                                            urlData = "https://" + urlData;
                                    } catch (Exception exzz) {

                                    }

                                    Intent zzintent = new Intent(Intent.ACTION_VIEW,
                                            Uri.parse(urlData));
                                    zzintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                            | Intent.FLAG_ACTIVITY_SINGLE_TOP
                                            | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    intent = zzintent;
                                }
                            } else if (launchType.equalsIgnoreCase("dl")) {
                                if (urlData != null && urlData.length() > 0) {

                                    Uri urii = Uri.parse(urlData);

                                    Intent deepIntent = new Intent(Intent.ACTION_VIEW, urii);
                                    deepIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                                    deepIntent.setData(urii);
                                    deepIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                            | Intent.FLAG_ACTIVITY_SINGLE_TOP
                                            | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                                    PackageManager packageManager = context.getPackageManager();
                                    boolean canOpenAppWithDeepLinkUri = false;

                                    try{
                                        // Asks whether any activity can handle the BROWSABLE view
                                        // intent. With no match, or if the query throws, the app's
                                        // own launch intent replaces the deep link.
                                        List<ResolveInfo> list=packageManager.queryIntentActivities(deepIntent, PackageManager.GET_RESOLVED_FILTER);
                                        if((list!=null)&&(list.size()>0)){
                                            canOpenAppWithDeepLinkUri=true;
                                        }
                                    }catch (Exception cuex){
                                        SdkUtils.logDebug("Exception : " + cuex.getLocalizedMessage());
                                    }

                                    // no activity handles the link: open the app instead
                                    if(!canOpenAppWithDeepLinkUri){
                                        deepIntent = packageManager.getLaunchIntentForPackage(context.getPackageName());
                                        deepIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                                    }
                                    intent = deepIntent;
                                }
                            }

                        } else {
                            if (urlData != null && urlData.length() > 0) {
                                if (urlData.startsWith("http://") || urlData.startsWith("https://")) {
                                    Intent bintent = new Intent(Intent.ACTION_VIEW,
                                            Uri.parse(urlData));
                                    bintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                            | Intent.FLAG_ACTIVITY_SINGLE_TOP
                                            | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    intent = bintent;
                                } else if (urlData != null && urlData.length() > 0 && urlData.contains("://")) {
                                    Uri urii = Uri.parse(urlData);
                                    Intent deepIntent = new Intent(Intent.ACTION_VIEW, urii);
                                    deepIntent.setData(urii);

                                    deepIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                            | Intent.FLAG_ACTIVITY_SINGLE_TOP
                                            | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                                    intent = deepIntent;
                                }
                            }
                        }

                        if (intent != null) {
                            try {
                                context.startActivity(intent);
                            } catch (Exception exx) {
                                SdkUtils.logDebug("Exception : " + exx.getLocalizedMessage());

                                try {
                                    String fallbackUrl = "http://" + urlData;
                                    Intent zzintent = new Intent(Intent.ACTION_VIEW,
                                            Uri.parse(fallbackUrl));
                                    zzintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                            | Intent.FLAG_ACTIVITY_SINGLE_TOP
                                            | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    context.startActivity(zzintent);

                                } catch (Exception zexx) {
                                    SdkUtils.logDebug("Exception : " + zexx.getLocalizedMessage());
                                }
                            }
                        }
                    } catch (Exception exu) {
                        SdkUtils.logDebug("Exception : " + exu.getLocalizedMessage());
                    }
                } else {
                    openApp = true;
                }
                if (openApp) {
                    // Opens the app's own launch activity. RESET_TASK_IF_NEEDED brings an existing
                    // task forward in its launch state instead of stacking a new copy.
                    Intent intent = context.getPackageManager()
                            .getLaunchIntentForPackage(context.getPackageName());
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

                    context.startActivity(intent);
                }
                // The "tap" extra is "true" on the "c" path and "false" on the "d" path. For any
                // other feature type it is left unset, but the broadcast is still sent.
                brIntent.putExtra("tap", "true");

            } else if (featureType.equalsIgnoreCase("d")) {
                if (itemId != null && itemId.length() > 0) {
                    String EventType = CommonTypes.CampaignTypes.CampaignType.CmpTypeDeleted.getEventName();
                    // Unlike the click path, the deleted event is keyed by itemId rather than
                    // campID, and it is always sent through EventDispatcher.
                    EventDispatcher.sendEventAsync(EventType, itemId, paramHashmap, context);
                }
                brIntent.putExtra("tap", "false");
            }

            try {
                // FLAG_INCLUDE_STOPPED_PACKAGES lets the intent reach apps that are in the stopped
                // state.
                brIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                brIntent.setAction("com.appice.campaignEvent");
                brIntent.putExtra("ai_content", aiContent);
                brIntent.putExtra("ai_tag", aiTag);
                brIntent.putExtra("campid", campID);
                brIntent.putExtra("mid", campMID);
                brIntent.putExtra("userid", aiUserID);

                if(urlData != null && urlData.length() > 0)
                    brIntent.putExtra("url", urlData.replaceAll("\\\"",""));

                if(externalURLData != null && externalURLData.length() > 0) {
                    // Only http(s) "ex" values are fetched. The response body, with quotes
                    // stripped, becomes "cdata", and dispatch happens inside the background task.
                    // If the fetch throws, that exception is swallowed and no broadcast is sent.
                    if (externalURLData.startsWith("http://") || externalURLData.startsWith("https://")) {
                        // fetch the content behind the link and send it as cdata
                        AsyncTask urlTask = new AsyncTask<Object, Void, Void>() {
                            @Override
                            protected Void doInBackground(Object... params) {
                                try {
                                    // The casts rely on the argument order of the execute call
                                    // below: intent, then context, then URL.
                                    Intent intent = (Intent) params[0];
                                    Context context = (Context) params[1];
                                    String externalURLData = (String) params[2];

                                    HttpRequester requester = new HttpRequester(context);

                                    String urldata = requester.get(externalURLData, "", null);
                                    intent.putExtra("cdata", urldata.replaceAll("\\\"", ""));
                                    dispatchIntent(context, intent);
                                } catch (Exception exUrl) {

                                }

                                return null;
                            }
                        };

                        try {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                urlTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, brIntent, context, externalURLData);
                            } else {
                                urlTask.execute(brIntent, context, externalURLData);
                            }
                        } catch (Exception urlex) {

                        }
                    } else {
                        // A value that is not a URL is passed through as "cdata" as is, apart from
                        // quote stripping.
                        brIntent.putExtra("cdata", externalURLData.replaceAll("\\\"",""));
                        dispatchIntent(context, brIntent);
                    }
                } else {
                    // Without an "ex" value, the broadcast goes out with no "cdata" extra.
                    dispatchIntent(context, brIntent);
                }
            } catch (Exception exw) {
                SdkUtils.logDebug("Exception : " + exw.getLocalizedMessage());
            }

        } catch (Exception ex) {

            SdkUtils.logDebug("Exception : " + ex.getLocalizedMessage());
        }
    }
}
