package com.xiaomi.channel.commonutils.logger;

/**
 * Stand-in for MiPush's logger hook (Xiaomi's SDK is not served by a registry), with the three
 * methods this app's XMPushReceiver implements.
 */
public interface LoggerInterface {

    void setTag(String tag);

    void log(String content, Throwable t);

    void log(String content);
}
