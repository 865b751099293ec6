package tDTMsBM4TLm6.tDTMsBM4TLm6.tDTMsBM4TLm6.tDTMsBM4TLm6.tDTMsBM4TLm6.jEe.tDTMsBM4TLm6;

import cn.com.garrivik.sdk.core.utils.GsonUtil;

import com.google.gson.Gson;

/**
 * Stand-in, under the name AbRetrofitHelper imports, for the obfuscated configuration of the SDK's
 * Retrofit converter: it holds the Gson that the converter hands on to (the SDK's own).
 */
public class tDTMsBM4TLm6_2 {
    final Gson gson = GsonUtil.gson;
}
