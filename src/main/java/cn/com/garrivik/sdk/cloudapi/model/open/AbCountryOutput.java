package cn.com.garrivik.sdk.cloudapi.model.open;

import java.util.LinkedHashMap;

/**
 * The server's answer, every field as it was sent (it is handed on to JS whole).
 */
public class AbCountryOutput extends LinkedHashMap<String, Object> {
}
