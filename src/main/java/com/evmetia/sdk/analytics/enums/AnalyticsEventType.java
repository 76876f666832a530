/*
 * Names the analytics events that AnalyticsKit.logEvent writes to the log.
 */
package com.evmetia.sdk.analytics.enums;

public enum AnalyticsEventType {
    OpenApp,
    FirstTime
}
