package cn.com.garrivik.aiananas.kid;

import cn.com.garrivik.aiananas.kid.AbSdk.APDiscoveryManager;
import cn.com.garrivik.aiananas.kid.AbSdk.AbAppUpgradeApiManager;
import cn.com.garrivik.aiananas.kid.AbSdk.AbCacheApiManager;
import cn.com.garrivik.aiananas.kid.AbSdk.AbCryptoManager;
import cn.com.garrivik.aiananas.kid.AbSdk.AbDeviceAdminManager;
import cn.com.garrivik.aiananas.kid.AbSdk.AbHttpApiManager;
import cn.com.garrivik.aiananas.kid.AbSdk.AbHttpApiManagerV2;
import cn.com.garrivik.aiananas.kid.AbSdk.AbPermissionManager;
import cn.com.garrivik.aiananas.kid.AbSdk.AbPushManager;
import cn.com.garrivik.aiananas.kid.AbSdk.AbSdkManager;
import cn.com.garrivik.aiananas.kid.AbSdk.AbSdkOpenApimanager;
import cn.com.garrivik.aiananas.kid.AbSdk.AbSdkOrgApiManager;
import cn.com.garrivik.aiananas.kid.AbSdk.AbSdkUserApiManager;
import cn.com.garrivik.aiananas.kid.AbSdk.AbViewEventsManager;
import cn.com.garrivik.aiananas.kid.AbSdk.AutoPermissionManager;
import cn.com.garrivik.aiananas.kid.AbSdk.NatsApiManager;
import cn.com.garrivik.aiananas.kid.AbSdk.OpenSettingsManager;
import cn.com.garrivik.aiananas.kid.AbSdk.PauseNetworkViewManager;
import cn.com.garrivik.aiananas.kid.AbSdk.QRCodeViewManager;
import cn.com.garrivik.aiananas.kid.AbSdk.RecoderViewManager;
import cn.com.garrivik.aiananas.kid.AbSdk.ScreenRecoderManager;
import cn.com.garrivik.aiananas.kid.AbSdk.StartNetworkViewManager;
import cn.com.garrivik.aiananas.kid.AbSdk.VpnManager;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.List;

public class GarrivikPackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        List<NativeModule> modules = new ArrayList<>();
        modules.add(new AbSdkOpenApimanager(reactContext));
        modules.add(new AbSdkOrgApiManager(reactContext));
        modules.add(new AbSdkUserApiManager(reactContext));
        modules.add(new AbSdkManager(reactContext));
        modules.add(new AbHttpApiManager(reactContext));
        modules.add(new AbHttpApiManagerV2(reactContext));
        modules.add(new AbCryptoManager(reactContext));
        modules.add(new NatsApiManager(reactContext));
        modules.add(new AbPushManager(reactContext));
        modules.add(new APDiscoveryManager(reactContext));
        modules.add(new AbViewEventsManager(reactContext));
        modules.add(new OpenSettingsManager(reactContext));
        modules.add(new VpnManager(reactContext));
        modules.add(new AbCacheApiManager(reactContext));
        modules.add(new AbAppUpgradeApiManager(reactContext));
        modules.add(new ScreenRecoderManager(reactContext));
        modules.add(new AbPermissionManager(reactContext));
        modules.add(new AbDeviceAdminManager(reactContext));
        modules.add(new AutoPermissionManager(reactContext));
        return modules;
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        List<ViewManager> viewManagers = new ArrayList<>();
        viewManagers.add(new RecoderViewManager(reactContext));
        viewManagers.add(new QRCodeViewManager());
        viewManagers.add(new PauseNetworkViewManager());
        viewManagers.add(new StartNetworkViewManager());
        return viewManagers;
    }
}
