/*
 * Exposes the kid app's native side to React Native JavaScript as the module "AbSdkManager": SDK
 * setup, identity values, configuration, parent/kid mode, installed-package queries and launching
 * the home activity. Most methods forward one call to a helper or singleton and answer through a
 * Promise, so JS always gets a value or a rejection built from AbRNError. The constructor
 * registers a broadcast receiver that turns the lock-screen switch-to-parent broadcast into a JS
 * event, and invalidate unregisters it. init must run before the SDK-backed calls, since it stores
 * the server settings and app id first and then starts ABManager.
 */
package cn.com.garrivik.aiananas.kid.AbSdk;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import cn.com.garrivik.abudid.ApplicationInfo;
import cn.com.garrivik.abudid.UUIDManager;
import cn.com.garrivik.abvpnservice.InstalledPackagesManager;
import cn.com.garrivik.aiananas.kid.R;
import cn.com.garrivik.aiananas.kid.abcontentprovider.DataProviderHelper;
import cn.com.garrivik.aiananas.kid.crashreport.AliCrashReportHelper;
import cn.com.garrivik.aiananas.kid.keepalive.Utils;
import cn.com.garrivik.aiananas.kid.keepalive.guard.LockScreenSetting;
import cn.com.garrivik.aiananas.kid.keepalive.guard.SwitchToParentHelper;
import cn.com.garrivik.aiananas.kid.views.guid.GuidHelper;
import cn.com.garrivik.pushlib.AliPushManager;
import cn.com.garrivik.screenrecorder.Recoder;
import cn.com.garrivik.sdk.core.cache.BizCache;
import cn.com.garrivik.sdk.core.cache.DeviceSoftware;
import cn.com.garrivik.sdk.core.db.helper.AbConfigurationHelper;
import cn.com.garrivik.sdk.core.log.AbLogger;
import cn.com.garrivik.sdk.core.utils.GsonUtil;
import cn.com.garrivik.sdk.core.utils.VendorHelper;
import cn.com.garrivik.sdk.inter.ABCallBack;
import cn.com.garrivik.sdk.manager.ABManager;
import cn.com.garrivik.sdk.manager.AbSdkVerify;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import javax.annotation.Nonnull;

import org.json.JSONObject;

public class AbSdkManager extends ReactContextBaseJavaModule {

    /**
     * App-group key passed to UUIDManager for every kid-side identity, role and key value; the
     * parent UUID lookup uses the separate parent group below.
     */
    public static final String aiananasAppGroup = "aiananasKidsAppGroup";
    public static final String aiananasParentAppGroup = "aiananasParentAppGroup";

    /**
     * Event name JS must subscribe to on the device event emitter to learn that the lock screen
     * asked to switch to parent mode.
     */
    private static final String switch_to_parent_by_lock_screen = "switch_to_parent_by_lock_screen";

    private ReactApplicationContext mContext;
    private BroadcastReceiver receiver;

