/*
 * start registers this listener for GPS and network fixes on the main looper, each fix replaces
 * the stored last location, and stop unregisters it. start, stop, reading and storing are
 * synchronized on the instance, so a fix that arrives during start or stop waits until that call
 * ends.
 */
package com.evmetia.sdk.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import com.evmetia.sdk.core.Config;
import com.evmetia.sdk.core.model.LocationCoordinate;

/**
 * Tracks Android's location fixes. Every such fix is an outside location.
 */
public class LocationProvider implements LocationListener {
    private LocationManager locationManager = null;
    /**
     * Kept after stop, so the last fix stays readable until a new one arrives.
     */
    private LocationCoordinate lastOutsideLocation = null;

    public synchronized void start(Context context) {
        // Drops any earlier registration first, so a second start begins from a clean state.
        stop();
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            try {
                // Asks for updates at most every 1000 ms with no minimum distance (0 m); the
                // callbacks run on the main thread.
                locationManager.requestLocationUpdates(provider, 1000, 0, this, Looper.getMainLooper());
            } catch (SecurityException | IllegalArgumentException e) {
                Log.w(Config.TAG, "LocationProvider.start: " + provider + ": " + e.getMessage());
            }
        }
    }

    public synchronized void stop() {
        if (locationManager != null) {
            locationManager.removeUpdates(this);
            locationManager = null;
        }
    }

    /**
     * Returns the last fix received while tracking, null before one.
     */
    public synchronized LocationCoordinate getLastOutsideLocation() {
        return lastOutsideLocation;
    }

    @Override
    public synchronized void onLocationChanged(Location location) {
        // Each fix is stored with inside left false; a fix without an altitude gives altitude 0.
        lastOutsideLocation = new LocationCoordinate(location.getLatitude(), location.getLongitude(), location.getAltitude());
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
}
