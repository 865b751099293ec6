package com.huawei.hms.aaid;

import android.content.Context;
import android.content.SharedPreferences;

import com.huawei.hms.common.ApiException;

import java.util.UUID;

/**
 * Stand-in for Huawei HMS push's token source (not served by a registry; push is not rebuilt).
 * Written from this app's caller (AbHuaweiPushService.getToken): the token is made once per app,
 * kept in the app's own preferences and answered on every later call.
 */
public class HmsInstanceId {

    private static final String PREFS = "hms_standin";
    private static final String KEY_TOKEN = "token";

    private final Context context;

    private HmsInstanceId(Context context) {
        this.context = context.getApplicationContext();
    }

    public static HmsInstanceId getInstance(Context context) {
        return new HmsInstanceId(context);
    }

    public String getToken(String appId, String scope) throws ApiException {
        synchronized (HmsInstanceId.class) {
            SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            String token = prefs.getString(KEY_TOKEN, null);
            if (token == null) {
                token = UUID.randomUUID().toString().replace("-", "");
                prefs.edit().putString(KEY_TOKEN, token).commit();
            }
            return token;
        }
    }
}
