package cn.com.garrivik.sdk.core.net.retrofit;

import cn.com.garrivik.sdk.core.db.helper.AbConfigurationHelper;
import cn.com.garrivik.sdk.core.net.okhttp.OkHttpHelper;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

import tDTMsBM4TLm6.tDTMsBM4TLm6.tDTMsBM4TLm6.tDTMsBM4TLm6.tDTMsBM4TLm6.jEe.tDTMsBM4TLm6.L8x4WM1YzQBxnr;
import tDTMsBM4TLm6.tDTMsBM4TLm6.tDTMsBM4TLm6.tDTMsBM4TLm6.tDTMsBM4TLm6.jEe.tDTMsBM4TLm6.tDTMsBM4TLm6_2;

public class AbRetrofitHelper {
    public final static RxJava2CallAdapterFactory callAdapterFactory = RxJava2CallAdapterFactory.create();
    /**
     * This field is static and is replaced each time a helper is constructed. Every instance
     * therefore uses the converter built from the most recent config.
     */
    public static L8x4WM1YzQBxnr converterFactory;


    public static volatile AbRetrofitHelper instance = null;


    public AbRetrofitHelper(tDTMsBM4TLm6_2 config) {
        converterFactory = L8x4WM1YzQBxnr.tDTMsBM4TLm6(config);
    }

    /**
     * On first use, this creates the shared helper with a default config.
     */
    public static AbRetrofitHelper sharedInstance() {
        if (null == instance) {

            synchronized (AbRetrofitHelper.class) {
                if (null == instance) {
                    instance = new AbRetrofitHelper(new tDTMsBM4TLm6_2());
                }
            }
        }


        return instance;
    }

    /**
     * A new Retrofit is built on every call, so the client and base URL are read at that moment. A
     * changed base URL affects only services created afterwards.
     */
    public <T> T create(Class<T> tClass) {
        Retrofit retrofit = new Retrofit
                .Builder()
                .client(OkHttpHelper.shareInstance().client())
                .addConverterFactory(converterFactory)
                .addCallAdapterFactory(callAdapterFactory)
                .baseUrl(AbConfigurationHelper.getInstance().getBaseUrl())
                .build();
        return retrofit.create(tClass);
    }


}
