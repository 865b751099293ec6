/*
 * A plain holder whose field names are the JSON keys Gson writes, so renaming vendor or push_token
 * changes what JS and the cache read.
 */
package cn.com.garrivik.aiananas.kid.service;

/**
 * A device's push token and the push service that issued it ("huawei", "xiaomi", or the lower-cased
 * maker for the maker's own push). Handed to JS, and cached in preferences, as its Gson JSON.
 */
public class PushCachedToken {
    public String vendor;
    public String push_token;

    public PushCachedToken(String vendor, String pushToken) {
        this.vendor = vendor;
        this.push_token = pushToken;
    }
}
