package com.zenbevio.udp.sdk.common;

import android.util.Log;

/**
 * Stand-in for the in-game store SDK's logger (the host, not in this repo).
 */
public class Logger {
    private static final String TAG = "UDP";

    public static void logDebug(String message) {
        Log.d(TAG, message);
    }

    public static void logInfo(String message) {
        Log.i(TAG, message);
    }

    public static void logError(String message) {
        Log.e(TAG, message);
    }
}
