package com.game.unity.tool;

import android.app.Activity;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

import java.util.List;
import java.util.Locale;

/**
 * Finds where the device is: the newest last known location of the enabled providers, turned
 * into an address by the Geocoder off the main thread. The listener hears the result on the UI
 * thread; no location, no permission or no geocoder gives OnFail.
 */
public class LocationUtil {

    public interface LocationListener {
        void onSuccess(Address address);

        void OnFail();
    }

    public LocationUtil(final Activity activity, final LocationListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Address address = lookUp(activity);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (address != null) {
                            listener.onSuccess(address);
                        } else {
                            listener.OnFail();
                        }
                    }
                });
            }
        }).start();
    }

    private static Address lookUp(Activity activity) {
        try {
            LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
            Location best = null;
            for (String provider : lm.getProviders(true)) {
                Location location = lm.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
            if (best == null) {
                return null;
            }
            List<Address> found = new Geocoder(activity, Locale.getDefault())
                    .getFromLocation(best.getLatitude(), best.getLongitude(), 1);
            return found == null || found.isEmpty() ? null : found.get(0);
        } catch (Exception e) {
            // SecurityException without location permission, IOException without a geocoder
            Log.e("LocationUtil", "lookup failed: " + e);
            return null;
        }
    }
}
