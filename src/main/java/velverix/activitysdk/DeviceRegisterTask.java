/*
 * Registers this device with the server from a background AsyncTask and arranges retries.
 * doInBackground uses a static flag so that only one registration runs at a time. It then reads
 * the device id and the app id, api key and app key: if any is missing, it schedules a fresh task
 * two seconds later; otherwise it calls sendInitRequest. sendInitRequest sends the initialize
 * request, records success and a server user id in preferences, and schedules a new task after
 * five seconds on status 502 or 0. On the main thread, onRegistrationEnd caches an unsent body and
 * optionally starts managers and sync, unless needsRetry was set.
 */
package velverix.activitysdk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Build;

import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

import velverix.analytics.handler.PayloadBuilder;
import velverix.context.counthandler.DataSyncReceiver;
import velverix.context.device.PrefsStore;
import velverix.context.device.SdkUtils;
import velverix.context.storage.AppDataStore;
import velverix.context.storage.CachedApiCall;
import velverix.util.http.HttpRequester;
import velverix.util.types.CommonTypes.ApiTypes.ApiType;
import velverix.util.types.CommonTypes.UrlTypes.UrlType;
import velverix.util.types.ServerConfig;

public class DeviceRegisterTask extends AsyncTask<Void, Void, Void> {
    /**
     * Shared by every instance; it is set under the class lock in doInBackground but cleared
     * without it, and volatile lets other threads see the cleared value.
     */
    private static volatile boolean registrationInProgress = false;
    /**
     * Filled once by sendInitRequest and read again in onRegistrationEnd, which caches it when
     * registration failed.
     */
    private StringBuilder requestBody = new StringBuilder();
    /**
     * Becomes true only when the reply's result field reads Success.
     */
    private boolean registered = false;
    /**
     * Every retry task is built with the constructor that sets this to true.
     */
    private boolean syncAfterRegister = true;
    private Context context = null;
    /**
     * Null when built with the boolean constructors; retry tasks receive this same reference.
     */
    private Api api = null;
    private String oldDeviceId = null;
    /**
     * Set when this run sent nothing, because another registration was active or credentials were
     * missing; onRegistrationEnd then does nothing.
     */
    private boolean needsRetry = false;
    /**
     * Copied forward, after being incremented, into each credential retry task.
     */
    private int retryCount = 0;
    private final int maxRetryCount = 5;

    public DeviceRegisterTask(Context con, Api api) {
        this.syncAfterRegister = true;
        this.context = con;
        this.api = api;
    }

    public DeviceRegisterTask(boolean calledFromOncreate, Context con) {
        this.syncAfterRegister = calledFromOncreate;
        this.context = con;
    }

    public DeviceRegisterTask(boolean calledFromOncreate, Context con, String oldDid) {
        this.syncAfterRegister = calledFromOncreate;
        this.context = con;
        this.oldDeviceId = oldDid;
    }

