/*
 * Posts a high-priority notification whose full-screen intent opens GuardingPermissonActivity, and
 * on Android O and later creates its notification channel first. Every call reuses one fixed id,
 * so a new notification replaces the one already shown instead of stacking.
 */
package cn.com.garrivik.abvpnservice;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import cn.com.garrivik.abvpnservice.activities.GuardingPermissonActivity;

public class FloatWindowNotify {
    /**
     * One id for every call, so a new notification replaces the previous one and the same id can
     * cancel it.
     */
    public final static int GUARDING_NOTIFY_ID = 100;


    public static void openGardingNitofy(final Context context) {
        String notify_channel_id = "iboluo_client_guard_request";
        Intent fullScreenIntent = new Intent(context, GuardingPermissonActivity.class);
        // NEW_TASK is needed to start an activity from a context that is not an activity;
        // CLEAR_TASK clears that task before the activity launches.
        fullScreenIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // From Android 12 on, a PendingIntent must state whether it is mutable; request code 0
        // with UPDATE_CURRENT reuses one pending intent across calls.
        PendingIntent fullScreenPendingIntent = PendingIntent.getActivity(context, 0,
                fullScreenIntent, PendingIntent.FLAG_UPDATE_CURRENT |PendingIntent.FLAG_IMMUTABLE);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android O, and there a notification is not shown unless its
        // channel exists; creating an existing channel again leaves its importance unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(notify_channel_id, "IboluoGarding",
                    NotificationManager.IMPORTANCE_HIGH);
            channel.setShowBadge(false);
            channel.enableLights(true);
            notificationManager.createNotificationChannel(channel);
        }

        // The call category together with the full-screen intent lets the system open the activity
        // directly when the device is locked or idle; auto-cancel removes the notification once it
        // is tapped.
        NotificationCompat.Builder guardingNotificationBuilder =
                new NotificationCompat.Builder(context, notify_channel_id)
                        .setSmallIcon(R.drawable.notify)
                        .setContentTitle(context.getString(R.string.screen_record_request_title))
                        .setContentText(context.getString(R.string.screen_record_request_desc))
                        .setDefaults(NotificationCompat.DEFAULT_ALL)
                        .setFullScreenIntent(fullScreenPendingIntent, true)
                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                        .setCategory(NotificationCompat.CATEGORY_CALL)
                        .setAutoCancel(true);
        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);
        notificationManagerCompat.notify(GUARDING_NOTIFY_ID, guardingNotificationBuilder.build());
    }

}
