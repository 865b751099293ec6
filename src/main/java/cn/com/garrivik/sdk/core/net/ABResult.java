/*
 * Wraps a response body so callbacks receive it in one holder; the public field is not final and
 * can be reassigned.
 */
package cn.com.garrivik.sdk.core.net;

public class ABResult<T> {
    public T body;

    public ABResult(T body) {
        this.body = body;
    }
}
