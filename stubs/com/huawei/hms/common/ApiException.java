package com.huawei.hms.common;

/**
 * Stand-in for the HMS error that HmsInstanceId.getToken throws (Huawei's SDK is not served by a
 * registry). Written from this app's callers, which catch it and read its message.
 */
public class ApiException extends Exception {

    public ApiException(String message) {
        super(message);
    }
}
