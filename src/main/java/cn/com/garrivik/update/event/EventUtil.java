/*
 * Writes each event's code and data to the log under the "update" tag, so while AbLogger is
 * disabled events leave no trace.
 */
package cn.com.garrivik.update.event;

import cn.com.garrivik.sdk.core.log.AbLogger;

/**
 * The download's events: 1000001 progress (percent), 1000002 an error message, 1000003 the
 * verified APK file. Nothing in this app listens to them, so they are logged.
 */
public class EventUtil {

    public static void post(int code, Object data) {
        AbLogger.d("update", code + ": " + data);
    }
}
