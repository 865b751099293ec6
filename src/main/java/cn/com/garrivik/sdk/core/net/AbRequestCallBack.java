/*
 * Outcome of an asynchronous request: onSuccess with the value, or onError with a code, a message
 * and an optional JSON body.
 */
package cn.com.garrivik.sdk.core.net;

import org.json.JSONObject;

public interface AbRequestCallBack<T> {
    void onSuccess(T t);

    /**
     * @param data the server's error body as JSON, or null when there is none (network errors)
     */
    void onError(int code, String msg, JSONObject data);
}
