/*
 * The snake-case field names are the JSON keys that are stored and sent, so renaming one changes
 * the payload.
 */
package cn.com.garrivik.sdk.core.cache;

/**
 * The phone's system software, stored as JSON by BizCache.setDeviceSoftware and sent with each
 * request.
 */
public class DeviceSoftware {
    public int api_level;
    public boolean is_pad;
    public String os;
    public String dvm;
    public String dvm_version;
    public String ui;
    public String version;
}
