/*
 * Listens for notifications but only passes them to super; the real work is a background loop.
 * monitorThread is started in onCreate and stopped by onDestroy through stopCheck. About once a
 * second it runs a one-time server time check and keeps a binding to MonitorService in the kid
 * app. The time check uses the TimeHelper of DeviceControlDataManager and, once a time is held,
 * releases the manager and stops. mConnection tracks whether MonitorService is connected, which
 * decides whether the loop asks to bind again. Static helpers let other code rebind the listener
 * or test whether it runs.
 */
package cn.com.garrivik.aiananas.kid.keepalive.notification;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.util.Log;

import cn.com.garrivik.abdatabase.helper.TimeHelper;
import cn.com.garrivik.abdatabase.manager.DeviceControlDataManager;
import cn.com.garrivik.aiananas.kid.keepalive.Utils;
import cn.com.garrivik.aiananas.kid.keepalive.guard.LockScreenSetting;
import cn.com.garrivik.aiananas.kid.keepalive.guard.LockTimeIntervalRecorder;
import cn.com.garrivik.aiananas.kid.keepalive.guard.PlayTimeRecorder;
import cn.com.garrivik.aiananas.kid.keepalive.guard.ScreenAccountingSession;
import cn.com.garrivik.sdk.core.cache.BizCache;
import cn.com.garrivik.sdk.core.log.AbLogger;
import cn.com.garrivik.sdk.core.utils.StringUtils;

import java.util.Date;

@SuppressLint("OverrideAbstract")
public class AbNotificationListenerService extends NotificationListenerService {

    private static String TAG = "NotificationListener";


    /**
     * volatile because onDestroy sets it on the main thread while monitorThread reads it.
     */
    private volatile boolean stopCheck = false;

    /**
     * Null when no app id is cached, or after release once server time is held; checkServerTime
     * treats null as nothing to do.
     */
    DeviceControlDataManager deviceControlDataManager = null;
    //是否初始化过时间
    boolean initServerTimeSuccess = false;
    /**
     * True while a server time request is outstanding, so the loop does not start another request
     * on each pass.
     */
    boolean serverTimeChecking = false;
    boolean isMonitorServiceBound = false;
    // Set once a bind is asked, so onDestroy releases a binding still pending or disconnected.
    boolean monitorServiceBindRequested = false;

