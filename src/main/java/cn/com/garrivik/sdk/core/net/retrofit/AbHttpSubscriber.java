/*
 * Observer that turns each Retrofit Response into one call on an AbRequestCallBack. onSubscribe
 * and onComplete do nothing, and the api argument is not stored.
 */
package cn.com.garrivik.sdk.core.net.retrofit;

import cn.com.garrivik.sdk.core.net.AbRequestCallBack;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import org.json.JSONObject;

import retrofit2.Response;

/**
 * Settles a request callback from a Retrofit response: its body on a 2xx status; otherwise the
 * code and message of the server's error body ({"code", "message"}), or the HTTP status and
 * message when the body has none; a request that got no answer ends in NETWORK_ERROR.
 */
public class AbHttpSubscriber<T> implements Observer<Response<T>> {

    public static final int NETWORK_ERROR = -1;

    private final AbRequestCallBack<T> callBack;

    public AbHttpSubscriber(AbRequestCallBack<T> callBack, AbApi api) {
        this.callBack = callBack;
    }

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(Response<T> response) {
        // isSuccessful covers statuses 200 to 299. A 204 hands a null body to onSuccess.
        if (response.isSuccessful()) {
            callBack.onSuccess(response.body());
            return;
        }
        JSONObject error = null;
        try {
            // Any exception here is swallowed and leaves error null, whether the body is not JSON,
            // is empty or is missing.
            error = new JSONObject(response.errorBody().string());
        } catch (Exception e) {
            // not JSON: the status stands alone
        }
        // For example, a 403 whose body is {"code":1002} gives code 1002 and the HTTP reason
        // phrase as the message, because the message key is absent.
        int code = error != null ? error.optInt("code", response.code()) : response.code();
        String message = error != null ? error.optString("message", response.message()) : response.message();
        callBack.onError(code, message, error);
    }

    @Override
    public void onError(Throwable e) {
        // Failures with no HTTP response arrive here, such as no connection or a timeout.
        // e.getMessage() may be null.
        callBack.onError(NETWORK_ERROR, e.getMessage(), null);
    }

    @Override
    public void onComplete() {
    }
}
