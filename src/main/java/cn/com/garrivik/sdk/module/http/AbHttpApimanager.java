/*
 * Sends an already-built JSON envelope as a POST to the given path on the Retrofit setup from
 * AbRetrofitHelper, and wraps the raw String reply in ABResult. Header values are turned into
 * strings, the call runs on the io scheduler and answers on the main thread, and AbHttpSubscriber
 * maps HTTP and network failures to the caller's onError.
 */
package cn.com.garrivik.sdk.module.http;

import cn.com.garrivik.sdk.core.net.ABResult;
import cn.com.garrivik.sdk.core.net.AbRequestCallBack;
import cn.com.garrivik.sdk.core.net.retrofit.AbApi;
import cn.com.garrivik.sdk.core.net.retrofit.AbHttpSubscriber;
import cn.com.garrivik.sdk.core.net.retrofit.AbRetrofitHelper;
import cn.com.garrivik.sdk.inter.ABCallBack;

import io.reactivex.Observable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.Url;

/**
 * The HTTP gateway that carries a NATS request envelope: a POST of the envelope's JSON to the
 * configured server.
 */
public class AbHttpApimanager extends AbApi {

    private interface Service {
        @POST
        Observable<Response<String>> post(@Url String path, @HeaderMap Map<String, String> headers, @Body RequestBody body);
    }

    /**
     * Parses an HTTP date ("Wed, 16 Dec 2026 05:18:14 GMT"); null when it is not one.
     */
    public static Date dateFromHttpDate(String httpDate) {
        try {
            // A new SimpleDateFormat per call avoids sharing that class across threads, since it
            // is not thread-safe. Locale.US keeps English day and month names whatever the device
            // language.
            return new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US).parse(httpDate);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * @param needAuth whether the request needs the logged-in user's token; no caller asks for it
     *                 and this app has no user login, so it is not read
     */
    public void postUri4Nats(String path, HashMap<String, Object> headers, String jsonBody, boolean needAuth,
                             final ABCallBack<ABResult<String>> callBack) {
        Map<String, String> headerMap = new HashMap<>();
        for (Map.Entry<String, Object> header : headers.entrySet()) {
            // String.valueOf turns numbers into text (3 becomes "3") and a null value into "null",
            // so no header value is ever null. A null headers map throws before any request is
            // made.
            headerMap.put(header.getKey(), String.valueOf(header.getValue()));
        }
        // Builds a fresh Service implementation per call from the Retrofit instance that
        // AbRetrofitHelper returns.
        AbRetrofitHelper.sharedInstance().create(Service.class)
                .post(path, headerMap, RequestBody.create(MediaType.parse("application/json"), jsonBody))
                .subscribeOn(ioScheduler())
                .observeOn(uiScheduler())
                .subscribe(new AbHttpSubscriber<>(new AbRequestCallBack<String>() {
                    @Override
                    public void onSuccess(String body) {
                        // The body may be null, for example on a 204, and is wrapped anyway.
                        callBack.onSuccess(new ABResult<>(body));
                    }

                    @Override
                    public void onError(int code, String msg, JSONObject data) {
                        callBack.onError(code, msg, data);
                    }
                }, this));
    }
}
