/*
 * Static helpers that give tests the SDK state they need. They wait out a running app init, open
 * the DataKit database and insert venue and place rows, build MapInfo objects, switch
 * Robolectric's Bluetooth, location and permission state, and search a view tree by text. Every
 * helper acts on the shared DataKit database or the Robolectric application, so openDatabase must
 * run before venue or place.
 */
package com.evmetia.sdk;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evmetia.sdk.core.model.MapInfo;
import com.evmetia.sdk.data.DataKit;

import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * Reaches what lies behind the licence for tests: the map database with rows the tests write.
 */
public class TestData {
    /** Waits for the SDK start that MedinavApp began, so that it does not race the test. */
    public static void awaitAppStart() throws InterruptedException {
        // The init thread is found by name among all live threads. If none is running the loop
        // does nothing; otherwise each join waits at most 20 seconds.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if ("sdkInitThread".equals(thread.getName())) {
                thread.join(20000);
            }
        }
    }

    public static SQLiteDatabase openDatabase() throws InterruptedException {
        awaitAppStart();
        // DataKit.init comes after the wait, so the tests write to the database that is open once
        // the app start has finished.
        DataKit.init(EvmetiaSdk.getInstance());
        return DataKit.getDatabase();
    }

    public static void venue(int id, int mapId, String name, String config, String bounds) {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("map_id", mapId);
        values.put("name", name);
        values.put("config", config);
        values.put("bounds", bounds);
        // insertOrThrow makes a duplicate id or a failed constraint throw in the test instead of
        // silently adding no row.
        DataKit.getDatabase().insertOrThrow("mod_venue", null, values);
    }

    public static void place(int venueId, String mapId, String externalId, String name, String category, Double lat, Double lon) {
        ContentValues values = new ContentValues();
        values.put("venue_id", venueId);
        values.put("map_id", mapId);
        values.put("external_id", externalId);
        values.put("name", name);
        values.put("category", category);
        // The boxed Double lets a caller pass null, which ContentValues stores as SQL NULL for a
        // place without a location.
        values.put("lat", lat);
        values.put("lon", lon);
        values.put("alt", 0.0);
        DataKit.getDatabase().insertOrThrow("mod_place", null, values);
    }

    public static MapInfo mapInfo(int mapId, String provider) {
        MapInfo mapInfo = new MapInfo();
        // Only map_id and provider are set in the config map; the tests read them back through
        // getMapId and getProvider.
        mapInfo.getConfig().put("map_id", mapId);
        mapInfo.getConfig().put("provider", provider);
        return mapInfo;
    }

    /** Turns Bluetooth and location (with its permissions) on or off, as a user would. */
    public static void setServices(boolean bluetooth, boolean location) {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(bluetooth);
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(location);
        String[] permissions = {Manifest.permission.BLUETOOTH, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        if (location) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        } else {
            shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(permissions);
        }
    }

    /** Returns the view under the given one that shows the text, or null. */
    public static View find(View view, String text) {
        // The search is depth-first and returns the first exact text match in child order.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        // For a view that is not a ViewGroup the loop condition fails at once, so a leaf is
        // checked only by the test above.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
