/*
 * countries() builds the Retrofit service from the shared helper, runs the call on the io
 * scheduler and hands the result to AbHttpSubscriber on the ui scheduler.
 */
package cn.com.garrivik.sdk.cloudapi.api;

import cn.com.garrivik.sdk.cloudapi.model.open.AbCountryOutput;
import cn.com.garrivik.sdk.core.net.AbRequestCallBack;
import cn.com.garrivik.sdk.core.net.retrofit.AbApi;
import cn.com.garrivik.sdk.core.net.retrofit.AbHttpSubscriber;
import cn.com.garrivik.sdk.core.net.retrofit.AbRetrofitHelper;

import io.reactivex.Observable;

import java.util.ArrayList;

import retrofit2.Response;
import retrofit2.http.GET;

/**
 * Client for the open endpoints, which need no login.
 */
public class OpenApi extends AbApi {

    /**
     * The interface is private, so the endpoint can only be reached through the public wrapper
     * methods.
     */
    private interface Service {
        @GET("/cloud/v1/countries")
        Observable<Response<ArrayList<AbCountryOutput>>> countries();
    }

    public void countries(AbRequestCallBack<ArrayList<AbCountryOutput>> callback) {
        // A new service proxy is created on each call.
        AbRetrofitHelper.sharedInstance().create(Service.class)
                .countries()
                .subscribeOn(ioScheduler())
                .observeOn(uiScheduler())
                .subscribe(new AbHttpSubscriber<>(callback, this));
    }
}