    /**
     * Built once per service instance and started in onCreate; any exception in a pass is printed
     * and the loop continues.
     */
    private final Thread monitorThread = new Thread(new Runnable() {
        @Override
        public void run() {
            while (!stopCheck) {
                try {
                    if (!initServerTimeSuccess && !serverTimeChecking) {
                        // Runs only until initServerTimeSuccess becomes true; later passes do
                        // nothing but the bind check.
                        checkServerTime();
                    }
                    // Called every pass; it asks for a bind only while no connection is live, so
                    // after a disconnect the next pass binds again.
                    bindToMonitorService(AbNotificationListenerService.this);
                    Thread.sleep(1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    });

    @Override
    public void onCreate() {
        super.onCreate();

        // Without a cached app id no manager is built, and the server time check never does
        // anything for this instance.
        String appId = BizCache.getAppId(this.getApplicationContext());
        if (!StringUtils.isEmpty(appId)) {
            deviceControlDataManager = new DeviceControlDataManager();
            deviceControlDataManager.init(this.getApplicationContext(), appId);
        }

        monitorThread.start();

        logText("onCreate");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }


    @Override
    public void onListenerConnected() {
        super.onListenerConnected();
    }

    @Override
    public void onListenerDisconnected() {
        super.onListenerDisconnected();
    }

    @Override
    public IBinder onBind(Intent intent) {
        logText("onBind");
        return super.onBind(intent);
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        super.onNotificationPosted(sbn);
    }

    private void logText(String text) {
        Log.d(TAG, text);
    }

    @Override
    public void onDestroy() {
        // The loop ends after its current pass; the thread is not joined.
        stopCheck = true;
        if (monitorServiceBindRequested) {
            unbindService(mConnection);
        }
        if (deviceControlDataManager != null) {
            deviceControlDataManager.release();
            deviceControlDataManager = null;
        }
        logText("onDestroy");
        super.onDestroy();
    }

    /**
     * Disabling and then enabling the component makes the system drop and register the listener
     * again; from API 24, requestRebind also asks for a fresh binding.
     */
    public static void tryReconnectService(Context context) {
        toggleNotificationListenerService(context.getApplicationContext());
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            requestRebind(new ComponentName(context.getApplicationContext(), AbNotificationListenerService.class));
        }
    }

    private static void toggleNotificationListenerService(Context context) {
        PackageManager pm = context.getApplicationContext().getPackageManager();
        pm.setComponentEnabledSetting(new ComponentName(context.getApplicationContext(), AbNotificationListenerService.class),
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        pm.setComponentEnabledSetting(new ComponentName(context.getApplicationContext(), AbNotificationListenerService.class),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
    }

    private void checkServerTime() {
        if (null != deviceControlDataManager) {
            serverTimeChecking = true;
            final TimeHelper timeHelper = deviceControlDataManager.getTimeHelper();
            // Long.MAX_VALUE from currentMillis means no server time is held yet. Any other value
            // ends checking for good.
            if (timeHelper.currentMillis() == Long.MAX_VALUE) {
                timeHelper.getTimeFromServer(new TimeHelper.ServerTimeRequestListener() {
                    @Override
                    public void onDone(Date newTime) {

                        // A null time means the request failed; only serverTimeChecking is
                        // cleared, so the next pass retries.
                        if (newTime != null) {

                            // Every stored lock, unlock, play and accounting timestamp is zeroed
                            // before timeHelper.checkServerTime applies the new time, so no value
                            // recorded under the old clock survives.
                            final Context context = getApplicationContext();
                            //修正时间重置
                            Utils.setUnlockScreenTs(context, 0L);
                            Utils.setVerifyParentPasswordErrorTimes(context, 0);
                            Utils.setCourseTempUnlockTs(context, 0L);

                            LockScreenSetting.sharedInstance(context).resetScreenOffSeconds(context);
                            LockScreenSetting.sharedInstance(context).resetScreenOnSeconds(context);

                            LockTimeIntervalRecorder.setTempUnlock4ScreenPlanTs(context, 0L);
                            LockTimeIntervalRecorder.setTempUnlock4SettingTs(context, 0L);
                            LockTimeIntervalRecorder.setTempUnlock4TempLockWindowTs(context, 0L);
                            PlayTimeRecorder.setScreenOnTs(context, 0L);
                            ScreenAccountingSession.cleanCache(context);

                            timeHelper.checkServerTime(newTime.getTime());
                        }
                        serverTimeChecking = false;
                    }
                });
            } else {
                serverTimeChecking = false;
                // The manager is released and nulled; the loop stops calling this method because
                // initServerTimeSuccess is now true.
                initServerTimeSuccess = true;
                //不需要再继续监控时间
                deviceControlDataManager.release();
                deviceControlDataManager = null;
            }
        } else {
            // With no manager, both flags stay false, so every pass calls this again and it
            // returns with no effect.
            serverTimeChecking = false;
            initServerTimeSuccess = false;
        }
    }

    /**
     * Matches by class name only; from Android O, getRunningServices reports only the caller's own
     * services, which still includes this class.
     */
    public static boolean isRunning(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo serviceInfo : manager
                .getRunningServices(Integer.MAX_VALUE)) {
            String serviceClassName = serviceInfo.service.getClassName();
            String className = AbNotificationListenerService.class.getName();
            if (serviceClassName.equals(className)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 绑定到MonitorService
     */
    private void bindToMonitorService(Context context) {
        if (!isMonitorServiceBound) {
            Intent serviceIntent = new Intent();
            // The target is the MonitorService class inside the package that
            // Utils.getKidAppPackage returns, not this app's own package.
            serviceIntent.setComponent(new ComponentName(Utils.getKidAppPackage(context),
                    "cn.com.garrivik.aiananas.kid.keepalive.notification.MonitorService"));
            // BIND_AUTO_CREATE creates MonitorService if needed. monitorServiceBindRequested is
            // set whatever bindService returns.
            bindService(serviceIntent, mConnection, BIND_AUTO_CREATE);
            monitorServiceBindRequested = true;
        }
    }

    /**
     * Both callbacks only change isMonitorServiceBound, which the monitor loop reads to decide
     * whether to bind again.
     */
    private ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            AbLogger.d("ServiceConnection: onServiceDisconnected");
            isMonitorServiceBound = false;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            AbLogger.d("ServiceConnection: onServiceConnected");
            isMonitorServiceBound = true;
        }
    };


}
