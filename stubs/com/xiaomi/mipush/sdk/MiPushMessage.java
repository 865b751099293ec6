package com.xiaomi.mipush.sdk;

import java.io.Serializable;

/**
 * Stand-in for a MiPush message (not served by a registry), with the getters this app's
 * XMPushReceiver calls. content is the pass-through text or a notification's payload.
 */
public class MiPushMessage implements Serializable {

    /**
     * Only these three fields are kept, while the SDK's MiPushMessage also carries a message id,
     * extras, topic and alias.
     */
    private final String content;
    private final String title;
    private final String description;

    public MiPushMessage(String content, String title, String description) {
        this.content = content;
        this.title = title;
        this.description = description;
    }

    public String getContent() {
        return content;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        return "MiPushMessage{content=" + content + ", title=" + title + ", description=" + description + "}";
    }
}
