package com.brilanex.digibox.Utils;

import android.app.Application;
import android.content.Context;

/**
 * The app's Application. It keeps the application context for code that has no other context at
 * hand.
 */
public class AppController extends Application {

    private static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
    }

    public static Context getAppContext() {
        return appContext;
    }
}
