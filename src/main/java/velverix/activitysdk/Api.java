/*
 * Runs the SDK's background Android service and the static entry points that configure and start
 * it. Callers store their keys with initSdk. startContext then saves the config flags, resolves
 * the server base URL and starts this service. onStartCommand sets up logging and debug flags,
 * then registerDevice either launches a registration task or creates and starts the six managers
 * through startManagers. Device, advertising, Android and user ids are cached in static fields
 * backed by PrefsStore, and serviceInstance is shared by getInstance, the manager getters and
 * teardown.
 */
package velverix.activitysdk;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.os.SystemClock;

import java.io.File;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;

import velverix.analytics.handler.AnalyticsHandler;
import velverix.analytics.handler.PackageEventReceiver;
import velverix.context.counthandler.CountHandler;
import velverix.context.counthandler.DataSyncReceiver;
import velverix.context.device.AdvertisingIdHelper;
import velverix.context.device.PrefsStore;
import velverix.context.device.SdkUtils;
import velverix.context.scan.ScanController;
import velverix.context.storage.AppDataStore;
import velverix.context.voting.VotingManager;
import velverix.log.AppLog;
import velverix.log.LogManager;
import velverix.log.LogcatSink;
import velverix.log.RotatingFileLogger;
import velverix.log.StorageUtils;
import velverix.ruleengine.campaign.RuleActions;
import velverix.ruleengine.pushmanager.PushRegistrar;
import velverix.util.http.HttpRequester;
import velverix.util.types.CommonTypes;
import velverix.util.types.ServerConfig;

/**
 * AppICE Api provider for android devices.
 */
public class Api extends Service {

    /**
     * Instance of this service singleton object
     */
    private static Api serviceInstance = null;

    /**
     * Voting manager instance
     */
    private VotingManager votingManager = null;

    /**
     * Push manager instance
     */
    private PushRegistrar pushManager = null;

    /**
     * Rule manager instance
     */
    private RuleActions ruleManager = null;

    /**
     * Count manager instance
     */
    private CountHandler countHandler = null;

    /**
     * Analytics handler instance
     */
    private AnalyticsHandler analyticsHandler = null;

    /**
     * Context handler instance
     */
    private ScanController contextManager = null;

    /**
     * Application context
     */
    private static Context appContext = null;

    public static boolean DEBUG = false;

    /**
     * Service state logging field. true when service is stopped
     */
    public static boolean isApiServiceStopped = true;

    /**
     * advertisingIdVal field is assigned with advertising id of the device if available
     */
    public static String advertisingIdVal = "";

    /**
     * androidIdVal field is assigned with Android ID of the device if available
     */
    public static String androidIdVal = "";

    /**
     * deviceIdVal will be filled with device id of the device
     */
    public static String deviceIdVal = "";

    /**
     * isLimitedTrackingFound pointer helps to detect if user limited ad tracking or not
     */
    public static boolean isLimitedTrackingFound = false;

    /**
     * Variable to store user id
     */
    public static String userIdVal = "";

    /**
     * Set by startContext to 2 when the plugin class it probes can be loaded, otherwise 1; it
     * stays -1 until startContext runs.
     */
    public static int buildType = -1;

    /**
     * Written by the background thread in getAdvertisingId from the ad-info result and returned by
     * getIsLimitedTracking.
     */
    private static boolean limitedTracking = false;

    /**
     * This method fetches tracking config url in case when SDK is disabled
     *
     * @param context
     */
    private void fetchConfigUrl(Context context) {
        // A config request is made only while the SDK is disabled, and only when a non-empty
        // configUrl is stored; a null or empty value means no request.
        if (!SdkUtils.isSdkEnabled(context)) {
            String urlFromPrefs = PrefsStore.getString("configUrl", context);
            if (urlFromPrefs != null && urlFromPrefs.length() > 0) {
                DataSyncReceiver.getConfigRequest(urlFromPrefs, context, new ContextSdk(context));
            }
        }
    }

