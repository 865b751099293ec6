/*
 * A single static call that logs the context's package name at info level.
 */
package cn.com.garrivik.aiananas.kid.crashreport;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the app's crash-reporting start (it wraps Alibaba's crash reporting, which is not
 * had here; crash reporting is not rebuilt): it only logs that it was started.
 */
public class AliCrashReportHelper {

    private static final String TAG = "AliCrashReport";

    public static void initAliCrashReport(Context context) {
        Log.i(TAG, "crash reporting started (stand-in) for " + context.getPackageName());
    }
}
