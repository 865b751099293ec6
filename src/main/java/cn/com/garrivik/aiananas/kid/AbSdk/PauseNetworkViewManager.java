/*
 * Backs the PauseNetworkView component by making one new view per instance and stopping its
 * progress when React Native drops it.
 */
package cn.com.garrivik.aiananas.kid.AbSdk;

import cn.com.garrivik.aiananas.kid.views.PauseNetworkView;

import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;

/**
 * Makes the PauseNetworkView of the JS side.
 */
public class PauseNetworkViewManager extends SimpleViewManager<PauseNetworkView> {

    @Override
    public String getName() {
        return "PauseNetworkView";
    }

    @Override
    protected PauseNetworkView createViewInstance(ThemedReactContext reactContext) {
        return new PauseNetworkView(reactContext);
    }

    @Override
    public void onDropViewInstance(PauseNetworkView view) {
        super.onDropViewInstance(view);
        // The progress is stopped after the drop, so it does not keep running for a view that is
        // no longer shown.
        view.stopProgress();
    }
}
