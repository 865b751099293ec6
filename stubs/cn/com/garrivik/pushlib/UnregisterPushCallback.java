package cn.com.garrivik.pushlib;

/**
 * Stand-in for the maker's push library (it wraps Alibaba's push service, which is not had here):
 * the answer to AliPushManager.unRegisterPush.
 */
public interface UnregisterPushCallback {

    void onSuccess();

    void onError(String code, String message);
}
