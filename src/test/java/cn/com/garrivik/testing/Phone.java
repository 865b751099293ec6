package cn.com.garrivik.testing;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/** Test helper: what every phone has and Robolectric's lacks. */
public final class Phone {

    /** A home launcher (com.example.launcher). */
    public static void launcher(Context context) {
        ComponentName home = new ComponentName("com.example.launcher", "Home");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_HOME);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(home);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(home, filter);
    }
}
