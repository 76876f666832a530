package com.evmetia.sdk.sync;

/**
 * Map data sync settings.
 */
public class SyncManager {
    public enum UpdateMethod {
        Auto
    }
}
