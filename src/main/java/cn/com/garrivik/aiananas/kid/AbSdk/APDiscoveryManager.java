package cn.com.garrivik.aiananas.kid.AbSdk;

import cn.com.garrivik.broadcastdiscovery.Discovery;
import cn.com.garrivik.broadcastdiscovery.DiscoveryCallback;
import cn.com.garrivik.broadcastdiscovery.DiscoveryData;
import cn.com.garrivik.broadcastdiscovery.RequestData;
import cn.com.garrivik.broadcastdiscovery.ResponseData;
import cn.com.garrivik.sdk.cloudapi.api.AbCrypto;
import cn.com.garrivik.sdk.core.db.helper.AbConfigurationHelper;
import cn.com.garrivik.sdk.core.exception.AbException;
import cn.com.garrivik.sdk.core.log.AbLogger;
import cn.com.garrivik.sdk.core.utils.GsonUtil;
import cn.com.garrivik.sdk.core.utils.NetWorkUtils;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class APDiscoveryManager extends ReactContextBaseJavaModule {

    private Discovery discovery;
    private static String DiscoveryError = "DiscoveryError";
    private static String DiscoveryHasDone = "DiscoveryHasDone";
    private static String DiscoveryDidRcvData = "DiscoveryDidRcvData";
    private static String DiscoveryStart = "DiscoveryStart";

    public APDiscoveryManager(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "APDiscoveryManager";
    }

    @ReactMethod
    public void startDiscovery(int port, final String api, int timeout, final String data, final Promise promise) {
        if(discovery != null) {
            discovery.stop();
            discovery = null;
        }

        try {
            discovery = new Discovery(port, this.getReactApplicationContext());
            discovery.start(timeout, GsonUtil.toJson(requestData(api, data)), new DiscoveryCallback() {
                @Override
                public void discoveryRcvData(DiscoveryData discoveryData) {
                    try {
                        String result = onRcvData(discoveryData.data);
                        if(result != null) {
                            AbLogger.d("discoveryRcvData: " + result);
                            sendMessageToJs(DiscoveryDidRcvData, result);
                            if(discovery != null)
                                discovery.stop();
                        }
                        else
                            sendMessageToJs(DiscoveryError, new AbRNError(10000, "Data error", "").errorData());

                    } catch (NoSuchAlgorithmException e) {
                        sendMessageToJs(DiscoveryError, new AbRNError(e).errorData());
                    } catch (IllegalBlockSizeException e) {
                        sendMessageToJs(DiscoveryError, new AbRNError(e).errorData());
                    } catch (InvalidKeyException e) {
                        sendMessageToJs(DiscoveryError, new AbRNError(e).errorData());
                    } catch (BadPaddingException e) {
                        sendMessageToJs(DiscoveryError, new AbRNError(e).errorData());
                    } catch (InvalidAlgorithmParameterException e) {
                        sendMessageToJs(DiscoveryError, new AbRNError(e).errorData());
                    } catch (NoSuchPaddingException e) {
                        sendMessageToJs(DiscoveryError, new AbRNError(e).errorData());
                    } catch (IllegalArgumentException e) {
                        sendMessageToJs(DiscoveryError, new AbRNError(e).errorData());
                    } catch (JsonParseException e) {
                        sendMessageToJs(DiscoveryError, new AbRNError(e).errorData());
                    }
                }

                @Override
                public void discoveryFailed(AbException e) {
                    sendMessageToJs(DiscoveryError, new AbRNError(e).errorData());
                }

                @Override
                public void discoveryDone() {
                    sendMessageToJs(DiscoveryHasDone, "");
                }
            });
        } catch (IOException e) {
            promise.reject(String.valueOf(e.hashCode()), new AbRNError(e).errorData());
            return;
        } catch (NoSuchAlgorithmException e) {
            promise.reject(String.valueOf(e.hashCode()), new AbRNError(e).errorData());
            return;
        } catch (NoSuchPaddingException e) {
            promise.reject(String.valueOf(e.hashCode()), new AbRNError(e).errorData());
            return;
        } catch (InvalidKeyException e) {
            e.printStackTrace();
            promise.reject(String.valueOf(e.hashCode()), new AbRNError(e).errorData());
            return;
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
            promise.reject(String.valueOf(e.hashCode()), new AbRNError(e).errorData());
            return;
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
            promise.reject(String.valueOf(e.hashCode()), new AbRNError(e).errorData());
            return;
        } catch (BadPaddingException e) {
            e.printStackTrace();
            promise.reject(String.valueOf(e.hashCode()), new AbRNError(e).errorData());
            return;
        }

        promise.resolve(true);
        sendMessageToJs(DiscoveryStart, "");
    }

    @ReactMethod
    public void stopDiscovery(final Promise promise) {
        if(discovery != null) {
            discovery.stop();
        }

        promise.resolve(true);
    }

    private void sendMessageToJs(String eventName, String body) {
        getReactApplicationContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(eventName, body);
    }

    private String onRcvData(String data) throws NoSuchAlgorithmException, IllegalBlockSizeException, InvalidKeyException, BadPaddingException, InvalidAlgorithmParameterException, NoSuchPaddingException, IllegalArgumentException {
        if(data == null)
            return null;

        ResponseData responseData = GsonUtil.fromJson(data, ResponseData.class);
        if(responseData == null || responseData.ret_msg == null || responseData.ret_code != 200 || responseData.data == null || responseData.data.length() <= 0)
            return null;

        String encKey = AbCrypto.md5(NetWorkUtils.getWifiIpAddress(getReactApplicationContext()) + AbConfigurationHelper.getInstance().platfromEncD(null));
        responseData.data = AbCrypto.aes256CBCPadDecrypt(responseData.data, encKey);

        return GsonUtil.toJson(responseData);
    }

    private RequestData requestData(String api, String message) throws IOException, NoSuchAlgorithmException, IllegalBlockSizeException, InvalidKeyException, BadPaddingException, InvalidAlgorithmParameterException, NoSuchPaddingException {
        String encKey = AbCrypto.md5(NetWorkUtils.getWifiIpAddress(getReactApplicationContext()) + AbConfigurationHelper.getInstance().platfromEncD(null));
        message = AbCrypto.aes256CBCPadEncrypt(message, encKey);

        return new RequestData(api, message);
    }

}
