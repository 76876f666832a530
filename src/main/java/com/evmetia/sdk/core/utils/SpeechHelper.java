package com.evmetia.sdk.core.utils;

/**
 * Voice guidance helper handed out by CoreKit while the SDK is started. Nothing here speaks yet:
 * the callers only hold on to it.
 */
public class SpeechHelper {
}
