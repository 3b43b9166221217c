/*
 * Manages Firebase Cloud Messaging registration for push. A singleton holds the latest Context,
 * checks Play Services availability, and compares the stored token with the current app version.
 * It then runs RegisterTask in the background to obtain and persist the FCM token. The stored
 * token is tied to the app version code, so after an update it reads as absent and a fresh
 * registration saves it again. A failed registration is retried after five minutes, while a
 * success triggers DataSyncReceiver.doCombinePutRequest. The static flags enabled and errorShown
 * are shared by every caller in the process.
 */
package velverix.ruleengine.pushmanager;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

import velverix.context.counthandler.DataSyncReceiver;
import velverix.context.device.PrefsStore;
import velverix.context.device.SdkUtils;
import velverix.util.types.CommonTypes;

public class PushRegistrar {

    private static PushRegistrar instance = null;
    private Context context = null;
    public static boolean enabled = false;
    /**
     * Once set, later Play Services errors return false without another broadcast. No code shown
     * here resets it.
     */
    public static boolean errorShown = false;


    private PushRegistrar() {

    }

    /**
     * Creates the instance lazily. Each call overwrites the stored context, so later registration
     * work uses the most recent caller's context.
     */
    public static PushRegistrar getInstance(Context ctx) {
        if (instance == null) {
            instance = new PushRegistrar();
        }
        instance.context = ctx;
        return instance;
    }

    /**
     * Returns "" when no FCM id is stored, when regType is not FCM, or when the version saved with
     * the id differs from the current one. Preferences are read through this.context, but the
     * version comes from the context parameter.
     */
    private String getStoredRegistrationId(CommonTypes.PushProvider regType, Context context) {
        String registrationId = "";
        try {

            if(regType == CommonTypes.PushProvider.FCM)
                registrationId = PrefsStore.getString("lastFCMRegisterId", this.context);
            if (registrationId == null || registrationId.isEmpty()) {
                return "";
            }

            int registeredVersion = PrefsStore.getInt("lastPushAppVersion", this.context);
            int currentVersion = getAppVersionCode(context);

            // Example: a token saved at version 12 with the app now at 13 yields "", so
            // startRegistration treats the device as unregistered.
            if (registeredVersion != currentVersion) {
                return "";
            }
        } catch (Exception ex) {
        }
        return registrationId;
    }

    private void saveRegistration(CommonTypes.PushProvider regType, Context context, String regId) {
        try {
            int appVersion = getAppVersionCode(context);
            if(regType == CommonTypes.PushProvider.FCM)
                PrefsStore.putString("lastFCMRegisterId", regId, this.context);

            // The version is stored even when regType is not FCM and no id is written.
            PrefsStore.putInt("lastPushAppVersion", appVersion, this.context);
        } catch (Exception ex) {

        }
    }

