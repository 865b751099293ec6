/*
 * Switches the device into parent mode once the server accepts a parent password hash.
 * switchToParent first fetches parent roles through NatsHelper, then asks the server to switch to
 * the first parent's id. Either network step failing, or an empty role list, leads to
 * switchFailed; success leads to switchSuccess. switchSuccess clears local lock settings, sets
 * parent mode in BizCache and in the content provider, unlocks the screen and broadcasts action.
 * The static isSwitching flag is shared by all callers and is cleared on every outcome path, so
 * only one switch runs at a time.
 */
package cn.com.garrivik.aiananas.kid.keepalive.guard;

import android.content.Context;
import android.content.Intent;

import cn.com.garrivik.aiananas.kid.abcontentprovider.DataProviderHelper;
import cn.com.garrivik.aiananas.kid.keepalive.Utils;
import cn.com.garrivik.aiananas.kid.keepalive.receiver.ScreenLockReceiver;
import cn.com.garrivik.natsclient.message.ResponseMessage;
import cn.com.garrivik.sdk.core.cache.BizCache;
import cn.com.garrivik.sdk.core.log.AbLogger;
import cn.com.garrivik.sdk.core.utils.GsonUtil;

public class SwitchToParentHelper {

    public interface SwitchToParentHelperCallback {
        void switchDone(boolean succ);
    }

    /**
     * Blocks overlapping switches; it is reset only by switchSuccess or switchFailed.
     */
    private static boolean isSwitching = false;

    public static String action = "cn.com.garrivik.aiananas.kid.keepalive.guard.SwitchToParentHelper";
    public static String extra_switch_to_parent = "extra_setting_switch_to_parent";

    public static void switchToParent(final Context context, final String sha1Pwd, final SwitchToParentHelperCallback callback) {
        // A call made while a switch is running is dropped silently, and its callback never fires.
        if (!isSwitching) {
            isSwitching = true;
            final NatsHelper helper = new NatsHelper(context);
            helper.getParentRoles(new NatsHelper.NatsHelperCallback() {

                @Override
                public void onSuccess(final ResponseMessage msg) {
                    // msg.data is parsed as Role; a null result or an empty parent list is treated
                    // as a failure, not as an error.
                    Role roles = GsonUtil.fromJson(msg.data, Role.class);
                    if (roles != null && roles.parent != null && roles.parent.size() > 0) {
                        // Only the first parent role is used, and sha1Pwd is forwarded unchanged
                        // to the server request.
                        helper.switchToParent(roles.parent.get(0).id, sha1Pwd, new NatsHelper.NatsHelperCallback() {
                            @Override
                            public void onSuccess(ResponseMessage msg) {
                                //进入家长模式
                                switchSuccess(context, callback);
                            }

                            @Override
                            public void onFailed(boolean isAuthError) {
                                switchFailed(context, callback);
                            }
                        });
                    } else {
                        switchFailed(context, callback);
                    }
                }

                @Override
                public void onFailed(boolean isAuthError) {
                    switchFailed(context, callback);
                }
            });
        }
    }

    /**
     * Parent mode is applied before the failure flag is cleared and isSwitching is released, so
     * the callback runs with the new mode already stored.
     */
    private static void switchSuccess(Context context, SwitchToParentHelperCallback callback) {
        switchToParentMode(context);
        Utils.setSwitchParentFailed(context, false);
        isSwitching = false;
        if (callback != null) {
            callback.switchDone(true);
        }
    }


    /**
     * The failure is recorded through Utils so it outlasts this call; then isSwitching is released
     * and the callback receives false.
     */
    private static void switchFailed(Context context, SwitchToParentHelperCallback callback) {
        Utils.setSwitchParentFailed(context, true);
        isSwitching = false;
        if (callback != null) {
            callback.switchDone(false);
        }
    }

    /**
     * Lock, eye-protect and unlock values are reset to false or zero before the mode flag changes,
     * so no earlier restriction remains once parent mode is on.
     */
    private static void switchToParentMode(Context context) {
        //清除所有限制的值
        Utils.setLockSetting(context, false);
        Utils.setLockEyeProtect(context, false);
        Utils.setUnlockScreenMethod(context, 0);
        Utils.setUnlockScreenTs(context, 0L);
        //切换模式
        BizCache.setParentMode(context, true);
        // One of two DataProviderHelper classes is chosen by isForeignApplicationVersion. An
        // exception is only logged, so the BizCache flag stays set even if the remote update
        // fails.
        try {
            if (!BizCache.isForeignApplicationVersion(context)) {
                DataProviderHelper.remoteSetParentMode(context, true);
            } else {
                com.garrivik.aiananas.abcontentprovider.DataProviderHelper.remoteSetParentMode(context, true);
            }
        } catch (Exception e1) {
            AbLogger.e(e1.getLocalizedMessage());
        }

        // The screen is unlocked first; then listeners for action are told about the switch.
        ScreenLockReceiver.sendUnlock(context);
        sendSwitchToParentMessage(context);
    }

    /**
     * Sends an implicit broadcast with extra_switch_to_parent set to true, so receivers filtering
     * on action learn that parent mode is on.
     */
    private static void sendSwitchToParentMessage(Context context) {
        Intent intent = new Intent();
        intent.setAction(action);
        intent.putExtra(extra_switch_to_parent, true);
        context.sendBroadcast(intent);
    }

}