    /**
     * Copies the four allowed-state flags into preferences under the keys that getSdkConfigInfo
     * reads back and that onStartCommand consults for debug logging. A failure part-way leaves the
     * earlier writes in place and is swallowed.
     */
    private static void saveSdkConfig(SdkConfig config, Context context) {
        try {

            //set trackingstate

            PrefsStore.putBoolean("analyticsallowedstate",
                    config.getAnalyticsTrackingStateAllowed(), context);
            PrefsStore.putBoolean("ruleallowedstate",
                    config.getRuleEngineEventAllowedState(), context);
            PrefsStore.putBoolean("debugallowedstate",
                    config.getDebuggingStateAllowed(), context);
            PrefsStore.putBoolean("sslpinningstate",
                    config.getSSLPinning(), context);
        } catch (Exception ex) {

        }
    }

    private void setupLogging(boolean compact) {
        try {
            String fileName = "appicesdk_" + appContext.getPackageName() + ".txt";
            // The log folder sits under external storage when StorageUtils reports it available,
            // otherwise under the app's internal files directory.
            String directory = StorageUtils.isExternalStorageAvailable() ?
                    Environment.getExternalStorageDirectory().getPath() +
                            System.getProperty("file.separator") :
                    appContext.getFilesDir().getAbsolutePath() +
                            System.getProperty("file.separator");
            directory = directory + "appice_log_fld" +
                    System.getProperty("file.separator");

            // This method never creates the folder: file logging is switched on only when it
            // already exists, and a missing folder just sets logToFile false.
            boolean folderFound = new File(directory).exists();

            if (folderFound) {
                SdkUtils.logToFile = true;
                RotatingFileLogger fileLogger = new RotatingFileLogger(directory, fileName);
                fileLogger.setEnabled(true);
                // Caps the log file at 1048576 bytes, that is 1 MiB.
                fileLogger.setMaxSize(1048576L);
                LogManager manager = new LogManager();
                manager.addLogger(fileLogger);

                // AppLog receives the manager only in compact mode, where a logcat sink is added
                // beside the file logger; with compact false the built manager is not handed on.
                if (compact) {
                    manager.addLogger(new LogcatSink("AppICE"));
                    AppLog.init(manager, 3);
                }
            } else {
                SdkUtils.logToFile = false;
            }

        } catch (Exception ex) {
            // NO OP
        }
    }

    /**
     * This will prepare the deviceid and tries saving in preference.
     *
     * @param context
     * @return device id string
     */
    public synchronized static String customDeviceId(Context context) {
        // Each call makes a fresh random UUID and overwrites sdkDeviceId in preferences, while
        // deviceIdVal is left untouched. An empty string comes back only if UUID creation itself
        // throws.
        String deviceId = "";
        try {
            UUID uuid = UUID.randomUUID();
            deviceId = uuid.toString();
            PrefsStore.putString("sdkDeviceId", deviceId, context);
        } catch (Exception ex) {
            SdkUtils.logDebug("Exception in customDeviceId " + ex);
        }
        return deviceId;
    }

