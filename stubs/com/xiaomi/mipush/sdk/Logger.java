package com.xiaomi.mipush.sdk;

import android.content.Context;

import com.xiaomi.channel.commonutils.logger.LoggerInterface;

/**
 * Stand-in for MiPush's logger setting (not served by a registry): the push stand-in writes its
 * own lines to the logger the app sets.
 */
public class Logger {

    private static volatile LoggerInterface logger;

    public static void setLogger(Context context, LoggerInterface l) {
        logger = l;
    }

    static void log(String content) {
        LoggerInterface l = logger;
        if (l != null) {
            l.log(content);
        }
    }
}
