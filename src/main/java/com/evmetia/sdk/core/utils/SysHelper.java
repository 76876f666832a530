/*
 * Answers device questions through Android system services and Build fields: network connectivity,
 * Bluetooth, location, Wi-Fi and emulator detection. canAppStartSafely combines the Bluetooth,
 * location and permission checks and adds Wi-Fi only when the caller asks for it. The checks treat
 * a missing system service or adapter as off, returning false instead of failing.
 */
package com.evmetia.sdk.core.utils;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;

/**
 * Device state checks on Android's own managers.
 */
public class SysHelper {

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo gives null when no network is active, which counts as no network.
        NetworkInfo networkInfo = (manager == null) ? null : manager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Returns the URL as given, or with http in place of https when ssl is false.
     */
    public static String getUrl(String url, boolean ssl) {
        return ssl ? url : url.replaceFirst("^https://", "http://");
    }

    /**
     * True when Bluetooth is on, location is on with a location permission, and Wi-Fi is on where
     * it is required.
     */
    public static boolean canAppStartSafely(Context context, boolean wifiRequired) {
        // Either coarse or fine location permission is enough.
        boolean hasLocationPermission = hasPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                || hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
        // The chain stops at the first failed check, so Wi-Fi is queried only when all the other
        // checks pass and wifiRequired is true.
        return isBluetoothEnabled() && isLocationEnabled(context) && hasLocationPermission
                && (!wifiRequired || isWiFiEnabled(context));
    }

    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isBluetoothEnabled() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    public static boolean isLocationEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Location counts as on when either the GPS or the network provider is enabled.
        return manager != null && (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    public static boolean isWiFiEnabled(Context context) {
        WifiManager manager = getWifiManager(context);
        return manager != null && manager.isWifiEnabled();
    }

    public static void enableWiFi(Context context) {
        setWiFiEnabled(context, true);
    }

    public static void disableWiFi(Context context) {
        setWiFiEnabled(context, false);
    }

    public static boolean isEmulator() {
        // Matches typical emulator build values. Any device whose fingerprint starts with generic,
        // or whose model contains one of these strings, also counts as an emulator.
        return Build.FINGERPRINT.startsWith("generic") || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for");
    }

    private static void setWiFiEnabled(Context context, boolean enabled) {
        WifiManager manager = getWifiManager(context);
        // Without a Wi-Fi service, enabling or disabling does nothing.
        if (manager != null) {
            manager.setWifiEnabled(enabled);
        }
    }

    private static WifiManager getWifiManager(Context context) {
        return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }
}
