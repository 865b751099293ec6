/*
 * Static wrapper over one private SharedPreferences file. Until init has run, reads return the
 * given default and writes are dropped silently.
 */
package cn.com.garrivik.update;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The update module's own preferences; UpdateHelper gives it the context before any download.
 */
public class SPHelper {

    private static SharedPreferences preferences;

    public static void init(Context context) {
        // Keeps the application context rather than the caller's, so the static reference does not
        // keep an activity alive.
        preferences = context.getApplicationContext().getSharedPreferences("garrivik_update", Context.MODE_PRIVATE);
    }

    public static String getStringData(String key, String defValue) {
        return preferences == null ? defValue : preferences.getString(key, defValue);
    }

    public static void saveStringData(String key, String value) {
        if (preferences != null) {
            // apply writes to disk in the background, but later reads see the new value at once.
            preferences.edit().putString(key, value).apply();
        }
    }
}
