/*
 * Registers with MiPush and turns its callbacks into in-app broadcasts and a one-time token
 * result. getToken stores the caller's GetPushTokenCallback, starts registration only from the
 * main process, and sends the SDK's log output to Logcat. The registration outcome later arrives
 * in onReceiveRegisterResult, which reports a PushCachedToken or a failure and clears the
 * callback. Pass-through messages are either handled as VPN commands or re-sent as broadcasts, and
 * arrived notifications are re-sent with a badge of 0. onCommandResult only logs, and it records
 * the last command arguments in instance fields.
 */
package cn.com.garrivik.aiananas.kid.service;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cn.com.garrivik.abvpnservice.VpnPushData;
import cn.com.garrivik.aiananas.kid.R;
import cn.com.garrivik.pushlib.AndroidPushMessage;
import cn.com.garrivik.pushlib.PushMessage;
import cn.com.garrivik.sdk.core.log.AbLogger;
import cn.com.garrivik.sdk.core.utils.GsonUtil;

import com.xiaomi.channel.commonutils.logger.LoggerInterface;
import com.xiaomi.mipush.sdk.Logger;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

public class XMPushReceiver extends PushMessageReceiver {
    /**
     * Set by getToken and cleared by the first onSuccess or onFailed, so each registration request
     * is answered at most once.
     */
    private static GetPushTokenCallback callback;

    public static String Log_TAG = "GarrivikPushStatus";

    public static void getToken(Context context, GetPushTokenCallback tokenCallback) {
        callback = tokenCallback;
        // In other processes the callback is still stored, but no registration is started from
        // here.
        if(shouldInit(context)) {
            MiPushClient.registerPush(context, "YOUR_XIAOMI_APP_ID", "YOUR_XIAOMI_APP_KEY");
        }
        // The logger is installed on every call, even when registration was skipped. setTag is
        // ignored, and all SDK output goes to Log.d under Log_TAG.
        Logger.setLogger(context, new LoggerInterface() {
            @Override
            public void setTag(String tag) {

            }
            @Override
            public void log(String content, Throwable t) {
                Log.d(Log_TAG, content, t);
            }

            @Override
            public void log(String content) {
                Log.d(Log_TAG, content);
            }
        });


    }
    /**
     * Calls the pending callback once and then clears it, holding a lock on that callback object
     * while it runs.
     */
    private static void onSuccess(PushCachedToken pushToken) {
        if (callback != null) {
            synchronized (callback) {
                callback.success(pushToken);
                callback = null;
            }
        }
    }

    private static void onFailed() {
        if (callback != null) {
            synchronized (callback) {
                callback.failed();
                callback = null;
            }
        }
    }

    /**
     * Hold the arguments of the last successful command of each kind, as set in onCommandResult
     * and onReceiveRegisterResult.
     */
    private String mRegId;
    private String mStartTime;
    private String mEndTime;
    private String mAlias;
    private String mAccount;
    private String mTopic;

    // 接收服务器推送的透传消息
    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        String jsonString = message.getContent();

        // A null parse result or a non-VPN message falls through to the broadcast branch, so any
        // content it does not recognise still reaches the app as a pass-through PushMessage.
        VpnPushData pushData = VpnPushData.VpnPushDataFromJson(jsonString);

