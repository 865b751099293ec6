/*
 * Exposes GET, POST, PUT, PATCH and DELETE to React Native JavaScript as promise-returning
 * methods, and all five funnel into one request routine. That routine checks connectivity and
 * loads the app info, the device UUID and a platform key. It then derives a per-message AES key
 * from that key and a fresh message id, builds signed headers and an encrypted RequestMessage, and
 * posts it through the SDK's Nats call. The reply body is decrypted with the same per-message key
 * before the promise resolves. Every failure path rejects the promise with a JSON error built by
 * AbRNError.
 */
package cn.com.garrivik.aiananas.kid.AbSdk;

import android.content.Context;

import cn.com.garrivik.abudid.ApplicationInfo;
import cn.com.garrivik.abudid.UUIDManager;
import cn.com.garrivik.aiananas.kid.R;
import cn.com.garrivik.natsclient.message.NatsRequest;
import cn.com.garrivik.natsclient.message.RequestMessage;
import cn.com.garrivik.natsclient.message.RequestMessageHeader;
import cn.com.garrivik.natsclient.message.ResponseMessage;
import cn.com.garrivik.sdk.cloudapi.api.AbCrypto;
import cn.com.garrivik.sdk.core.cache.BizCache;
import cn.com.garrivik.sdk.core.db.helper.AbConfigurationHelper;
import cn.com.garrivik.sdk.core.net.ABResult;
import cn.com.garrivik.sdk.core.utils.GsonUtil;
import cn.com.garrivik.sdk.core.utils.NetWorkUtils;
import cn.com.garrivik.sdk.core.utils.StringUtils;
import cn.com.garrivik.sdk.core.utils.VendorHelper;
import cn.com.garrivik.sdk.inter.ABCallBack;
import cn.com.garrivik.sdk.manager.ABManager;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONException;
import org.json.JSONObject;

public class AbHttpApiManagerV2 extends ReactContextBaseJavaModule {
    /**
     * Prefixed to every path passed in from JavaScript, so "/user" becomes "/home-api/user". It is
     * public, static and not final, so reassigning it changes all later requests.
     */
    public static String PUBLIC_PATH = "/home-api";

    @Override
    public String getName() {
        // React Native exposes the module to JavaScript under this string, so the JS side must use
        // exactly this name.
        return "AbHttpApiManagerV2";
    }
    public AbHttpApiManagerV2(ReactApplicationContext reactContext){
        super(reactContext);
    }

    /**
     * Builds the default headers first and then copies the caller's map over them, so a JS header
     * with the same key (for example "Content-Type") replaces the default. A null map leaves only
     * the defaults.
     */
    public static HashMap<String,Object> headers(ReadableMap headers,String method, ApplicationInfo app,String messageId,String udid) throws NoSuchAlgorithmException {
        HashMap<String,Object> hs = commonHeader(method,app,messageId,udid);
        if (headers != null) {
            hs.putAll(headers.toHashMap());
        }
        return hs;
    }

    /**
     * X-SKey is SHA-1 of app.vKey, and X-Msg-Sign is MD5 of vKey, udid and messageId concatenated
     * in that order. Both are left out when app is null. The method must be non-null because
     * toUpperCase is called on it.
     */
    private static HashMap<String,Object> commonHeader(String method, ApplicationInfo app,String messageId,String udid) throws NoSuchAlgorithmException {
        HashMap<String, Object> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        if (app != null) {
            headers.put("X-SKey", AbCrypto.sha1(app.vKey));
        }
        headers.put("X-HTTP-METHOD-OVERRIDE",method.toUpperCase());
        headers.put("X-App-Type", "kid");
        headers.put("X-Msg-ID", messageId);
        if (app != null) {
            headers.put("X-Msg-Sign", AbCrypto.md5(app.vKey+udid+messageId));
        }
        headers.put("X-Http-Response", "1");
        headers.put("X-Nats-response", "0");
        return headers;
    }

