/*
 * Sends two requests to the SDK service: a version check that posts the caller's current version
 * in a request body, and a verification that passes app id, signature, timestamp and nonce as
 * headers. Each method gets a Retrofit proxy from the shared helper, runs the call on the io
 * scheduler, and hands the result to the callback through AbHttpSubscriber on the ui scheduler.
 */
package cn.com.garrivik.sdk.cloudapi.api;

import cn.com.garrivik.sdk.cloudapi.model.sdkversion.AbSDKVersionInput;
import cn.com.garrivik.sdk.cloudapi.model.sdkversion.AbSdkVersionOutput;
import cn.com.garrivik.sdk.core.net.AbRequestCallBack;
import cn.com.garrivik.sdk.core.net.retrofit.AbApi;
import cn.com.garrivik.sdk.core.net.retrofit.AbHttpSubscriber;
import cn.com.garrivik.sdk.core.net.retrofit.AbRetrofitHelper;

import io.reactivex.Observable;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;

public class AbSdkVersionApi extends AbApi {

    /**
     * Kept private, so only this class's wrappers issue these requests; paths that start with "/"
     * resolve from the host root of the helper's base URL and replace any path on it.
     */
    private interface Service {

        @POST("/sdk/v1/version")
        Observable<Response<AbSdkVersionOutput>> version(@Body AbSDKVersionInput input);

        @GET("/sdk/v1/check")
        Observable<Response<String>> verify(@Header("X-Dev-AppID") String appId,
                                            @Header("X-Dev-Sign") String sign,
                                            @Header("X-Timestamp") String timeStamp,
                                            @Header("X-Nonce") String nonce);
    }

    public void checkVersion(String currentVersion, AbRequestCallBack<AbSdkVersionOutput> reqCb){
        AbSDKVersionInput input = new AbSDKVersionInput();
        input.version = currentVersion;
        // Retrofit Observables are cold, so nothing is sent until subscribe, and each call to this
        // method issues one new request.
        AbRetrofitHelper.sharedInstance().create(Service.class)
                .version(input)
                .subscribeOn(ioScheduler())
                .observeOn(uiScheduler())
                .subscribe(new AbHttpSubscriber<AbSdkVersionOutput>(reqCb, this));
    }

    /**
     * All data travels in headers with no body; a null argument drops its header from the request,
     * because Retrofit skips null header values.
     */
    public void verify(String appId, String sign, String timestamp, String nonce,
                       AbRequestCallBack<String> reqCb){
        AbRetrofitHelper.sharedInstance().create(Service.class)
                .verify(appId, sign, timestamp, nonce)
                .subscribeOn(ioScheduler())
                .observeOn(uiScheduler())
                .subscribe(new AbHttpSubscriber<String>(reqCb, this));
    }

}
