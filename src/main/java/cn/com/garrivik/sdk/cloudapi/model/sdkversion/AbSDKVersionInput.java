/*
 * version is the key under which the request body sends the version.
 */
package cn.com.garrivik.sdk.cloudapi.model.sdkversion;

public class AbSDKVersionInput {
    public String version;
}
