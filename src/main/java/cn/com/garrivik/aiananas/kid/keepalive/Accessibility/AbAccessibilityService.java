/*
 * Translates accessibility callbacks into lock requests and keeps a KidsGuardMonitor running for
 * the lifetime of the connection. Window-state events are matched against the Settings package and
 * the current launcher and forwarded to KeepAliveReceiver. The gesture, key and start callbacks
 * only log and then defer to the base class.
 */
package cn.com.garrivik.aiananas.kid.keepalive.Accessibility;

import android.accessibilityservice.AccessibilityGestureEvent;
import android.accessibilityservice.AccessibilityService;
import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;
import android.view.accessibility.AccessibilityEvent;

import cn.com.garrivik.aiananas.kid.keepalive.Utils;
import cn.com.garrivik.aiananas.kid.keepalive.notification.KidsGuardMonitor;
import cn.com.garrivik.aiananas.kid.keepalive.receiver.KeepAliveReceiver;

/**
 * On window state changes, asks KeepAliveReceiver to lock when Settings or the current launcher
 * comes to the front. While connected it runs the KidsGuardMonitor, which binds MonitorService
 * and locks touch over settings and the launcher.
 */
public class AbAccessibilityService extends AccessibilityService {
    /**
     * Stays null until onServiceConnected runs, which is why onDestroy checks it before stopping.
     */
    private KidsGuardMonitor kidsGuardMonitor;

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        Log.d(Utils.LOG_TAG, "AccessibilityService onAccessibilityEvent: " + event.toString());
        // Some system windows send their state changes without a package name.
        if (event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED && event.getPackageName() != null) {
            //设置页进入前台马上锁屏
            if (event.getPackageName().toString().equalsIgnoreCase("com.android.settings")) {
                // The two package checks are independent, so a package that matches both sends
                // both lock messages.
                KeepAliveReceiver.sendSettingLockMsg(this);
            }
            //获取当前Launcher包名
            if (event.getPackageName().toString().equalsIgnoreCase(Utils.getLauncherPackageName(this))) {
                KeepAliveReceiver.sendLauncherLockMsg(this);
            }
        }
    }

    @Override
    public boolean onGesture(AccessibilityGestureEvent gestureEvent) {
        Log.d(Utils.LOG_TAG, "AccessibilityService onGesture: " + gestureEvent.toString());
        // Returning the base class result means logging adds no handling of the gesture.
        return super.onGesture(gestureEvent);
    }

    @Override
    protected boolean onKeyEvent(KeyEvent event) {
        Log.d(Utils.LOG_TAG, "AccessibilityService onKeyEvent： " + event.toString());
        // The base result is passed through, so the key event goes on to the app unchanged.
        return super.onKeyEvent(event);
    }

    @Override
    public void onInterrupt() {
        Log.d(Utils.LOG_TAG, "AccessibilityService onInterrupt");
    }

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
        Log.d(Utils.LOG_TAG, "AccessibilityService onServiceConnected");
        kidsGuardMonitor = new KidsGuardMonitor(this);
        // A new monitor is created on every connection, and the same service is passed in as its
        // context.
        kidsGuardMonitor.startKeepAliveMonitor(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(Utils.LOG_TAG, "AccessibilityService onStartCommand");
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        Log.d(Utils.LOG_TAG, "AccessibilityService onDestroy");
        if (kidsGuardMonitor != null) {
            kidsGuardMonitor.stopKeepAliveMonitor(this);
        }
        super.onDestroy();
    }
}
