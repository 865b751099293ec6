package com.huawei.hms.push;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.IBinder;

import java.util.List;

/**
 * Stand-in for HMS push's message service base (not served by a registry; push is not rebuilt),
 * with the callbacks this app's AbHuaweiPushService overrides. A message reaches the app as the
 * real service's would: an intent with action MESSAGING_EVENT to the service the app declares
 * for that action, whose onStartCommand hands it to onMessageReceived.
 * deliver(context, message) starts that service; messagingIntent(context, message) is the intent,
 * for a test that runs the service through Robolectric's ServiceController.
 */
public class HmsMessageService extends Service {

    public static final String ACTION_MESSAGING_EVENT = "com.huawei.push.action.MESSAGING_EVENT";
    private static final String EXTRA_MESSAGE = "hms_remote_message";

    public static Intent messagingIntent(Context context, RemoteMessage message) {
        Intent intent = new Intent(ACTION_MESSAGING_EVENT).setPackage(context.getPackageName());
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(intent, 0);
        if (services != null && !services.isEmpty()) {
            intent.setComponent(new ComponentName(services.get(0).serviceInfo.packageName,
                    services.get(0).serviceInfo.name));
        }
        return intent.putExtra(EXTRA_MESSAGE, message.toBundle());
    }

    public static ComponentName deliver(Context context, RemoteMessage message) {
        return context.startService(messagingIntent(context, message));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Bundle bundle = intent == null ? null : intent.getBundleExtra(EXTRA_MESSAGE);
        if (bundle != null && ACTION_MESSAGING_EVENT.equals(intent.getAction())) {
            onMessageReceived(new RemoteMessage(bundle));
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onNewToken(String token) {
    }

    public void onTokenError(Exception e) {
    }

    public void onMessageSent(String msgId) {
    }

    public void onSendError(String msgId, Exception e) {
    }

    public void onMessageReceived(RemoteMessage message) {
    }
}
