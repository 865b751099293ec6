/*
 * Bridges push registration to JavaScript and forwards incoming pushes as device events.
 * registerPush picks a provider by vendor. On Huawei and Xiaomi it fetches a token and then
 * registers a local broadcast receiver that turns intents into JS events. On other devices it goes
 * through AliPushManager, whose callbacks emit the events directly. The receiver field holds at
 * most one registration: re-registering first drops the old one, and invalidate drops it when the
 * module is torn down. unRegisterPush and ubbind always call AliPushManager, whatever the vendor.
 */
package cn.com.garrivik.aiananas.kid.AbSdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import cn.com.garrivik.aiananas.kid.R;
import cn.com.garrivik.aiananas.kid.service.AbHuaweiPushService;
import cn.com.garrivik.aiananas.kid.service.GetPushTokenCallback;
import cn.com.garrivik.aiananas.kid.service.PushCachedToken;
import cn.com.garrivik.aiananas.kid.service.XMPushReceiver;
import cn.com.garrivik.pushlib.AliPushCallback;
import cn.com.garrivik.pushlib.AliPushManager;
import cn.com.garrivik.pushlib.AndroidPushMessage;
import cn.com.garrivik.pushlib.PushMessage;
import cn.com.garrivik.pushlib.UnbindCallback;
import cn.com.garrivik.pushlib.UnregisterPushCallback;
import cn.com.garrivik.sdk.core.utils.GsonUtil;
import cn.com.garrivik.sdk.core.utils.VendorHelper;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.modules.core.DeviceEventManagerModule;

public class AbPushManager extends ReactContextBaseJavaModule {

    /**
     * Event names JS subscribes to through the device event emitter. Each payload is a JSON string
     * of the type in the trailing comment, except channel-open, which sends the literal "true".
     */
    private static String PushDidRevNotification = "PushDidRevNotification";//字类型:AndroidPushMessage
    private static String PushDidRvcMessage = "PushDidRvcMessage";//字类型:PushMessage
    private static String PushDidOpenNotification = "PushDidOpenNotification";//字类型:AndroidPushMessage
    private static String PushDidChannelOpen = "PushDidChannelOpen";//字类型:String

    @Override
    public String getName() {
        return "AbPushManager";
    }

    public AbPushManager(ReactApplicationContext reactContext){
        super(reactContext);
    }

    @ReactMethod
    public void registerPush(String clientId, final Promise promise){
        // Vendors are tested in order: Huawei, then Xiaomi, then everything else. clientId is used
        // only in the last branch.
        if (VendorHelper.isHuawei()) {
            AbHuaweiPushService.getToken(getReactApplicationContext(), new GetPushTokenCallback() {
                @Override
                public void success(PushCachedToken pushToken) {
                    promise.resolve(GsonUtil.toJson(pushToken));
                    // The promise is resolved before the receiver is registered, so pushes
                    // broadcast in between are not forwarded.
                    registerPushBroadcastReceiver();
                }

                @Override
                public void failed() {
                    // Token failure rejects with code "400001" and a localised message wrapped in
                    // AbRNError JSON.
                    promise.reject("400001",new AbRNError(400001,
                            getReactApplicationContext().getString(R.string.push_token_get_failed),"").errorData());
                }
            });
        } else if (VendorHelper.isXiaomi()) {
            XMPushReceiver.getToken(getReactApplicationContext(), new GetPushTokenCallback() {
                @Override
                public void success(PushCachedToken pushToken) {
                    promise.resolve(GsonUtil.toJson(pushToken));
                    registerPushBroadcastReceiver();
                }

                @Override
                public void failed() {
                    promise.reject("400001",new AbRNError(400001,
                            getReactApplicationContext().getString(R.string.push_token_get_failed),"").errorData());
                }
            });
        } else {
            AliPushManager.getInstance().registerPush(getReactApplicationContext(), clientId, "AiananasKids", new AliPushCallback() {
                @Override
                public void registerSuccess(String deviceId) {
                    // The token pairs the lowercased Build.MANUFACTURER with the Ali device id. No
                    // broadcast receiver is registered in this branch, because the callbacks below
                    // deliver messages themselves.
                    PushCachedToken token = new PushCachedToken(Build.MANUFACTURER.toLowerCase(), deviceId);
                    promise.resolve(GsonUtil.toJson(token));
                }

                @Override
                public void registerFailed(String errorCode, String errorMessage) {
                    // Rejects with Ali's code and message as they are, not as AbRNError JSON,
                    // unlike the vendor branches.
                    promise.reject(errorCode, errorMessage);
                }

                @Override
                public void didRcvMessage(PushMessage message) {
                    sendMessageToJs(PushDidRvcMessage,GsonUtil.toJson(message));
                }

                @Override
                public void didRevNotification(AndroidPushMessage message) {
                    sendMessageToJs(PushDidRevNotification,GsonUtil.toJson(message));
                }

                @Override
                public void didOpenNotification(AndroidPushMessage message) {
                    sendMessageToJs(PushDidOpenNotification,GsonUtil.toJson(message));
                }

                @Override
                public void didPushChannelOpen() {
                    sendMessageToJs(PushDidChannelOpen,"true");
                }
            });
        }
    }

