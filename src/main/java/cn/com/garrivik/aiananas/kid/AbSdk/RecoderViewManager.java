/*
 * Registers the RecoderView component and makes each instance a plain Android view.
 */
package cn.com.garrivik.aiananas.kid.AbSdk;

import android.view.View;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;

/**
 * Makes the RecoderView of the JS side (nothing in this app shows what it draws: a plain view).
 */
public class RecoderViewManager extends SimpleViewManager<View> {

    /**
     * The context passed in is not kept; each view is built from its own ThemedReactContext
     * instead.
     */
    public RecoderViewManager(ReactApplicationContext reactContext) {
    }

    @Override
    public String getName() {
        return "RecoderView";
    }

    @Override
    protected View createViewInstance(ThemedReactContext reactContext) {
        return new View(reactContext);
    }
}
