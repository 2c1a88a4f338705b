/*
 * Forwards logging to android.util.Log at five levels. The short names debug, info, warn and error
 * call the long-named methods, so both sets share the same null handling.
 */
package com.ixdevo.mydocpro.utils;

import android.util.Log;

/**
 * The app's logging calls, passed on to android.util.Log. A null message is logged as "null"
 * rather than failing, since callers pass exception messages that may be null.
 */
public class LogUtils {

    public static void logVerbose(String tag, String message) {
        Log.v(tag, String.valueOf(message));
    }

    public static void logDebug(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void logInfo(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }

    public static void logWarning(String tag, String message) {
        Log.w(tag, String.valueOf(message));
    }

    public static void logError(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }

    /**
     * Logs under LogUtils' own simple name rather than a caller's tag, and passes the exception so
     * its stack trace is printed. The exception itself must not be null, because getMessage is
     * called on it.
     */
    public static void logThrowable(Exception e) {
        Log.e(LogUtils.class.getSimpleName(), String.valueOf(e.getMessage()), e);
    }

    public static void debug(String tag, String message) {
        logDebug(tag, message);
    }

    public static void info(String tag, String message) {
        logInfo(tag, message);
    }

    public static void warn(String tag, String message) {
        logWarning(tag, message);
    }

    public static void error(String tag, String message) {
        logError(tag, message);
    }
}
