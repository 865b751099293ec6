/*
 * NatsClient calls exactly one of these per request, always on the main thread.
 */
package cn.com.garrivik.natsclient.message;

import cn.com.garrivik.sdk.core.exception.AbException;

public interface RequestCallback {
    /** @param response the answer's text (a ResponseMessage as JSON) */
    void onSuccess(String response);

    void onTimeout();

    void onError(AbException e);
}
