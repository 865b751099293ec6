/*
 * The two outcomes reported by handleUpdate. Neither one is called when the user accepts an
 * optional update.
 */
package cn.com.garrivik.update.callback;

/**
 * Answer of UpdateHelper.handleUpdate: the user put an optional update off, or a forced update is
 * downloading and the app should close.
 */
public interface UpdateHandleCallBack {
    void onDismissNotForce();

    void onAppExit();
}
