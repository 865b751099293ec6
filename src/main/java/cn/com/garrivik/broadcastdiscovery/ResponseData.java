/*
 * ret_code, ret_msg and data are the keys of the answer's JSON.
 */
package cn.com.garrivik.broadcastdiscovery;

/**
 * A responder's answer (JSON): its code (200 is success), message and (encrypted) data.
 */
public class ResponseData {
    public int ret_code;
    public String ret_msg;
    public String data;
}
