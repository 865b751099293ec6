/*
 * Sets up the React Native host with the main package and GarrivikPackage, then stores this app's
 * and the MDM app's package names in BizCache at process start, so later code can read them.
 */
package cn.com.garrivik.aiananas.kid;

import android.app.Application;

import cn.com.garrivik.sdk.core.cache.BizCache;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.shell.MainReactPackage;

import java.util.Arrays;
import java.util.List;

/**
 * The Application that serves the React Native host for the whole process.
 */
public class MainApplication extends Application implements ReactApplication {

    private final ReactNativeHost mReactNativeHost = new ReactNativeHost(this) {
        @Override
        public boolean getUseDeveloperSupport() {
            // Developer support is on only in debug builds.
            return BuildConfig.DEBUG;
        }

        @Override
        protected List<ReactPackage> getPackages() {
            // GarrivikPackage is where this app's native modules and view managers come from.
            return Arrays.<ReactPackage>asList(new MainReactPackage(), new GarrivikPackage());
        }

        @Override
        protected String getJSMainModuleName() {
            // The JavaScript entry module the bundle is loaded from.
            return "index";
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // The guard finds this app (its MonitorService) under the stored kid-app package name.
        BizCache.setKidsAppPackageName(this, getPackageName());
        // The MDM app: the package EmptyWindow.startMDM starts.
        BizCache.setMDMAppPackageName(this, "cn.com.garrivik.aiananas.kid.mdm");
    }

    @Override
    public ReactNativeHost getReactNativeHost() {
        return mReactNativeHost;
    }
}
