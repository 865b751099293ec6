/*
 * Abstract transport for the update check. A subclass sends the path, method, params and body and
 * reports the result through the callback. The stored context is the application context, so a
 * subclass can keep it without holding an activity.
 */
package cn.com.garrivik.update.net;

import android.content.Context;

/**
 * The update check's transport: the caller's subclass sends the request and answers the reply.
 */
public abstract class UpgradeNatsHelper {

    public static final int REQUEST_ERROR = -1;

    protected final Context context;

    public UpgradeNatsHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    public abstract void request(String path, String method, String params, String body, UpgradeNatsHelperCallback callback);
}
