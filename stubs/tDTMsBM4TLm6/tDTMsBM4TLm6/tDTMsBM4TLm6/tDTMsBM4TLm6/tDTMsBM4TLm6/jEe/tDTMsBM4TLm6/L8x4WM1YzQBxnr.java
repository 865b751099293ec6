package tDTMsBM4TLm6.tDTMsBM4TLm6.tDTMsBM4TLm6.tDTMsBM4TLm6.tDTMsBM4TLm6.jEe.tDTMsBM4TLm6;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Stand-in, under the name AbRetrofitHelper imports, for the SDK's obfuscated Retrofit converter
 * factory: bodies go through Retrofit's converter-gson, and a String reply is handed over as the
 * server sent it.
 */
public class L8x4WM1YzQBxnr extends Converter.Factory {

    private final GsonConverterFactory gson;

    private L8x4WM1YzQBxnr(tDTMsBM4TLm6_2 config) {
        gson = GsonConverterFactory.create(config.gson);
    }

    public static L8x4WM1YzQBxnr tDTMsBM4TLm6(tDTMsBM4TLm6_2 config) {
        return new L8x4WM1YzQBxnr(config);
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        if (type == String.class) {
            return ResponseBody::string;
        }
        return gson.responseBodyConverter(type, annotations, retrofit);
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
                                                          Annotation[] methodAnnotations, Retrofit retrofit) {
        return gson.requestBodyConverter(type, parameterAnnotations, methodAnnotations, retrofit);
    }
}
