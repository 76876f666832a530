package com.evmetia.sdk.core.enums;

/**
 * The licence server environments the SDK can target.
 */
public enum Environment {
    DEV,
    DEV2,
    NEWDEV,
    STAGING,
    PROD
}
