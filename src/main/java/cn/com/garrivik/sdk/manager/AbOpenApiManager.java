/*
 * Sends a country-list request through a new OpenApi per call. The caller's callback is handed
 * straight through, so the answer arrives unchanged.
 */
package cn.com.garrivik.sdk.manager;

import cn.com.garrivik.sdk.cloudapi.api.OpenApi;
import cn.com.garrivik.sdk.cloudapi.model.open.AbCountryOutput;
import cn.com.garrivik.sdk.inter.ABCallBack;

import java.util.ArrayList;

public class AbOpenApiManager {

    public void countries(ABCallBack<ArrayList<AbCountryOutput>> callBack) {
        new OpenApi().countries(callBack);
    }
}
