/*
 * Keeps library-wide state reached through App: config defaults written at init, the selected map
 * id and privacy consent stored in one private SharedPreferences file, a lazily created deep-link
 * handler, and a way to restart location tracking. Every method that touches storage or the
 * handler goes through App.get(), so App.init must have run first.
 */
package com.evmetia.medinav3;

import android.content.Context;
import android.content.SharedPreferences;

import com.evmetia.medinav3.launch.DeepLinkHandler;
import com.evmetia.sdk.location.LocationKit;
import com.evmetia.sdk.map.MapKit;

/**
 * App-wide settings and state of the library. Apps extend it to change the config defaults.
 */
public class BaseAppHelper {
    private static final String PREF_SELECTED_MAP_ID = "selected_map_id";
    private static final String PREF_PRIVACY_POLICY_CONSENT = "privacy_policy_consent";

    private DeepLinkHandler deepLinkHandler;

    /**
     * Puts the library's defaults for the config keys it reads.
     */
    public void onApplicationInit() {
        // Each put sets a default for a key read elsewhere. For example,
        // CONFIG_ENABLE_OPTION_FAVORITES gates the Favorites button on the main screen, and the
        // parking and registration keys gate RouteBuilder's waypoints.
        App.config().put("CONFIG_SDK_LIBRARY_APP", true);
        App.config().put("CONFIG_HAS_PRIVACY_POLICY", false);
        App.config().put("CONFIG_ENABLE_OPTION_FAVORITES", false);
        App.config().put("CONFIG_PARKING_PLANNER_ENABLED", false);
        App.config().put("registration_waypoint_enabled", false);
    }

    public int getSelectedMapId() {
        // Until setSelectedMapId has stored a value, the SDK's default map id is returned.
        return getPreferences().getInt(PREF_SELECTED_MAP_ID, MapKit.getDefaultMapId());
    }

    public void setSelectedMapId(int mapId) {
        // apply() updates the in-memory preferences at once and writes to disk in the background.
        getPreferences().edit().putInt(PREF_SELECTED_MAP_ID, mapId).apply();
    }

    public DeepLinkHandler getDeepLinkHandler() {
        // Created on first use and kept after that; this check is not synchronized.
        if (deepLinkHandler == null) {
            deepLinkHandler = new DeepLinkHandler(App.get());
        }
        return deepLinkHandler;
    }

    public boolean hasPrivacyPolicyConsent() {
        return getPreferences().getBoolean(PREF_PRIVACY_POLICY_CONSENT, false);
    }

    public void setPrivacyPolicyConsent(boolean consent) {
        getPreferences().edit().putBoolean(PREF_PRIVACY_POLICY_CONSENT, consent).apply();
    }

    public void restartLocationTracking() {
        // Stopping before starting makes the provider begin afresh with the Application context.
        LocationKit.getLocationProvider().stop();
        LocationKit.getLocationProvider().start(App.get());
    }

    private SharedPreferences getPreferences() {
        // The file name comes from a string resource that FavoritesManager also uses, so map id,
        // consent and favorites share one preferences file under different keys.
        return App.get().getSharedPreferences(App.get().getString(R.string.medinav_preference_file_key), Context.MODE_PRIVATE);
    }
}
