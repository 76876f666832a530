/*
 * Finds a last-known location. It prefers LocationKit's last outside fix and, when the caller
 * allows, falls back to the newest fix among Android's enabled providers.
 */
package com.evmetia.medinav3.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.evmetia.medinav3.App;
import com.evmetia.sdk.core.model.LocationCoordinate;
import com.evmetia.sdk.location.LocationKit;

/**
 * The device's last known location.
 */
public class LocationUtils {

    /**
     * Returns LocationKit's last fix or, when it has none and the Android provider may be used,
     * Android's last known location; null without either.
     */
    public static LocationCoordinate getLastLocation(Context context, boolean useAndroidProvider) {
        // The Android fallback runs only if this is null and the caller allows it.
        LocationCoordinate location = LocationKit.getLocationProvider().getLastOutsideLocation();
        if (location == null && useAndroidProvider) {
            location = getLastKnownLocation(context);
        }
        return location;
    }

    public static LocationCoordinate getLastLocationFromAndroidProvider() {
        return getLastKnownLocation(App.get());
    }

    private static LocationCoordinate getLastKnownLocation(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location newest = null;
        // getProviders(true) returns only the enabled providers.
        for (String provider : manager.getProviders(true)) {
            try {
                Location location = manager.getLastKnownLocation(provider);
                // Keeps the fix with the latest time: for example, GPS at 1000 ms and network at
                // 2000 ms picks network.
                if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                    newest = location;
                }
            } catch (SecurityException e) {
                // A SecurityException from any provider ends the search with null, even if an
                // earlier provider gave a fix.
                return null;
            }
        }
        // Altitude is passed as given; a fix without altitude reports 0.
        return (newest == null) ? null : new LocationCoordinate(newest.getLatitude(), newest.getLongitude(), newest.getAltitude());
    }
}