    /**
     * Returns 0 when the package is not found. A saved version of 0 then matches and keeps a
     * stored id valid.
     */
    public static int getAppVersionCode(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * Does nothing when checkPlayServices returns false. With an empty stored id or forceUpadte,
     * the task saves whatever token it obtains. Otherwise the task runs with forceRegister true
     * and saves only a token that differs from the stored one, compared case-insensitively.
     */
    private void startRegistration(CommonTypes.PushProvider regType, boolean forceUpadte) {
        try {
            if (checkPlayServices(this.context)) {
                String regId = getStoredRegistrationId(regType, this.context);
                if (regId.isEmpty()|| forceUpadte) {
                    RegisterTask registerApp = new RegisterTask(regType);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        registerApp.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        registerApp.execute();
                    }
                } else {
                    RegisterTask registerApp = new RegisterTask(regType, true);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        registerApp.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        registerApp.execute();
                    }
                }
            }
        } catch (Exception exHandler) {
        }
    }

    public void requestRegistration(CommonTypes.PushProvider regType, boolean forceUpdate) {
        // The class lookup throws ClassNotFoundException when Firebase is absent. That exception
        // is caught, so registration is quietly skipped.
        if(regType == CommonTypes.PushProvider.FCM || regType == CommonTypes.PushProvider.All) {
            try {
                Class<?> class_InstanceIDListenerService = Class
                        .forName("com.google.firebase.iid.FirebaseInstanceId");

                if (class_InstanceIDListenerService.getSimpleName().equals("FirebaseInstanceId"))
                    startRegistration(CommonTypes.PushProvider.FCM, forceUpdate);

            } catch (Exception e) {

            }
        }

    }

    public void onRegistrationRequested(CommonTypes.PushProvider regType) {
    }

    /**
     * Returns the raw availability code, its error string and whether it is user-resolvable, or
     * null if building the JSON throws.
     */
    public static JSONObject getPlayServicesStatus(Context context) {
        try {
            JSONObject obj = new JSONObject();

            GoogleApiAvailability gcm = GoogleApiAvailability.getInstance();
            int gcmResult = gcm.isGooglePlayServicesAvailable(context);
            obj.put("err", gcmResult);
            obj.put("str", gcm.getErrorString(gcmResult));
            obj.put("res", gcm.isUserResolvableError(gcmResult));

            return obj;
        } catch (Exception ex) {
            return null;
        }
    }

    //send app level event
    private boolean checkPlayServices(Context context) {
        // Returns false when Play Services is unavailable, and true if the check itself throws, so
        // registration still proceeds. Only the four listed resolvable codes raise a
        // "com.velverix.ErrorEvent" broadcast.
        try {
            boolean isConnected = true;
            // Check device for Play Services APK.
            GoogleApiAvailability gcm = GoogleApiAvailability.getInstance();
            int gcmResult = gcm.isGooglePlayServicesAvailable(context);
            if (gcmResult != ConnectionResult.SUCCESS) {
                isConnected = false;

                SdkUtils.logDebug("PlayService error : " + gcmResult + " , " + gcm.isUserResolvableError(gcmResult));

                if (gcm.isUserResolvableError(gcmResult)) {
                    String code = "";
                    boolean showError = true;
                    if (gcmResult == ConnectionResult.SERVICE_MISSING) {
                        code = "InstallRequired";
                    } else if (gcmResult == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED) {
                        code = "UpdateRequired";
                    } else if (gcmResult == ConnectionResult.SERVICE_DISABLED) {
                        code = "EnableRequired";
                    } else if (gcmResult == ConnectionResult.SERVICE_INVALID) {
                        code = "ReInstallRequired";
                    } else {
                        showError = false;
                    }

                    if (showError) {
                        // Only the first resolvable error in a process broadcasts; later ones
                        // return false here immediately.
                        if (errorShown) {
                            return false;
                        }

                        errorShown = true;

                        Intent intent = new Intent();
                        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                        intent.setAction("com.velverix.ErrorEvent");
                        intent.putExtra("EventType", "PlayService");
                        intent.putExtra("EventVal", code);
                        context.sendBroadcast(intent);
                    }
                }
            }

            return isConnected;

        } catch (Exception ex) {
        }
        return true;
    }

    public void setEnabled(boolean setStatus) {
        enabled = setStatus;
    }

    /**
     * Called when the service stops; the enabled flag is the only state to clear, for any
     * provider.
     */
    public void stop(CommonTypes.PushProvider regType) {
        setEnabled(false);
    }

    /**
     * Fetches the FCM token off the main thread and stores it. The two-argument constructor sets
     * forceRegister, which limits saving to a changed token; the one-argument form always saves.
     */
    class RegisterTask extends AsyncTask<String, Void, String> {

        private CommonTypes.PushProvider registerType = CommonTypes.PushProvider.None;
        private boolean forceRegister = false;
        public RegisterTask(CommonTypes.PushProvider regType, boolean forceRegister) {
            this.registerType = regType;
            this.forceRegister = forceRegister;
        }

        public RegisterTask(CommonTypes.PushProvider regType) {
            this.registerType = regType;
        }

        @Override
        protected String doInBackground(String... params) {
            String msg = "";
            try {
                msg = "Device registered";

                if(registerType == CommonTypes.PushProvider.FCM) { //For Register FCM
                    try {
                        FcmManager.initializeFcm(context);
                        // The token is read from FcmManager.fcmToken one second after
                        // initialization. If it is still null or empty, nothing is saved, yet msg
                        // stays "Device registered", so no retry follows.
                        Thread.sleep(1000);
                        FcmManager.subscribeTopics(context);

                        if(FcmManager.fcmToken != null && !FcmManager.fcmToken.isEmpty()) {
                            if (forceRegister) {
                                String oldTokenId = getStoredRegistrationId(CommonTypes.PushProvider.FCM, context);
                                if (!FcmManager.fcmToken.equalsIgnoreCase(oldTokenId)) {
                                    saveRegistration(CommonTypes.PushProvider.FCM, context, FcmManager.fcmToken);
                                }
                            } else {
                                saveRegistration(CommonTypes.PushProvider.FCM, context, FcmManager.fcmToken);
                            }
                        }
                    } catch (Exception fex) {
                        msg = "Register Error :" + fex.getMessage();
                    }
                }
            } catch (Exception ex) {
                // Failures inside the FCM block set the same text above; both produce the
                // "Error :" text that triggers a retry.
                msg = "Register Error :" + ex.getMessage();
            }
            return msg;
        }

        protected void onRegisterResult(String msg) {
            try {
                // A message containing "Error :" starts a Timer that, after 5 * 60 * 1000 = 300000
                // ms, runs a new task with forceRegister false. Each failure schedules one more
                // retry this way.
                if (msg.contains("Error :")) {
                    Timer timer = new Timer();

                    timer.schedule(new TimerTask() {
                        public void run() {
                            RegisterTask registerApp = new RegisterTask(registerType);

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                registerApp.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            } else {
                                registerApp.execute();
                            }
                        }

                    }, 5 * 60 * 1000);
                } else {
                    DataSyncReceiver.doCombinePutRequest(context);
                }
            } catch (Exception ex) {
            }
        }

        @Override
        protected void onPostExecute(String result) {
            // onPostExecute runs on the main thread, so the retry timer and the sync request are
            // started from there.
            onRegisterResult(result);
        }

    }
}
