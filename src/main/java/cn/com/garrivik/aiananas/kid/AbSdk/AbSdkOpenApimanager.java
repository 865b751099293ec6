/*
 * Exposes the SDK's open API list of countries to React Native JavaScript as the module
 * "AbSdkOpenApimanager". Before any request it checks connectivity and rejects at once with code
 * 10000 and the app's connect_error text when offline. Otherwise the SDK callback settles the
 * promise, with the country list serialized to a JSON string on success and the SDK's code and
 * message on failure.
 */
package cn.com.garrivik.aiananas.kid.AbSdk;

import cn.com.garrivik.aiananas.kid.R;
import cn.com.garrivik.sdk.cloudapi.model.open.AbCountryOutput;
import cn.com.garrivik.sdk.core.utils.GsonUtil;
import cn.com.garrivik.sdk.core.utils.NetWorkUtils;
import cn.com.garrivik.sdk.inter.ABCallBack;
import cn.com.garrivik.sdk.manager.ABManager;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import java.util.ArrayList;

import org.json.JSONObject;

public class AbSdkOpenApimanager extends ReactContextBaseJavaModule {

    private ReactApplicationContext mContext;

    public AbSdkOpenApimanager(ReactApplicationContext reactContext) {
        super(reactContext);
        mContext = reactContext;
    }

    @Override
    public String getName() {
        // JS looks the module up by this string, so it must match the JS-side name.
        return "AbSdkOpenApimanager";
    }

    @ReactMethod
    public void countries(final Promise promise) {
        // The offline check lets JS get a local error without waiting on a network call.
        if (!NetWorkUtils.isConnected(getReactApplicationContext())) {
            promise.reject(String.valueOf(10000), new AbRNError(10000, getReactApplicationContext().getResources().getString(R.string.connect_error), "").errorData());
            return;
        }

        ABManager.getInstance().getOpenApiManager().countries(new ABCallBack<ArrayList<AbCountryOutput>>() {
            @Override
            public void onSuccess(ArrayList<AbCountryOutput> abCountryOutputs) {
                // The list crosses the bridge as one JSON string, so JS parses it instead of
                // receiving native arrays.
                String result = GsonUtil.toJson(abCountryOutputs);
                promise.resolve(result);
            }

            @Override
            public void onError(int errorCode, String errorMsg, JSONObject errorData) {
                String editErrorData = errorData != null ? errorData.toString() : "";
                // A null errorData becomes an empty string so AbRNError always receives text.
                promise.reject(String.valueOf(errorCode), new AbRNError(errorCode, errorMsg, editErrorData).errorData());
            }
        });
    }

}
