/*
 * A PIN pad uses this callback to report whether the entered PIN was accepted, or that entry was
 * left unfinished.
 */
package cn.com.garrivik.aiananas.kid.keepalive.widget;

/**
 * Result of the parent PIN pad. cancel is called when the enter key is pressed with fewer than four
 * digits; it does nothing unless overridden.
 */
public interface PinViewVerifyListener {
    void verifySuccess(boolean isSuccess);

    default void cancel() {
    }
}
