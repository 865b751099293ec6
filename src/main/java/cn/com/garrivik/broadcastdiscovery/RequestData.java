/*
 * The field names api and data are the keys in the sent JSON, so renaming them changes the
 * request.
 */
package cn.com.garrivik.broadcastdiscovery;

/**
 * A discovery request as sent (JSON): the API asked for and its (encrypted) data.
 */
public class RequestData {
    public String api;
    public String data;

    public RequestData(String api, String data) {
        this.api = api;
        this.data = data;
    }
}
