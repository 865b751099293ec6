/*
 * Read from the text that RequestCallback.onSuccess receives; the field names are the JSON keys.
 */
package cn.com.garrivik.natsclient.message;

/**
 * The cloud's answer: its code (200 is success), message, and data (encrypted with the request's
 * key, decrypted by the caller).
 */
public class ResponseMessage {
    public int ret_code;
    public String ret_msg;
    public String data;
}
