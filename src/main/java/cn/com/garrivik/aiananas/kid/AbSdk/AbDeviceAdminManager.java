package cn.com.garrivik.aiananas.kid.AbSdk;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

/**
 * A module GarrivikPackage registers; nothing in this app shows its methods, so it has none.
 */
public class AbDeviceAdminManager extends ReactContextBaseJavaModule {

    public AbDeviceAdminManager(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "AbDeviceAdminManager";
    }
}
