/*
 * Gson turns this into the JSON that NatsClient sends, so the field names, including MSG_ID and
 * host_name, are the wire keys.
 */
package cn.com.garrivik.natsclient.message;

import java.util.HashMap;

/**
 * The envelope of a kid-app request to the cloud: the API's method, path and query, the signature
 * (skey = sha1(vkey), sign = md5(vkey + uuid + MSG_ID)), the body encrypted with the message's key,
 * and the device's description.
 */
public class RequestMessage {
    public static String KIDS_SUBJECT = "garrivik.kids.request";
    public static String KIDS_REPLY = "garrivik.kids.reply";

    /**
     * The constructor leaves this null; NatsClient.request sets it from its messageId argument
     * just before sending.
     */
    public String MSG_ID;
    public String method;
    public String path;
    public HashMap<String, Object> query;
    public String skey;
    /**
     * sign depends on MSG_ID, so the id used to sign must be the same one passed to
     * NatsClient.request.
     */
    public String sign;
    public String body;
    public String host_name;
    public String brand;
    public String app_version;
    public String os;
    public String device_software;

    public RequestMessage(String method, String path, HashMap<String, Object> query, String skey, String sign, String body,
                          String hostName, String brand, String appVersion, String os, String deviceSoftware) {
        this.method = method;
        this.path = path;
        this.query = query;
        this.skey = skey;
        this.sign = sign;
        this.body = body;
        this.host_name = hostName;
        this.brand = brand;
        this.app_version = appVersion;
        this.os = os;
        this.device_software = deviceSoftware;
    }
}
