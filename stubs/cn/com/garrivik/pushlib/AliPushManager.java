/*
 * One shared instance keeps an application context and a callback, both guarded by its own lock.
 * The device id is stored in shared preferences, so later registrations report the same one.
 * registerSuccess and the deliver callbacks run on the caller's thread, outside the lock.
 */
package cn.com.garrivik.pushlib;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Stand-in for the maker's push library (it wraps Alibaba's push service, which is not had here;
 * push is not rebuilt), with the members this app's AbSdkManager and AbPushManager call.
 * registerPush answers a device id made once per app and kept, and keeps the callback; the
 * deliver* methods hand a pushed message, notification, opened notification or channel-open
 * to that callback, as the service would. unRegisterPush drops the callback; unbind (of the
 * account bound on a server that is not had here) has nothing to drop and answers success.
 */
public class AliPushManager {

    private static final String PREFS = "pushlib_standin";
    private static final String KEY_DEVICE_ID = "device_id";
    private static final AliPushManager INSTANCE = new AliPushManager();

    private Context context;
    private AliPushCallback callback;

    public static AliPushManager getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public void registerPush(Context context, String clientId, String appName, AliPushCallback callback) {
        String deviceId;
        synchronized (this) {
            if (this.context == null) {
                this.context = context.getApplicationContext();
            }
            SharedPreferences prefs = this.context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            deviceId = prefs.getString(KEY_DEVICE_ID, null);
            if (deviceId == null) {
                deviceId = UUID.randomUUID().toString().replace("-", "");
                prefs.edit().putString(KEY_DEVICE_ID, deviceId).commit();
            }
            this.callback = callback;
        }
        callback.registerSuccess(deviceId);
    }

    public void unRegisterPush(UnregisterPushCallback cb) {
        synchronized (this) {
            callback = null;
        }
        cb.onSuccess();
    }

    public void unbind(UnbindCallback cb) {
        cb.onSuccess();
    }

    /** Hands a pushed message to the registered callback; false when none is registered. */
    public boolean deliverMessage(PushMessage message) {
        AliPushCallback cb = current();
        if (cb != null) {
            cb.didRcvMessage(message);
        }
        return cb != null;
    }

    /** Hands a pushed notification to the registered callback; false when none is registered. */
    public boolean deliverNotification(AndroidPushMessage message) {
        AliPushCallback cb = current();
        if (cb != null) {
            cb.didRevNotification(message);
        }
        return cb != null;
    }

    /** Tells the registered callback that the user opened a notification. */
    public boolean deliverNotificationOpened(AndroidPushMessage message) {
        AliPushCallback cb = current();
        if (cb != null) {
            cb.didOpenNotification(message);
        }
        return cb != null;
    }

    /** Tells the registered callback that the push channel is open. */
    public boolean deliverChannelOpen() {
        AliPushCallback cb = current();
        if (cb != null) {
            cb.didPushChannelOpen();
        }
        return cb != null;
    }

    private synchronized AliPushCallback current() {
        return callback;
    }
}
