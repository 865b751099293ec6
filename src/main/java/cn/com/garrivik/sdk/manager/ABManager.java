/*
 * Process-wide singleton that holds one instance each of the open-API, organization and
 * HTTP-gateway managers, and runs SDK start-up. init stores the server address in
 * AbConfigurationHelper before sending the verification, so that request goes to the new server.
 * The verification's answer is then reduced to a Boolean for the caller.
 */
package cn.com.garrivik.sdk.manager;

import android.content.Context;

import cn.com.garrivik.sdk.core.db.helper.AbConfigurationHelper;
import cn.com.garrivik.sdk.core.log.AbLogger;
import cn.com.garrivik.sdk.core.net.AbRequestCallBack;
import cn.com.garrivik.sdk.inter.ABCallBack;
import cn.com.garrivik.sdk.module.http.AbHttpApimanager;

import java.security.NoSuchAlgorithmException;

import org.json.JSONObject;

/**
 * The SDK's entry: init verifies the app with the server, and the managers make the cloud calls.
 */
public class ABManager {

    private static ABManager instance;

    private final AbOpenApiManager openApiManager = new AbOpenApiManager();
    private final AbOrgManager orgManager = new AbOrgManager();
    private final AbHttpApimanager abHttpApimanager = new AbHttpApimanager();

    /**
     * synchronized ensures that concurrent first calls create only one manager.
     */
    public static synchronized ABManager getInstance() {
        if (instance == null) {
            instance = new ABManager();
        }
        return instance;
    }

    public void setLogEnable(boolean enable) {
        // Sets the static flag that every AbLogger call reads, so it switches all SDK logging in
        // the process, not just this manager's.
        AbLogger.enable = enable;
    }

    /**
     * Points the SDK at httpServer and verifies the app there: true once the server accepts it,
     * the server's code and message when it refuses.
     */
    public void init(Context context, String httpServer, String appId, String appSecret, final ABCallBack<Boolean> callBack) {
        // Stored first, so the verification request built next already sees this address.
        AbConfigurationHelper.getInstance().setBaseUrl(httpServer);
        try {
            AbSdkVerify.verify(appId, appSecret, new AbRequestCallBack<String>() {
                @Override
                public void onSuccess(String s) {
                    // The String the server returns is dropped; the caller only learns success, as
                    // true.
                    callBack.onSuccess(true);
                }

                @Override
                public void onError(int code, String msg, JSONObject data) {
                    // Server and network errors pass through unchanged, JSON error body included.
                    callBack.onError(code, msg, data);
                }
            });
        } catch (NoSuchAlgorithmException e) {
            callBack.onError(e.hashCode(), e.getMessage(), null);
        }
    }

    public AbOpenApiManager getOpenApiManager() {
        return openApiManager;
    }

    public AbOrgManager getOrgManager() {
        return orgManager;
    }

    public AbHttpApimanager getAbHttpApimanager() {
        return abHttpApimanager;
    }
}
