package cn.com.garrivik.pushlib;

/**
 * Stand-in for the maker's push library (it wraps Alibaba's push service, which is not had here):
 * a pushed notification, with the fields this app's push code sets and hands to JS as JSON.
 */
public class AndroidPushMessage {
    public String title;
    public String body;
    public String data;
    public int badge;

    public AndroidPushMessage(String title, String body, String data) {
        this.title = title;
        this.body = body;
        this.data = data;
    }
}
