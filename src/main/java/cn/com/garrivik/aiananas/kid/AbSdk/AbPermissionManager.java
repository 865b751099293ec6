package cn.com.garrivik.aiananas.kid.AbSdk;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

/**
 * A module GarrivikPackage registers; nothing in this app shows its methods, so it has none.
 */
public class AbPermissionManager extends ReactContextBaseJavaModule {

    public AbPermissionManager(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "AbPermissionManager";
    }
}
