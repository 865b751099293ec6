/*
 * Checks two parts of MainActivity without running React Native: the delegate that names and
 * configures the JS bundle, and the dialog shown when storage permission is refused. The activity
 * is only built, never set up, so neither test reaches the JS engine.
 */
package cn.com.garrivik.aiananas.kid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;

import com.facebook.react.ReactActivityDelegate;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void theJsBundleStartsAsKidsclientWithTheBuildsFlags() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).get();
        // createReactActivityDelegate and getLaunchOptions are not public, so both are reached by
        // reflection. The delegate is made on the unstarted activity.
        Method create = MainActivity.class.getDeclaredMethod("createReactActivityDelegate");
        create.setAccessible(true);
        ReactActivityDelegate delegate = (ReactActivityDelegate) create.invoke(activity);
        Method launchOptions = ReactActivityDelegate.class.getDeclaredMethod("getLaunchOptions");
        launchOptions.setAccessible(true);

        Bundle flags = (Bundle) launchOptions.invoke(delegate);

        assertEquals("kidsclient", delegate.getMainComponentName());
        // Each default is the opposite of the flag, so a missing key fails the check instead of
        // passing by chance.
        assertEquals(BuildConfig.IS_ABROAD_VERSION, flags.getBoolean("IS_ABROAD_VERSION", !BuildConfig.IS_ABROAD_VERSION));
        assertEquals(BuildConfig.IS_PRODUCTION, flags.getBoolean("IS_PRODUCTION", !BuildConfig.IS_PRODUCTION));
        assertEquals(BuildConfig.IS_VIVO_APP_STORE_VERSION, flags.getBoolean("IS_VIVO_APP_STORE_VERSION", !BuildConfig.IS_VIVO_APP_STORE_VERSION));
        assertEquals(BuildConfig.IS_ADD_MDM_SUPPORT, flags.getBoolean("IS_ADD_MDM_SUPPORT", !BuildConfig.IS_ADD_MDM_SUPPORT));
    }

    @Test
    public void aRefusedStoragePermissionAsksToGrantItInSettings() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).get();
        // Set by hand because the activity was never set up, and an androidx AlertDialog needs an
        // AppCompat theme.
        activity.setTheme(R.style.AppTheme);

        activity.onRequestPermissionsResult(MainActivity.REQUEST_PERMISSION_STORAGE_CODE, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idled so the click's posted work has run before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings screen opens on this app's own details page, named by a package: URI.
        assertEquals("package:" + activity.getPackageName(), settings.getDataString());
    }
}
