/*
 * Registers the StartNetworkView component and makes a new StartNetworkView for each instance.
 */
package cn.com.garrivik.aiananas.kid.AbSdk;

import cn.com.garrivik.aiananas.kid.views.StartNetworkView;

import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;

/**
 * Makes the StartNetworkView of the JS side.
 */
public class StartNetworkViewManager extends SimpleViewManager<StartNetworkView> {

    @Override
    public String getName() {
        return "StartNetworkView";
    }

    @Override
    protected StartNetworkView createViewInstance(ThemedReactContext reactContext) {
        // Each call builds a fresh view; nothing is shared between instances.
        return new StartNetworkView(reactContext);
    }
}
