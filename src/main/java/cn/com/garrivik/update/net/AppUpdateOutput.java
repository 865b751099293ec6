/*
 * Gson fills these fields by name from the reply, so the snake_case names must match the JSON
 * keys. Absent numbers stay 0 and absent strings stay null.
 */
package cn.com.garrivik.update.net;

/**
 * The cloud's answer to an update check: the newest version, where its APK is and its MD5, and
 * whether the update is forced (1).
 */
public class AppUpdateOutput {
    public int version_code;
    public String version_name;
    public String url;
    public String md5;
    public int force;
    public String description;
}
