/*
 * Shows a long toast. Like any Toast call, it needs a thread with a Looper, normally the main
 * thread.
 */
package cn.com.garrivik.sdk.core.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

    public static void showToastLong(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }
}
