/*
 * Offers four calls to JavaScript, each passing the activity in front to a PermissionHelper
 * opener. None of them returns a value or reports whether a page opened.
 */
package cn.com.garrivik.aiananas.kid.AbSdk;

import cn.com.garrivik.lib.autoPermission.helper.PermissionHelper;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

/**
 * Opens the phone vendor's settings pages (vivo, Xiaomi, Huawei, Xiaomi's float-window page); each does nothing on other vendors.
 */
public class OpenSettingsManager extends ReactContextBaseJavaModule {

    public OpenSettingsManager(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "OpenSettingsManager";
    }

    @ReactMethod
    public void openVivoSetting() {
        // Needs the activity in front; JavaScript gets no answer back.
        PermissionHelper.openVivoSetting(getCurrentActivity());
    }

    @ReactMethod
    public void openXiaomiSetting() {
        PermissionHelper.openXiaomiSetting(getCurrentActivity());
    }

    @ReactMethod
    public void openHuaweiSetting() {
        PermissionHelper.openHuaweiSetting(getCurrentActivity());
    }

    @ReactMethod
    public void openFloatWindowSetting() {
        // Like the others, this returns nothing, so JavaScript learns nothing of what happened.
        PermissionHelper.openFloatWindowSetting(getCurrentActivity());
    }
}
