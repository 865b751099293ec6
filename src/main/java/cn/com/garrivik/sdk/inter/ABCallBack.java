package cn.com.garrivik.sdk.inter;

import cn.com.garrivik.sdk.core.net.AbRequestCallBack;

/**
 * The SDK's answer to a caller: the result, or the server's (or the network's) code, message and
 * error body. It is the request callback the API classes take, so it is handed to them as it is.
 */
public interface ABCallBack<T> extends AbRequestCallBack<T> {
}
