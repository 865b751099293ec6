/*
 * Searches users through the identity friends endpoint, one page at a time. searchUsers passes the
 * auth token and paging values as headers and the search text as the key query parameter, runs the
 * request on the io scheduler, and delivers the result to the callback through AbHttpSubscriber on
 * the ui scheduler.
 */
package cn.com.garrivik.sdk.cloudapi.api;

import cn.com.garrivik.sdk.cloudapi.model.sns.AbSnsSearchUserOutput;
import cn.com.garrivik.sdk.core.net.AbRequestCallBack;
import cn.com.garrivik.sdk.core.net.retrofit.AbApi;
import cn.com.garrivik.sdk.core.net.retrofit.AbHttpSubscriber;
import cn.com.garrivik.sdk.core.net.retrofit.AbRetrofitHelper;

import io.reactivex.Observable;

import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Query;

public class SnsApi extends AbApi {
    public interface Service {
        /**
         * Paging goes in the X-Page-Num and X-Page-Size headers, not the query; Retrofit turns the
         * ints into text, so page 2 with size 20 sends "2" and "20". A null search omits the key
         * parameter entirely.
         */
        @GET("/identity/v2/admin/friends")
        Observable<Response<AbSnsSearchUserOutput>> search(@Header("X-Auth-Token") String token,
                                                           @Header("X-Page-Num") int pagenum,
                                                           @Header("X-Page-Size") int size,
                                                           @Query("key") String search);
    }

    public SnsApi() {
        super();
    }

    public void searchUsers(String authToken, int pageNum, int pageSize, String search,
                            AbRequestCallBack<AbSnsSearchUserOutput> callback) {
        AbRetrofitHelper.sharedInstance().create(Service.class)
                .search(authToken, pageNum, pageSize, search)
                .subscribeOn(ioScheduler())
                .observeOn(uiScheduler())
                .subscribe(new AbHttpSubscriber<>(callback, this));
    }
}
