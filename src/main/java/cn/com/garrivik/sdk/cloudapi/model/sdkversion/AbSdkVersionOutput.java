package cn.com.garrivik.sdk.cloudapi.model.sdkversion;

import java.util.LinkedHashMap;

/**
 * The server's answer, every field as it was sent (it is handed on to JS whole).
 */
public class AbSdkVersionOutput extends LinkedHashMap<String, Object> {
}
