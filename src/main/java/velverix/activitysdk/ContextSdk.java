package velverix.activitysdk;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;

import com.google.firebase.messaging.RemoteMessage;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

import velverix.analytics.capture.ScreenRecorder;
import velverix.analytics.handler.AnalyticsHandler;
import velverix.analytics.handler.AnalyticsHandler2;
import velverix.analytics.handler.PayloadBuilder;
import velverix.context.counthandler.DataSyncReceiver;
import velverix.context.device.EventMapUtils;
import velverix.context.device.PrefsStore;
import velverix.context.device.SdkUtils;
import velverix.context.storage.AppDataStore;
import velverix.context.storage.CachedApiCall;
import velverix.context.ui.appInbox.AppICEInboxMessage;
import velverix.context.ui.appInbox.AppICEInboxWorker;
import velverix.context.ui.appInbox.IAppICESuccessCallback;
import velverix.ruleengine.pushmanager.CampaignPushHandler;
import velverix.ruleengine.pushmanager.PushPayload;
import velverix.ruleengine.pushmanager.PushRegistrar;
import velverix.ruleengine.pushmanager.SdkFcmListenerService;
import velverix.util.types.CommonTypes;
import velverix.util.types.ServerConfig;

/**
 * This class is the public interface to consume {@link ContextSdk}.
 * Several methods in this class forward to the {@link ContextApplication} class.
 */
public class ContextSdk
{
    /**
     * This is static but set by the instance constructor, so the last ContextSdk constructed wins.
     * The methods without a Context parameter pass this field to isSdkEnabled and see null until
     * one is constructed.
     */
    private static Context appContext = null;

    /**
     * State for the single screen currently open. screenStartTime is 0 when no screen is open.
     */
    private static String lastScreenName = null;
    private static long screenStartTime = 0;
    /**
     * The raw comma-separated exclude list from the manifest, set by loadMetaData.
     */
    private static String inAppExcludeList = null;
    /**
     * Built at most once by loadExcludedActivities. If inAppExcludeList is still null or changes
     * after the first build, the cached set is not rebuilt, so loadMetaData has to run before the
     * first canShowInAppOnActivity call.
     */
    private static HashSet<String> excludedActivities = null;
    /**
     * A weak reference, so tracking the current activity never keeps a finished activity alive.
     */
    private static WeakReference<Activity> currentActivityRef = null;
    private static boolean sslPinningEnabled = false;

    /**
     * Construct an ContextSdk.
     *
     * @param context ApplicationContext
     */
    public ContextSdk(Context context)
    {
        this.appContext = context;
    }

    /**
     * API used for inbox messages count.
     *
     * @param messageStatus
     * @param _userid
     * @param context
     * @return count
     */
    private static int countInboxMessages(int messageStatus, String _userid, Context context)
    {
        AppICEInboxWorker appICEInboxWorker = new AppICEInboxWorker(context);
        int count = 0;

        List<String> messageArr = new ArrayList<String>();

        try
        {
            // Only the five known status codes are queried. Any other code, or an exception while
            // parsing, returns 0.
            if ( messageStatus == CommonTypes.MessageTypes.MessageStatus.ALL.getCode() )
            {
                messageArr = appICEInboxWorker.getMessagesByStatusAndUser(messageStatus,_userid);
                count = countActiveMessages(messageArr, context);
            }

            if ( messageStatus == CommonTypes.MessageTypes.MessageStatus.UNREAD.getCode() )
            {
                messageArr = appICEInboxWorker.getMessagesByStatusAndUser(messageStatus,_userid);
                count = countActiveMessages(messageArr, context);
            }

            if ( messageStatus == CommonTypes.MessageTypes.MessageStatus.READ.getCode() )
            {
                messageArr = appICEInboxWorker.getMessagesByStatusAndUser(messageStatus,_userid);
                count = countActiveMessages(messageArr, context);
            }

            if ( messageStatus == CommonTypes.MessageTypes.MessageStatus.VIEWED.getCode() )
            {
                messageArr = appICEInboxWorker.getMessagesByStatusAndUser(messageStatus,_userid);
                count = countActiveMessages(messageArr, context);
            }

            if ( messageStatus == CommonTypes.MessageTypes.MessageStatus.DELETED.getCode() )
            {
                messageArr = appICEInboxWorker.getMessagesByStatusAndUser(messageStatus,_userid);
                count = countActiveMessages(messageArr, context);
            }

        } catch (Exception e)
        {
        }

        return count;
    }

    /**
     * Get Bundle String.
     *
     * @param _bn  Bundle
     * @param _key key string
     * @return String
     */

    private static String getBundleString(Bundle _bn, String _key)
    {
        String ret = null;
        try
        {
            Object _o = _bn.get(_key);
            // Any value type is converted with toString, so an integer meta-data 1 reads as "1". A
            // missing key or a null bundle gives null.
            if (_o != null)
                ret = _o.toString();
        } catch (Exception e)
        {
        }
        return ret;
    }

    /**
     * API for filter active message.
     *
     * @param messageArray Array
     * @param context      Context
     * @return List<AppICEInboxMessage>
     */
    private static List<AppICEInboxMessage> filterActiveMessages(List<String> messageArray, Context context)
    {
        AppICEInboxWorker appICEInboxWorker = new AppICEInboxWorker(context);
        List<AppICEInboxMessage> listMessages = new ArrayList<AppICEInboxMessage>();

        if (messageArray != null && messageArray.size() > 0)
        {
            for (int index = 0; index < messageArray.size(); index++)
            {
                AppICEInboxMessage icamMessages = appICEInboxWorker.parseInboxMessage(messageArray.get(index));
                // Expired messages are dropped and the rest keep their order. A message that fails
                // to parse throws out of this method, and the caller's catch turns the whole call
                // into an empty result.
                if (!appICEInboxWorker.checkMessageExpiry(icamMessages.getMessageExpiryTime())) {
                    listMessages.add(icamMessages);
                }
            }
        }


        return listMessages;
    }

    /**
     * Push Payload & parse Process
     *
     * @param payload Raw Data Payload
     * @return PushPayload Object
     */
    protected static PushPayload parsePushPayload(final String payload)
    {
        String none = "";
        PushPayload pushPayload = new PushPayload();
        try
        {
            if (payload != null && payload.length() > 0)
            {
                // Malformed JSON throws before any setter runs, so the payload comes back empty.
                // Missing keys default to "" or false.
                JSONObject json = new JSONObject(payload);
                pushPayload.setImageUrl(json.optString("eni", none));
                pushPayload.setTitle(json.optString("nh", none));
                pushPayload.setRuleId(json.optString("mid", none));
                pushPayload.setBody(json.optString("nd", none));
                pushPayload.setCampaignId(json.optString("camp_id", none));
                pushPayload.setLargeIconUrl(json.optString("ni", none));
                pushPayload.setSubtitle(json.optString("end", none));
                pushPayload.setCategory(json.optString("et", none));
                pushPayload.setAutoCancel(json.optBoolean("badge", false));
                pushPayload.setData(json.optJSONObject("cdata"));
                pushPayload.setActions(json.optJSONArray("actions"));
            }
        } catch (Exception e)
        {
            /** Print Exception in Debug Logging */
            SdkUtils.logDebug("print exception for setInboxItem : " + e);
        }

        return pushPayload;
    }

    /**
     * Loads activities that are excluded from In-App Messages
     */
    private static void loadExcludedActivities()
    {
        if (excludedActivities == null)
        {
            excludedActivities = new HashSet<>();

            try
            {
                if (inAppExcludeList != null)
                {
                    String[] excludeArray = inAppExcludeList.split(",");
                    for (String name : excludeArray)
                    {
                        // Entries are trimmed, so "a.Main, b.Login" gives {"a.Main", "b.Login"}.
                        // An entry that trims to empty, as in "a.Main, ,b.Login", adds "", and ""
                        // is contained in every activity name, so in-app display is then refused
                        // everywhere.
                        name = name.trim();
                        excludedActivities.add(name);
                    }
                }
            } catch (Exception e)
            {
            }
        }
    }

    /**
     * Sets the current activity, ignoring the UIEventsHandler activity.
     *
     * @param _activity Activity
     */
    static void setCurrentActivity(Activity _activity)
    {
        if (_activity == null)
        {
            currentActivityRef = null;
        }
        else
        {
            // handle UIEventHandler activity
            String className = _activity.getLocalClassName();
            // Activities whose local class name contains "UIEventsHandler" are ignored, and the
            // previous activity stays current.
            if (!className.contains("UIEventsHandler"))
                currentActivityRef = new WeakReference<>(_activity);
        }
    }

    /**
     * Load meta data values specific to App in the manifest
     * */
    protected static void loadMetaData(Context _c)
    {
        Bundle bundle = null;
        try
        {
            bundle = _c.getPackageManager().getApplicationInfo(_c.getPackageName(), PackageManager.GET_META_DATA).metaData;
        }
        catch (Exception e)
        {
        }

        // With no meta-data at all, an empty bundle is used, so both fields are reset: the exclude
        // list to null and pinning to false.
        if (bundle == null)
        {
            bundle = new Bundle();
        }

        /** Activities where In APP is not to be displayed */
        ContextSdk.inAppExcludeList = getBundleString(bundle, "APPICE_INAPP_EXCLUDE");

        /** SSL Pinning flag */
        ContextSdk.sslPinningEnabled = "1".equals(getBundleString(bundle, "APPICE_SSL_PINNING"));
    }

    /**
     * Protected force to set current variable
     *
     * @param tag  String Key
     * @param data String Object
     */
    private static void saveCustomVariable(String tag, Object data, Context context)
    {
        if (!SdkUtils.isSdkEnabled(context))
            return;

        SharedPreferences settings;
        SharedPreferences.Editor editor;
        boolean contains;
        try
        {
            // Get a saved Object
            settings = context.getSharedPreferences("AnalyticsCustomData", 0);
            editor = settings.edit();

            contains = settings.contains(tag);
        } catch (Exception e)
        {
            return;
        }

        try
        {
            boolean insertData = false;
            boolean updateData = false;
            Map<String, ?> _allData = null;


            // A new key is inserted. A null value throws at getClass below and is swallowed, so
            // null writes nothing, though the voting event further down still fires.
            if (contains == false)
            {
                insertData = true;
            }
            else
            {
                _allData = settings.getAll();
                for (Map.Entry<String,?> map : _allData.entrySet())
                {
                    if (map.getKey().equals(tag))
                    {
                        // a stored value of another type is removed before writing
                        if (data.getClass().getName().equals(map.getValue().getClass().getName()) == false)
                        {
                            editor.remove(tag);
                        }
                        updateData = true;

                        break;
                    }
                }
            }

            if (insertData || updateData)
            {
                // Only String, Integer, Float, Long and Boolean are written. Any other type writes
                // nothing, but commit and the sync request still run.
                Class<? extends Object> _cls = data.getClass();
                if (_cls.getName().equals(String.class.getName()))
                {

                    editor.putString(tag, (String) data);
                }
                else if (_cls.getName().equals(Integer.class.getName()))
                {
                    editor.putInt(tag, (Integer) data);
                }
                else if (_cls.getName().equals(Float.class.getName()))
                {
                    editor.putFloat(tag, (Float) data);
                }
                else if (_cls.getName().equals(Long.class.getName()))
                {
                    editor.putLong(tag, (Long) data);
                }
                else if (_cls.getName().equals(Boolean.class.getName()))
                {
                    editor.putBoolean(tag, (Boolean) data);
                }
                // commit() is synchronous, so the value is on disk before the sync request below
                // reads it.
                editor.commit();

                DataSyncReceiver.doCombinePutRequest(context);
            }

        } catch (Exception e)
        {
        }

        /*
         * Generate voting event for variable
         */
        try
        {
            // The voting event fires after every save attempt, whether or not the write succeeded.
            // Any failure here is swallowed.
            try
            {
                String votingType = CommonTypes.UserAttributes.UserAttribute.VARIABLES.toString();
                Api.getInstance().dispatchEvent("votingmgr_already_voted", "votingmgr_voting_type", votingType);
            } catch (NullPointerException e)
            {
            }
        } catch (Exception e)
        {
        }
    }

