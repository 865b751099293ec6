/*
 * Keeps an accessibility overlay window on screen and switches whether it blocks touches, using
 * state pushed from a bound remote service. startKeepAliveMonitor starts a background loop that,
 * every 100 ms, binds the service while no interface is held, asks the handler to re-show the
 * window when it is not locked, and asks it to drop the touch lock while the keyguard is locked.
 * The listener keeps local copies of parent mode, temporary unlock, global ignore and the top
 * package, and a change of top package runs checkNeedLockTouch. Every window call runs through
 * windowMonitorHandle rather than on the polling thread. stopKeepAliveMonitor ends the loop,
 * unbinds and drops the window, after which window work does nothing.
 */
package cn.com.garrivik.aiananas.kid.keepalive.notification;

import android.accessibilityservice.AccessibilityService;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;

import cn.com.garrivik.aiananas.kid.keepalive.Tool;
import cn.com.garrivik.aiananas.kid.keepalive.Utils;
import cn.com.garrivik.aiananas.kid.keepalive.floatwindow.AccessibilityEmptyWindow;
import cn.com.garrivik.aiananas.kid.keepalive.guard.ParentControlInterface;
import cn.com.garrivik.aiananas.kid.keepalive.guard.ParentControlSettingListener;
import cn.com.garrivik.aiananas.kid.keepalive.guard.bean.ParentControlSettings;
import cn.com.garrivik.sdk.core.log.AbLogger;

import java.util.ArrayList;

/**
 * 功能: 双守护监控，包括监控包名变化
 */
public class KidsGuardMonitor {

    /**
     * Message codes for windowMonitorHandle: needOpenWindow carries the AccessibilityService in
     * obj and shows the window; changeLockWindow carries a Boolean in obj and sets the touch lock
     * to it.
     */
    private static int needOpenWindow = 100;
    private static int changeLockWindow = 101;

    /**
     * Last foreground package reported by the service. It is reset to empty on disconnect, so the
     * first non-empty report after a reconnect counts as a change and re-evaluates the lock.
     */
    private String topPackage = "";
    /**
     * Each of these three flags is set by the service, and any one of them being true makes
     * checkNeedLockTouch unlock touches.
     */
    private boolean isParentMode = false;
    private boolean isTempUnlock = false;
    private boolean isGlobalIgnoreFloatWindow = false;//启动全局隐藏悬浮窗开关


    /**
     * Null while not connected; the polling loop treats null as the signal to bind again.
     */
    private ParentControlInterface parentControlInterface;

    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {

            // The listener is registered before the current settings and flags are read, so state
            // comes from the service without waiting for the first change callback.
            parentControlInterface = ParentControlInterface.Stub.asInterface(iBinder);
            try {
                parentControlInterface.registerListener(controlSettingListener);
                parentControlInterface.getSetting(parentControlSettings);
                isParentMode = parentControlInterface.isParentMode();
                isGlobalIgnoreFloatWindow = parentControlInterface.isGlobalIgnoreFloatWindowChanged();
            } catch (RemoteException e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Dropping the interface makes the polling loop rebind on its next pass; settings and
            // top package go back to their defaults.
            parentControlInterface = null;
            parentControlSettings = new ParentControlSettings();
            topPackage = "";
        }
    };

    private ParentControlSettingListener controlSettingListener = new ParentControlSettingListener.Stub() {
        @Override
        public void onSettingChanged(ParentControlSettings parentControlSettings) throws RemoteException {
            //这里主要接收服务传递回来的控制信号
            KidsGuardMonitor.this.parentControlSettings = parentControlSettings;
        }

        @Override
        public void onTopAppChanged(String packageName) throws RemoteException {

            // Only a move to a different non-null package re-evaluates the lock, compared without
            // case: "com.a" then "COM.A" does nothing, "com.a" then "com.b" calls
            // checkNeedLockTouch. topPackage is stored even when null.
            if (packageName != null && topPackage != null && !packageName.equalsIgnoreCase(topPackage)) {
                checkNeedLockTouch(packageName);
            }
            topPackage = packageName;
        }

        @Override
        public void onParentModeChanged(boolean parentMode) throws RemoteException {

            isParentMode = parentMode;
        }

        @Override
        public void onTempUnlock(boolean tempUnlock) throws RemoteException {
            isTempUnlock = tempUnlock;
        }

        @Override
        public void onGlobalIgnoreFloatWindowChanged(boolean isIgnoreFloatWindow) throws RemoteException {

            isGlobalIgnoreFloatWindow = isIgnoreFloatWindow;
        }
    };

    /**
     * True while the polling thread should keep looping; unbindService sets it back to false,
     * which ends the loop after its current pass.
     */
    private volatile Boolean checkKeepAlive = false;
    // Set once bindService is asked, so a stop releases a binding still pending or disconnected.
    private volatile boolean serviceBound = false;

    /**
     * Each is set by the loop when it posts a message and cleared by the handler after running it,
     * so the 100 ms ticks do not queue a duplicate while one is still pending.
     */
    private boolean isOpening = false;
    private boolean isLockTouchChanging = false;