    @ReactMethod
    public void unRegisterPush(final Promise promise){
        // Called on every vendor, including Huawei and Xiaomi devices that registered through
        // their own services.
        AliPushManager.getInstance().unRegisterPush(new UnregisterPushCallback() {
            @Override
            public void onSuccess() {
                promise.resolve(true);
            }

            @Override
            public void onError(String code, String message) {
                promise.reject(code,message);
            }
        });
    }

    @ReactMethod
    public void ubbind(final Promise promise){
        AliPushManager.getInstance().unbind(new UnbindCallback() {
            @Override
            public void onSuccess() {
                promise.resolve(true);
            }

            @Override
            public void onError(String code, String message) {
                promise.reject(code,message);
            }
        });
    }

    private void sendMessageToJs(String eventName, String body){
        getReactApplicationContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(eventName,body);
    }

    /**
     * Holds the single live receiver, or null when none is registered. Only
     * registerPushBroadcastReceiver and unregisterPushBroadcastReceiver change it.
     */
    private BroadcastReceiver receiver;

    @Override
    public void invalidate() {
        // A reloaded JS context builds a new module; the old one's receiver goes with it.
        unregisterPushBroadcastReceiver();
    }

    private void registerPushBroadcastReceiver() {
        // Without this step, a second registerPush would register another receiver and lose the
        // reference to the first, which could then never be unregistered.
        if (receiver != null) {
            unregisterPushBroadcastReceiver();
        }

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(getReactApplicationContext().getString(R.string.garrivik_notification_broadcast));
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String message = intent.getStringExtra(getReactApplicationContext().getString(R.string.garrivik_push_message));
                // The message extra is checked first. If an intent carries both extras, only the
                // message is forwarded.
                if (message != null) {
                    sendMessageToJs(PushDidRvcMessage, message);
                    return;
                }
                String notification = intent.getStringExtra(getReactApplicationContext().getString(R.string.garrivik_push_notification));
                if (notification != null) {
                    // The notification is already a string, but GsonUtil.toJson wraps it as a
                    // quoted JSON string literal. The message branch, by contrast, forwards its
                    // string as it is.
                    sendMessageToJs(PushDidRevNotification, GsonUtil.toJson(notification));
                    return;
                }
            }
        };
        // On Android 13 (API 33) and later, the receiver is registered as not exported so that
        // broadcasts from other apps do not reach it. Older versions use the two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getReactApplicationContext().registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getReactApplicationContext().registerReceiver(receiver, intentFilter);
        }

    }

    private void unregisterPushBroadcastReceiver() {
        if (receiver != null) {
            getReactApplicationContext().unregisterReceiver(receiver);
        }
        // Resetting the field to null makes later calls no-ops and lets
        // registerPushBroadcastReceiver skip its cleanup.
        receiver = null;
    }
}