    /**
     * Stores the new state of an inbox message and tags the matching event.
     *
     * @param eventName
     * @param _messageID
     * @param _useridStr
     * @param _cst
     * @param context
     */
    private static void sendInboxEvent(String eventName, String _messageID, String _useridStr, String _cst, Context context)
    {
        // Epoch seconds, truncated. For example, 1,234,567 ms becomes 1,234.
        long _cUat = (long) (System.currentTimeMillis() / 1000.0);
        try
        {
            AppICEInboxMessage icamMessages = new AppICEInboxMessage();
            // This returns an empty message when the id is unknown or expired, and null if the
            // lookup throws. In the null case getCampId throws, the catch below runs, and neither
            // the state nor the event is written.
            icamMessages = getInboxMessageForId(_messageID, _useridStr, context);
            String campaignId = icamMessages.getCampId();

            Map<String, Object> _userPayloadMap = new HashMap<String, Object>();
            _userPayloadMap.put("mid", _messageID);

            if (null != campaignId && campaignId.length() > 0)
            {
                _userPayloadMap.put("campid", campaignId);
            }

            JSONObject userPayloadJO = new JSONObject();

            userPayloadJO.put("cst", _cst);
            userPayloadJO.put("cUat", _cUat);
            userPayloadJO.put("uid", _useridStr);
            userPayloadJO.put("mid", _messageID);


            // The user id goes into both the event payload and the stored state only when it is
            // non-empty.
            if (null != _useridStr && _useridStr.length() > 0)
            {
                _userPayloadMap.put("userid", _useridStr);
                userPayloadJO.put("userid", _useridStr);
                // The per-message state JSON is stored under the message id itself, so a later
                // status for the same id overwrites the earlier one. Both branches store the same
                // object; only its "userid" field differs.
                PrefsStore.putString(_messageID, userPayloadJO.toString(), context);
            }
            else
            {
                PrefsStore.putString(_messageID, userPayloadJO.toString(), context);
            }

            // The state is persisted before the event is tagged. If tagging fails, the stored
            // state still reflects the new status.
            ContextSdk.tagEventObj(eventName, _userPayloadMap, context);

            String preRunSaveMessageResponseStr = PrefsStore.getString("saveMessageData", context);

            // The saved message list must be a JSON array string. If it is missing or malformed,
            // the constructor throws, and only this last step is skipped; the state and the event
            // above are already done.
            JSONArray jsonArray = new JSONArray(preRunSaveMessageResponseStr);
            new AppICEInboxWorker(jsonArray, context);

        } catch (Exception e)
        {
            /** Print Exception in Debug Logging */
            SdkUtils.logDebug("print exception for sendEventWithDid : " + e);
        }
    }

    /**
     * This API is used to checks the UserId
     *
     * @param _keyToSearch
     * @param context
     */
    private static boolean containsUserId(String _keyToSearch, Context context)
    {
        List<String> _array = new ArrayList<String>();
        boolean containsUId = false;

        try
        {
            // A null or empty id is never treated as known.
            if (_keyToSearch != null && _keyToSearch.length() > 0)
            {
                // This is the JSON array text written by setUser(String[]). Ids are compared as
                // exact strings, so case matters and "u1" does not match "U1".
                String _userIDJSONArray = getUserId(context);
                if (_userIDJSONArray != null && _userIDJSONArray.length() > 0)
                {

                    JSONArray _useridArray = new JSONArray(_userIDJSONArray);

                    for (int i = 0; i < _useridArray.length(); i++)
                    {
                        _array.add(_useridArray.get(i).toString());
                    }

                }

                containsUId = _array.contains(_keyToSearch);
            }

        } catch (Exception e)
        {
            /** Print Exception in Debug Logging */
            SdkUtils.logDebug("print exception for validateUserId : " + e);
        }

        return containsUId;
    }

    /**
     * Generates a PushPayload for AppICE push notification from the bundle.
     * This {@link PushPayload} class provides getters to get access to notification content.
     * <p>
     * On invalid data, an empty payload is returned.
     *
     * @param bundle Bundle, effectively Intent.getExtras().
     */
    public static PushPayload appICEPushContent(Bundle bundle)
    {
        PushPayload pload = new PushPayload();
        if (!SdkUtils.isSdkEnabled(appContext))
            return pload;

        try
        {
            if (bundle != null && !bundle.isEmpty())
            {
                String tag = bundle.getString("ai_tag");
                // Only bundles tagged "ai_pn" with non-empty content are parsed; everything else
                // returns the empty payload.
                if (tag != null && tag.length() > 0 && tag.equalsIgnoreCase("ai_pn"))
                {
                    String content = bundle.getString("ai_content");
                    if (content != null && content.length() > 0)
                    {
                        pload = ContextSdk.parsePushPayload(content);
                    }
                }
            }
        } catch (Exception e)
        {
        }

        return pload;
    }

    /**
     * @param messageArray
     * @param context
     * @return count of message
     */
    private static int countActiveMessages(List<String> messageArray, Context context)
    {
        AppICEInboxWorker appICEInboxWorker = new AppICEInboxWorker(context);
        List<Boolean> listMessages = new LinkedList<Boolean>();

        int count = 0;

        if (messageArray != null && messageArray.size() > 0)
        {
            for (int index = 0; index < messageArray.size(); index++)
            {
                AppICEInboxMessage icamMessages = appICEInboxWorker.parseInboxMessage(messageArray.get(index));
                if (!appICEInboxWorker.checkMessageExpiry(icamMessages.getMessageExpiryTime())) {
                    listMessages.add(Boolean.valueOf(true));
                }
            }

            // Counts the non-expired messages. A null or empty list gives 0.
            count = listMessages.size();
        }

        return count;
    }

    /**
     * Local class name of the current activity
     * @return the name, or null if there is no current activity
     */
    private static String getCurrentActivityName()
    {
        Activity _a = getCurrentActivity();
        return _a != null ? _a.getLocalClassName() : null;
    }

    /**
     * Determines region based on Manifest value, falling back to the stored value. This region will then be used to Set Url
     * @return region code such as US, EU, IN, GCC or ROW
     * */
    private static String resolveRegion(Context context)
    {
        String _apiRegion = "";
        try
        {
            // The manifest value takes priority and is persisted each time it is found.
            _apiRegion = SdkUtils.getManifestValue("com.velverix.analytics.region", "io.appice.analytics.region", context);
            if (_apiRegion != null && _apiRegion.length() > 0)
            {
                SdkUtils.logDebug("Region value Metadat: " + _apiRegion);
                PrefsStore.putString("metaApiRegion", _apiRegion, context);
            }
        }
        catch (Exception e)
        {
            SdkUtils.logDebug("Exception : " + e.getLocalizedMessage());
        }

        try
        {
            if (_apiRegion != null && _apiRegion.length() > 0)
            {
                return _apiRegion;
            }
            else
            {
                // Without a manifest value, the last persisted region is used. Removing the key
                // from the manifest therefore keeps the previously stored region, and the result
                // can be null or empty.
                _apiRegion = PrefsStore.getString("metaApiRegion", context);
                if (_apiRegion != null)
                    _apiRegion.length();
            }
        }
        catch (Exception e)
        {
        }

        return _apiRegion;
    }

    /**
     * Public function for retrieving filtered message list. It contacts the local storage and send back the related items.
     *
     * @param status
     * @param _userid
     * @param context
     * @return messageInfo List Of message details.
     */
    private static List<AppICEInboxMessage> getInboxMessagesOfType(int status, String _userid, Context context)
    {
        AppICEInboxWorker appICEInboxWorker = new AppICEInboxWorker(context);
        List<AppICEInboxMessage> _list = new ArrayList<AppICEInboxMessage>();

        if (!SdkUtils.isSdkEnabled(context))
            return _list;

        try
        {
            // Any other status code returns the empty list.
            if (status == CommonTypes.MessageTypes.MessageStatus.ALL.getCode())
            {
                List<String> _messageArray = appICEInboxWorker.getMessagesByStatusAndUser(status,_userid);
                _list = filterActiveMessages(_messageArray, context);
            }

            if (status == CommonTypes.MessageTypes.MessageStatus.UNREAD.getCode())
            {
                List<String> _messageArray = appICEInboxWorker.getMessagesByStatusAndUser(status,_userid);
                _list = filterActiveMessages(_messageArray, context);
            }

            if (status == CommonTypes.MessageTypes.MessageStatus.READ.getCode())
            {
                List<String> _messageArray = appICEInboxWorker.getMessagesByStatusAndUser(status,_userid);
                _list = filterActiveMessages(_messageArray, context);
            }

            if (status == CommonTypes.MessageTypes.MessageStatus.VIEWED.getCode())
            {
                List<String> _messageArray = appICEInboxWorker.getMessagesByStatusAndUser(status,_userid);
                _list = filterActiveMessages(_messageArray, context);
            }

            if (status == CommonTypes.MessageTypes.MessageStatus.DELETED.getCode())
            {
                List<String> _messageArray = appICEInboxWorker.getMessagesByStatusAndUser(status,_userid);
                _list = filterActiveMessages(_messageArray, context);
            }

        }
        catch (Exception e)
        {
            SdkUtils.logDebug("print exception for getMessageBody : " + e);
        }

        return _list;
    }

    /**
     * This API is used to validate the data which is coming from notification data.
     *
     * @param payload
     */
    private static JSONObject parseAppICEPayload(String payload)
    {
        JSONObject jsonObject = null;
        try
        {
            // Only payloads carrying the marker tag are parsed. Others give null, and callers fall
            // back to their defaults through the NullPointerException they catch.
            if (ContextSdk.isAppICENotification(payload))
            {
                jsonObject = new JSONObject(payload);
            }
        } catch (Exception e)
        {
        }
        return jsonObject;
    }