    /**
     * Credential lookup failures leave empty strings; any exception while building or sending is
     * only logged, and no retry is scheduled.
     */
    private void sendInitRequest() {
        String appId1 = "";
        String appKey1 = "";
        String apiKey1 = "";
        try {
            ContextSdk csdk = new ContextSdk(this.context);
            appId1 = csdk.getAppId();
            apiKey1 = csdk.getApiKey();
            appKey1 = csdk.getAppKey();
        } catch (Exception se) {
        }
        String appId = appId1;
        String appKey = appKey1;
        SdkUtils.logDebug("AppICE : SendFirDeviceData - startInitAnalytics : " + appId);
        // Stay -1 when package info cannot be read, so the server then receives -1 for inittime
        // and updatetime.
        long firstTime = -1;
        long lastTime = -1;
        try {
            PackageInfo info = this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0);
            if (info != null) {
                firstTime = info.firstInstallTime;
                lastTime = info.lastUpdateTime;
            }
        } catch (Exception e) {
            SdkUtils.logDebug("exception in init time : " + e);
        }
        try {
            // The two encodings differ: only the query string carries app_version and app_package,
            // and metrics is a JSON object in one and an encoded string in the other.
            if (ServerConfig.useJson) {
                JSONObject dataObject = new JSONObject();
                dataObject.put("app_key", appKey);
                dataObject.put("app_id", appId);
                dataObject.put("api_key", apiKey1);
                dataObject.put("device_id", Api.getDeviceId(this.context));
                dataObject.put("appuserid", Api.getUserId(this.context));
                dataObject.put("android_id", Api.getAndroidId(this.context));
                dataObject.put("childAppId", ContextSdk.getChildId(this.context));
                if (this.oldDeviceId != null && this.oldDeviceId.length() > 0) {
                    dataObject.put("old_device_id", this.oldDeviceId);
                }
                // Whole seconds, truncated: for example 12345 ms becomes 12.345 and is cast to 12.
                dataObject.put("timestamp", (long) (System.currentTimeMillis() / 1000.0));
                dataObject.put("sdk_version", "SDK_v2.5.02");
                dataObject.put("sdk_i_version", 2502);
                dataObject.put("inittime", firstTime);
                dataObject.put("updatetime", lastTime);
                dataObject.put("metrics", PayloadBuilder.buildPayloadObject(this.context));
                this.requestBody.append(dataObject.toString());
            } else {
                this.requestBody.append("app_key=").append(appKey);
                this.requestBody.append("&app_id=").append(appId);
                this.requestBody.append("&api_key=").append(apiKey1);
                this.requestBody.append("&device_id=").append(Api.getDeviceId(this.context));
                this.requestBody.append("&appuserid=").append(Api.getUserId(this.context));
                this.requestBody.append("&android_id=").append(Api.getAndroidId(this.context));
                this.requestBody.append("&childAppId=").append(ContextSdk.getChildId(this.context));
                if (this.oldDeviceId != null && this.oldDeviceId.length() > 0) {
                    this.requestBody.append("&old_device_id=").append(this.oldDeviceId);
                }
                this.requestBody.append("&timestamp=").append((long) (System.currentTimeMillis() / 1000.0));
                this.requestBody.append("&sdk_version=").append("SDK_v2.5.02");
                this.requestBody.append("&sdk_i_version=").append(2502);
                this.requestBody.append("&app_version=").append(PayloadBuilder.getAppVersion(this.context));
                this.requestBody.append("&app_package=").append(PayloadBuilder.getAppPackage(this.context));
                this.requestBody.append("&inittime=").append(firstTime);
                this.requestBody.append("&updatetime=").append(lastTime);
                this.requestBody.append("&metrics=").append(PayloadBuilder.buildEncodedPayload(this.context));
            }
            StringBuilder urlScheme = new StringBuilder();
            urlScheme.append(ServerConfig.baseUrl).append("/i/V1/initialize?");
            HttpRequester requester = new HttpRequester(this.context);
            String data;
            if (ServerConfig.useJson) {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                data = requester.post(urlScheme.toString(), this.requestBody.toString(), headers);
            } else {
                data = requester.get(urlScheme.toString(), this.requestBody.toString(), null);
            }
            // Needs more than two characters, so an empty body or a bare {} is not parsed.
            if (requester.getStatusCode() == 200 && data != null && data.length() > 2) {
                try {
                    JSONObject jObject = new JSONObject(data);
                    // getString throws when result is absent, jumping to the outer catch and
                    // skipping the user id read below.
                    String result = jObject.getString("result");
                    if (result != null) {
                        if (result.trim().length() > 0) {
                            // Compared after trimming and ignoring case, so " success " counts;
                            // any other value leaves registered false.
                            if (result.trim().equalsIgnoreCase("Success")) {
                                this.registered = true;
                                PrefsStore.put("deviceFirstRegister", true, this.context);
                                SdkUtils.setSdkDisabled(false, this.context);
                            }
                        }
                    }
                    try {
                        // optString yields the empty default when user_id is absent, so only a
                        // non-empty id is stored.
                        String uId = jObject.optString("user_id", "");
                        if (uId != null && uId.length() > 0) {
                            PrefsStore.put("deviceServerUserId", uId, this.context);
                        }
                    } catch (Exception e2) {
                    }
                } catch (Exception e3) {
                    SdkUtils.logDebug("server response exception " + e3);
                }
            }
            // Retry later only when the server was unreachable or answered with a gateway error
            if (requester.getStatusCode() != 502) {
                // Any other status, including a 200 that was not a success, returns here with no
                // retry; doInBackground then clears registrationInProgress.
                if (requester.getStatusCode() != 0) {
                    return;
                }
            }
            // Cleared before scheduling so the retry, about five seconds later, is not turned away
            // by the in-progress check.
            registrationInProgress = false;
            SdkUtils.logDebug("appICE : api failure case  : " + requester.getStatusCode());
            final Context contextCopy = this.context;
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    // This constructor gives the retry a retryCount of 0, no old device id and
                    // sync enabled.
                    DeviceRegisterTask registerTask = new DeviceRegisterTask(contextCopy, DeviceRegisterTask.this.api);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        registerTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                        return;
                    }
                    registerTask.execute(new Void[0]);
                }
            }, 5000);
        } catch (Exception e4) {
            SdkUtils.logDebug("exception : startInit : " + e4);
        }
    }

    /**
     * Stores the payload as a cached call keyed by the table name and the FRST_INITIALIZE_API
     * code; failures are only logged.
     */
    private void saveFirstInitializeCall(String payload) {
        try {
            AppDataStore dataSource = AppDataStore.getInstance(this.context);
            List<CachedApiCall> cachedCalls = dataSource.query("name = ? AND lastused = ? ", new String[]{AppDataStore.AppDataTable.ECachedApiCallsTbl.toString(), "" + ApiType.FRST_INITIALIZE_API.getCode()}, null);
            // Inserts only when no matching row exists, so the first stored payload is kept and
            // later ones are dropped.
            if (cachedCalls == null || cachedCalls.size() <= 0) {
                CachedApiCall call = new CachedApiCall();
                call.setTime(System.currentTimeMillis() / 1000);
                call.setName(AppDataStore.AppDataTable.ECachedApiCallsTbl.toString());
                call.setType(UrlType.GET_UrlType.getCode());
                call.setLastUsed(ApiType.FRST_INITIALIZE_API.getCode());
                call.setPayload(payload);
                dataSource.insert(call);
            }
        } catch (Exception e) {
            SdkUtils.logDebug("Exception : " + e.getLocalizedMessage());
        }
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            // Holding the class lock makes checking and setting the shared flag a single step, so
            // two tasks starting together cannot both proceed.
            synchronized (DeviceRegisterTask.class) {
                if (registrationInProgress) {
                    SdkUtils.logDebug("AppICE : Already Running device Registration");
                    // No retry is scheduled here; this run ends and leaves the work to the
                    // registration already running.
                    this.needsRetry = true;
                    return null;
                }
                registrationInProgress = true;
            }
            String appId1 = "";
            String appKey1 = "";
            String apiKey1 = "";
            String deviceId1 = Api.getDeviceId(this.context);
            SdkUtils.logDebug("AppICE : register device id : " + deviceId1);
            try {
                ContextSdk csdk = new ContextSdk(this.context);
                appId1 = csdk.getAppId();
                apiKey1 = csdk.getApiKey();
                appKey1 = csdk.getAppKey();
            } catch (Exception se) {
            }
            // After repeated attempts without a device id, fall back to a generated one
            if (this.retryCount == maxRetryCount && (deviceId1 == null || deviceId1.length() <= 0)) {
                // The first task starts at 0 and each retry adds one, so this is the fifth retry;
                // retries numbered 6 and up skip this fallback.
                deviceId1 = Api.customDeviceId(this.context);
            }
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("deviceId : ").append(deviceId1).append(", ");
            stringBuilder.append("appID : ").append(appId1);
            SdkUtils.logDebug(stringBuilder.toString());
            // All four values must be non-empty before anything is sent.
            if (deviceId1 == null || deviceId1.length() <= 0 || appId1 == null || appId1.length() <= 0 || apiKey1 == null || apiKey1.length() <= 0 || appKey1 == null || appKey1.length() <= 0) {
                SdkUtils.logDebug("AppICE : send register re-scheduling with 1s delay");
                final Timer retryTimer = new Timer();
                retryTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // Cancelling ends the timer's thread, which would otherwise stay alive
                        // after this single run.
                        retryTimer.cancel();
                        SdkUtils.logDebug("AppICE : send scheduled register call");
                        DeviceRegisterTask registerTask = new DeviceRegisterTask(DeviceRegisterTask.this.context, DeviceRegisterTask.this.api);
                        DeviceRegisterTask.this.retryCount++;
                        registerTask.retryCount = DeviceRegisterTask.this.retryCount;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            registerTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                        } else {
                            registerTask.execute(new Void[0]);
                        }
                    }
                }, 2000);
                // needsRetry makes onRegistrationEnd do nothing, and clearing the flag lets the
                // scheduled task start.
                this.needsRetry = true;
                registrationInProgress = false;
            } else {
                SdkUtils.logDebug("AppICE : send register init");
                sendInitRequest();
                // Clears the flag after every outcome of sendInitRequest, including the retry path
                // that already cleared it.
                registrationInProgress = false;
            }
        } catch (Exception e) {
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        onRegistrationEnd(result);
    }

    private void onRegistrationEnd(Void result) {
        // A 502 or 0 status in sendInitRequest does not set needsRetry, so that run still caches
        // its body and syncs while its retry is pending.
        if (!this.needsRetry) {
            SdkUtils.logDebug("AppICE : register end : " + this.registered + " , " + this.syncAfterRegister);
            if (!this.registered) {
                try {
                    // The built body, empty if building failed, is cached so the initialize call
                    // can be replayed.
                    saveFirstInitializeCall(this.requestBody.toString());
                } catch (Exception e) {
                }
            }
            try {
                // Saved whether or not registration succeeded.
                PrefsStore.put("lastDeviceMetaDataSaved", PayloadBuilder.buildBaseInfo(this.context).toString(), this.context);
                if (this.syncAfterRegister) {
                    Api.getInstance().startManagers(); // the live service, which may have replaced this.api
                    DataSyncReceiver.doCombineGetRequest(this.context);
                    DataSyncReceiver.doCombinePutRequest(this.context);
                }
            } catch (Exception e2) {
                SdkUtils.logDebug("Exception : onpost " + e2.getLocalizedMessage());
            }
        }
    }
}
