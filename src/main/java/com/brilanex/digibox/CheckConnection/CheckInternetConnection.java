/*
 * Checks whether the device has a Wi-Fi or mobile data connection through ConnectivityManager, and
 * reports a missing connection either as a boolean or as an indefinite Snackbar. The context given
 * to the constructor supplies the system service and the colours, and the view anchors the
 * Snackbar; both are kept for every later call.
 */
package com.brilanex.digibox.CheckConnection;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.google.android.material.snackbar.Snackbar;
import com.brilanex.digibox.R;

public class CheckInternetConnection {
    Context context;
    View view;

    public CheckInternetConnection(Context context, View view) {
        this.context = context;
        this.view=view;
    }

    /**
     * Shows the bar only when mobile data is absent or not connected and Wi-Fi is not connected.
     * Tapping the retry action runs this same check again, so a fresh bar keeps appearing until a
     * connection is found.
     */
    public void checkConnectionSnackbarloop() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo data = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if ((data == null || !data.isConnected()) && !wifi.isConnected()){
            Snackbar snackbar=Snackbar.make(view, "No Connection", Snackbar.LENGTH_INDEFINITE);
            snackbar.setAction("Retry".toLowerCase(), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkConnectionSnackbarloop();
                }
            });
            snackbar.setBackgroundTint(context.getResources().getColor(R.color.black));
            snackbar.setActionTextColor(context.getResources().getColor(R.color.red));
            snackbar.show();
            }
    }
    /**
     * Returns true when offline, meaning neither network is connected, and false otherwise, so
     * callers must read true as "no connection".
     */
    public boolean checkConnectionroot() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo data = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if ((data == null || !data.isConnected()) && !wifi.isConnected()){
            return true;
        }
        return false;
    }

    /**
     * Shows the same styled bar without checking the network at all; its action handler is empty,
     * so tapping it only dismisses the bar.
     */
    public void checkConnectionSnackbarnoloop() {
        Snackbar snackbar=Snackbar.make(view, "No Connection", Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction("Retry".toLowerCase(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        snackbar.setBackgroundTint(context.getResources().getColor(R.color.black));
        snackbar.setActionTextColor(context.getResources().getColor(R.color.red));
        snackbar.show();
        }
}
