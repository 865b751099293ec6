/*
 * Creates Retrofit service proxies that share one OkHttp client, a scalars-then-Gson converter
 * chain and an RxJava2 call adapter. sharedInstance lazily builds one helper with GsonUtil's Gson,
 * and its constructor sets the static converter that create then uses.
 */
package cn.com.garrivik.sdk.core.net.retrofit;

import cn.com.garrivik.sdk.core.db.helper.AbConfigurationHelper;
import cn.com.garrivik.sdk.core.net.okhttp.OkHttpHelper;
import cn.com.garrivik.sdk.core.utils.GsonUtil;

import com.google.gson.Gson;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class AbRetrofitHelper {
    public final static RxJava2CallAdapterFactory callAdapterFactory = RxJava2CallAdapterFactory.create();
    public static GsonConverterFactory converterFactory;


    public static volatile AbRetrofitHelper instance = null;


    /**
     * converterFactory is static, so building any helper replaces the converter for every helper's
     * later create calls.
     */
    public AbRetrofitHelper(Gson config) {
        converterFactory = GsonConverterFactory.create(config);
    }

    /**
     * On first use, this creates the shared helper with the SDK's Gson.
     */
    public static AbRetrofitHelper sharedInstance() {
        if (null == instance) {

            synchronized (AbRetrofitHelper.class) {
                // The second check under the lock stops two threads that both passed the first
                // check from each building a helper.
                if (null == instance) {
                    instance = new AbRetrofitHelper(GsonUtil.gson);
                }
            }
        }


        return instance;
    }

    public <T> T create(Class<T> tClass) {
        // A new Retrofit is built on each call and reads the base URL at that moment, so a
        // configuration change reaches only services created afterwards. Scalars comes first, so
        // plain string and primitive bodies are converted before Gson is tried.
        Retrofit retrofit = new Retrofit
                .Builder()
                .client(OkHttpHelper.shareInstance().client())
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(converterFactory)
                .addCallAdapterFactory(callAdapterFactory)
                .baseUrl(AbConfigurationHelper.getInstance().getBaseUrl())
                .build();
        return retrofit.create(tClass);
    }


}
