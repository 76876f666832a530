/*
 * Runs the RC4 keystream over a byte array and returns a new array of the same length, leaving the
 * input as it is. The UTF-8 bytes of the key seed the 256-entry state.
 */
package com.evmetia.sdk.core.utils;

import java.nio.charset.StandardCharsets;

/**
 * RC4 stream cipher over the licence text. The same call encrypts and decrypts.
 */
public class CryptHelper {
    public static byte[] decrypt(byte[] data, String key) {
        byte[] keyBytes = key.getBytes(StandardCharsets.UTF_8);
        int[] state = new int[256];
        for (int i = 0; i < 256; i++) {
            state[i] = i;
        }
        // Key scheduling repeats the key bytes cyclically to permute the state.
        for (int i = 0, j = 0; i < 256; i++) {
            j = (j + state[i] + (keyBytes[i % keyBytes.length] & 0xff)) & 0xff;
            swap(state, i, j);
        }

        // Empty data gives an empty result once the state has been built.
        byte[] result = new byte[data.length];
        for (int k = 0, i = 0, j = 0; k < data.length; k++) {
            i = (i + 1) & 0xff;
            j = (j + state[i]) & 0xff;
            swap(state, i, j);
            result[k] = (byte) (data[k] ^ state[(state[i] + state[j]) & 0xff]);
        }
        return result;
    }

    private static void swap(int[] state, int i, int j) {
        int temp = state[i];
        state[i] = state[j];
        state[j] = temp;
    }
}
