package com.evmetia.sdk.core;

import com.evmetia.sdk.core.interfaces.IEvmetiaSdk;
import com.evmetia.sdk.core.utils.SpeechHelper;

/**
 * Holds the SDK configuration and the core helpers.
 */
public class CoreKit {
    private static final ConfigStore config = new ConfigStore();
    private static SpeechHelper speechHelper = null;

    public static ConfigStore config() {
        return config;
    }

    public static void init(IEvmetiaSdk sdk) {
        speechHelper = new SpeechHelper();
    }

    public static void shutdown() {
        speechHelper = null;
    }

    /**
     * Returns the speech helper while the kit is started, null otherwise.
     */
    public static SpeechHelper getSpeechHelper() {
        return speechHelper;
    }
}
