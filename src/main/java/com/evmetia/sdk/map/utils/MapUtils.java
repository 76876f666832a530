package com.evmetia.sdk.map.utils;

import android.content.Context;

import com.evmetia.sdk.R;

/**
 * Map helpers.
 */
public class MapUtils {
    public static final String PREF_MAP_VERSION_PREFIX = "map_version_";

    /**
     * Returns the version timestamp of the installed map, null when none is installed.
     */
    public static String getMapVersionInstalled(Context context, int mapId) {
        return context.getSharedPreferences(context.getString(R.string.medinav_preference_file_key), Context.MODE_PRIVATE)
                .getString(PREF_MAP_VERSION_PREFIX + mapId, null);
    }
}
