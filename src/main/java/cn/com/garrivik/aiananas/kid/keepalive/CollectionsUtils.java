/*
 * Compares two string lists as sets of entries.
 */
package cn.com.garrivik.aiananas.kid.keepalive;

import java.util.ArrayList;

public class CollectionsUtils {

    /**
     * True when the two lists do not hold the same entries; order does not count. A null list
     * counts as an empty one.
     */
    public static boolean listChanged(ArrayList<String> oldList, ArrayList<String> newList) {
        ArrayList<String> a = oldList == null ? new ArrayList<String>() : oldList;
        ArrayList<String> b = newList == null ? new ArrayList<String>() : newList;
        // Example: [a,b] against [b,a] gives false; [a] against [a,b] gives true because the sizes
        // differ.
        return a.size() != b.size() || !a.containsAll(b) || !b.containsAll(a);
    }
}
