/*
 * Exposes two calls to JavaScript: one resolves a promise with the device admin check, and one
 * opens the admin request from the activity in front.
 */
package cn.com.garrivik.aiananas.kid.AbSdk;

import cn.com.garrivik.lib.autoPermission.helper.PermissionHelper;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

/**
 * Checks and asks for this app's device admin (which keeps it from being removed).
 */
public class AbDeviceAdminManager extends ReactContextBaseJavaModule {

    public AbDeviceAdminManager(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "AbDeviceAdminManager";
    }

    @ReactMethod
    public void checkDeviceAdminPermission(final Promise promise) {
        // The promise is always resolved, never rejected, with whatever PermissionHelper reports.
        promise.resolve(PermissionHelper.checkDeviceAdminPermission(getReactApplicationContext()));
    }

    @ReactMethod
    public void requestDeviceAdminPermission() {
        // Takes the activity currently in front, because the request is shown from an activity.
        PermissionHelper.requestDeviceAdminPermission(getCurrentActivity());
    }
}