    /**
     * Handler(Callback) binds to the Looper of the thread that builds the monitor, so window show
     * and lock calls run on that thread.
     */
    private Handler windowMonitorHandle = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            if (message.what == needOpenWindow) {

                AccessibilityService service = (AccessibilityService) message.obj;
                if (window != null) {
                    // The lock is checked again here because it may have changed between the loop
                    // posting the message and the handler running it.
                    if (!window.isLocked()) {
                        if (service != null) {
                            try {
                                window.show(service);
                            } catch (Exception e) {
                                AbLogger.e("error", e);
                            }
                        }
                    }
                }
                isOpening = false;
            } else if (message.what == changeLockWindow) {
                if (window != null) {
                    try {
                        window.setLockTouch((Boolean) message.obj);
                    } catch (Exception e) {
                        AbLogger.e("error", e);
                    }
                }
                isLockTouchChanging = false;

            }
            // Returning false lets Handler.handleMessage run too, which has nothing to do here.
            return false;
        }
    });

    private AccessibilityEmptyWindow window = new AccessibilityEmptyWindow();

    ParentControlSettings parentControlSettings = new ParentControlSettings();

    //需要锁定触摸事件的包名，如果包名停留在里面，则不能乱点击
    private ArrayList<String> lockPackages = new ArrayList<>();

    private KeyguardManager keyguardManager;


    /**
     * lockPackages is filled once: the packages in Tool.settingPackages plus the default launcher
     * when one is found. Later changes to either are not picked up.
     */
    public KidsGuardMonitor(AccessibilityService service) {

        if (Tool.settingPackages != null) {
            lockPackages.addAll(Tool.settingPackages);
        }
        String launcherPackage = Utils.getLauncherPackageName(service.getApplicationContext());
        if (launcherPackage != null) {

            //添加桌面
            lockPackages.add(launcherPackage);
        }

        //管理锁屏
        keyguardManager = (KeyguardManager) service.getApplicationContext().getSystemService(Context.KEYGUARD_SERVICE);

    }


    /**
     * Binds only while no interface is held and records the request in serviceBound, so
     * unbindService can release a binding that has not connected yet.
     */
    private void bindService(Context context) {
        if (parentControlInterface == null) {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(Utils.getKidAppPackage(context),
                    "cn.com.garrivik.aiananas.kid.keepalive.notification.MonitorService"));
            context.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
            serviceBound = true;
        }

    }

    /**
     * The loop is stopped first. With a live interface, the listener is unregistered before
     * unbinding; otherwise the binding is released only if a bind was requested.
     */
    private void unbindService(Context context) {
        checkKeepAlive = false;
        if (parentControlInterface != null) {
            try {
                parentControlInterface.unregisterListener(controlSettingListener);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            context.unbindService(mServiceConnection);
            parentControlInterface = null;
        } else if (serviceBound) {
            context.unbindService(mServiceConnection);
        }
    }

    private void createWindow(AccessibilityService service) {
        if (window != null) {
            if (!window.isLocked()) {
                window.show(service);
            }
        }
    }

    /**
     * After this, window is null, so createWindow, the handler and checkNeedLockTouch all skip
     * their window work.
     */
    private void destroyWindow(AccessibilityService service) {
        if (window != null) {
            window.unlock(service);
        }
        window = null;
    }

    public void stopKeepAliveMonitor(AccessibilityService service) {

        unbindService(service.getApplicationContext());
        destroyWindow(service);
    }

    public void startKeepAliveMonitor(AccessibilityService service) {


        // While the loop is running, a repeated start does nothing; only a stop, which clears
        // checkKeepAlive, allows a new thread.
        if (!checkKeepAlive) {
            checkKeepAlive = true;
            createWindow(service);
            new Thread(new Runnable() {
                @Override
                public void run() {

                    while (checkKeepAlive) {
                        // Read once a pass: a stop on the main thread sets the field to null.
                        AccessibilityEmptyWindow window = KidsGuardMonitor.this.window;

                        if (parentControlInterface == null) {
                            bindService(service.getApplicationContext());
                        }

                        if (window != null && !window.isLocked() && !isOpening) {
                            isOpening = true;
                            Message msg = new Message();
                            msg.what = needOpenWindow;
                            msg.obj = service;
                            windowMonitorHandle.sendMessage(msg);
                        }


                        // While the keyguard is locked, a window that is locking touches is asked
                        // to drop the lock.
                        boolean screenLock = keyguardManager.isKeyguardLocked();
                        if (screenLock && window != null) {

                            if (window.isLockTouched() && !isLockTouchChanging) {

                                isLockTouchChanging = true;
                                Message msg = new Message();
                                msg.what = changeLockWindow;
                                msg.obj = false;
                                windowMonitorHandle.sendMessage(msg);
                            }

                        }

                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {

                            // An interrupt ends the polling thread by throwing, rather than
                            // looping on.
                            throw new RuntimeException(e);
                        }

                    }

                }
            }).start();
        }


    }

    /**
     * 判断是否需要锁定触摸点击事件，防止乱操作
     *
     * @param packageName
     */
    public void checkNeedLockTouch(String packageName) {

        // Locks only when parent mode, global ignore and temp unlock are all false and the package
        // is in lockPackages. Example: the launcher arrives with all flags false, so isLock is
        // true; with parent mode on, it is false. A false result is still sent, so leaving a
        // locked package unlocks. contains() is case-sensitive, unlike the change test in
        // onTopAppChanged.
        boolean isLock = false;
        //如果已经是处于家长模式则不锁
        if (!isParentMode && !isGlobalIgnoreFloatWindow && !isTempUnlock) {
            if (lockPackages != null && lockPackages.contains(packageName)) {

                isLock = true;

            }
        }


        if (window != null) {
            Message msg = new Message();
            msg.what = changeLockWindow;
            msg.obj = isLock;
            windowMonitorHandle.sendMessage(msg);

        }

    }


}
