package com.evmetia.sdk.analytics;

import android.util.Log;

import com.evmetia.sdk.analytics.enums.AnalyticsEventType;
import com.evmetia.sdk.core.Config;
import com.evmetia.sdk.core.interfaces.IEvmetiaSdk;

/**
 * Logs analytics events under the app's client id. The analytics server is not part of this
 * build: events are written to the log.
 */
public class AnalyticsKit {
    /** The analytics client id, -1 while unset. */
    public static int APP_CLIENT_ID = -1;

    public static void init(IEvmetiaSdk sdk) {
        Log.d(Config.TAG, "AnalyticsKit.init: client " + APP_CLIENT_ID);
    }

    public static void shutdown() {
        Log.d(Config.TAG, "AnalyticsKit.shutdown");
    }

    public static void logEvent(AnalyticsEventType eventType) {
        Log.i(Config.TAG, "AnalyticsKit.logEvent: " + eventType + " (client " + APP_CLIENT_ID + ")");
    }
}
