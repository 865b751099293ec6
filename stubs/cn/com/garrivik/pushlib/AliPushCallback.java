/*
 * Six callbacks, one for each registration outcome or delivered push event.
 */
package cn.com.garrivik.pushlib;

/**
 * Stand-in for the maker's push library (it wraps Alibaba's push service, which is not had here):
 * what AliPushManager.registerPush reports to this app's AbPushManager.
 */
public interface AliPushCallback {

    void registerSuccess(String deviceId);

    void registerFailed(String errorCode, String errorMessage);

    void didRcvMessage(PushMessage message);

    void didRevNotification(AndroidPushMessage message);

    void didOpenNotification(AndroidPushMessage message);

    void didPushChannelOpen();
}