        AbLogger.i(Log_TAG,jsonString);
        if(pushData!=null&&pushData.isVpnMessage()){
            if(!pushData.needOpenVpn()){
                pushData.needCloseVpn();
            }
        }else {
            PushMessage pushMessage = new PushMessage();
            pushMessage.body = jsonString;
            pushMessage.messageType = context.getString(R.string.garrivik_pass_through_message);
            pushMessage.title = "";
            sendMessage(context, pushMessage);
        }
        AbLogger.d(Log_TAG, "onReceivePassThroughMessage is called. " + message.toString());
    }

    // 通知消息被点击
    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        AbLogger.d(Log_TAG, "onNotificationMessageClicked is called. " + message.toString());
    }

    // 接收服务器推送的通知消息
    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        AbLogger.d(Log_TAG, "onNotificationMessageArrived is called. " + message.toString());

        // A null title, description or content becomes an empty string; no badge is read here, so
        // it is set to 0.
        String title = message.getTitle()==null?"":message.getTitle();
        String body = message.getDescription()==null?"":message.getDescription();
        String data = message.getContent()==null?"":message.getContent();
        AndroidPushMessage msg = new AndroidPushMessage(title, body, data);
        msg.badge = 0;
        sendNotification(context, msg);
    }

    // 命令回执结果
    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        AbLogger.d(Log_TAG, "onCommandResult is called. " + message.toString());
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        // Arguments are optional: a missing list or too few entries gives null. For example, a
        // result with one argument leaves cmdArg2 null.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
        String info;
        // Each known command with result code 0 stores its first argument, and the accept-time
        // command also stores its second. It then picks a success string. A non-zero code adds the
        // SDK's reason instead, and unknown commands log only the reason. The token callback is
        // never touched here.
        if (MiPushClient.COMMAND_REGISTER.equals(command)) {
            if (message.getResultCode() == 0) {
                mRegId = cmdArg1;
                info = context.getString(R.string.registration_successful);
            } else {
                info = context.getString(R.string.registration_failed) + message.getReason();
            }
        } else if (MiPushClient.COMMAND_SET_ALIAS.equals(command)) {
            if (message.getResultCode() == 0) {
                mAlias = cmdArg1;
                info = context.getString(R.string.alias_set_successfully);
            } else {
                info = context.getString(R.string.alias_set_failed) + ", " + message.getReason();
            }
        } else if (MiPushClient.COMMAND_UNSET_ALIAS.equals(command)) {
            if (message.getResultCode() == 0) {
                mAlias = cmdArg1;
                info = context.getString(R.string.alias_unset_successfully);
            } else {
                info = context.getString(R.string.alias_unset_failed) + ", " + message.getReason();
            }
        } else if (MiPushClient.COMMAND_SET_ACCOUNT.equals(command)) {
            if (message.getResultCode() == 0) {
                mAccount = cmdArg1;
                info = context.getString(R.string.account_set_successfully);
            } else {
                info = context.getString(R.string.account_set_failed) + ", " + message.getReason();
            }
        } else if (MiPushClient.COMMAND_UNSET_ACCOUNT.equals(command)) {
            if (message.getResultCode() == 0) {
                mAccount = cmdArg1;
                info = context.getString(R.string.account_unset_successfully);
            } else {
                info = context.getString(R.string.account_unset_failed) + ", " + message.getReason();
            }
        } else if (MiPushClient.COMMAND_SUBSCRIBE_TOPIC.equals(command)) {
            if (message.getResultCode() == 0) {
                mTopic = cmdArg1;
                info = context.getString(R.string.subscription_successfully);
            } else {
                info = context.getString(R.string.subscription_failed) + ", " + message.getReason();
            }
        } else if (MiPushClient.COMMAND_UNSUBSCRIBE_TOPIC.equals(command)) {
            if (message.getResultCode() == 0) {
                mTopic = cmdArg1;
                info = context.getString(R.string.unsubscription_successfully);
            } else {
                info = context.getString(R.string.unsubscription_failed) + ", " + message.getReason();
            }
        } else if (MiPushClient.COMMAND_SET_ACCEPT_TIME.equals(command)) {
            if (message.getResultCode() == 0) {
                // The two arguments are stored as the start and the end, and both appear in the
                // logged text.
                mStartTime = cmdArg1;
                mEndTime = cmdArg2;
                info = context.getString(R.string.scheduled_successfully)
                        + context.getString(R.string.scheduled_starting_at) + mStartTime
                        + context.getString(R.string.scheduled_ending_at) + mEndTime;
            } else {
                info = context.getString(R.string.scheduled_failed) + message.getReason();
            }
        } else {
            info = message.getReason();
        }
        AbLogger.d(Log_TAG, "onCommandResult is called. result" + info);
    }

    // 注册命令回执
    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        AbLogger.d(Log_TAG, "onReceiveRegisterResult is called. " + message.toString());
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String info = "";
        // The only place the token callback is answered. Result code 0 reports the first argument
        // as a "xiaomi" token, and any other code reports failure. A non-register command leaves
        // the callback set.
        if (MiPushClient.COMMAND_REGISTER.equals(command)) {
            if (message.getResultCode() == 0) {
                mRegId = cmdArg1;
                onSuccess(new PushCachedToken("xiaomi", cmdArg1));
                info = context.getString(R.string.registration_successful) + ": " + mRegId;
            } else {
                onFailed();
                info = context.getString(R.string.registration_failed);
            }
        } else {
            info = message.getReason();
        }
        AbLogger.d(Log_TAG, "onReceiveRegisterResult is called. result" + info);
    }


    /**
     * Uses the same action as sendNotification. The extra key decides whether receivers treat the
     * payload as a pass-through message or as a notification, and setPackage limits delivery to
     * this app.
     */
    private void sendMessage(Context context, PushMessage pushMessage) {
        Intent broadcast = new Intent();
        broadcast.setAction(context.getString(R.string.garrivik_notification_broadcast));
        broadcast.putExtra(context.getString(R.string.garrivik_push_message), GsonUtil.toJson(pushMessage));
        broadcast.setPackage(context.getPackageName());
        context.sendBroadcast(broadcast);
    }

    private void sendNotification(Context context, AndroidPushMessage msg) {
        Intent broadcast = new Intent();
        broadcast.setAction(context.getString(R.string.garrivik_notification_broadcast));
        broadcast.putExtra(context.getString(R.string.garrivik_push_notification), GsonUtil.toJson(msg));
        broadcast.setPackage(context.getPackageName());
        context.sendBroadcast(broadcast);
    }
    /**
     * 判断当前进程是否为应用主进程
     */
    private static boolean shouldInit(Context context) {
        ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        // Compares against the application's default process name, so code running in a separately
        // named process gets false even though its pid is listed.
        String mainProcessName = context.getApplicationInfo().processName;
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }
}
