/*
 * Static logging front for Android's Log. Every method checks the shared enable flag first, so one
 * switch silences all SDK output. Messages pass through String.valueOf, so a null message logs as
 * "null" instead of failing.
 */
package cn.com.garrivik.sdk.core.log;

import android.util.Log;

public class AbLogger {

    private static final String TAG = "AbSdk";

    /** Set by ABManager.setLogEnable. */
    public static boolean enable = true;

    public static void d(String msg) {
        if (enable) Log.d(TAG, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        if (enable) Log.d(tag, String.valueOf(msg));
    }

    public static void d(Throwable throwable) {
        // Logs the throwable's toString as the message, with its stack trace attached.
        if (enable) Log.d(TAG, String.valueOf(throwable), throwable);
    }

    public static void e(String msg) {
        if (enable) Log.e(TAG, String.valueOf(msg));
    }

    public static void e(String msg, Throwable throwable) {
        if (enable) Log.e(TAG, String.valueOf(msg), throwable);
    }

    public static void i(String tag, String msg) {
        if (enable) Log.i(tag, String.valueOf(msg));
    }
}