    /**
     * Encrypts the raw body with AES-256-CBC under the given key and wraps it with the method,
     * path, query map, the same skey and sign values as the headers, and device details. When app
     * is null, skey and sign stay empty strings rather than being omitted.
     */
    public static RequestMessage body(Context context,String path, String method, String query, String body,String messageId,String udid, String key, ApplicationInfo app) throws NoSuchAlgorithmException, IllegalBlockSizeException, InvalidKeyException, BadPaddingException, InvalidAlgorithmParameterException, NoSuchPaddingException {
        String skey = "";
        String sign = "";
        if (app != null) {
            skey = AbCrypto.sha1(app.vKey);
            sign = AbCrypto.md5(app.vKey+udid+messageId);
        }
        String encryptedBody = AbCrypto.aes256CBCPadEncrypt(body,key);

        // The query string is parsed as a JSON object. If parsing yields null, an empty map is
        // used so RequestMessage never receives a null query.
        HashMap<String, Object> queryMap = GsonUtil.fromJson(query, HashMap.class);
        if (queryMap == null) {
            queryMap = new HashMap<>();
        }
        RequestMessage requestMessage =  new RequestMessage(method,
                path, queryMap, skey, sign,encryptedBody,
                VendorHelper.getHostName(context),
                VendorHelper.getBrand(),
                BizCache.getAppVersion(context),
                BizCache.getOS(context) ,BizCache.getDeviceSoftware(context));
        // Carries the same id that went into X-Msg-ID, the signature and the body key, so all four
        // agree for one request.
        requestMessage.MSG_ID = messageId;
        return requestMessage;
    }

    /**
     * The five bridge methods differ only in the method constant they pass, and even GET forwards
     * a body.
     */
    @ReactMethod
    public void get(String aPath,
                    ReadableMap headers,
                    String query,
                    String body,final Promise promise){
        request(aPath,RequestMessageHeader.GET,headers,query,body,promise);
    }

    @ReactMethod
    public void post(
            String aPath,
            ReadableMap headers,
            String query,
            String body,final Promise promise){
            request(aPath,RequestMessageHeader.POST,headers,query,body,promise);
    }

    @ReactMethod
    public void put(
            String aPath,
            ReadableMap headers,
            String query,
            String body,final Promise promise){
        request(aPath,RequestMessageHeader.PUT,headers,query,body,promise);
    }

    @ReactMethod
    public void patch(
            String aPath,
            ReadableMap headers,
            String query,
            String body,final Promise promise){
        request(aPath,RequestMessageHeader.PATCH,headers,query,body,promise);
    }

    @ReactMethod
    public void delete(
            String aPath,
            ReadableMap headers,
            String query,
            String body,final Promise promise){

        request(aPath,RequestMessageHeader.DELETE,headers,query,body,promise);
    }

    /**
     * Order matters: each check either rejects and returns or supplies a value the next step
     * needs. Nothing is sent until app info, udid, the platform key and the body key are all
     * available.
     */
    private void request(
            String aPath,//API地址
            String method,//method GET,POST,DELETE,PUT,PATCH
            ReadableMap headers,//原始的Header字典
            String urlParams,//url参数
            String body,//原始的BODY
            final Promise promise
    ){
        // Rejects with code "10000" and a connection message before any key or UUID work is done.
        if (!NetWorkUtils.isConnected(getReactApplicationContext())){
            promise.reject(String.valueOf(10000), new AbRNError(10000,getReactApplicationContext().getResources().getString(R.string.connect_error),"").errorData());
            return;
        }

        String path = AbHttpApiManagerV2.PUBLIC_PATH+aPath;
        //app
        ApplicationInfo app = UUIDManager.getInstance().getAppInfo(getReactApplicationContext().getApplicationContext(), "aiananasKidsAppGroup");
        if (app == null) {
            promise.reject(String.valueOf(10000), new AbRNError(10000,getReactApplicationContext().getResources().getString(R.string.load_user_info_error),"").errorData());
            return;
        }
        //messageId
        String messageId = NatsRequest.genMessageId(RequestMessage.KIDS_REPLY);
        //udid
        String udid ;
        // Any exception while reading the kids UUID rejects with code "401" and the
        // waiting-for-activation text. The payload code is the exception's hashCode.
        try {
            udid = UUIDManager.getInstance().getKidsUUID(getReactApplicationContext(), "aiananasKidsAppGroup").uuid;
        }catch (Exception e){
            promise.reject(String.valueOf(401), new AbRNError(e.hashCode(),getReactApplicationContext().getString(R.string.waiting_for_active),"").errorData());
            return;
        }
        //bodyKey
        String encKey = AbConfigurationHelper.getInstance().platfromEncD(null);
        // An empty platform key gets the same "401" rejection, with payload code -1.
        if (StringUtils.isEmpty(encKey)){
            promise.reject(String.valueOf(401), new AbRNError(-1,getReactApplicationContext().getString(R.string.waiting_for_active),"").errorData());
            return;
        }
        String bodyKey;
        try {
            // The body key is MD5 of the platform key plus messageId, so it changes on every
            // request. The callback captures this exact value to decrypt the reply.
            bodyKey = AbCrypto.md5(encKey+messageId);
        } catch (NoSuchAlgorithmException e) {
            promise.reject(String.valueOf(e.hashCode()), new AbRNError(e.hashCode(),getReactApplicationContext().getString(R.string.inner_key_error),"").errorData());
            return;
        }

        try {
            HashMap<String, Object> headersMap = headers(headers,method,app,messageId,udid);
            RequestMessage rm = body(getReactApplicationContext(),path,method,urlParams,body,messageId,udid,bodyKey,app);
            ABManager.getInstance().getAbHttpApimanager().postUri4Nats(
                    path, headersMap, GsonUtil.toJson(rm), false, new ABCallBack<ABResult<String>>() {
                        @Override
                        public void onSuccess(ABResult<String> stringABResult) {
                            // The success callback receives the raw reply body plus the captured
                            // bodyKey. Transport errors are routed to error() instead.
                            success(stringABResult.body,bodyKey,promise);
                        }

                        @Override
                        public void onError(int code, String msg, JSONObject jsonObject) {
                            error(code,msg,jsonObject,promise);
                        }
                    });
        } catch (NoSuchAlgorithmException e) {
            // Each of the six crypto exceptions from header or body building is logged and rejects
            // with the exception's hashCode as the code string and its message in the payload.
            e.printStackTrace();
            promise.reject(String.valueOf(e.hashCode()), new AbRNError(e).errorData());
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
            promise.reject(String.valueOf(e.hashCode()), new AbRNError(e).errorData());
        } catch (InvalidKeyException e) {
            e.printStackTrace();
            promise.reject(String.valueOf(e.hashCode()), new AbRNError(e).errorData());
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
            promise.reject(String.valueOf(e.hashCode()), new AbRNError(e).errorData());
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
            promise.reject(String.valueOf(e.hashCode()), new AbRNError(e).errorData());
        } catch (BadPaddingException e) {
            e.printStackTrace();
            promise.reject(String.valueOf(e.hashCode()), new AbRNError(e).errorData());
        }
    }

