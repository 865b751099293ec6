/*
 * Exposes the SDK's organization calls to React Native JavaScript as the module
 * "AbSdkOrgApiManager": fetching an organization, logging into one, joining by invite code,
 * creating one, and recording the login or switch organization. Each networked method first checks
 * connectivity and rejects with code 10000 and the app's connect_error text when offline, then
 * lets the SDK callback settle the promise. Successful results are serialized to JSON strings with
 * GsonUtil, and SDK errors are passed on as their numeric code plus an AbRNError payload. The two
 * setters return nothing to JS and just forward the id to the organization manager.
 */
package cn.com.garrivik.aiananas.kid.AbSdk;

import cn.com.garrivik.aiananas.kid.R;
import cn.com.garrivik.sdk.cloudapi.model.org.AbJoinOrgOutput;
import cn.com.garrivik.sdk.cloudapi.model.org.AbNewOrgOutput;
import cn.com.garrivik.sdk.cloudapi.model.org.AbOrgLoginOutput;
import cn.com.garrivik.sdk.cloudapi.model.org.AbOrgOutput;
import cn.com.garrivik.sdk.core.utils.GsonUtil;
import cn.com.garrivik.sdk.core.utils.NetWorkUtils;
import cn.com.garrivik.sdk.inter.ABCallBack;
import cn.com.garrivik.sdk.manager.ABManager;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import org.json.JSONObject;

public class AbSdkOrgApiManager extends ReactContextBaseJavaModule {

    private ReactApplicationContext mContext;

    public AbSdkOrgApiManager(ReactApplicationContext reactContext) {
        super(reactContext);
        mContext = reactContext;
    }

    @Override
    public String getName() {
        // JS reaches the module by this name, so renaming it breaks callers.
        return "AbSdkOrgApiManager";
    }

    @ReactMethod
    public void getOrg(String orgId, final Promise promise) {
        // Offline callers are rejected here before the SDK is called, with the same code 10000
        // used by the other modules.
        if (!NetWorkUtils.isConnected(getReactApplicationContext())) {
            promise.reject(String.valueOf(10000), new AbRNError(10000, getReactApplicationContext().getResources().getString(R.string.connect_error), "").errorData());
            return;
        }

        ABManager.getInstance().getOrgManager().getOrg(orgId, new ABCallBack<AbOrgOutput>() {
            @Override
            public void onSuccess(AbOrgOutput abOrgOutput) {
                // The output object reaches JS as a JSON string that JS must parse.
                String result = GsonUtil.toJson(abOrgOutput);
                promise.resolve(result);
            }

            @Override
            public void onError(int errorCode, String errorMsg, JSONObject errorData) {
                String editErrorData = errorData != null ? errorData.toString() : "";
                // The SDK's numeric code becomes the string rejection code, and null errorData
                // becomes an empty string.
                promise.reject(String.valueOf(errorCode), new AbRNError(errorCode, errorMsg, editErrorData).errorData());
            }
        });
    }

    @ReactMethod
    public void orgLogin(String orgId, final Promise promise) {
        // Same connectivity guard as getOrg, so logging in offline fails at once with code 10000.
        if (!NetWorkUtils.isConnected(getReactApplicationContext())) {
            promise.reject(String.valueOf(10000), new AbRNError(10000, getReactApplicationContext().getResources().getString(R.string.connect_error), "").errorData());
            return;
        }

        // The promise stays pending until the SDK callback runs, and only that callback settles
        // it.
        ABManager.getInstance().getOrgManager().orgLogin(orgId, new ABCallBack<AbOrgLoginOutput>() {
            @Override
            public void onSuccess(AbOrgLoginOutput abOrgLoginOutput) {
                String result = GsonUtil.toJson(abOrgLoginOutput);
                promise.resolve(result);
            }

            @Override
            public void onError(int errorCode, String errorMsg, JSONObject errorData) {
                String editErrorData = errorData != null ? errorData.toString() : "";
                promise.reject(String.valueOf(errorCode), new AbRNError(errorCode, errorMsg, editErrorData).errorData());
            }
        });
    }

    @ReactMethod
    public void joinOrg(String inviteCode, final Promise promise) {
        // Joining needs the server, so an offline device is rejected before the invite code is
        // sent anywhere.
        if (!NetWorkUtils.isConnected(getReactApplicationContext())) {
            promise.reject(String.valueOf(10000), new AbRNError(10000, getReactApplicationContext().getResources().getString(R.string.connect_error), "").errorData());
            return;
        }

        // The invite code is passed to the SDK unchanged; this method does no validation of its
        // own.
        ABManager.getInstance().getOrgManager().joinOrg(inviteCode, new ABCallBack<AbJoinOrgOutput>() {
            @Override
            public void onSuccess(AbJoinOrgOutput abJoinOrgOutput) {
                String result = GsonUtil.toJson(abJoinOrgOutput);
                promise.resolve(result);
            }

            @Override
            public void onError(int errorCode, String errorMsg, JSONObject errorData) {
                String editErrorData = errorData != null ? errorData.toString() : "";
                promise.reject(String.valueOf(errorCode), new AbRNError(errorCode, errorMsg, editErrorData).errorData());
            }
        });
    }

    /**
     * JS calls this newOrgWithName, but it forwards to the SDK's newOrg with the same name
     * argument.
     */
    @ReactMethod
    public void newOrgWithName(String name, final Promise promise) {
        if (!NetWorkUtils.isConnected(getReactApplicationContext())) {
            // Reads the string from the context directly instead of through getResources, which
            // yields the same connect_error text.
            promise.reject(String.valueOf(10000), new AbRNError(10000, getReactApplicationContext().getString(R.string.connect_error), "").errorData());
            return;
        }

        ABManager.getInstance().getOrgManager().newOrg(name, new ABCallBack<AbNewOrgOutput>() {
            @Override
            public void onSuccess(AbNewOrgOutput abNewOrgOutput) {
                String result = GsonUtil.toJson(abNewOrgOutput);
                promise.resolve(result);
            }

            @Override
            public void onError(int errorCode, String errorMsg, JSONObject errorData) {
                String editErrorData = errorData != null ? errorData.toString() : "";
                // Rejection handling is the same as in the other methods, so JS can treat every
                // organization error alike.
                promise.reject(String.valueOf(errorCode), new AbRNError(errorCode, errorMsg, editErrorData).errorData());
            }
        });

    }

    /**
     * No promise here, so JS cannot learn whether storing the login organization succeeded.
     */
    @ReactMethod
    public void setLoginOrg(String orgid) {
        ABManager.getInstance().getOrgManager().setLoginOrg(orgid);
    }

    @ReactMethod
    public void setSwitchOrg(String orgid) {
        // Like setLoginOrg, this forwards the id and returns nothing to JS.
        ABManager.getInstance().getOrgManager().setSwitchOrg(orgid);
    }


}
