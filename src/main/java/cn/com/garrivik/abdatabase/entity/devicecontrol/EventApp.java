/*
 * Links package names to an event: eventApps expands a name list into one row per package, and
 * packages collects the names back from such rows.
 */
package cn.com.garrivik.abdatabase.entity.devicecontrol;

import java.util.ArrayList;
import java.util.List;

public class EventApp {
    public int id;

    public int eventId;

    public String packageName;

    public static ArrayList<EventApp> eventApps(int eventId, ArrayList<String> apps) {
        ArrayList<EventApp> eventApps = new ArrayList<>();
        if (apps != null) {
            for (String s : apps) {
                EventApp e = new EventApp();
                e.eventId = eventId;
                e.packageName = s;
                eventApps.add(e);
            }
        }
        return eventApps;
    }

    public static ArrayList<String> packages(List<EventApp> eventApps) {
        // A null or empty input returns null, while rows that all lack a packageName give an empty
        // list; eventApps instead returns an empty list for null.
        if (eventApps != null && eventApps.size() > 0) {
            ArrayList<String> packages = new ArrayList<>();
            for (EventApp e : eventApps) {
                if (e.packageName != null) {
                    packages.add(e.packageName);
                }
            }
            return packages;
        } else {
            return null;
        }
    }

    public EventApp() {
    }
}
