package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.io.Serializable;
import java.util.Collections;
import java.util.UUID;

/**
 * Stand-in for MiPush's client (Xiaomi's SDK is not served by a registry; push is not rebuilt),
 * with the members this app's XMPushReceiver calls. registerPush answers a registration id made
 * once per app and kept, as the register command's result broadcast to the app's receiver.
 * deliverPassThrough and deliverNotification hand a pushed message to the app the same way: a
 * broadcast, limited to the app's package, to the PushMessageReceiver subclass it declares.
 */
public class MiPushClient {

    public static final String COMMAND_REGISTER = "register";
    public static final String COMMAND_SET_ALIAS = "set-alias";
    public static final String COMMAND_UNSET_ALIAS = "unset-alias";
    public static final String COMMAND_SET_ACCOUNT = "set-account";
    public static final String COMMAND_UNSET_ACCOUNT = "unset-account";
    public static final String COMMAND_SUBSCRIBE_TOPIC = "subscribe-topic";
    public static final String COMMAND_UNSUBSCRIBE_TOPIC = "unsubscribe-topic";
    public static final String COMMAND_SET_ACCEPT_TIME = "accept-time";

    private static final String PREFS = "mipush_standin";
    private static final String KEY_REG_ID = "reg_id";

    /**
     * Unlike the MiPush SDK, which registers with Xiaomi's push service using appId and appKey and
     * gets the registration id back from it, this stub ignores both arguments and makes a random
     * id locally, kept in SharedPreferences so later calls return the same one.
     */
    public static void registerPush(Context context, String appId, String appKey) {
        String regId;
        synchronized (MiPushClient.class) {
            SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            regId = prefs.getString(KEY_REG_ID, null);
            if (regId == null) {
                regId = UUID.randomUUID().toString().replace("-", "");
                prefs.edit().putString(KEY_REG_ID, regId).commit();
            }
        }
        Logger.log("registerPush: " + regId);
        MiPushCommandMessage result =
                new MiPushCommandMessage(COMMAND_REGISTER, Collections.singletonList(regId), 0, null);
        broadcast(context, PushMessageReceiver.ACTION_RECEIVE_MESSAGE, PushMessageReceiver.EXTRA_COMMAND, result);
    }

    /** A pass-through message pushed to the app: reaches onReceivePassThroughMessage. */
    public static void deliverPassThrough(Context context, MiPushMessage message) {
        broadcast(context, PushMessageReceiver.ACTION_RECEIVE_MESSAGE, PushMessageReceiver.EXTRA_MESSAGE, message);
    }

    /** A notification message pushed to the app: reaches onNotificationMessageArrived. */
    public static void deliverNotification(Context context, MiPushMessage message) {
        broadcast(context, PushMessageReceiver.ACTION_MESSAGE_ARRIVED, PushMessageReceiver.EXTRA_MESSAGE, message);
    }

    private static void broadcast(Context context, String action, String extra, Serializable value) {
        Intent intent = new Intent(action).setPackage(context.getPackageName()).putExtra(extra, value);
        context.sendBroadcast(intent);
    }
}
