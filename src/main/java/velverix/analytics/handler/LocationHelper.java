/*
 * Location reaches the payload in two steps. requestLocation asks the enabled providers for one
 * update each, and the shared listener keeps the result in a static field. getLocationJson later
 * weighs that stored fix against each provider's last known location and turns the newest into
 * JSON.
 */
package velverix.analytics.handler;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import org.json.JSONObject;

import velverix.context.device.SdkUtils;

/**
 * Device location for the context payload, from Android's LocationManager. Nothing is asked for
 * without a location permission.
 */
public class LocationHelper {

    /**
     * The listener writes this on the main looper, and getLocationJson reads it on whatever thread
     * calls it. It is null until the first update arrives.
     */
    private static Location lastLocation = null;

    /**
     * One instance serves every provider and request, so the latest callback from any provider
     * overwrites lastLocation.
     */
    private static final LocationListener listener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            lastLocation = location;
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    /**
     * Either the fine or the coarse location permission is enough for both public methods.
     */
    private static boolean hasPermission(Context context) {
        return context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Asks each enabled provider for one fresh fix; the answer arrives later on the main thread.
     */
    @SuppressWarnings({"MissingPermission", "deprecation"})
    static void requestLocation(Context context) {
        if (!hasPermission(context)) {
            return;
        }
        try {
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            for (String provider : lm.getProviders(true)) {
                // The passive provider only relays fixes that other requests produce, so no update
                // is requested from it.
                if (LocationManager.PASSIVE_PROVIDER.equals(provider)) {
                    continue;
                }
                // Passing the main looper lets this run from a thread without a Looper. The
                // callback is then delivered on the main thread.
                lm.requestSingleUpdate(provider, listener, Looper.getMainLooper());
            }
        } catch (Exception e) {
            SdkUtils.logDebug("Exception : " + e.getLocalizedMessage());
        }
    }

    /**
     * The newest known fix as {lat, lng, acc, provider, time}, or null when there is none.
     */
    @SuppressWarnings("MissingPermission")
    static JSONObject getLocationJson(Context context) {
        // Starts from the stored fix and takes any last-known location with a later time. For
        // example, a stored time of 1000 against a provider's 1500 picks the provider's fix.
        Location best = lastLocation;
        try {
            // Without permission only the fix stored by the listener is considered.
            if (hasPermission(context)) {
                LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                for (String provider : lm.getProviders(true)) {
                    Location known = lm.getLastKnownLocation(provider);
                    if (known != null && (best == null || known.getTime() > best.getTime())) {
                        best = known;
                    }
                }
            }
            if (best == null) {
                return null;
            }
            JSONObject json = new JSONObject();
            json.put("lat", best.getLatitude());
            json.put("lng", best.getLongitude());
            json.put("acc", best.getAccuracy());
            json.put("provider", best.getProvider());
            json.put("time", best.getTime());
            return json;
        } catch (Exception e) {
            SdkUtils.logDebug("Exception : " + e.getLocalizedMessage());
            // Any exception is logged and gives null, the same answer as having no fix.
            return null;
        }
    }
}
