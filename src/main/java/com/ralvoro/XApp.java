package com.ralvoro;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.widget.Toast;

import com.evmelor.portal.app.Cache;

/**
 * The application: a static handle on itself, the device id and toasts.
 */
public class XApp extends Application {

    private static XApp context;

    /** This device's id, sent to the portal as its device number. */
    public String id;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static XApp getContext() {
        return context;
    }

    public static void showToast(String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(int resId) {
        showToast(context.getString(resId));
    }

    /**
     * Stores the last known position as "Latitude" and "Longitude" in the Cache, where the
     * measuring services read it.
     */
    public void startLocaion() {
        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        for (String provider : lm.getProviders(true)) {
            Location location = lm.getLastKnownLocation(provider);
            if (location != null) {
                Cache.create().put("Latitude", String.valueOf(location.getLatitude()))
                        .put("Longitude", String.valueOf(location.getLongitude()));
                return;
            }
        }
    }
}