    /**
     * This method returns advertising id if available
     *
     * @param context
     * @return advertising id if already known, else device id
     */
    public synchronized static String getAdvertisingId(final Context context) {
        // A cached advertising id is returned at once. Otherwise a background thread does the
        // lookup and the method returns the current deviceIdVal without waiting, which can be
        // empty on a first call when no id is cached yet.
        try {
            SdkUtils.logDebug("Entering to get advertising id");
            if (advertisingIdVal != null && advertisingIdVal.length() > 0) {
                SdkUtils.logDebug("Advertising Id val check" + advertisingIdVal);
                return advertisingIdVal;
            } else {
                // Loading the Google Play services advertising-id class first means the lookup is
                // skipped, and the exception swallowed, when that library is not in the app.
                Thread advIdThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Class<?> clazz = null;
                            clazz = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
                            String adIdClient = clazz.getSimpleName();
                            if (adIdClient.equalsIgnoreCase("AdvertisingIdClient")) {
                                AdvertisingIdHelper.AdvertisingIdInfo adInfo = AdvertisingIdHelper.getAdvertisingIdInfo(context);
                                if (adInfo != null) {
                                    advertisingIdVal = adInfo.getId();
                                    Api.limitedTracking = adInfo.isLimitAdTrackingEnabled();
                                    SdkUtils.logDebug("Advertising Id value is :" + advertisingIdVal);
                                }
                            }
                        } catch (Exception ex) {
                            // Google adid not present..
                        } finally {
                            // The finally block settles deviceIdVal whatever happened above. The
                            // advertising id wins if one was found; otherwise an existing device
                            // id is kept; otherwise a random UUID is made. The result is saved as
                            // sdkDeviceId so that getDeviceId finds it on later calls.
                            if (advertisingIdVal != null && advertisingIdVal.length() > 0) {
                                deviceIdVal = advertisingIdVal;
                                SdkUtils.logDebug("Printing device id value is :" + deviceIdVal);
                            } else {
                                try {
                                    if (deviceIdVal == null || deviceIdVal.length() <= 0) {
                                        deviceIdVal = UUID.randomUUID().toString();
                                    }
                                } catch (Exception ignore) {
                                }
                            }

                            if (deviceIdVal != null && deviceIdVal.length() > 0) {
                                PrefsStore.putString("sdkDeviceId", deviceIdVal, context);
                            }
                        }
                    }
                });

                advIdThread.start();
            }

        } catch (Exception exg) {
            //
        }
        return deviceIdVal;
    }

    /**
     * Returns the cached Android id, or loads it from the sdkAndroidId preference into the cache;
     * when the preference holds nothing, the result is empty and nothing is stored.
     */
    public static String getAndroidId(Context context) {
        try {
            if (androidIdVal == null || androidIdVal.length() <= 0) {
                String androidId = PrefsStore.getString("sdkAndroidId", context);
                if (androidId != null && androidId.length() > 0) {
                    androidIdVal = androidId;
                } else {
                    if (androidIdVal == null || androidIdVal.length() <= 0) {
                        try {
                            androidIdVal = "";
                        } catch (Exception agEx) {
                            //
                        }
                    }
                    if (androidIdVal != null && androidIdVal.length() > 0) {
                        PrefsStore.putString("sdkAndroidId", androidIdVal, context);
                    }
                }
            }
        } catch (Exception ignore) {
            //
        }
        return androidIdVal;
    }

    /**
     * This method returns device id
     *
     * @param context
     * @return deviceIdVal
     */
    public synchronized static String getDeviceId(Context context) {
        // Lookup order is the cached field, then the sdkDeviceId preference, then
        // getAdvertisingId. In that last case the result may still be empty, because the
        // advertising lookup finishes on its own thread.
        try {
            if (deviceIdVal == null || deviceIdVal.length() <= 0) {
                String deviceId = PrefsStore.getString("sdkDeviceId", context);
                if (deviceId != null && deviceId.length() > 0) {
                    deviceIdVal = deviceId;
                } else {
                    if (deviceIdVal == null || deviceIdVal.length() <= 0) {
                        deviceIdVal = getAdvertisingId(context);
                    }
                }
            }
        } catch (Exception ignore) {
        }
        return deviceIdVal;
    }

    /**
     * When no instance exists, the service object is built by hand. It is attached to the stored
     * application context, or to ContextApplication.appContext, and onStartCommand is run
     * directly, so it goes through the same setup as a system start. isApiServiceStopped is
     * cleared on both paths; if construction throws, null is returned.
     */
    public static Api getInstance() {

        try {
            if (serviceInstance == null) {
                Api obj = new Api();
                obj.attachBaseContext(appContext != null ? appContext : ContextApplication.appContext);
                obj.onStartCommand(null, 0, 0);
                serviceInstance = obj;
                isApiServiceStopped = false;
            } else {
                isApiServiceStopped = false;
            }

        } catch (Exception ignore) {
            //
        }

        return serviceInstance;
    }

    /**
     * This method returns if user limited tracking enabled or not
     *
     * @param context
     * @return
     */
    public static boolean getIsLimitedTracking(Context context) {
        // The context is not used; the value is false until the background advertising lookup has
        // finished and reported limited tracking.
        return limitedTracking;
    }

    /**
     * Rebuilds an SdkConfig from the four flags that saveSdkConfig writes; a read failure part-way
     * leaves the remaining fields at the SdkConfig defaults.
     */
    public static SdkConfig getSdkConfigInfo(Context context) {
        SdkConfig cfg = new SdkConfig();
        try {
            cfg.setAnalyticsTrackingAllowedState(PrefsStore.
                    getBoolean("analyticsallowedstate", context));

            cfg.setRuleEngineEventStateAllowed(PrefsStore.
                    getBoolean("ruleallowedstate", context));

            cfg.setDebuggingStateAllowed(PrefsStore.
                    getBoolean("debugallowedstate", context));

            cfg.setSSLPinning(PrefsStore.getBoolean("sslpinningstate", context));

        } catch (Exception ignore) {
        }
        return cfg;
    }

    /**
     * userIdVal is loaded from deviceServerUserId only while it is empty; once it is set, this
     * method does not reload it, so a later change to the preference is not picked up here.
     */
    public static String getUserId(Context context) {
        try {
            if (userIdVal == null || userIdVal.length() <= 0) {
                String deviceUserId = PrefsStore.getString("deviceServerUserId", context);
                userIdVal = deviceUserId != null && deviceUserId.length() > 0 ? deviceUserId : "";
            }
        } catch (Exception ignore) {
        }
        return userIdVal;
    }

    /**
     * Restores the SDK state: checks the service state and in case the service is not running,
     * calls startContext to start the service and continue with default behavior of SDK
     *
     * @param context
     */
    public static void handlePhoneRestartState(Context context) {

        try {
            // Matching on this class's full name and on the caller's own package keeps a
            // same-named service in another app from counting. A restart goes through startContext
            // with the stored flags.
            boolean serviceRunning = isServiceRunning(Api.class.getName(), context);

            if (!serviceRunning) {
                startContext(context, getSdkConfigInfo(context));
            }
        } catch (Exception ex) {

        }
    }

    /**
     * This method initializes AppICE sdk database values with appid and apikey values.
     *
     * @param appId
     * @param appKey
     * @param apiKey
     * @param context
     */
    public static void initSdk(String appId, String appKey, String apiKey, Context context) {
        // Delegates with a null region, so no region is stored and the region-based base-URL
        // lookup is not run.
        appContext = context;
        try {
            initSdk(appId, appKey, apiKey, null, context);

        }catch (Exception ex){
            SdkUtils.logDebug("Exception : " + ex.getLocalizedMessage());
        }

        SdkUtils.logDebug("Api - initSdk : done commit");
    }
    /**
     * Each value is stored only when it is non-null and non-empty, so passing null or an empty
     * string keeps the earlier stored value rather than clearing it.
     */
    public static void initSdk(String appId, String appKey, String apiKey, String apiRegion, Context context) {
        appContext = context;
        try {
            if (appId != null && appId.length() > 0)
                PrefsStore.putString("metaAppID", appId, context);

            if (appKey != null && appKey.length() > 0)
                PrefsStore.putString("metaAppKey", appKey, context);

            if (apiKey != null && apiKey.length() > 0)
                PrefsStore.putString("metaApiKey", apiKey, context);

            // The region is written before ContextSdk.getBaseUrl is called, so that lookup runs
            // with the new region already in preferences.
            if (apiRegion != null && apiRegion.length() > 0) {
                PrefsStore.putString("metaApiRegion", apiRegion, context);
                SdkUtils.logDebug("Region value initSDK: "+apiRegion);

                ContextSdk.getBaseUrl(appContext);
            }
        }catch (Exception ex){
            SdkUtils.logDebug("Exception : " + ex.getLocalizedMessage());
        }

        SdkUtils.logDebug("Api - initSdk : done commit");
    }

    /**
     * @param appId
     * @param appKey
     * @param apiKey
     * @param apiRegion
     * @param clientBaseUrl
     * @param certPaths
     * @param context
     */

    public static void initSdk(String appId, String appKey, String apiKey,String apiRegion, String clientBaseUrl, List<String> certPaths, Context context) {
        // A client base URL overrides any region. It is applied to ServerConfig at once and saved
        // for startContext to reuse, and apiRegion is nulled so that the inner initSdk skips the
        // region lookup.
        if (null != clientBaseUrl && clientBaseUrl.length() > 0) {
            ServerConfig.baseUrl = clientBaseUrl;
            apiRegion = null;
            PrefsStore.putString("clientBaseUrl", clientBaseUrl, context);
        }
        initSdk(appId, appKey, apiKey,apiRegion, context);
        // Certificate paths are stored as one JSON array string, for example ["a.pem","b.pem"]; a
        // null or empty list leaves any earlier stored list unchanged.
        if (certPaths != null && !certPaths.isEmpty()) {
            JSONArray jsonArray = new JSONArray(certPaths);
            PrefsStore.putString("certsPath", jsonArray.toString(), context);
        }
    }

    /**
     * This method returns if device is registered already
     *
     * @param context
     * @return
     */
    public synchronized static boolean isDeviceRegistered(Context context) {
        // False when the flag was never set or reading it throws.
        boolean response = false;
        try {
            response = PrefsStore.getBoolean("deviceFirstRegister", context);
        } catch (Exception ignore) {
        }
        return response;
    }

    /**
     * This method returns if AppIce service running or not.
     *
     * @param serviceClassName
     * @param context
     * @return
     */
    public static boolean isServiceRunning(String serviceClassName, Context context) {

        try {
            String s = context.getApplicationContext().getPackageName();
            try {
                ActivityManager manager =
                        (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                List<ActivityManager.RunningServiceInfo> svcList =
                        manager.getRunningServices(Integer.MAX_VALUE);

                // Scans the running services (Integer.MAX_VALUE sets no limit on their number) and
                // returns true at the first entry whose class and package both match; any
                // exception reads as not running.
                for (ActivityManager.RunningServiceInfo serviceInfo : svcList) {
                    ComponentName serviceName = serviceInfo.service;
                    if (serviceClassName.equals(serviceName.getClassName())) {
                        if (s.equals(serviceName.getPackageName())) {
                            boolean isRunning = true;
                            return isRunning;
                        }
                    }
                }
            } catch (Exception v) {
                //
            }

        } catch (Exception exPm) {
            // no op
        }

        return false;
    }

    /**
     * Cleanup tasks like stopping managers, stopping service and clean up time handlers.
     */
    private void onServiceDestroy() {

        // Teardown runs only when an instance exists, and the managers are stopped only when
        // canStopService finds none of its keep-alive preference flags set.
        try {
            if (serviceInstance != null) {
                isApiServiceStopped = true;

                boolean canStopService = getInstance().canStopService();
                if (canStopService) {
                    stopAllManagers();
                }
            }
        } catch (Exception stopEx) {
            // no op
        }

    }

    /**
     * Each manager is stopped in its own try block, so one failure, including a manager field that
     * was never created, does not skip the rest. Stopping the service and clearing the singleton
     * come last, so the next getInstance builds a new object.
     */
    private void stopAllManagers() {
        try {
            getInstance().getAnalyticsHandler().stop();
        } catch (Exception e) {
        }

        try {
            getInstance().getVotingManager().stop();
        } catch (Exception e) {
        }

        try {
            getInstance().getContextManager().stop();
        } catch (Exception e) {
        }

        try {

            getInstance().getPushManager().stop(CommonTypes.PushProvider.All);
        } catch (Exception e) {
        }

        try {
            getInstance().getCountHandler().stop();
        } catch (Exception e) {
        }

        try {
            getInstance().getRuleManager().stop();
        } catch (Exception ex) {

        }

        try {
            stopSelf();
            serviceInstance = null;
        } catch (Exception e) {
        }
    }

    public static void setDefaultInstallRef(Context context) {
        try {
            // The _ref and _installer custom variables are filled only when empty, so values set
            // earlier are kept. A non-string stored value makes the cast throw and leaves that
            // variable as it is.
            Object referanceValue = ContextSdk.getCustomVariable("_ref", context);
            String result = (String) referanceValue;
            String adVal = result;
            if (adVal == null || adVal.length() <= 0) {
                ContextSdk.setCustomVariable("_ref", "self", context);
            }
        } catch (Exception edr) {
            //
        }

        try {
            Object installerValue = ContextSdk.getCustomVariable("_installer", context);
            String result = (String) installerValue;
            String adVal = result;
            if (adVal == null || adVal.length() <= 0) {
                String packageName = context.getPackageName();
                // The installer package name reported by the package manager is used; when it is
                // null or empty, self is stored instead.
                String vendor = context.getPackageManager().getInstallerPackageName(packageName);
                if (vendor != null && vendor.length() > 0) {
                    ContextSdk.setCustomVariable("_installer", vendor, context);
                } else {
                    ContextSdk.setCustomVariable("_installer", "self", context);
                }
            }

        } catch (Exception ed) {
            // no op
        }
    }

    /**
     * This method starts the AppICE service.
     *
     * @param context
     * @param cfg
     */
    public static void startContext(final Context context, SdkConfig cfg) {
        // Later steps read appContext, so it is set first. isDevRunActive is set true at the end,
        // which makes canStopService return false from then on.
        appContext = context;
        try {

            //check for cordova plugin
            try {
                // Only whether the class loads matters: success gives buildType 2, any exception
                // gives 1.
                Class<?> clazz = Class.forName("com.appice.cordova.AppICEPlugin");
                buildType = 2;
            } catch (Exception ex) {
                SdkUtils.logDebug("exception in startContext cordova plugin : "+ex);
                buildType = 1;
            }

            SdkUtils.logDebug("in startContext : ");

            // A null config leaves the flags already in preferences as they are.
            if (cfg != null) {
                saveSdkConfig(cfg, context);
            }

            ContextSdk c1 = new ContextSdk(context);

            // Runs only on API level 19 (KitKat) or lower.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                PackageEventReceiver.showFeedbackForm(context);
            }

            // base url update
            String urlupdate = PrefsStore.getString("clientBaseUrl", appContext);
            // A stored client base URL takes precedence over the region lookup, which keeps the
            // override from the seven-argument initSdk across restarts.
            if (urlupdate != null && urlupdate.length() > 0) {
                ServerConfig.baseUrl = urlupdate;
            } else {
                ContextSdk.getBaseUrl(appContext);
            }

            //starting api service
            Intent spawnAppICEService = new Intent(context, Api.class);
            // startService returns without waiting for the service's onStartCommand, which runs
            // registration and the managers' start.
            context.startService(spawnAppICEService);

            //update install and ref values
            setDefaultInstallRef(context);

            //load metadata
            ContextSdk.loadMetaData(context);

            //set active run mode
            PrefsStore.putBoolean("isDevRunActive", true, context);

        } catch (Exception ex) {
            // no op
        }

    }

    /**
     * This method marks the SDK as stopped and disabled.
     *
     * @param context
     */
    public static void stopContext(Context context) {
        // Only flags are set here; nothing stops the service or its managers. The disabled state
        // is what fetchConfigUrl checks on the next start.
        try {
            isApiServiceStopped = true;
            appContext = context;

            if (context != null) {
                SdkUtils.setSdkDisabled(true, context);
            }
        } catch (Exception ex) {
            // no op
        }
    }

    /**
     * Ensures a device id exists first, then creates each manager only while its field is null, so
     * repeated calls do not duplicate them. Every manager is disabled before it starts; push
     * requests registration for all providers instead of calling start. One exception aborts the
     * rest of the block and leaves the later fields null.
     */
    public void startManagers() {

        try {
            getDeviceId(appContext);
        } catch (Exception ex) {
            SdkUtils.logDebug("Exception : " + ex.getLocalizedMessage());
        }

        try {
            if (votingManager == null) {
                votingManager = new VotingManager(appContext);
                votingManager.setEnabled(false);
                votingManager.start();
            }

            if (pushManager == null) {
                pushManager = PushRegistrar.getInstance(appContext);
                pushManager.setEnabled(false);
                pushManager.requestRegistration(CommonTypes.PushProvider.All, false);
            }

            if (countHandler == null) {
                countHandler = new CountHandler(appContext);
                countHandler.setEnabled(false);
                countHandler.start();

            }

            if (ruleManager == null) {

                ruleManager = new RuleActions(appContext);
                ruleManager.setEnabled(false);
                ruleManager.start();
            }

            if (analyticsHandler == null) {
                analyticsHandler = new AnalyticsHandler(appContext);
                analyticsHandler.setEnabled(false);
                analyticsHandler.start();
            }

            if (contextManager == null) {
                contextManager = new ScanController(appContext);
                contextManager.setEnabled(false);
                contextManager.start();

            }
        } catch (Exception exEx) {
            SdkUtils.logDebug("Exception : " + exEx.getLocalizedMessage());
        }

    }

    public void dispatchEvent(String name, String tag, String data) {
        try {
            // Routes on a case-insensitive name: two voting events and one rule event. Other names
            // do nothing, and a null name or a missing manager throws inside the try and is
            // swallowed.
            if (name.equalsIgnoreCase("votingmgr_start_voting")) {
                getVotingManager().onStartVoting(data);

            } else if (name.equalsIgnoreCase("votingmgr_already_voted")) {
                getVotingManager().onAlreadyVoted(data);
            } else if (name.equalsIgnoreCase("rulemgr_context_change_event")) {
                getRuleManager().onContextChangeEvent(data);
            }
        } catch (Exception exDsp) {
            // no op
        }
    }

    /**
     * Registers the device if it is not registered yet, otherwise starts all the AppICE
     * managers like voting, count handler, push, rule handlers.
     */
    public void registerDevice() {
        try {
            // The deviceFirstRegister flag picks the path: when it is unset, a DeviceRegisterTask
            // is given serviceInstance and run in the background; when set, the managers start
            // straight away.
            boolean isDeviceRegistered = PrefsStore.getBoolean("deviceFirstRegister", appContext);
            if (!isDeviceRegistered) {
                SdkUtils.logDebug("AppICE register device");
                DeviceRegisterTask task = new DeviceRegisterTask(appContext, serviceInstance);
                // executeOnExecutor needs API level 11 (Honeycomb); older versions fall back to
                // execute.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    task.execute();
                }
            } else {
                SdkUtils.logDebug("AppICE device registered");
                startManagers();
            }
        } catch (Exception exDr) {
            // no op
        }
    }

    /**
     * These getters read from serviceInstance, not from this, so they return the singleton's
     * managers on any Api object, and they throw NullPointerException when no instance exists.
     */
    public VotingManager getVotingManager() {
        return serviceInstance.votingManager;
    }

    public PushRegistrar getPushManager() {
        return serviceInstance.pushManager;
    }

    public RuleActions getRuleManager() {
        return serviceInstance.ruleManager;
    }

    public CountHandler getCountHandler() {
        return serviceInstance.countHandler;
    }

    public AnalyticsHandler getAnalyticsHandler() {
        return serviceInstance.analyticsHandler;
    }

    public ScanController getContextManager() {
        return serviceInstance.contextManager;
    }

    /**
     * Any one of three preference flags keeps the service alive. A read failure also gives false,
     * so the managers stay running.
     */
    public boolean canStopService() {

        boolean canStopService = false;
        try {

            boolean isDemoCacheFull = PrefsStore.getBoolean("isDemoCacheFull", appContext);
            boolean isRulesActive = PrefsStore.getBoolean("isRulesActive", appContext);
            boolean isDevRunActive = PrefsStore.getBoolean("isDevRunActive", appContext);

            if (isDemoCacheFull || isRulesActive || isDevRunActive) {
                canStopService = false;
            } else {
                canStopService = true;
            }

        } catch (Exception ex) {

        }

        return canStopService;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding returns a bare Binder that offers no interface to clients.
        return new Binder();
    }

    /**
     * This callback is called when {@link Api} service starts
     */
    @Override
    public void onCreate() {
        try {
            // Registers the object the system created as the singleton, so the static getters and
            // getInstance use it.
            appContext = getApplicationContext();
            serviceInstance = this;
        } catch (Exception exOc) {
            // no op
        }

    }

    @Override
    public void onDestroy() {
        try {
            onServiceDestroy();
        } catch (Exception ex) {

        }
    }

    /**
     * This callback is called after @onCreate successful callback is done
     *
     * @param intent
     * @param flags
     * @param startId
     * @return
     */
    @SuppressWarnings("unused")
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Also called directly by getInstance with a null intent and zero flags and startId.
        try {
            appContext = getApplicationContext();
            serviceInstance = this;

            setupLogging(true);
            SdkUtils.logDebug("AppICE Service invoked : " + flags + " , " + startId);

            // The debugallowedstate flag from SdkConfig switches debug logging in HttpRequester,
            // SdkUtils and AppDataStore together.
            boolean isLoggingEnabled = PrefsStore.getBoolean("debugallowedstate", appContext);
            HttpRequester.setLoggingEnabled(isLoggingEnabled);
            SdkUtils.debugLogging = isLoggingEnabled;
            AppDataStore.setDebug(isLoggingEnabled);

            AnalyticsHandler.initialize(appContext);
            isApiServiceStopped = false;

            //fetch the config url when the sdk is disabled
            fetchConfigUrl(appContext);

            // register device; all the managers will be started from registerDevice API
            registerDevice();
        } catch (Exception ignore) {

        }

        // START_STICKY asks Android to recreate the service after the system kills it, calling
        // onStartCommand again with a null intent.
        return START_STICKY;
    }

    /**
     * Below API is used to restart the application service when app is removed from
     * recents
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        try {
            SdkUtils.logDebug("AppICE : Task removed, attempting restart in 3 seconds");

            Intent restartServiceIntent = new Intent(getApplicationContext(), this.getClass());
            restartServiceIntent.setPackage(getPackageName());

            // A one-shot PendingIntent, request code 1, restarts this same service class within
            // this package.
            PendingIntent restartServicePendingIntent = PendingIntent.
                    getService(getApplicationContext(), 1, restartServiceIntent,
                            PendingIntent.FLAG_ONE_SHOT);
            AlarmManager alarmService = (AlarmManager) getSystemService(ALARM_SERVICE);
            // Fires 3000 ms after removal on the elapsed-realtime clock, which counts sleep time
            // but does not wake the device.
            alarmService.set(AlarmManager.
                            ELAPSED_REALTIME,
                    SystemClock.elapsedRealtime() + 3000,
                    restartServicePendingIntent);

        } catch (Exception e_) {
            // No OP
        }
    }
}
