/*
 * Registers the QRCodeView component; each instance is a plain Android view with nothing drawn.
 */
package cn.com.garrivik.aiananas.kid.AbSdk;

import android.view.View;

import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;

/**
 * Makes the QRCodeView of the JS side (nothing in this app shows what it draws: a plain view).
 */
public class QRCodeViewManager extends SimpleViewManager<View> {

    @Override
    public String getName() {
        // JavaScript finds the view manager by this name.
        return "QRCodeView";
    }

    @Override
    protected View createViewInstance(ThemedReactContext reactContext) {
        return new View(reactContext);
    }
}
