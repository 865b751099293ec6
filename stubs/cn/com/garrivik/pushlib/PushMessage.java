package cn.com.garrivik.pushlib;

/**
 * Stand-in for the maker's push library (it wraps Alibaba's push service, which is not had here):
 * a pushed message, with the fields this app's push code sets and hands to JS as JSON.
 */
public class PushMessage {
    public String body;
    public String messageType;
    public String title;

    public PushMessage() {
    }
}
