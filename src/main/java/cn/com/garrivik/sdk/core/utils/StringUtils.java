/*
 * Null-tolerant string checks. isEmpty treats null like "", and equalsIgnoreCase counts two nulls
 * as equal but null against any string as different.
 */
package cn.com.garrivik.sdk.core.utils;

public class StringUtils {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean equalsIgnoreCase(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }
}
