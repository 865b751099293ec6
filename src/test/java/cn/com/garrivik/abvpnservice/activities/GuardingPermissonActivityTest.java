/*
 * Checks GuardingPermissonActivity, the screen behind the guard notification, which asks for
 * screen-capture consent and starts RecoderService only when consent is given. askedForConsent
 * posts the notification, launches the activity from its full-screen intent, stores it in activity
 * and returns the request the activity made. Each test then feeds that request a result.
 */
package cn.com.garrivik.abvpnservice.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import cn.com.garrivik.abvpnservice.FloatWindowNotify;
import cn.com.garrivik.screenrecorder.Recoder;
import cn.com.garrivik.screenrecorder.RecoderService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class GuardingPermissonActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Opens the guard's notification and its consent screen; answers the system dialog's request. */
    private ShadowActivity.IntentForResult askedForConsent() {
        FloatWindowNotify.openGardingNitofy(app);
        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(FloatWindowNotify.GUARDING_NOTIFY_ID);
        // The intent saved inside the notification's full-screen PendingIntent is what the system
        // would launch.
        Intent screen = shadowOf(notification.fullScreenIntent).getSavedIntent();
        activity = Robolectric.buildActivity(GuardingPermissonActivity.class, screen).setup().get();
        // Setting up the activity makes it ask for consent at once, so the request is already
        // queued here.
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    /**
     * Set by askedForConsent and read by the tests after it returns.
     */
    private GuardingPermissonActivity activity;

    @Test
    public void consentToCaptureTheScreenStartsTheGuard() {
        ShadowActivity.IntentForResult dialog = askedForConsent();

        assertEquals(Recoder.REQUEST_CODE, dialog.requestCode);
        // Grants consent with an empty data intent.
        shadowOf(activity).receiveResult(dialog.intent, Activity.RESULT_OK, new Intent());

        assertTrue(activity.isFinishing());
        assertEquals(RecoderService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // Destroying the activity removes the guard notification.
        activity.onDestroy();
        assertNull(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(FloatWindowNotify.GUARDING_NOTIFY_ID));
    }

    @Test
    public void aRefusalStartsNothing() {
        ShadowActivity.IntentForResult dialog = askedForConsent();
        // A refusal with no data intent still finishes the activity.
        shadowOf(activity).receiveResult(dialog.intent, Activity.RESULT_CANCELED, null);

        assertTrue(activity.isFinishing());
        assertNull(shadowOf(app).getNextStartedService());
    }
}
