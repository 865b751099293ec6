/*
 * Builds and sends the signed app check. The flag set by setAsMock is static and is never cleared,
 * so it marks every later verify in the process, and it changes only the log line.
 */
package cn.com.garrivik.sdk.manager;

import cn.com.garrivik.sdk.cloudapi.api.AbCrypto;
import cn.com.garrivik.sdk.cloudapi.api.AbSdkVersionApi;
import cn.com.garrivik.sdk.core.log.AbLogger;
import cn.com.garrivik.sdk.core.net.AbRequestCallBack;

import java.security.NoSuchAlgorithmException;
import java.util.UUID;

/**
 * The app's verification with the server: GET /sdk/v1/check with the app id, a timestamp (seconds),
 * a nonce and the sign sha1(appId + appSecret + timestamp + nonce). Only the server's answer settles it.
 */
public class AbSdkVerify {

    private static boolean mock;

    /** Marks this SDK as a mock (test) build in its logs; the server still decides. */
    public static void setAsMock() {
        mock = true;
    }

    static void verify(String appId, String appSecret, AbRequestCallBack<String> callBack) throws NoSuchAlgorithmException {
        // Whole seconds: 1800000000123 ms becomes "1800000000".
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        // A new random UUID per call makes each sign different, even for two calls within the same
        // second.
        String nonce = UUID.randomUUID().toString();
        // Plain concatenation with no separators, in this exact order. The server has to join the
        // same four strings the same way to get the same sign.
        String sign = AbCrypto.sha1(appId + appSecret + timestamp + nonce);
        AbLogger.d("verify app " + appId + (mock ? " (mock SDK)" : ""));
        new AbSdkVersionApi().verify(appId, sign, timestamp, nonce, callBack);
    }
}
