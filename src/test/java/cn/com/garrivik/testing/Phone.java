/*
 * Both helpers change Robolectric's static or package-manager state. Call them in each test before
 * the code under test looks up the home screen or plays the silent track.
 */
package cn.com.garrivik.testing;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import cn.com.garrivik.aiananas.kid.keepalive.R;
import cn.com.garrivik.aiananas.kid.keepalive.audio.FocusAudioPlayer;

import java.lang.reflect.Field;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Test helper: what every phone has and Robolectric's lacks. */
public final class Phone {

    /** A home launcher (com.example.launcher). */
    public static void launcher(Context context) {
        ComponentName home = new ComponentName("com.example.launcher", "Home");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_HOME);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // The activity is registered before a filter is attached to it. The filter matches
        // ACTION_MAIN with the HOME and DEFAULT categories, which is what a home-screen query
        // uses.
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(home);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(home, filter);
    }

    /**
     * The lock audio's silent track, playable on Robolectric's MediaPlayer, and a fresh
     * FocusAudioPlayer (a process-wide singleton) for this test's application.
     */
    public static void silentTrack(Context context) {
        try {
            Field instance = FocusAudioPlayer.class.getDeclaredField("sInstance");
            instance.setAccessible(true);
            // Clearing the static singleton field keeps an instance tied to an earlier test's
            // application from being reused.
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // Robolectric's MediaPlayer fails on data sources it has no info for. This registers the
        // raw resource's URI with a 500 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + context.getPackageName() + "/" + R.raw.silence),
                new ShadowMediaPlayer.MediaInfo(500, 0));
    }
}
