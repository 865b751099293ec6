/*
 * Result of an update check. onError carries NO_UPDATE, REQUEST_ERROR or the transport's code;
 * onSuccess carries a strictly newer version that has a url.
 */
package cn.com.garrivik.update.callback;

import cn.com.garrivik.update.net.AppUpdateOutput;

/**
 * Answer of UpdateHelper.checkUpdate: a newer version, or why there is none to offer.
 */
public interface UpdateCheckCallback {
    void onError(int code, String message);

    void onSuccess(AppUpdateOutput updateOutput);
}
