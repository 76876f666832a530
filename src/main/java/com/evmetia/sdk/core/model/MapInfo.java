package com.evmetia.sdk.core.model;

import org.json.JSONObject;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One licensed map: the fields read from the licence live in its config map.
 */
public class MapInfo {
    public static final String[] CONFIG_LOCALIZED_LANGUAGES = {"en", "es", "fr", "de", "it", "pt"};

    private final Map<String, Object> config = new HashMap<>();
    private final Map<String, LocalizedMapDatabase> localizedDatabases = new HashMap<>();
    private boolean isAvailableOffline = false;

    /**
     * The fields copied from each map entry of the licence.
     */
    public static List<String> getMapInfoFieldList() {
        return Arrays.asList("map_name", "version_timestamp", "mod_analitics_id", "api_key", "pdb_path");
    }

    /**
     * Returns the field's value, or null when it is missing or JSON null.
     */
    public static Object getJsonMapField(JSONObject mapObj, String fieldName) {
        Object value = mapObj.opt(fieldName);
        return (value == JSONObject.NULL) ? null : value;
    }

    public Map<String, Object> getConfig() {
        return config;
    }

    public int getMapId() {
        return getInt("map_id", -1);
    }

    public String getProvider() {
        return (String) config.get("provider");
    }

    public long getVersionTimestamp() {
        Object value = config.get("version_timestamp");
        return (value instanceof Number) ? ((Number) value).longValue() : 0;
    }

    public boolean isAvailableOffline() {
        return isAvailableOffline;
    }

    public void setIsAvailableOffline(boolean value) {
        isAvailableOffline = value;
    }

    /**
     * Returns the map's analytics id, -1 when it has none.
     */
    public int getAnalyticsId() {
        return getInt("mod_analitics_id", -1);
    }

    public String getPolestarApiKey() {
        return (String) config.get("api_key");
    }

    public String getPolestarPdbPath() {
        return (String) config.get("pdb_path");
    }

    public String getMapNameId() {
        return (String) config.get("map_name");
    }

    /**
     * The map's databases by language id.
     */
    public Map<String, LocalizedMapDatabase> getLocalizedDatabases() {
        return localizedDatabases;
    }

    private int getInt(String key, int defaultValue) {
        Object value = config.get(key);
        return (value instanceof Number) ? ((Number) value).intValue() : defaultValue;
    }

    public static class LocalizedMapDatabase {
        public String filename;
        public String url;
        public String md5;
        public long timestamp;
    }
}
