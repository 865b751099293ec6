/*
 * For a run that is not stopped, exactly one of discoveryDone or discoveryFailed comes last, after
 * any discoveryRcvData calls.
 */
package cn.com.garrivik.broadcastdiscovery;

import cn.com.garrivik.sdk.core.exception.AbException;

/**
 * Answers of a Discovery, on the main thread: each reply, then the end of the wait, or the error that
 * stopped it.
 */
public interface DiscoveryCallback {
    void discoveryFailed(AbException e);

    void discoveryRcvData(DiscoveryData data);

    void discoveryDone();
}
