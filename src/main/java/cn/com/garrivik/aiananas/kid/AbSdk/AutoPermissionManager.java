/*
 * Bridges five permission pairs to JavaScript. Each check resolves a promise with
 * PermissionHelper's answer, using the application context. Each request passes the activity in
 * front to PermissionHelper and returns nothing, so JavaScript sees the outcome only through a
 * later check.
 */
package cn.com.garrivik.aiananas.kid.AbSdk;

import cn.com.garrivik.lib.autoPermission.helper.PermissionHelper;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

/**
 * Checks and asks for the accessibility, notification-listener, app-usage, float-window and VPN permissions.
 */
public class AutoPermissionManager extends ReactContextBaseJavaModule {

    public AutoPermissionManager(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "AutoPermissionManager";
    }

    @ReactMethod
    public void isAccessibilityGrand(final Promise promise) {
        // Resolved with the check result and never rejected.
        promise.resolve(PermissionHelper.isAccessibilityGranted(getReactApplicationContext()));
    }

    @ReactMethod
    public void requestAccessibilityPermission() {
        // Returns nothing to JavaScript; call the matching check afterwards to learn the result.
        PermissionHelper.requestAccessibilityPermission(getCurrentActivity());
    }

    @ReactMethod
    public void NotificationListenerGrand(final Promise promise) {
        // Same pattern as the accessibility check, for the notification listener.
        promise.resolve(PermissionHelper.isNotificationListenerGranted(getReactApplicationContext()));
    }

    @ReactMethod
    public void requestNotificationListenerPermission() {
        PermissionHelper.requestNotificationListenerPermission(getCurrentActivity());
    }

    @ReactMethod
    public void checkAppUsagePermission(final Promise promise) {
        // Resolved with whether app usage access is granted, as PermissionHelper reports it.
        promise.resolve(PermissionHelper.checkAppUsagePermission(getReactApplicationContext()));
    }

    @ReactMethod
    public void requestAppUsagePermission() {
        PermissionHelper.requestAppUsagePermission(getCurrentActivity());
    }

    @ReactMethod
    public void checkFloatWindowPermission(final Promise promise) {
        // Resolved with whether the float-window permission is granted.
        promise.resolve(PermissionHelper.checkFloatWindowPermission(getReactApplicationContext()));
    }

    @ReactMethod
    public void requestFloatWindowPermission() {
        PermissionHelper.requestFloatWindowPermission(getCurrentActivity());
    }

    @ReactMethod
    public void checkVpnPermission(final Promise promise) {
        // Resolved with PermissionHelper's VPN check. ABVpnService needs this consent, since it
        // builds no tun while prepare still asks for it.
        promise.resolve(PermissionHelper.checkVpnPermission(getReactApplicationContext()));
    }

    @ReactMethod
    public void requestVpnPermission() {
        // Passes the activity in front to PermissionHelper, because the VPN request is shown from
        // an activity.
        PermissionHelper.requestVpnPermission(getCurrentActivity());
    }
}
