/*
 * Shares one LocationProvider for the SDK's whole lifetime. init starts it with the SDK's context
 * and shutdown stops it, and the same instance stays readable throughout.
 */
package com.evmetia.sdk.location;

import com.evmetia.sdk.core.interfaces.IEvmetiaSdk;

/**
 * Starts and stops location tracking.
 */
public class LocationKit {
    private static final LocationProvider locationProvider = new LocationProvider();

    public static void init(IEvmetiaSdk sdk) {
        locationProvider.start(sdk.getContext());
    }

    public static void shutdown() {
        locationProvider.stop();
    }

    public static LocationProvider getLocationProvider() {
        return locationProvider;
    }
}
