/*
 * Receives HMS push tokens and messages and passes them on inside the app. Every token outcome,
 * whether from onNewToken, onTokenError or the background getToken request, is saved as JSON under
 * PUSH_CACHED_TOKEN in the default shared preferences. On failure the saved token is empty. The
 * outcome is then reported once through the static GetPushTokenCallback that getToken set.
 * Incoming data payloads are either handled as VPN commands by VpnPushData or re-sent as
 * broadcasts to receivers in this package, and notification payloads are re-sent the same way.
 */
package cn.com.garrivik.aiananas.kid.service;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import cn.com.garrivik.abvpnservice.VpnPushData;
import cn.com.garrivik.aiananas.kid.R;
import cn.com.garrivik.pushlib.AndroidPushMessage;
import cn.com.garrivik.pushlib.PushMessage;
import cn.com.garrivik.sdk.core.utils.GsonUtil;

import com.huawei.hms.aaid.HmsInstanceId;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.push.HmsMessageService;
import com.huawei.hms.push.RemoteMessage;

public class AbHuaweiPushService extends HmsMessageService {
    private static final String TAG = "GarrivikPushStatus";

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        Log.d(TAG, token);
        // The record starts with an empty token and takes the new token only when it is non-empty,
        // so an empty cached token marks a failed or empty result.
        PushCachedToken pushToken = new PushCachedToken("huawei", "");
        if (!TextUtils.isEmpty(token)) {
            pushToken.push_token = token;
        }
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = preferences.edit();
        // The cache is written before the callback runs, so a callback that reads
        // PUSH_CACHED_TOKEN sees this value.
        editor.putString("PUSH_CACHED_TOKEN", GsonUtil.toJson(pushToken));
        editor.apply();
        // Only a callback still left by getToken is told; later token refreshes find it null and
        // only update the cache.
        if (!TextUtils.isEmpty(token)) {
            onSuccess(pushToken);
        }else{
            onFailed();
        }
    }

    @Override
    public void onTokenError(Exception e) {
        super.onTokenError(e);
        e.printStackTrace();
        PushCachedToken pushToken = new PushCachedToken("huawei", "");
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("PUSH_CACHED_TOKEN", GsonUtil.toJson(pushToken));
        editor.apply();
        onFailed();
    }

    @Override
    public void onMessageSent(String msgId) {
    }

    @Override
    public void onSendError(String msgId, Exception e) {
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        // Data payloads are checked first. A VPN message is handled here and not re-sent. Any
        // other payload, including one that VpnPushDataFromJson returns null for, goes out as a
        // pass-through PushMessage with an empty title.
        if (remoteMessage.getData().length() > 0) {
            VpnPushData pushData = VpnPushData.VpnPushDataFromJson(remoteMessage.getData());
            if (pushData != null && pushData.isVpnMessage()) {
                // needCloseVpn is called only when needOpenVpn returns false.
                if (!pushData.needOpenVpn()) {
                    pushData.needCloseVpn();
                }
            } else {
                PushMessage pushMessage = new PushMessage();
                pushMessage.body = remoteMessage.getData();
                pushMessage.messageType = getApplicationContext().getString(R.string.garrivik_pass_through_message);
                pushMessage.title = "";
                sendMessage(pushMessage);
            }

        }

        // Handled apart from the data branch, so a message carrying both data and a notification
        // sends two broadcasts. A null title, body or data becomes an empty string, and a missing
        // badge becomes 0.
        if (remoteMessage.getNotification() != null) {
            Log.i(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
            String title = remoteMessage.getNotification().getTitle() == null ? "" : remoteMessage.getNotification().getTitle();
            String body = remoteMessage.getNotification().getBody() == null ? "" : remoteMessage.getNotification().getBody();
            String data = remoteMessage.getData() == null ? "" : remoteMessage.getData();
            AndroidPushMessage message = new AndroidPushMessage(title, body, data);
            Integer badge = remoteMessage.getNotification().getBadgeNumber();
            if (badge != null) {
                message.badge = badge;
            } else {
                message.badge = 0;
            }

            sendNotification(message);
        }
    }

    /**
     * Set on each getToken call, replacing any earlier caller, and cleared after its first success
     * or failure report.
     */
    private static GetPushTokenCallback callback;

    /**
     * Runs the token request on a new thread, so the callback is called on that worker thread
     * rather than the caller's thread.
     */
    public static void getToken(final Context applicationContext, GetPushTokenCallback tokenCallback) {
        callback = tokenCallback;
        new Thread() {
            @Override
            public void run() {
                try {
                    String token = HmsInstanceId.getInstance(applicationContext).getToken("YOUR_HMS_APP_ID", "HCM");
                    Log.d(TAG, token);
                    PushCachedToken pushToken = new PushCachedToken("huawei", "");
                    if (!TextUtils.isEmpty(token)) {
                        pushToken.push_token = token;
                    }
                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(applicationContext);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("PUSH_CACHED_TOKEN", GsonUtil.toJson(pushToken));
                    editor.apply();

                    // An empty token with no exception caches the empty record but reports nothing
                    // here. The callback stays set until onNewToken or onTokenError reaches it.
                    if (!TextUtils.isEmpty(token)) {
                        onSuccess(pushToken);
                    }
                } catch (ApiException e) {
                    PushCachedToken pushToken = new PushCachedToken("huawei", "");

                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(applicationContext);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("PUSH_CACHED_TOKEN", GsonUtil.toJson(pushToken));
                    editor.apply();

                    Log.d(TAG, e.getLocalizedMessage());
                    onFailed();
                }
            }
        }.start();
    }

    /**
     * Static and synchronized, so reports from the worker thread and from the service callbacks
     * take turns. Clearing callback means each registration is answered at most once.
     */
    private static synchronized void onSuccess(PushCachedToken pushToken) {
        if (callback != null) {
            synchronized (callback) {
                callback.success(pushToken);
                callback = null;
            }
        }
    }

    private static synchronized void onFailed() {
        if (callback != null) {
            synchronized (callback) {
                callback.failed();
                callback = null;
            }
        }
    }

    /**
     * Both broadcasts use one action and differ only in the extra key, push message or push
     * notification, so receivers tell them apart by which extra is present. setPackage limits
     * delivery to this app.
     */
    private void sendMessage(PushMessage pushMessage) {
        Intent broadcast = new Intent();
        broadcast.setAction(getApplicationContext().getString(R.string.garrivik_notification_broadcast));
        broadcast.putExtra(getApplicationContext().getString(R.string.garrivik_push_message), GsonUtil.toJson(pushMessage));
        broadcast.setPackage(getApplicationContext().getPackageName());
        sendBroadcast(broadcast);
    }

    private void sendNotification(AndroidPushMessage pushMessage) {
        Intent broadcast = new Intent();
        broadcast.setAction(getApplicationContext().getString(R.string.garrivik_notification_broadcast));
        broadcast.putExtra(getApplicationContext().getString(R.string.garrivik_push_notification), GsonUtil.toJson(pushMessage));
        broadcast.setPackage(getApplicationContext().getPackageName());
        sendBroadcast(broadcast);
    }
}
