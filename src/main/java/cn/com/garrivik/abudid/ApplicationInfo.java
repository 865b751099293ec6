/*
 * Filled by UUIDManager.getAppInfo; either field may be null.
 */
package cn.com.garrivik.abudid;

/**
 * The kid's role and the key its requests are signed with, as stored for an app group.
 */
public class ApplicationInfo {
    public String roleId;
    public String vKey;
}