    /**
     * API called to tag an event
     *
     * @param event         - name of the event
     * @param segmentation  - data associated with the event
     */
    @Deprecated
    private static void dispatchTaggedEvent(String event, Map<String, Object> segmentation)
    {
        Context context = null;
        try
        {
            final AnalyticsHandler analyticsHandler = Api.getInstance().getAnalyticsHandler();
            context = ContextApplication.appContext;

            if (!SdkUtils.isSdkEnabled(context))
                return;

            if (analyticsHandler != null)
            {
                AnalyticsHandler.initialize(context);
                analyticsHandler.trackEvent(event, segmentation);
            }
            else
            {
                // With no analytics handler but a known device id, the event is tracked on the
                // calling thread. When called from tagEventObj that is already a background
                // thread. Only when no device id exists yet is another task started.
                String deviceId = Api.getDeviceId(context);
                if (deviceId != null && deviceId.length() > 0)
                {
                    AnalyticsHandler.initialize(context);
                    AnalyticsHandler2.getInstance(context).trackSegmentedEvent(event, segmentation, 1, 1.0d);
                }
                else
                {
                    AsyncTask<Object, Void, Void> task = new AsyncTask<Object, Void, Void>()
                    {
                        protected Void doInBackground(Object... params)
                        {
                            Context _context = (Context) params[0];
                            String _event = (String) params[1];
                            Map<String, Object> _segmentation = (Map<String, Object>) params[2];
                            AnalyticsHandler.initialize(_context);
                            AnalyticsHandler2.getInstance(_context).trackSegmentedEvent(_event, _segmentation, 1, 1.0d);
                            return null;
                        }
                    };

                    // execute
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                    {
                        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, context, event, segmentation);
                    }
                    else
                    {
                        task.execute(context, event, segmentation);
                    }
                }
            }
        } catch (Exception e)
        {
            SdkUtils.logDebug("Exception : " + e.getLocalizedMessage());
        }
    }

    /*
     * Retrieve the current Activity object
     * @return
     */
    private static Activity getCurrentActivity()
    {
        return currentActivityRef == null ? null : currentActivityRef.get();
    }

    private static String getCampaignIdFromPayload(String payload)
    {
        String campaignId = "";
        try
        {
            JSONObject jsonObject = ContextSdk.parseAppICEPayload(payload);
            // Untagged or malformed payloads give "". optString also gives "" when the key is
            // absent.
            campaignId = jsonObject.optString("camp_id");
        } catch (Exception e)
        {
        }

        return campaignId;
    }

    /**
     * Checks whether the current activity can show an in app
     * The developer controls this by putting a APPICE_INAPP_EXCLUDE key in meta data of the AndroidManifest file
     * Example:<meta-data android:name="APPICE_INAPP_EXCLUDE" android:value="com.google.android.gms.common.api.GoogleApiActivity,com.duapps.ad.stats.ToolTipsActivity"/>
     *
     * @return false if the current activity is excluded
     */
    public static boolean canShowInAppOnActivity()
    {
        if (!SdkUtils.isSdkEnabled(appContext))
            return false;

        loadExcludedActivities();

        for (String s : excludedActivities)
        {
            String _n = getCurrentActivityName();
            // This is a substring match, not an exact one. An entry "Main" excludes both
            // "MainActivity" and "ui.MainSettings". With no current activity the loop finds no
            // match and in-app display is allowed.
            if (_n != null && _n.contains(s))
            {
                return false;
            }
        }

        return true;
    }

    private static String getMessageIdFromPayload(String payload)
    {
        String ret = "";
        try
        {
            JSONObject object = ContextSdk.parseAppICEPayload(payload);
            ret = object.optString("mid");
        } catch (Exception e)
        {
        }

        return ret;
    }

    private static String getUserIdsFromPayload(String payload)
    {
        String ret = "";
        JSONArray userIds = null;
        try
        {
            JSONObject object = ContextSdk.parseAppICEPayload(payload);
            userIds = object.optJSONArray("userid");
        } catch (Exception e)
        {
        }
        // Returns the JSON text of the id array, for example ["a","b"], or "" when it is absent.
        return null != userIds ? userIds.toString() : ret;
    }

    /**
     * Forces the push message as provided in payload as if it was received from the server.
     * Useful for testing and debugging purposes
     *
     * @param p Payload
     */
    public static void forceCampaign(Context context, String p)
    {
        if (!SdkUtils.isSdkEnabled(context))
            return;

        try
        {
            CampaignPushHandler cph = new CampaignPushHandler();
            // The payload goes through the regular push handler with no intents, as if it had
            // arrived from the server.
            cph.handleIntent(p, null, null, context);

        }
        catch (Exception e)
        {
            SdkUtils.logDebug("Exception : " + e.getLocalizedMessage());
        }
    }

    /**
     * Gathers deep link data set in the AppICE URL format.
     *
     * @param intent
     * @return query parameters of the intent data, or null
     */
    public static HashMap<String, Object> gatherDeepLinkData(Intent intent)
    {
        if (!SdkUtils.isSdkEnabled(appContext))
            return null;

        HashMap<String, Object> ret = null;
        try
        {
            if (intent != null)
            {
                Uri data = intent.getData();
                ret = ContextSdk.gatherDeepLinkData(data);
            }
        } catch (Exception e)
        {
        }

        return ret;
    }

    /**
     * Gathers deep link data set in the AppICE URL format.
     *
     * @param data
     * @return query parameters of the uri, or null
     */
    public static HashMap<String, Object> gatherDeepLinkData(Uri data)
    {
        if (!SdkUtils.isSdkEnabled(appContext))
            return null;

        HashMap<String, Object> ret = null;
        try
        {
            // Opaque uris such as "mailto:x" have a null path. The path check keeps them out,
            // because getQueryParameterNames throws for opaque uris.
            if (data != null && data.toString().length() > 0 && data.getPath() != null)
            {
                // parse values
                Set<String> _s = data.getQueryParameterNames();
                // A uri without query parameters returns null, not an empty map.
                if (_s != null && _s.size() > 0)
                {
                    ret = new HashMap<>();

                    // collect data
                    try
                    {
                        for (String k : _s)
                        {
                            String v = data.getQueryParameter(k);
                            ret.put(k, v);
                        }
                    } catch (Exception e)
                    {
                    }
                }
            }
        } catch (Exception e)
        {
        }

        return ret;
    }

    /**
     * Gather just the path name for Deep Link
     *
     * @param data
     * @return the path, or an empty string
     */
    public static String gatherDeepLinkPath(Uri data)
    {
        if (!SdkUtils.isSdkEnabled(appContext))
            return "";

        try
        {
            if (data != null && data.toString().length() > 0 && data.getPath() != null)
            {
                return data.getPath();
            }
        } catch (Exception e)
        {
        }

        return "";
    }

    /**
     * Reads the alias value, set by developer previously
     *
     * @return the current value
     */
    public static String getAlias(Context context)
    {
        if (!SdkUtils.isSdkEnabled(context))
            return "";

        try
        {
            String data = (String) ContextSdk.getCustomVariable("_alias", context);
            // An unset alias reads as "". A stored value of another type fails the cast, and "" is
            // returned.
            return data == null ? "" : data;
        } catch (Exception e)
        {
        }

        return "";
    }

    /**
     * Provides the by default server url based on the region if set.
     *
     * @param context
     * @return the server url
     */
    public static String getBaseUrl(Context context)
    {
        if (!SdkUtils.isSdkEnabled(context))
            return "";

        String _k = resolveRegion(context);
        // With no region from the manifest or from storage, the current global base url is used.
        if (_k == null || _k.isEmpty())
        {
            return ServerConfig.baseUrl;
        }

        // Region codes are case-sensitive: "us" matches no case, and the current baseUrl is
        // returned unchanged.
        switch (_k)
        {
            case "US":
                // A matched region also overwrites the process-wide ServerConfig.baseUrl, so later
                // readers of that field get the regional url without calling this method.
                ServerConfig.baseUrl = ServerConfig.usUrl;
                return ServerConfig.usUrl;

            case "EU":
                ServerConfig.baseUrl = ServerConfig.euUrl;
                return ServerConfig.euUrl;

            case "IN":
                ServerConfig.baseUrl = ServerConfig.inUrl;
                return ServerConfig.inUrl;

            case "GCC":
                ServerConfig.baseUrl = ServerConfig.gccUrl;
                return ServerConfig.gccUrl;

            case "ROW":
                ServerConfig.baseUrl = ServerConfig.rowUrl;
                return ServerConfig.rowUrl;
        }

        return ServerConfig.baseUrl;
    }

    /**
     * Reads the child id value, set by developer previously for family apps
     *
     * @return the current value
     */
    public static String getChildId(Context context)
    {
        if (!SdkUtils.isSdkEnabled(context))
            return "";

        try
        {
            String data = (String) ContextSdk.getCustomVariable("_childId", context);
            return data == null ? "" : data;
        } catch (Exception e)
        {
        }

        return "";
    }

    /**
     * Unique session id.
     *
     * @param context Context
     * @return Session ID
     */
    public static String getCurrentSessionId(Context context)
    {
        if (!SdkUtils.isSdkEnabled(context))
            return "";

        try
        {
            return PrefsStore.getString("sessionUniqueIDValue", context);
        } catch (Exception e)
        {
        }
        return "";
    }

    /**
     * Reads user custom variable value; returns null if not set previously
     *
     * @param key_name the name set as key previously
     * @return retrieved current value
     */
    public static Object getCustomVariable(String key_name, Context context)
    {
        if (!SdkUtils.isSdkEnabled(context))
            return null;

        try
        {
            SharedPreferences settings = context.getSharedPreferences("AnalyticsCustomData", 0);
            boolean contains = settings.contains(key_name);

            if (contains)
            {
                Map<String, ?> allEntries = settings.getAll();


                for (Map.Entry<String, ?> entry : allEntries.entrySet())
                {
                    if (entry.getKey().equals(key_name))
                    {
                        // Keys holding a string set match none of the branches and return null.
                        String _cls = entry.getValue().getClass().getName();
                        if (_cls.equals(String.class.getName()))
                        {
                            return (String) entry.getValue();
                        }
                        else if (_cls.equals(Integer.class.getName()))
                        {
                            return (Integer) entry.getValue();
                        }
                        else if (_cls.equals(Float.class.getName()))
                        {
                            return (Float) entry.getValue();
                        }
                        else if (_cls.equals(Long.class.getName()))
                        {
                            return (Long) entry.getValue();
                        }
                        else if (_cls.equals(Double.class.getName()))
                        {
                            return (Double) entry.getValue();
                        }
                        else if (_cls.equals(Boolean.class.getName()))
                        {
                            return (Boolean) entry.getValue();
                        }
                    }
                }
            }
        } catch (Exception e)
        {
        }

        return null;
    }

    /**
     * Protected list of current foreground app packages
     *
     * @return the list of current apps
     */
    public static String getForegroundAppPkgs(Context _c, String _pm)
    {
        if (!SdkUtils.isSdkEnabled(_c))
            return "";

        String ret = "";
        try
        {
            int _os = Build.VERSION.SDK_INT;
            // The three bands are API 24 and up, API 21 to 23 (">20"), and API 20 and below. Each
            // band calls a different AnalyticsHandler reader.
            if (_os >= 24)
            {
                ret = AnalyticsHandler.getForegroundPackagesApi24(_c);
            }
            else if (_os > 20)
            {
                ret = AnalyticsHandler.getForegroundPackagesApi21(_c, _pm);
            }
            else
            {
                ret = AnalyticsHandler.getForegroundPackagesLegacy(_c);
            }
        } catch (Exception e)
        {
        }

        return ret;
    }

    /**
     * messageType - This is to specify the ALL, READ, UNREAD, VIEWED, DELETED Message Type
     * <p>
     * All message in the inbox.
     *
     * @param messageType Integer
     * @param context     Application Context
     * @return List of messages
     */
    public static List<AppICEInboxMessage> getInboxMessage(int messageType, Context context)
    {

        List<AppICEInboxMessage> messageInfoList = new ArrayList<AppICEInboxMessage>();

        try
        {
            messageInfoList = getInboxMessagesOfType(messageType, null, context);
            SdkUtils.logDebug("AppInbox : getInboxMessage " + messageInfoList + ", for type : " + messageType);
        } catch (Exception e)
        {
            SdkUtils.logDebug("print exception for getMessageBody : " + e);
        }

        return messageInfoList;
    }

    /**
     * messageType - This is to specify the ALL, READ, UNREAD, VIEWED, DELETED Message Type
     * <p>
     * All message in the inbox.
     * <p>
     * Note: The user Id passed must be same as those attached in the push notification to valid retrieve messages.
     *
     * @param messageType Integer
     * @param _userIds    UserId String Array
     * @param context     Application Context
     * @return List of messages
     */
    public static List<AppICEInboxMessage> getInboxMessage(int messageType, String[] _userIds, Context context)
    {
        List<AppICEInboxMessage> messageInfoList = new ArrayList<AppICEInboxMessage>();
        List<AppICEInboxMessage> listAppInboxMessages = new ArrayList<AppICEInboxMessage>();

        try
        {
            if (_userIds != null && _userIds.length > 0)
            {
                for (String userid : _userIds)
                {
                    // Ids not present in the stored user list are skipped silently. Results are
                    // concatenated in the order of the ids passed.
                    if (containsUserId(userid, context))
                    {
                        messageInfoList = getInboxMessagesOfType(messageType, userid, context);
                        listAppInboxMessages.addAll(messageInfoList);
                    }
                }
            }

            SdkUtils.logDebug("AppInbox : getInboxMessageUserid " + listAppInboxMessages + ", for type : " + messageType);
        } catch (Exception e)
        {
            /** Print Exception in Debug Logging */
            SdkUtils.logDebug("print exception for getInboxMessage : " + e);
        }
        return listAppInboxMessages;
    }

    /**
     * Retrieved the message based on msgid sent in push notification
     * just like all other message here and this does not really marks it as read in the server
     * <p>
     * Note: This API do not handle userId based filtered messages.i.e. do not pass id if the message is user id based
     *
     * @param messageId Message Unique identifier
     * @param context   Application Context {@link Context}
     * @return {@link AppICEInboxMessage} Public {@link AppICEInboxMessage} objects.
     */
    public static AppICEInboxMessage getInboxMessageForId(String messageId, Context context)
    {
        SdkUtils.logDebug("AppInbox : getInboxMessageForId : messageId : " + messageId);
        return getInboxMessageForId(messageId, null, context);
    }

    /**
     * Retrieved the message based on msgid sent in push notification
     * just like all other message here and this does not really marks it as read in the server
     * <p>
     * Note: This API handle userId based filtered messages.i.e. please pass valid userId if the message is user id based
     *
     * @param messageId       Message Unique identifier
     * @param _userIdSelected By Default it is set to null.
     * @param context         Application Context {@link Context}
     * @return {@link AppICEInboxMessage} Public {@link AppICEInboxMessage} objects.
     */
    public static AppICEInboxMessage getInboxMessageForId(String messageId, String _userIdSelected, Context context)
    {
        AppICEInboxWorker appICEInboxWorker = new AppICEInboxWorker(context);
        AppICEInboxMessage icamMessages = new AppICEInboxMessage();

        if (!SdkUtils.isSdkEnabled(context))
            return icamMessages;
        try
        {
            // A null or empty id skips the lookup and returns the empty message.
            if (messageId != null && messageId.length() > 0)
            {
                String messageResponse = "";
                messageResponse = appICEInboxWorker.getMessageForId(messageId, _userIdSelected);

                if (null != messageResponse && messageResponse.length() > 0)
                {
                    AppICEInboxMessage parsedMessage = appICEInboxWorker.parseInboxMessage(messageResponse);
                    if (!appICEInboxWorker.checkMessageExpiry(parsedMessage.getMessageExpiryTime())) {
                        icamMessages = parsedMessage;
                    }
                }

            }
            SdkUtils.logDebug("AppInbox : getInboxMessageForId for userid : messageId : " + messageId + ", with userId : " + _userIdSelected);
        } catch (Exception e)
        {
            // On an exception the result is null, not the empty message returned for a missing or
            // expired id. Callers have to handle both.
            icamMessages = null;
            SdkUtils.logDebug("print exception for getInboxMessageForId : " + e);
        }
        return icamMessages;
    }

    /**
     * Return the placement referrer value if found or previous stored in device
     *
     * @return the stored value
     */
    public static String getInstallReferrer(Context context)
    {
        if (!SdkUtils.isSdkEnabled(context))
            return "";

        try
        {
            String data = (String) ContextSdk.getCustomVariable("_installAtt", context);
            // Unlike getAlias, an unset value comes back as null, not "". A non-String value makes
            // the cast throw, and "" is returned.
            return data;
        } catch (Exception e)
        {
        }

        return "";
    }

    /**
     * Return the placement app package value if found or previous stored in device
     *
     * @return the stored value
     */
    public static String getInstaller(Context context)
    {
        if (!SdkUtils.isSdkEnabled(context))
            return "";

        try
        {
            String data = (String) ContextSdk.getCustomVariable("_installer", context);
            return data;
        } catch (Exception e)
        {
        }

        return "";
    }

    /**
     * The APIs provide unique identifier for current test user.
     *
     * @return Internal id
     */
    public static String getInternalId(Context context)
    {
        if (!SdkUtils.isSdkEnabled(context))
            return "";

        return Api.getDeviceId(context);
    }

    /**
     * Checks if the flag is set for test device.
     * Data coming from this device is marked as coming from test device in server.
     *
     * @return {@code true} if its marked as yes else {@code false} if no or error.
     */
    public static boolean getIsTestDevice(Context context)
    {
        if (!SdkUtils.isSdkEnabled(context))
            return false;

        // get value
        Boolean data = (Boolean) ContextSdk.getCustomVariable("_test_device", context);
        // No stored flag, or a disabled SDK, reads as not a test device.
        if (data == null)
            return false;

        return data;
    }

    /**
     * Get message state based on defined state.
     *
     * @param messageStatus state type
     * @param context       App Context
     * @return total message with specified status
     */
    public static int getMessageCount(int messageStatus, Context context)
    {

        if (!SdkUtils.isSdkEnabled(context))
            return 0;

        int count = 0;

        try
        {
            count = countInboxMessages(messageStatus, null, context);
            SdkUtils.logDebug("AppInbox : getMessageCount " + count + ", for type : " + messageStatus);

        } catch (Exception e)
        {
        }

        return count;
    }

    /**
     * Message count with userId filter
     *
     * @param status
     * @param _userid Array of UserIds
     * @param context
     * @return total message count
     */
    public static int getMessageCount(int status, String[] _userid, Context context)
    {
        int count = 0;
        int countMessages = 0;

        try
        {
            // A null array throws here and is caught, so the count is 0. Unknown ids add nothing.
            for (String userid : _userid)
            {
                SdkUtils.logDebug("AppInbox : getMessageCountUserid " + countMessages + ", for type : " + status + ", for user : " + userid);
                if (containsUserId(userid, context))
                {
                    countMessages += countInboxMessages(status, userid, context);
                }
            }
            count = countMessages;
            SdkUtils.logDebug("AppInbox : getMessageCountUserId " + countMessages + ", for type : " + status);
        } catch (Exception e)
        {
        }
        return count;
    }

    /**
     * Return the referrer value if found or previous stored in device
     *
     * @return the stored value
     */
    public static String getReferrer(Context context)
    {
        if (!SdkUtils.isSdkEnabled(context))
            return "";

        try
        {
            // As with the installer getters, an unset referrer returns null rather than "".
            String data = (String) ContextSdk.getCustomVariable("_ref", context);
            return data;
        } catch (Exception e)
        {
        }

        return "";
    }

    /**
     * Returns the current sdk version.
     *
     * @return current sdk integer version
     */
    public static int getSdkIntVersion()
    {
        if (!SdkUtils.isSdkEnabled(appContext))
            return 0;

        return 2502;
    }

    /**
     * Returns the current sdk version
     *
     * @return current version
     */
    public static String getSdkVersion()
    {
        if (!SdkUtils.isSdkEnabled(appContext))
            return "";

        return "SDK_v2.5.02";
    }

    /**
     * Get session Timeout interval in seconds
     *
     * @param context
     * @return the stored timeout, 30 by default
     */
    public static int getSessionTimeout(Context context)
    {
        if (!SdkUtils.isSdkEnabled(context))
            return 0;

        int timeout = 30;
        try
        {
            timeout = PrefsStore.getInt("lastSessionTimeout", context);
            // A negative stored value falls back to 30. setSessionTimeout never stores negatives,
            // since it clamps them to 0, and 0 is returned as 0.
            if (timeout < 0)
            {
                timeout = 30;
            }
        } catch (Exception e)
        {
        }

        return timeout;
    }

    /**
     * Get user stored in storage
     *
     * @param context Application Context
     * @return {@link User} Object
     */
    public static User getUser(Context context)
    {
        User user = new User();

        if (!SdkUtils.isSdkEnabled(context))
            return user;
        try
        {
            String cacheUserInfoDataSet = PrefsStore.getString("cacheUserInfoDataSet", context);

            if (null != cacheUserInfoDataSet && cacheUserInfoDataSet.length() > 0)
            {
                // Malformed stored JSON throws before any setter, so a default User is returned.
                // Absent keys get "", 0 or false.
                JSONObject jsonObject = new JSONObject(cacheUserInfoDataSet);
                user.setName(jsonObject.optString("n", ""));
                user.setEmail(jsonObject.optString("e", ""));
                user.setPhone(jsonObject.optString("p", ""));
                user.setGender(jsonObject.optString("g", ""));
                user.setDob(jsonObject.optLong("d", 0));
                user.setEmployed(jsonObject.optBoolean("em", false));
                user.setEmploymentType(jsonObject.optString("emt", ""));
                user.setEducationType(jsonObject.optString("edt", ""));
                user.setMarried(jsonObject.optBoolean("m", false));
                user.setAge(jsonObject.optInt("a", 0));
            }
        } catch (Exception e)
        {
        }
        return user;

    }

    public static String getUserId(Context context)
    {
        String nullStr = "";
        try
        {
            String result = PrefsStore.getString("deviceUserId", context);

            if (result != null && result.length() > 0)
            {
                nullStr = result;
            }
        } catch (Exception e)
        {
        }
        return nullStr;
    }

    /**
     * This is the API for handling AppICE parsing push and show the push in notification bar. This API internally parse the data.
     * <p>
     * This call back will contain the the Target Activity [PendingIntent], Interactive {@link Context} context.
     *
     * @param callback RemoteMessage {@link RemoteMessage}
     * @param context  Application Context.
     */
    public static void handleAppICEPush(final RemoteMessage callback, final PendingIntent pendingIntent, final PendingIntent deletePendingIntent, final Context context)
    {
        // check for SDK is enabled
        if (!SdkUtils.isSdkEnabled(context))
            return;

        try
        {
            // Push content is read only from the "message" data key. A message without it is
            // ignored.
            String payload = callback.getData().get("message");
            if (payload != null && payload.length() > 0)
                handleAppICEPush(payload, pendingIntent, deletePendingIntent, context);
        } catch (Exception e)
        {
        }
    }

    /**
     * This is the API for handling AppICE parsing push and show the push in notification bar. This API internally parse the data.
     *
     * @param callback RemoteMessage {@link RemoteMessage}
     * @param context  Application Context.
     */
    public static void handleAppICEPush(final RemoteMessage callback, final Context context)
    {
        // check for SDK is enabled
        if (!SdkUtils.isSdkEnabled(context))
            return;

        try
        {
            String payload = callback.getData().get("message");
            if (payload != null && payload.length() > 0)
                handleAppICEPush(payload, null, null, context);
        } catch (Exception e)
        {
        }
    }

    /**
     * This is the API for handling AppICE push.
     * NOTE: This API should be used with caution as it does not perform validation.
     *
     * @param pushPayload
     * @param context
     */
    public static void handleAppICEPush(String pushPayload, PendingIntent pendingIntent, PendingIntent deletePendingIntent, Context context)
    {
        // check for SDK is enabled
        if (!SdkUtils.isSdkEnabled(context))
        {
            return;
        } else
        {
            // The payload is handed on without the marker check; only an empty one is rejected.
            if (null != pushPayload && pushPayload.length() > 0)
            {
                new SdkFcmListenerService().handleAppICEPushNotification(pushPayload, pendingIntent, deletePendingIntent, context);

            } else
            {
                SdkUtils.logDebug("pushPayload is empty");
            }
        }
    }

    /**
     * Handles Open url defined in the open url of a notification sent from AppICE
     * <p>
     * This API also triggers a click event for the campaign id in the payload.
     * If source type is DeepLink, it calls SdkUtils.openDeepLink
     * If source type is LandingPage, it calls SdkUtils.openExternalUrl
     *
     * @param payload
     * @param context
     */
    public static void handleOpenLinkUrl(String payload, Context context)
    {

        String et = "";
        String eurl = "";

        if (payload != null && payload.length() > 0)
        {
            try
            {
                // The click is tagged before the url is read. A malformed payload still gets its
                // click attempt, and then et and eurl stay "", so nothing opens.
                ContextSdk.pushNotificationClicked(payload, context);

                JSONObject obj = new JSONObject(payload);
                if (obj.has("et"))
                    et = obj.optString("et");
                if (obj.has("eurl"))
                    eurl = obj.optString("eurl");
            } catch (Exception e)
            {
                SdkUtils.logDebug("appICE : exception in handleOpenLinkUrl : parsing payload");
            }
        }
        else
        {
            SdkUtils.logDebug("click handle does not have payload empty.");
            return;
        }

        if (eurl != null && eurl.length() > 0)
        {
            if (et != null && et.length() > 0)
            {
                // Only "lp" and "dl" (case ignored) open anything; any other type with a url is
                // ignored.
                if (et.equalsIgnoreCase("lp"))
                {
                    SdkUtils.openExternalUrl(eurl, context);
                } else if (et.equalsIgnoreCase("dl"))
                {
                    SdkUtils.openDeepLink(eurl, context);
                }
            }

        } else
        {
            SdkUtils.logDebug("appICE : no url found, nothing to do");
        }
    }

    /**
     * This API have to call when we receiving the push payload.
     * <p>
     * It checks whether the payload is an AppICE payload.
     * If it is, the API returns true, otherwise false.
     *
     * @param message RemoteMessage {@link RemoteMessage} message
     * @return true for an AppICE payload
     */
    public static boolean isAppICENotification(RemoteMessage message)
    {

        if (!SdkUtils.isSdkEnabled(appContext))
            return false;

        boolean isAppICENotification = false;

        try
        {

            Map<String, String> pushData = message.getData();
            if (pushData != null && !pushData.isEmpty())
            {
                String payload = (String) pushData.get("message");
                isAppICENotification = isAppICENotification(payload);
            }

        } catch (Exception e)
        {
        }
        return isAppICENotification;
    }

    /**
     * This API have to call when we receiving the push payload.
     * <p>
     * It checks whether the payload is an AppICE payload.
     * If it is, the API returns true, otherwise false.
     *
     * @param payload validate the AppICE notification from the push data.
     * @return Boolean true or false
     */
    public static boolean isAppICENotification(String payload)
    {

        if (!SdkUtils.isSdkEnabled(appContext))
            return false;

        boolean isAppICENotification = false;
        try
        {
            if (payload != null && payload.length() > 0)
            {
                JSONObject obj = new JSONObject(payload);
                if (obj.length() > 0)
                {
                    String campaignId = obj.optString("ai_tag");
                    // The marker is ai_tag equal to "ai_pn" with case ignored. An empty JSON
                    // object or malformed JSON gives false.
                    if (campaignId.equalsIgnoreCase("ai_pn"))
                    {
                        isAppICENotification = true;
                    }
                }
            } else SdkUtils.logDebug("payload is null");

        } catch (Exception e)
        {
        }

        return isAppICENotification;
    }

    /**
     * This API is use to check whether the notification is linked with an external URL or not.
     * if it contains external URL then the API return true, otherwise false.
     *
     * @param payload
     * @return true if the payload has a landing page or deep link url
     */
    public static boolean isPayloadHaveExternalUrl(String payload)
    {
        boolean result = false;
        if (payload != null && payload.length() > 0)
        {
            try
            {
                JSONObject obj = new JSONObject(payload);
                if (obj.has("et"))
                {
                    String et = obj.optString("et");
                    String eurl = obj.optString("eurl");
                    if (eurl != null && eurl.length() > 0)
                    {
                        if (et != null && et.length() > 0)
                        {
                            // This uses the same rule as handleOpenLinkUrl: true only when eurl is
                            // non-empty and et is "lp" or "dl".
                            if (et.equalsIgnoreCase("lp"))
                                result = true;
                            if (et.equalsIgnoreCase("dl"))
                                result = true;
                        }
                    }
                }
            } catch (Exception e)
            {
            }
        }
        return result;
    }

    /**
     * Checks whether the SSLPinning flag is enabled or not.
     *
     * @param context
     * @return {@code true} if yes and {@code false} if no
     */
    public static boolean isSSLPinningEnabled(Context context)
    {
        if (!SdkUtils.isSdkEnabled(context))
            return false;

        // if developer has set it
        boolean enabled = false;
        String path = SdkUtils.getCustomVariable("certsPath", context);
        if (path != null && path.length() > 0)
            enabled = true;

        // else try enabled via settings
        boolean enabled2 = PrefsStore.getBoolean("sslpinningstate", context);
        boolean enabled3 = ContextSdk.sslPinningEnabled;

        // Any one of the three sources turns pinning on: a certs path, the stored setting, or the
        // manifest flag. None of them can switch it off while another is set.
        return enabled || enabled2 || enabled3 ? true : false;
    }

    public String getAndroidId()
    {
        try
        {
            return Api.getAndroidId(appContext);
        } catch (Exception e)
        {
        }
        return "";
    }


    public String getApiKey()
    {
        // first from shared prefs
        String data = "";
        try
        {
            data = PrefsStore.getString("metaApiKey", appContext);
            // The stored value wins over the manifest. A manifest change has no effect while a
            // non-empty value is stored; the same order holds for the app id and app key.
            if (data != null && data.length() > 0)
            {
                return data;
            }
        } catch (Exception e)
        {
        }

        // then from context.Manifest
        try
        {
            data = SdkUtils.getManifestValue("com.velverix.analytics.apikey", "io.appice.analytics.apikey", appContext);
        } catch (Exception e)
        {
        }

        return data;
    }

    /**
     * get App ID
     *
     * @return App ID string
     */
    public String getAppId()
    {
        // first from shared prefs
        String data = "";
        try
        {
            data = PrefsStore.getString("metaAppID", appContext);
            if (data != null && data.length() > 0)
            {
                return data;
            }
        } catch (Exception e)
        {
            SdkUtils.logDebug("Exception : " + e.getLocalizedMessage());
        }

        // then from context.Manifest
        try
        {
            data = SdkUtils.getManifestValue("com.velverix.analytics.appid", "io.appice.analytics.appid", appContext);
        } catch (Exception e)
        {
            SdkUtils.logDebug("Exception : " + e.getLocalizedMessage());
        }

        return data;
    }

    public String getAppKey()
    {
        // first from shared prefs
        String data = "";
        try
        {
            data = PrefsStore.getString("metaAppKey", appContext);
            if (data != null && data.length() > 0)
            {
                return data;
            }
        } catch (Exception e)
        {
        }

        // then from context.Manifest
        try
        {
            data = SdkUtils.getManifestValue("com.velverix.analytics.appkey", "io.appice.analytics.appkey", appContext);
        } catch (Exception e)
        {
        }

        return data;
    }

    /**
     * Get all user context Data
     *
     * @return {@link ContextData} Object
     */
    public ContextData getCurrentContext()
    {
        if (!SdkUtils.isSdkEnabled(appContext))
            return null;

        ContextData contextData = new ContextData();
        try
        {
            AppDataStore db = AppDataStore.getInstance(appContext);
            List<CachedApiCall> eventArray;

            /**
             * Location Data
             */
            eventArray = db.queryTable(AppDataStore.AppDataTable.ELocationCachedTbl, 0, "");
            // Every location row is applied in turn, so the last parsable row wins. A row with
            // missing fields is skipped by its own catch.
            for (CachedApiCall cachedApiCall : eventArray)
            {
                try
                {
                    JSONObject _obj = new JSONObject(cachedApiCall.getData());
                    contextData.setLocationTime(cachedApiCall.getTimestamp());
                    contextData.setLocationType(_obj.getString("type"));
                    contextData.setLocationConfidence(_obj.getString("conf"));
                    contextData.setLocationProvider(_obj.getString("provider"));
                } catch (Exception e)
                {
                }
            }

            /**
             * Event Data
             */
            eventArray = db.queryTable(AppDataStore.AppDataTable.EEventsFrequentTbl, 0, "");
            if (eventArray != null && eventArray.size() > 0)
            {
                try
                {
                    // Only the first row is used here; the same holds for geo, profile and
                    // interest data below.
                    for (CachedApiCall cachedApiCall : eventArray)
                    {
                        contextData.setEventData(cachedApiCall.getData(), cachedApiCall.getTag());
                        break;
                    }
                }
                catch (Exception e)
                {
                }
            }

            /**
             * Variables Data
             */
            SharedPreferences settings = appContext.getSharedPreferences("AnalyticsCustomData", 0);
            settings.edit();
            contextData.setVariablesData(settings.getAll());

            /**
             * Metrics Data
             */
            contextData.setDeviceMetricsData(PayloadBuilder.buildShortPayload(appContext));

            /**
             * Geo Metric Data
             */
            eventArray = db.queryTable(AppDataStore.AppDataTable.EGeoFrequentTbl, 0, "");
            if (eventArray != null && eventArray.size() > 0)
            {
                try
                {
                    for (CachedApiCall cachedApiCall : eventArray)
                    {
                        JSONObject geoMetrics = new JSONObject(cachedApiCall.getData());
                        contextData.setGeoMetricsData(geoMetrics);
                        break;
                    }
                } catch (Exception e)
                {
                }
            }

            /**
             * Network Status
             */
            TelephonyManager tm = null;
            try
            {
                tm = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
                boolean _roaming = tm.isNetworkRoaming();
                contextData.setNetworkStatus(_roaming);
            } catch (Exception e)
            {

            }

            /**
             * Network Type
             */
            try
            {
                contextData.setNetworkType(SdkUtils.getNetworkType2(appContext).getDisplayName());
            } catch (Exception e)
            {

            }

            /**
             * Profile Data
             */
            eventArray = db.queryTable(AppDataStore.AppDataTable.EUserProfileTbl, 0, "");
            if (eventArray != null && eventArray.size() > 0)
            {
                for (CachedApiCall item : eventArray)
                {
                    // Profile and interest rows have no catch of their own. A malformed row ends
                    // collection in the outer catch, and the partly filled object is returned, so
                    // the order of these sections decides what is still filled.
                    JSONObject profile = new JSONObject(item.getData());
                    contextData.setProfileData(profile);
                    break;
                }
            }

            /**
             * Set Competing Apps Name
             */
            String competingApps = PrefsStore.getString("competingAppLastRecv", appContext);
            contextData.setCompetingApps(competingApps);

            /**
             * Interest
             */
            List<CachedApiCall> tempArray = db.queryTable(AppDataStore.AppDataTable.EInterestFrequentTbl, 0, "");
            if (tempArray != null)
            {
                for (CachedApiCall interestValue : tempArray)
                {
                    JSONArray interests = new JSONArray(interestValue.getData());
                    contextData.setInterestData(interests);
                    break;
                }
            }
        } catch (Exception e)
        {
        }
        return contextData;
    }

    public String getDeviceId()
    {
        try
        {
            return Api.getDeviceId(appContext);
        } catch (Exception e)
        {
        }
        return "";
    }

    /**
     * Currently does nothing.
     */
    public void registerInboxUpdatedBlock()
    {
    }

    public void setSessionID(Context context)
    {
        // Each call replaces the stored session id with a fresh random UUID.
        PrefsStore.putString("sessionUniqueIDValue", UUID.randomUUID().toString(), context);
    }

    /**
     * Protected Helper method for setting alias
     *
     * @param alias An alias for the user id, to be displayed on dashboard instead of user id string.
     */
    public static void setAlias(String alias, Context context)
    {
        if (!SdkUtils.isSdkEnabled(context))
            return;

        try
        {
            ContextSdk.setCustomVariable("_alias", alias, context);
        } catch (Exception e)
        {
        }
    }

    /**
     * Protected API call to mark the device as test device.
     * This will flag the current data coming from this device as test data.
     */
    public static void setAsTestDevice(boolean status, Context ctx)
    {
        if (!SdkUtils.isSdkEnabled(ctx))
            return;

        // false is never written, so once a device is marked as a test device it stays marked.
        // Only removeCustomVariable("_test_device") clears it.
        if (status)
        {
            ContextSdk.setCustomVariable("_test_device", status, ctx);
        }
    }

    /**
     * Protected Helper method for setting child id
     *
     * @param childId id of the child . works like device id. please specify if you child device id is different
     */
    public static void setChildId(String childId, Context context)
    {
        if (!SdkUtils.isSdkEnabled(context))
            return;

        try
        {
            ContextSdk.setCustomVariable("_childId", childId, context);
        } catch (Exception e)
        {
        }
    }

    /**
     * Public method to set user custom variables
     *
     * @param key_name the key name i.e variable name
     * @param data     the data i.e. value will this key
     */
    public static void setCustomVariable(String key_name, Boolean data, Context context)
    {
        if (!SdkUtils.isSdkEnabled(context))
            return;

        // set
        try
        {
            // The cast routes every typed overload to the single writer, which checks the runtime
            // class.
            ContextSdk.saveCustomVariable(key_name, (Object) data, context);
        } catch (Exception e)
        {
        }
    }

    /**
     * Public method to set user custom variables
     *
     * @param key_name the key name i.e variable name
     * @param data     the data i.e. value will this key
     */
    public static void setCustomVariable(String key_name, Float data, Context context)
    {
        if (!SdkUtils.isSdkEnabled(context))
            return;

        // set
        try
        {
            ContextSdk.saveCustomVariable(key_name, (Object) data, context);
        } catch (Exception e)
        {
        }
    }

    /**
     * Public method to set user custom variables
     *
     * @param key_name the key name i.e variable name
     * @param data     the data i.e. value will this key
     */
    public static void setCustomVariable(String key_name, Integer data, Context context)
    {
        if (!SdkUtils.isSdkEnabled(context))
            return;

        // set
        try
        {
            ContextSdk.saveCustomVariable(key_name, (Object) data, context);
        } catch (Exception e)
        {
        }
    }

    /**
     * Public method to set user custom variables
     *
     * @param key_name the key name i.e variable name
     * @param data     the data i.e. value will this key
     */
    public static void setCustomVariable(String key_name, Long data, Context context)
    {
        if (!SdkUtils.isSdkEnabled(context))
            return;

        // set
        try
        {
            ContextSdk.saveCustomVariable(key_name, (Object) data, context);
        } catch (Exception e)
        {
        }
    }

    /**
     * Public method to set user custom variables
     *
     * @param key_name the key name i.e variable name
     * @param data     the data i.e. value will this key
     */
    public static void setCustomVariable(String key_name, String data, Context context)
    {
        if (!SdkUtils.isSdkEnabled(context))
            return;

        // set
        try
        {
            ContextSdk.saveCustomVariable(key_name, (Object) data, context);
        } catch (Exception e)
        {
        }
    }

    /**
     * This API used for setting the device id.
     *
     * @param context    {@link Context} App context
     * @param devicevalue {@link String} String value
     */
    public static void setDeviceId(Context context, String devicevalue)
    {
        if (!SdkUtils.isSdkEnabled(context))
            return;

        // set device id and regenerate
        try
        {
            if (devicevalue != null && devicevalue.length() > 0)
            {
                String previousId = PrefsStore.getString("sdkDeviceId", context);
                // The id comparison ignores case. Setting "ABC" after "abc" counts as no change
                // and starts no registration.
                boolean update = previousId == null || previousId.length() == 0 ? true : devicevalue.equalsIgnoreCase
                                (previousId) == false;

                /* set now */
                if (update)
                {
                    Api.deviceIdVal = devicevalue;
                    PrefsStore.putString("sdkDeviceId", devicevalue, context);
                    PrefsStore.putBoolean("sdkCustomDeviceId", true, context);

                    /* set the default install referrer */
                    Api.setDefaultInstallRef(context);

                    /* run update */
                    DeviceRegisterTask _task = null;
                    if (previousId != null && previousId.length() > 0)
                    {
                        // The previous id, when there is one, is handed to the task together with
                        // the new one.
                        _task = new DeviceRegisterTask(false, context, previousId);
                    } else
                    {
                        _task = new DeviceRegisterTask(false, context);
                    }

                    /*
                     * run on exec
                     */
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                    {
                        _task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                    } else
                    {
                        _task.execute(new Void[0]);
                    }
                }
            }
        } catch (Exception e)
        {
        }
    }

    /**
     * Set the referrer value: usually from Google Play
     */
    public static void setInstallReferrer(String data, Context context)
    {
        if (!SdkUtils.isSdkEnabled(context))
            return;

        try
        {
            ContextSdk.setCustomVariable("_installAtt", data, context);
        } catch (Exception e)
        {
        }
    }

    /**
     * Set the installer package value: usually from Google Play
     */
    public static void setInstaller(String data, Context context)
    {
        if (!SdkUtils.isSdkEnabled(context))
            return;

        try
        {
            ContextSdk.setCustomVariable("_installer", data, context);
        } catch (Exception e)
        {
        }
    }

    /**
     * Set the referrer value: usually from Google Play
     */
    public static void setReferrer(String data, Context context)
    {
        if (!SdkUtils.isSdkEnabled(context))
            return;

        try
        {
            ContextSdk.setCustomVariable("_ref", data, context);
        } catch (Exception e)
        {
            // ok to avoid crash of apps
        }
    }

    /**
     * Set client app session timeout in seconds
     * The default value is 30 sec. Negative values are stored as 0.
     *
     * @param interval In seconds
     * @param context  The context of the app
     * @return Returns true if the timeout is set with the value passed else false
     */
    public static boolean setSessionTimeout(int interval, Context context)
    {
        if (!SdkUtils.isSdkEnabled(context))
            return false;

        try
        {
            // set now
            PrefsStore.putInt("lastSessionTimeout", interval < 0 ? 0 : interval, context);
            return true;
        } catch (Exception e)
        {
        }

        return false;
    }

    /**
     * Set the user defined icon in to Notification
     *
     * @param icon_resource_name
     * @param context
     */
    public static void setSmallIcon(String icon_resource_name, Context context)
    {
        if (!SdkUtils.isSdkEnabled(context))
            return;

        try
        {
            ContextSdk.setCustomVariable("notificationSmallIcon", icon_resource_name, context);
        } catch (Exception e)
        {

        }
    }

    /**
     * Protected Helper method for setting user object
     *
     * @param user {@link User} Object
     */
    public static void setUser(User user, Context context)
    {
        if (!SdkUtils.isSdkEnabled(context))
            return;

        try
        {
            /** Inject Event information */
            JSONObject jsonObject = new JSONObject();
            // These short keys must match the ones getUser reads back. A null user throws here,
            // and nothing is stored.
            jsonObject.put("n", user.getName());
            jsonObject.put("e", user.getEmail());
            jsonObject.put("p", user.getPhone());
            jsonObject.put("g", user.getGender());
            jsonObject.put("d", user.getDob());
            jsonObject.put("em", user.isEmployed());
            jsonObject.put("emt", user.getEmploymentType());
            jsonObject.put("edt", user.getEducationType());
            jsonObject.put("m", user.isMarried());
            jsonObject.put("a", user.getAge());
            PrefsStore.putString("cacheUserInfoDataSet", jsonObject.toString(), context);
            DataSyncReceiver.doCombinePutRequest(context);
        } catch (Exception e)
        {
        }
    }

    /**
     * Protected Helper method for setting user ID
     *
     * @param user_id the id of the user of human readable
     */
    public static void setUser(String[] user_id, Context context)
    {
        if (!SdkUtils.isSdkEnabled(context))
            return;

        try
        {
            if (user_id != null && user_id.length > 0)
            {
                JSONArray useridJsonArray = new JSONArray();

                for (int i = 0; i < user_id.length; i++)
                {
                    useridJsonArray.put(user_id[i]);
                }
                if (useridJsonArray.length() > 0)
                {
                    // The ids are stored in two places. containsUserId, and therefore the
                    // user-filtered inbox calls, read only "deviceUserId". Each call replaces the
                    // list: setting ["a","b"] and then ["c"] leaves only "c".
                    ContextSdk.setCustomVariable("UserId", useridJsonArray.toString(), context);
                    PrefsStore.putString("deviceUserId", useridJsonArray.toString(), context);
                }
            }
        } catch (Exception e)
        {
        }
    }

    /**
     * Syncs the message list and updates message count.
     *
     * @param callback
     * @param messageType          it is added to specify the ALL, READ, UNREAD, VIEWED, DELETED Message Type
     * @param applicationContext
     */
    public static void synchronizeInbox(final IAppICESuccessCallback callback, final int messageType, final Context applicationContext)
    {
        if (!SdkUtils.isSdkEnabled(applicationContext))
            return;

        try
        {
            DataSyncReceiver.doCombineGetRequest(applicationContext, callback, messageType);
        } catch (Exception exp)
        {
            SdkUtils.logDebug("print exception for synchronizeInbox : " + exp);
            // The callback gets false only when starting the request throws at once. Otherwise
            // reporting is left to doCombineGetRequest.
            if (callback != null)
            {
                SdkUtils.logDebug("failure invoking the callback  for getAppAndUserData");
                callback.callback(false);
            }
        }

    }

    /**
     * API for triggering custom event. When connectivity is available event will be sent to server.
     * <p>
     * Log a customEvent with event name an number of occurrence and also optional segmentation key-values.
     *
     * @param event        The name of custom event.
     * @param segmentation key-value pairs describing this event.
     */
    @Deprecated
    public static void tagEvent(String event, Map<String, String> segmentation)
    {
        if (!SdkUtils.isSdkEnabled(appContext))
            return;

        try
        {
            Map<String, String> eventsMap = EventMapUtils.sanitize(segmentation);
            Map<String, Object> _temp = new HashMap<String, Object>();

            if (eventsMap != null) {
                Set<String> keys = eventsMap.keySet();

                if (keys != null) {
                    for (String k : keys)
                    {
                        _temp.put(k, eventsMap.get(k));
                    }
                }
            }

            tagEventObj(event, _temp);
        }
        catch (Exception e)
        {
            SdkUtils.logDebug("Exception : " + e.getLocalizedMessage());
        }
    }

    /**
     * API for triggering custom event. When connectivity is available event will be sent to server.
     * <p>
     * Log a customEvent with event name an number of occurrence and also optional segmentation key-values.
     *
     * @param event        The name of custom event
     * @param segmentation key-value pairs describing this event
     * @param context      Application context
     */
    @Deprecated
    public static void tagEvent(String event, Map<String, String> segmentation, Context context)
    {
        if (!SdkUtils.isSdkEnabled(context))
            return;

        try
        {
            Map<String, String> eventsMap = EventMapUtils.sanitize(segmentation);
            Map<String, Object> _temp = new HashMap<String, Object>();

            if (eventsMap != null) {
                Set<String> keys = eventsMap.keySet();

                if (keys != null) {
                    for (String k : keys)
                    {
                        _temp.put(k, eventsMap.get(k));
                    }
                }
            }

            tagEventObj(event, _temp, context);
        } catch (Exception e)
        {
        }
    }

    /**
     * API for triggering custom event. When connectivity is available event will be sent to server.
     * <p>
     * An obj based version.
     * Log a customEvent with event name an number of occurrence and also optional segmentation key-values.
     *
     * @param event        The name of custom event.
     * @param segmentation key-value pairs describing this event.
     */
    @Deprecated
    public static void tagEventObj(final String event, final Map<String, Object> segmentation)
    {
        if (!SdkUtils.isSdkEnabled(appContext))
            return;

        try
        {
            // sanitize the data input
            final Map<String, Object> eventsDataMap = EventMapUtils.sanitize(segmentation);
            android.os.AsyncTask<Object, Void, Void> task = new AsyncTask<Object, Void, Void>()
            {
                protected Void doInBackground(Object... params)
                {
                    try
                    {
                        String event = (String) params[0];
                        Map<String, Object> segMap = (Map<String, Object>) params[1];
                        ContextSdk.dispatchTaggedEvent(event, segMap);
                    } catch (Exception e)
                    {
                        SdkUtils.logDebug("Exception : " + e.getLocalizedMessage());
                    }

                    return null;
                }
            };

            // This is the second background hop for the context-taking variant: that variant's
            // task calls this method, which starts another task. Events therefore reach the
            // handler asynchronously, and their order is not guaranteed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, event, eventsDataMap);
            } else
            {
                task.execute(event, eventsDataMap);
            }
        } catch (Exception e)
        {
            SdkUtils.logDebug("Exception : " + e.getLocalizedMessage());
        }

    }

    /**
     * API for triggering custom event. When connectivity is available event will be sent to server.
     * <p>
     * An obj based version.
     * Log a customEvent with event name an number of occurrence and also optional segmentation key-values.
     *
     * @param event        The name of custom event
     * @param segmentation key-value pairs describing this event
     * @param context      Application context
     */
    public static void tagEventObj(final String event, final Map<String, Object> segmentation, final Context context)
    {
        if (!SdkUtils.isSdkEnabled(context))
            return;

        try
        {
            // sanitize the data input
            final Map<String, Object> _valueMap = EventMapUtils.sanitize(segmentation);
            android.os.AsyncTask<Object, Void, Void> task = new AsyncTask<Object, Void, Void>()
            {
                protected Void doInBackground(Object... params)
                {
                    try
                    {
                        String _eventName = (String) params[0];
                        Map<String, Object> _segMap = (Map<String, Object>) params[1];
                        Context _context = (Context) params[2];

                        try
                        {
                            if (ContextApplication.appContext == null)
                            {
                                // The single-argument tagEventObj dispatches through
                                // dispatchTaggedEvent, which reads ContextApplication.appContext
                                // rather than any context passed in. This line fills that field
                                // from the caller's context before the hand-off, so events are not
                                // lost when it is still unset.
                                ContextApplication.appContext = _context.getApplicationContext();
                            }
                            ContextSdk.tagEventObj(_eventName, _segMap);
                        } catch (Exception e)
                        {
                            SdkUtils.logDebug("Exception : " + e.getLocalizedMessage());
                        }
                    } catch (Exception e)
                    {
                        SdkUtils.logDebug("Exception : " + e.getLocalizedMessage());
                    }

                    return null;
                }
            };

            // From API 11 a plain execute() queues every AsyncTask on one serial executor. The
            // thread pool keeps event tagging from waiting behind unrelated tasks.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, event, _valueMap, context);
            } else
            {
                task.execute(event, _valueMap, context);
            }
        } catch (Exception e)
        {
            SdkUtils.logDebug("Exception : " + e.getLocalizedMessage());
        }
    }

    /**
     * API to tag screen end. This should be called when the activity or view page ends
     *
     * @param screenName The name of the screen that ended
     */
    public static void tagScreenEnd(String screenName, Context context)
    {
        if (!SdkUtils.isSdkEnabled(context))
            return;

        /*
         * Works like start. it maintains time based stack
         */
        try
        {
            SdkUtils.logDebug("tagScreen end : b1 : " + screenName);
            if (screenName != null && screenName.length() > 0)
            {
                // Only the screen currently open can be ended, and the name match ignores case.
                // Ending any other name, or ending twice, does nothing, because the second call
                // finds lastScreenName already null.
                if (screenName.equalsIgnoreCase(lastScreenName))
                {
                    Map<String, Object> scrm = new HashMap<String, Object>();
                    long _et_long = System.currentTimeMillis();
                    // Whole seconds with integer division. For example, a start at 1,000 ms and an
                    // end at 12,000,000 ms gives 11,999 s, which the next step then caps at
                    // 10,800.
                    long _duration = (_et_long - screenStartTime) / 1000;

                    SdkUtils.logDebug("tagScreen end : b2 : " + _et_long + " , " + screenStartTime + " , " + _duration);

                    /* cap the duration at 3 hours */
                    _duration = _duration >= 10800L ? 10800L : _duration;

                    scrm.put("name", screenName);
                    scrm.put("time", _et_long);
                    scrm.put("duration", _duration);

                    ContextSdk.tagEventObj("Screen_End", scrm, context);

                    /* reset */
                    SdkUtils.logDebug("tagScreen send end : " + screenName + " , " + _duration);

                    lastScreenName = null;
                    screenStartTime = 0;

                    SdkUtils.logDebug("tagScreen end : b3 : " + lastScreenName + " , " + screenStartTime);
                }
            }
        } catch (Exception e)
        {
        }
    }

    /**
     * API to tag screen start. This should be called when the activity or view page begins
     *
     * @param screenName The name of the screen that started
     */
    public static void tagScreenStart(String screenName, Context context)
    {
        if (!SdkUtils.isSdkEnabled(context))
            return;

        /*
         * Maintains a time based stack
         */
        try
        {
            SdkUtils.logDebug("tagScreen start : a1 : " + lastScreenName + " , " + screenStartTime);

            // Only one screen is tracked at a time. An open screen is closed with its own
            // Screen_End before the new start is recorded, so starts and ends stay paired.
            // Starting the same name twice ends it and then restarts the timer.
            if (ContextSdk.lastScreenName != null && ContextSdk.lastScreenName.length() > 0 && ContextSdk.screenStartTime > 0)
            {
                ContextSdk.tagScreenEnd(ContextSdk.lastScreenName, context);
            }

            SdkUtils.logDebug("tagScreen start : a2 : " + screenName);
            // An empty or null name still closes the previous screen above but opens nothing.
            // lastScreenName then stays null and screenStartTime stays 0.
            if (screenName != null && screenName.length() > 0)
            {
                ContextSdk.lastScreenName = screenName;
                ContextSdk.screenStartTime = System.currentTimeMillis();

                SdkUtils.logDebug("tagScreen start : a3 : " + ContextSdk.lastScreenName + " , " + ContextSdk.screenStartTime);

                // send start event
                Map<String, Object> scrm = new HashMap<String, Object>();
                scrm.put("name", screenName);
                scrm.put("time", System.currentTimeMillis());

                ContextSdk.tagEventObj("Screen_Start", scrm, context);
                SdkUtils.logDebug("tagScreen send start : " + screenName);
            }

        } catch (Exception e)
        {
        }
    }

    /**
     * Compounds a Screen process as trackScreens Event based screen tracking process.
     *
     * @param eventData JSON packet.
     * @param context   Application Context.
     * @param view      View Object.
     * @param activity  The Activity object.
     */
    public static void trackScreens(JSONObject eventData, Context context, View view, Activity activity)
    {
        if (!SdkUtils.isSdkEnabled(context))
            return;

        try
        {
            TrackedViewData windowData = new TrackedViewData();

            String windowType = eventData.optString("loc");
            windowData.type = windowType;

            // optInt truncates fractional sizes, so 10.7 becomes 10. A missing key gives 0.
            double _windowWidth = eventData.optInt("w");

            windowData.width = _windowWidth;

            double _windowHeight = eventData.optInt("h");

            windowData.height = _windowHeight;

            JSONArray windowChildArray = eventData.optJSONArray("arr");
            windowData.childArray = windowChildArray;

            ScreenRecorder.EventType eventType = ScreenRecorder.EventType.Screen_Create_Event;

            // Nothing is recorded unless session recording is on. A null activity throws here and
            // is only logged.
            if (ScreenRecorder.sessionRecordState)
            {
                ScreenRecorder myScreen = new ScreenRecorder();
                // The screen event is recorded with the window data filled above and no points.
                myScreen.recordEvent(view, eventType, windowData, null, null, activity, activity.getApplicationContext());
            }
        } catch (Exception e)
        {
            SdkUtils.logDebug("Exception : " + e.getLocalizedMessage());
        }
    }

    /**
     * Compounds a Screen process as trackSwipes Event based screen tracking process.
     *
     * @param eventData JSON packet.
     * @param context   Application Context.
     * @param view      View Object.
     * @param activity  The Activity object.
     */
    public static void trackSwipes(JSONObject eventData, Context context, View view, Activity activity)
    {
        if (!SdkUtils.isSdkEnabled(context))
            return;

        try
        {
            TrackedViewData windowData = new TrackedViewData();

            String eventType = eventData.optString("type");
            windowData.type = eventType;

            ScreenRecorder.EventType eventUserAction = ScreenRecorder.EventType.NO_Event;

            // optString never returns null, so the switch always has a string to compare.
            switch (windowData.type)
            {
                case "up":
                    eventUserAction = ScreenRecorder.EventType.Scroll_Up_Event;
                    break;
                case "right":
                    eventUserAction = ScreenRecorder.EventType.Scroll_Right_Event;
                    break;
                case "left":
                    eventUserAction = ScreenRecorder.EventType.Scroll_Left_Event;
                    break;
                case "down":
                    eventUserAction = ScreenRecorder.EventType.Scroll_Down_Event;
                    break;

                // Unrecognised swipe directions are still recorded, with NO_Event.
                default:
                    eventUserAction = ScreenRecorder.EventType.NO_Event;
                    break;
            }

            double _windowWidth = eventData.optInt("w");
            windowData.width = _windowWidth;

            double _windowHeight = eventData.optInt("h");
            windowData.height = _windowHeight;

            // A missing coordinate makes optDouble return NaN, and casting NaN to int gives 0, so
            // absent points land at (0, 0).
            int fromx = (int) eventData.optDouble("x1");

            int fromy = (int) eventData.optDouble("y1");

            int tox = (int) eventData.optDouble("x2");

            int toy = (int) eventData.optDouble("y2");

            JSONArray windowChildArray = eventData.optJSONArray("arr");
            windowData.childArray = windowChildArray;

            if (ScreenRecorder.sessionRecordState)
            {
                ScreenRecorder myScreen = new ScreenRecorder();
                myScreen.recordEvent(view, eventUserAction, windowData, new Point(fromx, fromy), new Point(tox, toy), activity, activity.getApplicationContext());
            }

        } catch (Exception e)
        {
            SdkUtils.logDebug("Exception : " + e.getLocalizedMessage());
        }
    }

    /**
     * Compounds a Screen process as trackTouches Event based screen tracking process.
     *
     * @param eventData JSON packet.
     * @param context   Application Context.
     * @param view      View Object.
     * @param activity  The Activity object.
     */

    public static void trackTouches(JSONObject eventData, Context context, View view, Activity activity)
    {
        if (!SdkUtils.isSdkEnabled(context))
            return;

        try
        {
            TrackedViewData windowData = new TrackedViewData();

            String windowType = eventData.optString("type");
            windowData.type = windowType;

            String _id = eventData.optString("id");
            windowData.viewId = _id;

            String _name = eventData.optString("name");
            windowData.viewName = _name;

            double _windowWidth = eventData.optInt("w");
            windowData.width = _windowWidth;

            double _windowHeight = eventData.optInt("h");
            windowData.height = _windowHeight;

            double _parentx = eventData.optInt("px");
            windowData.parentX = _parentx;

            double _parenty = eventData.optInt("py");
            windowData.parentY = _parenty;

            double _parentwidth = eventData.optInt("pw");
            windowData.parentWidth = _parentwidth;

            double _parentheight = eventData.optInt("ph");
            windowData.parentHeight = _parentheight;

            int _cox = (int) eventData.optDouble("x");

            int _coy = (int) eventData.optDouble("y");

            JSONArray windowChildArray = eventData.optJSONArray("arr");
            windowData.childArray = windowChildArray;

            if (ScreenRecorder.sessionRecordState)
            {
                ScreenRecorder myScreen = new ScreenRecorder();
                myScreen.recordEvent(view, ScreenRecorder.EventType.Touch_Event, windowData, new Point(_cox, _coy), null, activity, activity.getApplicationContext());
            }
        } catch (Exception e)
        {
            SdkUtils.logDebug("Exception : " + e.getLocalizedMessage());
        }
    }

    /**
     * Mark view as sensitive. This is for recording only
     *
     * @param view
     */
    public static void markViewAsSensitive(final View view)
    {
        if (!SdkUtils.isSdkEnabled(appContext))
            return;

        // A null view is ignored. Masking affects recording only.
        if (view != null)
        {
            try
            {
                ScreenRecorder screenRecorder = new ScreenRecorder();
                screenRecorder.maskView(view);
            } catch (Exception e)
            {
            }
        }
    }

    /**
     * Resets the google play service error flag and opens the Google Play services page in the market
     *
     * @param context
     */
    public static void openPlayServiceUpdate(Context context)
    {
        if (!SdkUtils.isSdkEnabled(context))
            return;

        // The error flag is reset even when the context is null and nothing is opened.
        PushRegistrar.errorShown = false;
        if (context != null)
        {
            try
            {
                String url = "market://details?id=com.google.android.gms";
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // NEW_TASK is needed because the caller may pass a non-activity context. If no app
                // handles the market uri, the exception is swallowed.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } catch (Exception e)
            {
            }
        }

    }

    /**
     * Process the push notification payload by reading the payload data and tags notification clicked event for dashboard
     * NOTE: This API should be used with caution as it does not performs validation.
     * <p>
     * Method is used to map a Push message click as an event for the push message in the raw payload data that has been received.
     */
    public static void pushNotificationClicked(final Bundle bundle, final Context context)
    {
        if (!SdkUtils.isSdkEnabled(context))
            return;

        try
        {
            String tag = bundle.getString("ai_tag");
            if (tag != null && tag.length() > 0 && tag.equalsIgnoreCase("ai_pn"))
            {
                String e_cmid = bundle.getString("campid");
                String e_id = bundle.getString("mid");
                // In the bundle variant userid is a plain string. The JSON variants put the JSON
                // array text of the payload's userid list instead.
                String e_uid = bundle.getString("userid");
                Map<String, Object> _map = new HashMap<String, Object>();
                // campid is always put, even when it is null; mid and userid are only added when
                // non-empty.
                _map.put("campid", e_cmid);
                if (e_id != null && e_id.length() > 0)
                    _map.put("mid", e_id);
                if (e_uid != null && e_uid.length() > 0)
                    _map.put("userid", e_uid);
                ContextSdk.tagEventObj("Campaign_Clicked", _map, context);
            }
        } catch (Exception e)
        {
        }
    }

    /**
     * Process the push notification payload by reading the payload data and tags notification clicked event for dashboard
     * <p>
     * Method is used to map a Push message click as an event for the push message in the raw payload data that has been received.
     */
    public static void pushNotificationClicked(String payload, Context context)
    {
        if (!SdkUtils.isSdkEnabled(context))
            return;

        try
        {
            // Only payloads carrying the marker tag produce a click event.
            if (payload != null && payload.length() > 0 && ContextSdk.isAppICENotification(payload))
            {
                Map<String, Object> _map = new HashMap<String, Object>();
                _map.put("campid", ContextSdk.getCampaignIdFromPayload(payload));

                String e_id = getMessageIdFromPayload(payload);

                if (e_id != null && e_id.length() > 0)
                    _map.put("mid", e_id);

                String e_uid = getUserIdsFromPayload(payload);
                if (e_uid != null && e_uid.length() > 0)
                    _map.put("userid", e_uid);

                ContextSdk.tagEventObj("Campaign_Clicked", _map, context);
            }
        } catch (Exception e)
        {
        }


    }

    /**
     * Process the push notification payload by reading the payload data and tags notification clicked event for dashboard
     * <p>
     * Method is used to map a Push message click as an event for the push message in the raw payload data that has been received.
     */
    public static void pushNotificationClicked(Map<String, String> pushData, Context context)
    {

        if (!SdkUtils.isSdkEnabled(context))
            return;

        try
        {
            if (pushData != null && !pushData.isEmpty())
            {
                String payload = pushData.get("message");
                if (payload != null && payload.length() > 0)
                    pushNotificationClicked(payload, context);
            }
        } catch (Exception e)
        {
        }
    }

    /**
     * Tags the notification received process analytics Parse the packet.
     *
     * @param message RemoteMessage {@link RemoteMessage}
     * @param context Application Context
     */
    public static void pushNotificationReceived(RemoteMessage message, Context context)
    {

        if (!SdkUtils.isSdkEnabled(context))
            return;

        if (message != null)
        {
            try
            {
                String payload = "";
                Map<String, String> mapdata = message.getData();
                // An empty data map leaves the payload "", which the string variant treats as
                // nothing to tag.
                if (!mapdata.isEmpty())
                {
                    payload = mapdata.get("message");
                }
                pushNotificationReceived(payload, context);
            } catch (Exception e)
            {
            }
        }
    }

    /**
     * Tags the notification received process analytics
     *
     * @param payload Explicit pushData
     * @param context Application Context
     */
    public static void pushNotificationReceived(String payload, Context context)
    {
        if (!SdkUtils.isSdkEnabled(context))
            return;

        try
        {
            if ((payload != null) && (payload.length() > 0))
            {
                // Unlike the click variant, this tags an event for any non-empty payload. An
                // untagged payload yields "" for every id, so the event goes out with campid "".
                String e_cmid = ContextSdk.getCampaignIdFromPayload(payload);
                String e_id = ContextSdk.getMessageIdFromPayload(payload);
                String e_uid = ContextSdk.getUserIdsFromPayload(payload);

                Map<String, Object> _map = new HashMap<String, Object>();

                _map.put("campid", e_cmid);

                if (null != e_id && e_id.length() > 0)
                {
                    _map.put("mid", e_id);
                }

                if (null != e_uid && e_uid.length() > 0)
                {
                    _map.put("userid", e_uid);
                }

                ContextSdk.tagEventObj("Campaign_Received", _map, context);
            }
        } catch (Exception e)
        {
        }
    }

    /**
     * Process the push notification payload by reading the payload data and tags notification viewed event for dashboard
     * <p>
     * Method is used to map a Push message view as an event for the push message in the raw payload data that has been received.
     */
    public static void pushNotificationViewed(RemoteMessage message, Context context)
    {
        if (!SdkUtils.isSdkEnabled(context))
            return;

        if (message != null)
        {
            try
            {
                String payload = "";
                Map<String, String> mapdata = message.getData();
                if (!mapdata.isEmpty())
                {
                    payload = mapdata.get("message");
                }

                pushNotificationViewed(payload, context);
            } catch (Exception e)
            {
            }
        }
    }

    /**
     * Process the push notification payload by reading the payload data and tags notification viewed event for dashboard
     * <p>
     * Method is used to map a Push message view as an event for the push message in the raw payload data that has been received.
     */
    public static void pushNotificationViewed(String payload, Context context)
    {
        if (!SdkUtils.isSdkEnabled(context))
            return;

        try
        {
            if ((payload != null) && (payload.length() > 0))
            {
                // This follows the same rule as pushNotificationReceived: any non-empty payload is
                // tagged, with "" ids when the marker is absent.
                String e_cmid = ContextSdk.getCampaignIdFromPayload(payload);
                String e_id = ContextSdk.getMessageIdFromPayload(payload);
                String e_uid = ContextSdk.getUserIdsFromPayload(payload);


                Map<String, Object> _map = new HashMap<String, Object>();

                _map.put("campid", e_cmid);

                if (e_id != null && e_id.length() > 0)
                {
                    _map.put("mid", e_id);
                }

                if (e_uid != null && e_uid.length() > 0)
                {
                    _map.put("userid", e_uid);
                }

                ContextSdk.tagEventObj("Campaign_Viewed", _map, context);
            }
        } catch (Exception e)
        {
        }
    }

    /**
     * Removes a custom variable
     *
     * @param tag Key
     */

    public static void removeCustomVariable(String tag, Context context)
    {
        if (!SdkUtils.isSdkEnabled(context))
            return;

        try
        {
            SharedPreferences settings = context.getSharedPreferences("AnalyticsCustomData", 0);
            boolean contains = settings.contains(tag);

            if (contains)
            {
                SharedPreferences.Editor editor = settings.edit();
                editor.remove(tag);
                // apply() writes asynchronously, unlike the commit() in saveCustomVariable. The
                // in-memory preferences already lack the key when the sync request runs.
                editor.apply();
                DataSyncReceiver.doCombinePutRequest(context);
            }

        } catch (Exception e)
        {
        }

        /*
         * Generate voting event for variable
         */
        try
        {
            // As in saveCustomVariable, the voting event fires even when the key was absent and
            // nothing was removed.
            try
            {
                String votingType = CommonTypes.UserAttributes.UserAttribute.VARIABLES.toString();
                Api.getInstance().dispatchEvent("votingmgr_already_voted", "votingmgr_voting_type", votingType);
            } catch (NullPointerException e)
            {
            }
        } catch (Exception e)
        {
        }
    }

    /**
     * Saves a managed exception and reports back to the AppICE.
     *
     * @param log    the Throwable to save.
     * @param thread the thread in which the managed exception occurred, can be null.
     */
    public static void saveManagedException(Throwable log, Thread thread)
    {
        if (!SdkUtils.isSdkEnabled(appContext))
            return;

        try
        {
            ContextApplication.saveManagedException(log, thread);
        } catch (Exception e)
        {
        }
    }

    /**
     * Tags the native or c based exception.
     *
     * @param native_exception Native library
     * @param exception_dump   Dump of exception
     * @param thread           Thread currently used
     */
    public static void saveNativeException(Throwable native_exception, String exception_dump, Thread thread)
    {
        if (!SdkUtils.isSdkEnabled(appContext))
            return;

        try
        {
            ContextApplication.saveNativeException(native_exception, exception_dump, thread);
        } catch (Exception e)
        {
        }
    }

    /**
     * Method to enable unity crash reporting
     *
     * @param context
     * @param category
     * @param logMessage
     */

    public static void saveUnityException(Context context, String category, String logMessage)
    {
        if (!SdkUtils.isSdkEnabled(context))
            return;

        try
        {
            ContextApplication.saveUnityException(context, category, logMessage);
        } catch (Exception e)
        {
        }
    }

    /**
     * Checks whether the analysis is enabled for this session.
     * This checks whether {@link Api} is running.
     *
     * @param context
     * @return true if the service is running
     */
    public static boolean isVelverixSensing(Context context)
    {
        if (!SdkUtils.isSdkEnabled(context))
            return false;

        try
        {
            return Api.isServiceRunning(Api.class.getName(), context);
        } catch (Exception e)
        {
        }

        return false;
    }

    /**
     * Checks the "sp" flag of the push payload.
     *
     * @param message To check the Message is for silence push or not
     * @return boolean value
     */
    public static boolean isSilentPush(RemoteMessage message)
    {
        boolean isSilentPush = false;

        try
        {
            String payload = (String) message.getData().get("message");
            if (payload != null && payload.length() > 0)
            {
                JSONObject json = new JSONObject(payload);
                if (json.has("sp"))
                {
                    // org.json's optBoolean also accepts the string "true", so {"sp":"true"}
                    // counts as silent. A null message is caught and gives false.
                    isSilentPush = json.optBoolean("sp", false);
                }
            }
        } catch (Exception e)
        {
            SdkUtils.logDebug("exception in Silent push parsing : " + e);
        }

        return isSilentPush;
    }


    // *** UTILITY CLASS *** //
    public static class TrackedViewData
    {
        /**
         * A plain holder for one tracked gesture or window. Sizes are doubles but are filled from
         * integer JSON values.
         */
        public String type;
        public String viewId;
        public String viewName;

        public double width;
        public double height;

        public double parentX;
        public double parentY;
        public double parentWidth;
        public double parentHeight;

        public JSONArray childArray;
    }

    /**
     * Unmarks the view as sensitive. This is for recording only
     *
     * @param view
     */
    public static void unmarkViewAsSensitive(final View view)
    {
        if (!SdkUtils.isSdkEnabled(appContext))
            return;

        if (view != null)
        {
            try
            {
                ScreenRecorder screenRecorder = new ScreenRecorder();
                screenRecorder.unmaskView(view);
            } catch (Exception e)
            {
            }
        }
    }

    /**
     * Updates the state of the message based on msgid sent in push notification
     * and tags the matching inbox event.
     *
     * @param messageId Message Unique identifier.
     * @param messageStatus type {@link CommonTypes.MessageTypes.MessageStatus}.
     * @param context   Application Context {@link Context}.
     * @return true if the status was handled
     */
    @Deprecated
    public static boolean updateInboxMessage(String messageId, int messageStatus, Context context)
    {
        boolean isMessageUpdate = false;

        if (!SdkUtils.isSdkEnabled(context))
            return isMessageUpdate;

        SdkUtils.logDebug("AppInbox : updateInboxMessage for : messageId : " + messageId + ", with type : " + messageStatus);
        // An empty user id means the stored state gets no "userid" field and the event carries
        // none.
        isMessageUpdate = updatedInboxMessage(messageId, messageStatus, "", context);

        return isMessageUpdate;
    }

    /**
     * Updates the state of the message based on msgid sent in push notification
     * and tags the matching inbox event.
     *
     * @param messageId Message Unique identifier.
     * @param messageStatus type {@link CommonTypes.MessageTypes.MessageStatus}.
     * @param _userIdSelected From UserId List PickUp UserId.
     * @param context   Application Context {@link Context}.
     * @return true if the status was handled
     */
    public static boolean updatedInboxMessage(String messageId, int messageStatus, String _userIdSelected, Context context)
    {
        boolean isMessageUpdate = false;

        if (!SdkUtils.isSdkEnabled(context))
            return isMessageUpdate;
        try
        {
            if (messageId != null && messageId.length() > 0)
            {
                // Only READ, VIEWED, DELETED and UNREAD are handled. ALL or any other code returns
                // false and tags nothing. true means an event was attempted; sendInboxEvent
                // swallows its own failures.
                if ( messageStatus == CommonTypes.MessageTypes.MessageStatus.READ.getCode())
                {
                    ContextSdk.sendInboxEvent("Inbox_Read", messageId, _userIdSelected, "read", context);

                    isMessageUpdate = true;
                }

                if ( messageStatus == CommonTypes.MessageTypes.MessageStatus.VIEWED.getCode())
                {
                    ContextSdk.sendInboxEvent("Inbox_Viewed", messageId, _userIdSelected, "viewed", context);
                    isMessageUpdate = true;
                }

                if ( messageStatus == CommonTypes.MessageTypes.MessageStatus.DELETED.getCode())
                {
                    ContextSdk.sendInboxEvent("Inbox_Deleted", messageId, _userIdSelected, "deleted", context);
                    isMessageUpdate = true;
                }

                if ( messageStatus == CommonTypes.MessageTypes.MessageStatus.UNREAD.getCode())
                {
                    ContextSdk.sendInboxEvent("Inbox_Unread", messageId, _userIdSelected, "unread", context);
                    isMessageUpdate = true;
                }

            }

            SdkUtils.logDebug("AppInbox : updatedInboxMessageUserid for : messageId : " + messageId + ", with type : " + messageStatus + ", userId " + _userIdSelected);

        } catch (Exception e)
        {
            /** Print Exception in Debug Logging */
            SdkUtils.logDebug("print exception for updateInboxMessage : " + e);
        }
        return isMessageUpdate;
    }
}
