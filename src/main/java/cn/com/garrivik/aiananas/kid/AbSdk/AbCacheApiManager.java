/*
 * Gives React Native JavaScript access to cached kid-app data. The kids list and the parent-mode
 * flag go through DataProviderHelper's remote calls. The cached parent role is kept in default
 * shared preferences under a key tied to the current HTTP server. Password-attempt counters come
 * from Utils, and device software comes from BizCache. Failed provider calls are logged, and only
 * the clearing and parent-role methods reject their promises.
 */
package cn.com.garrivik.aiananas.kid.AbSdk;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import cn.com.garrivik.aiananas.kid.R;
import cn.com.garrivik.aiananas.kid.abcontentprovider.DataProviderHelper;
import cn.com.garrivik.aiananas.kid.keepalive.Utils;
import cn.com.garrivik.sdk.cloudapi.api.AbCrypto;
import cn.com.garrivik.sdk.core.cache.BizCache;
import cn.com.garrivik.sdk.core.log.AbLogger;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import java.security.NoSuchAlgorithmException;

import org.json.JSONObject;

public class AbCacheApiManager extends ReactContextBaseJavaModule {
    /**
     * Prefix of the parent-role entry; the SHA-1 of the HTTP server address is appended, so each
     * server keeps its own cached parent. With no server set, the text "null" is appended, and if
     * hashing fails, the raw address is appended.
     */
    private static final String parentRoleKey = "preferences_AB_CACHED_DATA_PARENT_ROLE";
    public AbCacheApiManager(ReactApplicationContext reactContext) {
        super(reactContext);
    }
    @ReactMethod
    public void getAllKids(final Promise promise) {
        String all = "";
        try {
            all = DataProviderHelper.remoteGetAllKids(getReactApplicationContext());
        } catch (Exception e) {
            AbLogger.e(e.getLocalizedMessage());
        }
        promise.resolve(all);
    }
    @ReactMethod
    public void cleanAllKids(final Promise promise) {
        try {
            // Clearing saves an empty JSON object ("{}") instead of deleting. A failed save
            // rejects.
            DataProviderHelper.remoteSaveAllKids(getReactApplicationContext(),
                    new JSONObject().toString());
        } catch (Exception e) {
            AbLogger.e(e.getLocalizedMessage());
            promise.reject(String.valueOf(-1),
                    new AbRNError(-1, getReactApplicationContext().getString(R.string.save_data_error), null).errorData());
            return;
        }
        promise.resolve(true);
    }
    @ReactMethod
    public void setRunningAtParentMode(boolean value) {
        try {
            DataProviderHelper.remoteSetParentMode(getReactApplicationContext(), value);
        } catch (Exception e) {
            AbLogger.e(e.getLocalizedMessage());
        }
    }
    @ReactMethod
    public void setCachedParent(String parent, final Promise promise) {
        if (parent != null && parent.length() > 0) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getReactApplicationContext());
            String server = BizCache.getHttpServer(getReactApplicationContext());
            if(server != null){
                try {
                    server = AbCrypto.sha1(server);
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                }
            }
            prefs.edit().putString(parentRoleKey + server, parent).commit();
            promise.resolve(true);
        } else {
            promise.reject(String.valueOf(-1),
                    new AbRNError(-1, getReactApplicationContext().getResources().getString(R.string.save_data_error), null).errorData());
        }
    }

    @ReactMethod
    public void getCachedParent(final Promise promise) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getReactApplicationContext());
        String server = BizCache.getHttpServer(getReactApplicationContext());
        if(server != null){
            try {
                server = AbCrypto.sha1(server);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
        }

        String value = prefs.getString(parentRoleKey + server, "");
        if (value != null && value.length() > 0) {
            promise.resolve(value);
        } else {
            promise.reject(String.valueOf(-1),
                    new AbRNError(-1, getReactApplicationContext().getString(R.string.save_data_error), null).errorData());
        }
    }
    @ReactMethod
    public void setVerifyParentPasswordErrorTimes(int value) {
        Utils.setVerifyParentPasswordErrorTimes(getReactApplicationContext(),value);
    }
    @ReactMethod
    public void getVerifyParentPasswordErrorTimes(final Promise promise) {
        int value = Utils.getVerifyParentPasswordErrorTimes(getReactApplicationContext());
        promise.resolve(value);
    }
    @ReactMethod
    public void getVerifyParentPasswordEnableDeltaTime(final Promise promise) {
        // The value from Utils is cast to int before resolving, which drops any part that does not
        // fit an int.
        int value =(int)Utils.getVerifyParentPasswordEnableDeltaTime(getReactApplicationContext());
        promise.resolve(value);
    }
    @ReactMethod
    public void getMaxVerifyParentPasswordTimes(final Promise promise) {
        int value = Utils.getMaxVerifyParentPasswordTimes();
        promise.resolve(value);
    }
    @ReactMethod
    public void getDeviceSoftware(final Promise promise) {
        promise.resolve(BizCache.getDeviceSoftware(getReactApplicationContext()));
    }

    @Override
    public String getName() {
        return "AbCacheApiManager";
    }
}
