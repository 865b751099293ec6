/*
 * Lazily builds one OkHttpClient and shares it, with 15 s connect and 30 s read timeouts and an
 * interceptor that stamps a User-Agent header on each outgoing request. The header value is read
 * from AbConfigurationHelper when each request is sent, not when the client is built, so a user
 * agent set later still applies.
 */
package cn.com.garrivik.sdk.core.net.okhttp;

import cn.com.garrivik.sdk.core.db.helper.AbConfigurationHelper;
import cn.com.garrivik.sdk.core.utils.StringUtils;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;

public class OkHttpHelper {

    private static OkHttpHelper instance;

    private final OkHttpClient client;

    private OkHttpHelper() {
        // The app's user agent, when one is set, goes with every request.
        client = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .addInterceptor(chain -> {
                    String ua = AbConfigurationHelper.getInstance().getAppUa();
                    Request request = chain.request();
                    // A null or empty value leaves the request as it came, so OkHttp's own default
                    // User-Agent is used.
                    if (!StringUtils.isEmpty(ua)) {
                        request = request.newBuilder().header("User-Agent", ua).build();
                    }
                    return chain.proceed(request);
                })
                .build();
    }

    /**
     * synchronized ensures that concurrent first calls build only one client.
     */
    public static synchronized OkHttpHelper shareInstance() {
        if (instance == null) {
            instance = new OkHttpHelper();
        }
        return instance;
    }

    public OkHttpClient client() {
        return client;
    }
}
