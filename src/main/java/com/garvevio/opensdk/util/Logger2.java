/*
 * Writes to the Android log when enabled is set. Each call first runs captureCaller on a new stack
 * trace, which stores the caller's file name, method and line in shared static fields.
 * formatMessage then builds the text from those fields, e.g. "opensdkdev[deliver:32] text". The
 * *WithTag variants log under the given tag, while the rest use the caller's file name.
 */
package com.garvevio.opensdk.util;

import android.util.Log;

public class Logger2 {
    public static boolean enabled;
    public static String logPrefix = "opensdkdev";
    private static String tag;
    private static String methodName;
    private static int lineNumber;

    private static String formatMessage(Object content) {
        return logPrefix + "[" + methodName + ":" + lineNumber + "] " + content;
    }

    public static void debug(String message) {
        // Element 0 of the trace is this method, so element 1 is the caller whose name and line
        // are logged.
        captureCaller(new Throwable().getStackTrace());
        if (enabled)
            Log.d(tag, formatMessage(message));
    }

    /**
     * The parameter hides the static tag field, so Log.d gets the caller's tag; captureCaller
     * still sets the field.
     */
    public static void debugWithTag(String tag, String message) {
        captureCaller(new Throwable().getStackTrace());
        if (enabled)
            Log.d(tag, formatMessage(message));
    }


    private static void captureCaller(StackTraceElement[] stackTrace) {
        int ln = 0;

        if (null == stackTrace || stackTrace.length <= 2) {
            tag = logPrefix;
            methodName = "M";
        } else {
            tag = stackTrace[1].getFileName();
            // "ApiCall.java" becomes the tag "ApiCall".
            tag = tag == null ? logPrefix : tag.replace(".java", "");
            methodName = stackTrace[1].getMethodName();
            ln = stackTrace[1].getLineNumber();
        }
        lineNumber = ln;
    }

    public static void debugObject(Object message) {
        captureCaller(new Throwable().getStackTrace());
        // A null message throws here, but only while logging is enabled.
        if (enabled)
            Log.d(tag, formatMessage(message.toString()));

    }

    public static void error(String message) {
        captureCaller(new Throwable().getStackTrace());
        if (enabled)
            Log.e(tag, formatMessage(message));
    }

    public static void errorWithTag(String tag, String message) {
        captureCaller(new Throwable().getStackTrace());
        if (enabled)
            Log.e(tag, formatMessage(message));
    }

    /**
     * The object is concatenated in formatMessage, so null is logged as "null".
     */
    public static void errorObject(Object message) {
        captureCaller(new Throwable().getStackTrace());
        if (enabled)
            Log.e(tag, formatMessage(message));
    }

    public static void info(String message) {
        captureCaller(new Throwable().getStackTrace());
        if (enabled)
            Log.i(tag, formatMessage(message));
    }

    public static void infoWithTag(String tag, String message) {
        captureCaller(new Throwable().getStackTrace());
        if (enabled)
            Log.i(tag, formatMessage(message));
    }

    public static void infoObject(Object message) {
        captureCaller(new Throwable().getStackTrace());
        if (enabled)
            Log.i(tag, formatMessage(message));
    }

    public static void verboseWithTag(String tag, String message) {
        // The verbose variants skip building the stack trace when logging is off.
        if (enabled) {
            captureCaller(new Throwable().getStackTrace());
            Log.v(tag, formatMessage(message));
        }
    }

    public static void verboseObject(Object message) {
        if (enabled) {
            captureCaller(new Throwable().getStackTrace());
            Log.v(tag, formatMessage(message));
        }
    }

}
