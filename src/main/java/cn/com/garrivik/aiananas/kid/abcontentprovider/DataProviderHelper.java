/*
 * Keeps the values the family apps share in RemotePreferences under WpsProvider's authority and
 * file. Each call opens a new handle, and every write commits synchronously before returning.
 */
package cn.com.garrivik.aiananas.kid.abcontentprovider;

import android.content.Context;
import android.content.SharedPreferences;

import cn.com.garrivik.aiananas.kid.service.WpsProvider;

import com.crossbowffs.remotepreferences.RemotePreferences;

/**
 * The store the family apps share: the kid list, parent mode and each role's temporary-lock flag,
 * kept in WpsProvider's preferences and read and written through its content provider, so that
 * the parent and MDM apps see them too.
 */
public class DataProviderHelper {

    private static final String ALL_KIDS = "ALL_KIDS";
    private static final String PARENT_MODE = "PARENT_MODE";
    private static final String TEMP_LOCKED = "TEMP_LOCKED_";

    public static String remoteGetAllKids(Context context) {
        // Returns an empty string when no kid list has been saved.
        return preferences(context).getString(ALL_KIDS, "");
    }

    public static void remoteSaveAllKids(Context context, String allKids) {
        // commit blocks until the provider has stored the value.
        preferences(context).edit().putString(ALL_KIDS, allKids).commit();
    }

    public static void remoteSetParentMode(Context context, boolean parentMode) {
        preferences(context).edit().putBoolean(PARENT_MODE, parentMode).commit();
    }

    public static void remoteSetCurrentDeviceTempLocked(Context context, String roleId, boolean locked) {
        // One flag per role: role 12 is stored under TEMP_LOCKED_12.
        preferences(context).edit().putBoolean(TEMP_LOCKED + roleId, locked).commit();
    }

    private static SharedPreferences preferences(Context context) {
        // A new handle is made on every call; each read and write goes through the content
        // provider.
        return new RemotePreferences(context, WpsProvider.AUTHORITY, WpsProvider.PreferenceFile);
    }
}
