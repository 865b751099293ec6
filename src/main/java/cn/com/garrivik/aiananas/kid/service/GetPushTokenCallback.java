/*
 * One-time result of a push token request: success with the token record, or failure.
 */
package cn.com.garrivik.aiananas.kid.service;

public interface GetPushTokenCallback {
    void success(PushCachedToken pushToken);
    void failed();
}
