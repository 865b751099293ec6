/*
 * String constants for RequestMessage.method, spelled in upper case as HTTP writes them.
 */
package cn.com.garrivik.natsclient.message;

/**
 * The HTTP methods a request envelope names.
 */
public class RequestMessageHeader {
    public static String GET = "GET";
    public static String POST = "POST";
    public static String PUT = "PUT";
    public static String PATCH = "PATCH";
    public static String DELETE = "DELETE";
}
