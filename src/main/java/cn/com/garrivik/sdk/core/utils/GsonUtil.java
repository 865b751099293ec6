/*
 * Holds one shared Gson instance, created once and reused by every wrapper call.
 */
package cn.com.garrivik.sdk.core.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;

import java.lang.reflect.Type;

public class GsonUtil {

    // Untyped numbers stay as sent (1 stays 1, not 1.0) when a server's answer is handed on.
    public static final Gson gson = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();

    public static String toJson(Object object) {
        return gson.toJson(object);
    }

    /**
     * A null or empty string gives null, and malformed JSON throws JsonSyntaxException.
     */
    public static <T> T fromJson(String json, Class<T> classOfT) {
        return gson.fromJson(json, classOfT);
    }

    public static <T> T fromJson(String json, Type typeOfT) {
        return gson.fromJson(json, typeOfT);
    }
}
