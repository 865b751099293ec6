/*
 * Callback with exactly one of two outcomes for an APDiscoveryTask.
 */
package cn.com.garrivik.abvpnservice;

/**
 * The end of an APDiscoveryTask: a responder answered, or none did (or the request failed).
 */
public interface APDiscoveryTaskCallback {
    void success();

    void failed();
}
