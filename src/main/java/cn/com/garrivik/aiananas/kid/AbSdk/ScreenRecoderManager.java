/*
 * Exposes one JavaScript call that hands the application context to
 * FloatWindowNotify.openGardingNitofy and returns nothing.
 */
package cn.com.garrivik.aiananas.kid.AbSdk;

import cn.com.garrivik.abvpnservice.FloatWindowNotify;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

/**
 * Starts the screen-capture guard: the notification that asks for screen capture and then starts the recorder.
 */
public class ScreenRecoderManager extends ReactContextBaseJavaModule {

    public ScreenRecoderManager(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "ScreenRecoderManager";
    }

    @ReactMethod
    public void openGardingNitofy() {
        // Passes the application context, so no activity has to be in front.
        FloatWindowNotify.openGardingNitofy(getReactApplicationContext());
    }
}
