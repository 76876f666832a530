/*
 * Holds the log tag that the SDK's Log calls pass as their tag.
 */
package com.evmetia.sdk.core;

/**
 * SDK-wide constants.
 */
public class Config {
    public static final String TAG = "MEDINAV_SDK";
}