    /**
     * Normalises the reply JSON, decrypts its data field, then resolves or rejects the promise
     * depending on ret_code.
     */
    private void success(String body,String bodyKey,Promise promise){

        JSONObject jsonObject;
        String response = "";
        try {
            jsonObject = new JSONObject(body);
            // A reply with no "data" key makes get throw a JSONException, which rejects the
            // promise.
            Object data = jsonObject.get("data");
            // Any non-string data, such as an object or JSON null, is replaced with "" so that
            // Gson can map it onto the String field. This empty value then becomes "{}" below.
            if (!(data instanceof String)){
                data = "";
                jsonObject.put("data", data);
            }
            response = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            promise.reject(String.valueOf(e.hashCode()), new AbRNError(e).errorData());
            return;
        }
        ResponseMessage responseMessage = GsonUtil.fromJson(response,ResponseMessage.class);
        String data = responseMessage.data;
        // A decryption failure of any listed kind, including IllegalArgumentException, does not
        // reject. It substitutes "{}" and lets ret_code decide the outcome.
        if (!StringUtils.isEmpty(data)) {
            try {
                responseMessage.data = AbCrypto.aes256CBCPadDecrypt(data,bodyKey);
            } catch (NoSuchPaddingException e) {
                e.printStackTrace();
                responseMessage.data = "{}";
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
                responseMessage.data = "{}";
            } catch (InvalidAlgorithmParameterException e) {
                e.printStackTrace();
                responseMessage.data = "{}";
            } catch (InvalidKeyException e) {
                e.printStackTrace();
                responseMessage.data = "{}";
            } catch (BadPaddingException e) {
                e.printStackTrace();
                responseMessage.data = "{}";
            } catch (IllegalBlockSizeException e) {
                e.printStackTrace();
                responseMessage.data = "{}";
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                responseMessage.data = "{}";
            }
        }else {
            responseMessage.data = "{}";
        }
        // Only ret_code 200 resolves, with the whole message re-serialised and data now holding
        // plaintext. Any other code rejects with that code as the string and the decrypted data as
        // userInfo.
        if (responseMessage != null && responseMessage.ret_code == 200){
            promise.resolve(GsonUtil.toJson(responseMessage));
        }else {
            promise.reject(String.valueOf(responseMessage.ret_code), new AbRNError(responseMessage.ret_code,responseMessage.ret_msg,responseMessage.data).errorData());
        }
    }

    /**
     * The transport error's JSON object is serialised as userInfo, or "" when it is null, and code
     * and msg pass through unchanged.
     */
    private void error(int code,String msg, JSONObject jsonObject,Promise promise){
        String body = "";
        if (jsonObject != null) {
            body = jsonObject.toString();
        }
        promise.reject(String.valueOf(code), new AbRNError(code, msg,body).errorData());
    }
}
