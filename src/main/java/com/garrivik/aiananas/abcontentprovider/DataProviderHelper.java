/*
 * Forwards each call unchanged, context and arguments included, to the static method of the same
 * name in the kid package's DataProviderHelper. Both class names therefore reach one
 * implementation.
 */
package com.garrivik.aiananas.abcontentprovider;

import android.content.Context;

/**
 * The abroad build's name for the family apps' shared store; it is the same store as
 * cn.com.garrivik.aiananas.kid.abcontentprovider.DataProviderHelper.
 */
public class DataProviderHelper {

    public static void remoteSetParentMode(Context context, boolean parentMode) {
        cn.com.garrivik.aiananas.kid.abcontentprovider.DataProviderHelper.remoteSetParentMode(context, parentMode);
    }

    public static void remoteSetCurrentDeviceTempLocked(Context context, String roleId, boolean locked) {
        // roleId is passed on as a String, exactly as received.
        cn.com.garrivik.aiananas.kid.abcontentprovider.DataProviderHelper.remoteSetCurrentDeviceTempLocked(context, roleId, locked);
    }
}
