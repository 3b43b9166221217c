package com.brilanex.digibox.Utils;

import android.content.Context;

import com.brilanex.digibox.R;

import velverix.activitysdk.Api;
import velverix.activitysdk.ContextApplication;
import velverix.activitysdk.SdkConfig;
import velverix.context.device.SdkUtils;

/**
 * The app's Application. It keeps the application context for code that has no other context at
 * hand, and starts the analytics SDK with the keys from the manifest's meta-data and the SDK
 * server of the app's settings.
 */
public class AppController extends ContextApplication {

    private static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        Api.initSdk(meta("appid"), meta("appkey"), meta("apikey"), meta("region"), sdkServerUrl(), null, this);
        Api.startContext(this, new SdkConfig());
    }

    public static Context getAppContext() {
        return appContext;
    }

    private String meta(String name) {
        return SdkUtils.getManifestValue("com.velverix.analytics." + name, "io.appice.analytics." + name, this);
    }

    /** The system property velverix.server.url when set, else the string resource sdk_server_url. */
    private String sdkServerUrl() {
        String url = System.getProperty("velverix.server.url");
        return url == null || url.isEmpty() ? getString(R.string.sdk_server_url) : url;
    }
}
