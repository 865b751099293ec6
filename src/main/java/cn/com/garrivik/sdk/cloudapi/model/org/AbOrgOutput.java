package cn.com.garrivik.sdk.cloudapi.model.org;

import java.util.LinkedHashMap;

/**
 * The server's answer, every field as it was sent (it is handed on to JS whole).
 */
public class AbOrgOutput extends LinkedHashMap<String, Object> {
}
