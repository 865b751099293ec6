package eu.faircode.netguard;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

/**
 * Stand-in for NetGuard's Util (GPL, not served by a registry), with the one member this app calls:
 * logging an intent's extras.
 */
public class Util {

    public static void logExtras(Intent intent) {
        Bundle extras = intent == null ? null : intent.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                Log.d("NetGuard.Util", key + "=" + extras.get(key));
            }
        }
    }
}
