/*
 * Lets JavaScript ask for write access to external storage, under the request code that
 * MainActivity checks when the answer returns.
 */
package cn.com.garrivik.aiananas.kid.AbSdk;

import android.Manifest;

import androidx.core.app.ActivityCompat;

import cn.com.garrivik.aiananas.kid.MainActivity;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

/**
 * Asks for the storage permission with MainActivity's request code; MainActivity answers a refusal.
 */
public class AbPermissionManager extends ReactContextBaseJavaModule {

    public AbPermissionManager(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "AbPermissionManager";
    }

    @ReactMethod
    public void requestPermissions() {
        // The request goes through the activity in front, so its answer comes back to that
        // activity. The shared request code is how MainActivity tells this request apart.
        ActivityCompat.requestPermissions(getCurrentActivity(),
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, MainActivity.REQUEST_PERMISSION_STORAGE_CODE);
    }
}
