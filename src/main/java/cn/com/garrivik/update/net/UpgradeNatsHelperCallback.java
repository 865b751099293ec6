/*
 * Reply handler for UpgradeNatsHelper.request. On success, UpdateHelper parses
 * ResponseMessage.data as JSON; on failure, it passes on AbException's code and message.
 */
package cn.com.garrivik.update.net;

import cn.com.garrivik.natsclient.message.ResponseMessage;
import cn.com.garrivik.sdk.core.exception.AbException;

/**
 * Answer of UpgradeNatsHelper.request: the reply, or the error.
 */
public interface UpgradeNatsHelperCallback {
    void onSuccess(ResponseMessage message);

    void onError(AbException e);
}