    public AbSdkManager(@Nonnull ReactApplicationContext reactContext) {
        super(reactContext);
        mContext = reactContext;

        // The field starts null on each new instance, so this block runs once per module and
        // registers exactly one receiver, which invalidate later unregisters.
        if (receiver == null) {
            receiver =
                    new BroadcastReceiver() {
                        @Override
                        public void onReceive(Context context, Intent intent) {
                            // Only the switch-to-parent action is forwarded, and the event carries
                            // an empty string because JS only needs the signal.
                            if (SwitchToParentHelper.action.equals(intent.getAction())) {
                                sendMessageToJs(switch_to_parent_by_lock_screen, "");
                            }
                        }
                    };
            // The sender is this app's own, so from API 33 no other app may reach the receiver.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                reactContext.registerReceiver(receiver, new IntentFilter(SwitchToParentHelper.action), Context.RECEIVER_NOT_EXPORTED);
            } else {
                reactContext.registerReceiver(receiver, new IntentFilter(SwitchToParentHelper.action));
            }
        }
    }

    @Override
    public void invalidate() {
        // A reloaded JS context builds a new module; the old one's receiver goes with it.
        getReactApplicationContext().unregisterReceiver(receiver);
    }

    @Override
    @Nonnull
    public String getName() {
        // JS finds the module under this exact string, so renaming it breaks every JS call site.
        return "AbSdkManager";
    }

    @ReactMethod
    public void init(String httpServer, String natsServer, String natsUserName, String natsPassword, String appId, String appSecret, final Promise promise) {

        // Environment, app id and base URL are stored before ABManager.init below, so the SDK sees
        // them during its own setup.
        BizCache.setEnv(getReactApplicationContext(), natsServer, httpServer, natsUserName, natsPassword);
        BizCache.setAppId(getReactApplicationContext(), appId);
        AbConfigurationHelper.getInstance().setBaseUrl(httpServer);

        ABManager.getInstance().setLogEnable(true);
        AbSdkVerify.setAsMock();
        AliPushManager.getInstance().init(getReactApplicationContext().getApplicationContext());
        AliCrashReportHelper.initAliCrashReport(getReactApplicationContext().getApplicationContext());

        //存储系统软件情况
        DeviceSoftware deviceSoftware = new DeviceSoftware();
        // Describes the OS build as JSON in BizCache; each vendor branch fills dvm, dvm_version,
        // ui and version, and a device matching no branch keeps the object's defaults for those
        // four fields.
        deviceSoftware.api_level = Build.VERSION.SDK_INT;
        deviceSoftware.is_pad = GuidHelper.isPad(getReactApplicationContext());
        deviceSoftware.os = "android";
        if (VendorHelper.isHuawei()) {
            deviceSoftware.dvm = GuidHelper.getHuaweiSystemManagerName(getReactApplicationContext());
            deviceSoftware.dvm_version = "";
            deviceSoftware.ui = "huawei";
            deviceSoftware.version = "";
        } else if (VendorHelper.isXiaomi()) {
            deviceSoftware.dvm = "";
            deviceSoftware.dvm_version = "";
            deviceSoftware.ui = "miui";
            deviceSoftware.version = VendorHelper.getMIUIVersionName();
        } else if (VendorHelper.isOPPO()) {
            deviceSoftware.dvm = "";
            deviceSoftware.dvm_version = "";
            deviceSoftware.ui = "coloros";
            deviceSoftware.version = VendorHelper.getColorUIVersionName();
        } else if (VendorHelper.isVIVO()) {
            String vivoFullVersion = VendorHelper.getVivoUIFullVersion();
            deviceSoftware.dvm = "";
            deviceSoftware.dvm_version = "";
            if (vivoFullVersion.toLowerCase().startsWith("origin")) {
                deviceSoftware.ui = "originos";
            } else {
                deviceSoftware.ui = "funtouchos";
            }
            // Lowercases and drops every run of characters other than digits and dots, e.g.
            // "OriginOS 3.0" gives "3.0" and "Funtouch OS_11.1" gives "11.1".
            deviceSoftware.version = vivoFullVersion.toLowerCase().replaceAll("[^0-9\\.]+", "");
        }
        BizCache.setDeviceSoftware(getReactApplicationContext(), GsonUtil.toJson(deviceSoftware));

        // The promise settles only inside this callback, so JS waits for the SDK's own result; on
        // error the numeric code becomes the rejection code and a null errorData becomes an empty
        // string.
        ABManager.getInstance().init(getReactApplicationContext(), httpServer, appId, appSecret, new ABCallBack<Boolean>() {
            @Override
            public void onSuccess(Boolean success) {
                promise.resolve(success);
            }

            @Override
            public void onError(int errorCode, String errorMsg, JSONObject errorData) {
                String editErrorData = errorData != null ? errorData.toString() : "";
                promise.reject(String.valueOf(errorCode), new AbRNError(errorCode, errorMsg, editErrorData).errorData());
            }
        });

    }

    @ReactMethod
    public void setBaseUrl(String baseUrl) {
        AbConfigurationHelper.getInstance().setBaseUrl(baseUrl);
    }

    @ReactMethod
    public void getBaseUrl(final Promise promise) {
        promise.resolve(AbConfigurationHelper.getInstance().getBaseUrl());
    }

    @ReactMethod
    public void setLocal(String local) {
        AbConfigurationHelper.getInstance().setLocal(local);
    }

    @ReactMethod
    public void getLocal(final Promise promise) {
        promise.resolve(AbConfigurationHelper.getInstance().getLocal());
    }

    @ReactMethod
    public void getParentUUID(String account, final Promise promise) {
        // Resolves only the uuid field of the entry stored for this account in the parent app
        // group.
        promise.resolve(UUIDManager.getInstance().getUUID(getReactApplicationContext(), aiananasParentAppGroup, account).uuid);
    }

    @ReactMethod
    public void getUUID(final Promise promise) {
        try {
            // A missing kid UUID resolves to an empty string rather than a rejection, so JS should
            // test for "" instead of catching.
            if (UUIDManager.getInstance().getKidsUUID(getReactApplicationContext(), aiananasAppGroup) != null) {
                promise.resolve(UUIDManager.getInstance().getKidsUUID(getReactApplicationContext(), aiananasAppGroup).uuid);
            } else {
                promise.resolve("");
            }
        } catch (Exception exception) {
            // The rejection code here is the exception's hash code, which differs per exception
            // object and cannot be matched as a fixed code.
            promise.reject(String.valueOf(exception.hashCode()), new AbRNError(exception.hashCode(), exception.getMessage(), "").errorData());
        }
    }

    @ReactMethod
    public void setUUID(String udid, final Promise promise) {
        UUIDManager.getInstance().setKidsUUID(getReactApplicationContext(), aiananasAppGroup, udid);
        promise.resolve(true);
    }

    @ReactMethod
    public void setAppUA(String appUa) {
        AbConfigurationHelper.getInstance().setAppUa(appUa);
    }

    @ReactMethod
    public void getAppUA(final Promise promise) {
        promise.resolve(AbConfigurationHelper.getInstance().getAppUa());
    }

    @ReactMethod
    public void getApplicationInfo(final Promise promise) {
        ApplicationInfo appInfo = UUIDManager.getInstance().getAppInfo(getReactApplicationContext().getApplicationContext(), aiananasAppGroup);
        if (appInfo != null) {
            promise.resolve(GsonUtil.toJson(appInfo));
        } else {
            // 10000 is the generic error code this module uses for local failures. The message
            // text comes from the app's resources.
            promise.reject(String.valueOf(10000), new AbRNError(10000, getReactApplicationContext().getString(R.string.load_user_info_error), "").errorData());
        }
    }

    @ReactMethod
    public void getOS(final Promise promise) {
        promise.resolve(VendorHelper.getOS(getCurrentActivity()));
    }

    @ReactMethod
    public void setRoleId(String roleId, final Promise promise) {
        UUIDManager.getInstance().setRoleId(getReactApplicationContext().getApplicationContext(), aiananasAppGroup, roleId);
        promise.resolve(true);
    }

    @ReactMethod
    public void setVkey(String vkey, final Promise promise) {
        UUIDManager.getInstance().setVkey(getReactApplicationContext().getApplicationContext(), aiananasAppGroup, vkey);
        promise.resolve(true);
    }

    @ReactMethod
    public void getInnerKey(final Promise promise) {
        // Forwards null as the argument and resolves whatever the configuration helper returns.
        promise.resolve(AbConfigurationHelper.getInstance().platfromEncD(null));
    }

    @ReactMethod
    public void getAppVersion(final Promise promise) {
        // Fixed string, not read from the package, so it must be edited here whenever the reported
        // version changes.
        promise.resolve("1.1.2102");
    }

    @ReactMethod
    public void guardIsRunning(final Promise promise) {
        promise.resolve(Recoder.recoderIsRunning(getReactApplicationContext()));
    }

    @ReactMethod
    public void setParentMode(boolean isParentMode) {
        // The local flag is saved first; a failure of the remote update through the data provider
        // is only logged, so the local change stays in place.
        BizCache.setParentMode(getReactApplicationContext(), isParentMode);
        try {
            DataProviderHelper.remoteSetParentMode(getReactApplicationContext(), isParentMode);
        } catch (Exception e) {
            AbLogger.e(e.getLocalizedMessage());
        }
        // Lock settings are turned on exactly when leaving parent mode, i.e. entering kid mode.
        Utils.setLockSetting(getReactApplicationContext(), !isParentMode);
        if (!isParentMode) {
            // On entering kid mode the screen-off and screen-on counters are reset and the
            // countdown set before isLockScreen is read for the eye-protect setting.
            LockScreenSetting.sharedInstance(getReactApplicationContext()).resetScreenOffSeconds(getReactApplicationContext());
            LockScreenSetting.sharedInstance(getReactApplicationContext()).resetScreenOnSeconds(getReactApplicationContext());
            LockScreenSetting.sharedInstance(getReactApplicationContext()).setScreenCountDown(getReactApplicationContext());
            Utils.setLockEyeProtect(getReactApplicationContext(), LockScreenSetting.sharedInstance(getReactApplicationContext()).isLockScreen(getReactApplicationContext()));
        }
    }

    @ReactMethod
    public void isParentMode(final Promise promise) {
        promise.resolve(BizCache.isParentMode(getReactApplicationContext()));
    }

    @ReactMethod
    public void getDeviceVendor(final Promise promise) {
        // Lowercased so JS can compare brands without caring about case.
        promise.resolve(VendorHelper.getBrand().toLowerCase());
    }

    @ReactMethod
    public void getInstalledApps(final Promise promise) {
        // Resolves the package list as a JSON string, which JS has to parse.
        promise.resolve(GsonUtil.toJson(InstalledPackagesManager.getPackages(getReactApplicationContext())));
    }

    @ReactMethod
    public void saveUploadedAppsHash(String hash) {
        // Stores the hash JS sends after an upload; this module does not compute it.
        InstalledPackagesManager.setInstalledPackageHash(getReactApplicationContext(), hash);
    }

    @ReactMethod
    public void isMDMManagerInstalled(final Promise promise) {
        promise.resolve(InstalledPackagesManager.isMDMManagerInstalled(getReactApplicationContext()));
    }

    @ReactMethod
    public void isParentAppInstalled(final Promise promise) {
        promise.resolve(InstalledPackagesManager.isParentAppInstalled(getReactApplicationContext()));
    }

    /**
     * Emits through the React Native device event emitter, so only JS listeners registered under
     * the event name receive the message.
     */
    private void sendMessageToJs(String event, String message) {
        getReactApplicationContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(event, message);
    }

    @ReactMethod
    public void getMDMAppVersionCode(final Promise promise) {
        // The version is cast to int before it goes to the bridge.
        promise.resolve((int) InstalledPackagesManager.getMDMManagerVersion(getReactApplicationContext()));
    }

    @ReactMethod
    public void getHostName(final Promise promise) {
        try {
            promise.resolve(VendorHelper.getHostName(getReactApplicationContext()));
        } catch (Exception e) {
            // As in getUUID, the rejection code is the exception's hash code.
            promise.reject(String.valueOf(e.hashCode()), new AbRNError(e).errorData());
        }
    }

    @ReactMethod
    public void exitApp() {
        // Finishes only the activity currently in front.
        getReactApplicationContext().getCurrentActivity().finish();
    }

    @ReactMethod
    public void setTtsEnable(boolean enable, final Promise promise) {
        Utils.setTtsEnable(getReactApplicationContext(), enable);
        promise.resolve(true);
    }

    @ReactMethod
    public void isTtsEnable(final Promise promise) {
        promise.resolve(Utils.isTtsEnable(getReactApplicationContext()));
    }

    @ReactMethod
    public void setIsVivoAppStoreVersion(boolean isVivoAppStoreVersion) {
        BizCache.setIsVivoAppStoreVersion(getReactApplicationContext(), isVivoAppStoreVersion);
    }

    @ReactMethod
    public void isVivoAppStoreVersion(final Promise promise) {
        promise.resolve(BizCache.isVivoAppStoreVersion(getReactApplicationContext()));
    }

    @ReactMethod
    public void setIsInViewGuide(boolean inViewGuide) {
        Utils.setIsInViewGuide(getReactApplicationContext(), inViewGuide);
    }

    @ReactMethod
    public void isInViewGuide(Promise promise) {
        promise.resolve(Utils.isInViewGuide(getReactApplicationContext()));
    }



    @ReactMethod
    public void startMDM() {
       AbLogger.d("startMDM");
       Intent intent = new Intent();
       // Explicit component within this app's package, so the home activity is started directly
       // without intent resolution.
       intent.setComponent(new ComponentName("cn.com.garrivik.aiananas.kid", "cn.com.garrivik.aiananas.kid.keepalive.widget.HomeActivity"));
       // NEW_TASK is required because the start comes from a non-activity context;
       // REORDER_TO_FRONT brings an existing instance of the activity forward instead of stacking
       // a new one.
       intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
       getReactApplicationContext().startActivity(intent);
    }
}
