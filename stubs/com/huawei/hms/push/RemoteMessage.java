package com.huawei.hms.push;

import android.os.Bundle;

/**
 * Stand-in for an HMS push message (not served by a registry), with the getters this app's
 * AbHuaweiPushService calls. It travels to the app's service as a Bundle in the intent's extras.
 */
public class RemoteMessage {

    private static final String DATA = "data";
    private static final String TITLE = "title";
    private static final String BODY = "body";
    private static final String BADGE = "badge";
    private static final String HAS_NOTIFICATION = "notification";

    private final Bundle bundle;

    /** data: the data text ("" when none); notification: null for a data-only message. */
    public RemoteMessage(String data, Notification notification) {
        bundle = new Bundle();
        bundle.putString(DATA, data == null ? "" : data);
        if (notification != null) {
            bundle.putBoolean(HAS_NOTIFICATION, true);
            bundle.putString(TITLE, notification.title);
            bundle.putString(BODY, notification.body);
            if (notification.badgeNumber != null) {
                bundle.putInt(BADGE, notification.badgeNumber);
            }
        }
    }

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    public Bundle toBundle() {
        return bundle;
    }

    public String getData() {
        String data = bundle.getString(DATA);
        return data == null ? "" : data;
    }

    public Notification getNotification() {
        if (!bundle.getBoolean(HAS_NOTIFICATION)) {
            return null;
        }
        Integer badge = bundle.containsKey(BADGE) ? bundle.getInt(BADGE) : null;
        return new Notification(bundle.getString(TITLE), bundle.getString(BODY), badge);
    }

    public static class Notification {
        private final String title;
        private final String body;
        private final Integer badgeNumber;

        public Notification(String title, String body, Integer badgeNumber) {
            this.title = title;
            this.body = body;
            this.badgeNumber = badgeNumber;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }

        public Integer getBadgeNumber() {
            return badgeNumber;
        }
    }
}
