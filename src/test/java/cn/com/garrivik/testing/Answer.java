/*
 * Captures the outcome of one native-module call in a test. The promise is itself an
 * AtomicReference, so Cloud.await can poll it until a resolve or reject sets it. Every reject
 * overload ends in reject(String, String) and keeps only a code and a message: userInfo maps are
 * dropped, and a throwable gives only its getMessage().
 */
package cn.com.garrivik.testing;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.WritableMap;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Test helper: the JS side of a module call. React Native's own PromiseImpl builds a native map
 * to reject, which does not load on the JVM; this keeps what was resolved, or "rejected <code>
 * <message>".
 */
public class Answer extends AtomicReference<Object> implements Promise {

    @Override
    public void resolve(Object value) {
        set(value);
    }

    /**
     * A later call overwrites an earlier value, so the reference keeps only the last outcome.
     */
    @Override
    public void reject(String code, String message) {
        set("rejected " + code + " " + message);
    }

    @Override
    public void reject(String code, Throwable throwable) {
        reject(code, throwable.getMessage());
    }

    @Override
    public void reject(String code, String message, Throwable throwable) {
        reject(code, message);
    }

    @Override
    public void reject(Throwable throwable) {
        // With no code the value reads "rejected null <message>".
        reject(null, throwable.getMessage());
    }

    @Override
    public void reject(Throwable throwable, WritableMap userInfo) {
        reject(throwable);
    }

    @Override
    public void reject(String code, WritableMap userInfo) {
        // The cast picks the (String, String) overload, because a bare null would match the
        // String, Throwable and WritableMap overloads alike. The value becomes "rejected <code>
        // null".
        reject(code, (String) null);
    }

    @Override
    public void reject(String code, Throwable throwable, WritableMap userInfo) {
        reject(code, throwable);
    }

    @Override
    public void reject(String code, String message, WritableMap userInfo) {
        reject(code, message);
    }

    @Override
    public void reject(String code, String message, Throwable throwable, WritableMap userInfo) {
        reject(code, message);
    }

    @Override
    @Deprecated
    public void reject(String message) {
        reject(null, message);
    }
}
