/*
 * Decides when the kid app's MainActivity should be restarted, and starts it. The static
 * homeActivityRunningTs, set through setHomeActivityRunningTs, is shared by all instances.
 * needStartKidApp is true once more than restartKidAppInterval milliseconds have passed since that
 * time. startKidApp records in isKidAppNotInstalled whether the activity could be found.
 */
package cn.com.garrivik.aiananas.kid.keepalive.notification;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import cn.com.garrivik.aiananas.kid.keepalive.Utils;

public class KidAppLifeMonitor {

    public static long homeActivityRunningTs = 0;

    public static boolean isKidAppNotInstalled = false;

    public long monitorServerShutdownTs = 0;

    public static final long restartKidAppInterval = 1000;

    /**
     * With the initial timestamp of 0 this is true at once; a timestamp set at 10000 gives false
     * until the clock passes 11000.
     */
    public boolean needStartKidApp() {
        return (System.currentTimeMillis() - homeActivityRunningTs) > restartKidAppInterval;
    }

    /**
     * 启动Kid APP
     */
    public void startKidApp(Context context) {
        Intent intent = new Intent();
        String kidAppPackage = Utils.getKidAppPackage(context);
        intent.setComponent(new ComponentName(kidAppPackage,
                kidAppPackage + ".MainActivity"));
        // NEW_TASK allows the start from a non-activity context; REORDER_TO_FRONT brings an
        // existing instance forward instead of creating another one.
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                | Intent.FLAG_ACTIVITY_NEW_TASK);

        try {
            context.startActivity(intent);
            isKidAppNotInstalled = false;
        } catch (ActivityNotFoundException e) {
            // Only a missing activity sets the flag; any other exception leaves it unchanged.
            isKidAppNotInstalled = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置主界面运行时间
     */
    public static void setHomeActivityRunningTs(long ts) {
        homeActivityRunningTs = ts;
    }
}
