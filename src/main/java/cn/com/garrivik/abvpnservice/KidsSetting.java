/*
 * Holds the settings for a child device as plain public fields: VPN permit and deny lists, course
 * app time windows, lock-screen plans and time limits. Only VpnPackages has logic. It turns its
 * lists into the package names that may use the network, and tells whether the lists differ from
 * an earlier copy.
 */
package cn.com.garrivik.abvpnservice;

import android.content.Context;
import android.content.pm.PackageInfo;

import eu.faircode.netguard.Rule;

import java.util.ArrayList;
import java.util.List;

public class KidsSetting {

    public static int INVALID_NETWORK_STATUS = -1;

    public int vpn_enable;
    public ArrayList<CoursePackage> eye_task;
    public VpnPackages vpn_package;
    public int protect_eye_time;
    public String switch_parent_passwd;

    public int current_network_status;
    public int unlock_screen_ts;
    public int unlock_screen_method;
    public int lock_screen_countdown;
    public int lock_screen_enable;
    public int screen_enable;
    public long max_play_time_day;
    public int continue_online_time;
    public ArrayList<LockScreenPlan> lockscreen_plan;
    public Role role;
    /**
     * Integer rather than int, so this field can be null when no value was set, unlike the int
     * fields beside it.
     */
    public Integer voice_enable;

    public class Role {
        public String id;
        public String type;
    }

    public class VpnPackages {
        public ArrayList<String> permit;
        public ArrayList<String> deny;

        /**
         * Returns an empty list when context is null or deny contains "*". Otherwise it starts
         * from every package Rule.getPackages lists if permit contains "*", or else from a copy of
         * permit. It then removes every entry that matches a deny name, ignoring case.
         */
        public ArrayList<String> getAllowedRules(Context context) {

            ArrayList<String> rules = new ArrayList<>();
            if(context != null) {
                boolean allow_all = false;
                boolean deny_all = false;
                if(deny != null) {
                    for(int i=0; i<deny.size(); i++) {
                        if(deny.get(i).equalsIgnoreCase("*")) {
                            deny_all = true;
                            break;
                        }
                    }
                }
                if(deny_all == false) {
                    if(permit != null) {
                        for(int i=0; i<permit.size(); i++) {
                            if(permit.get(i).equalsIgnoreCase("*")) {
                                allow_all = true;
                            }
                        }
                    }
                    if(allow_all) {
                        List<PackageInfo> packageInfoList = Rule.getPackages(context);
                        for(int i=0; i<packageInfoList.size(); i++) {
                            rules.add(packageInfoList.get(i).packageName);
                        }
                    } else {
                        if(permit != null) {
                            for(int i=0; i<permit.size(); i++) {
                                rules.add(permit.get(i));
                            }
                        }
                    }
                    if(deny != null) {
                        // After a removal, the next item has moved into slot i, so i is stepped
                        // back to check it. Example: permit [a, B, c] with deny [b] removes B at
                        // index 1; i goes to 0 and then 1, so c is still checked and the result is
                        // [a, c].
                        for(int i=0; i<rules.size(); i++) {
                            for(int j=0; j<deny.size(); j++) {
                                if(rules.get(i).equalsIgnoreCase(deny.get(j))) {
                                    rules.remove(i);
                                    i = i - 1;
                                    break;
                                }
                            }
                        }
                    }
                }
            }
            return rules;
        }

        /**
         * Reports a change when a new list has a different size from the old one, or holds an
         * entry missing from it under exact, case-sensitive comparison. Order does not matter, so
         * [a, b] against [b, a] is unchanged. The deny lists are compared only when the permit
         * lists match.
         */
        public boolean vpnPackagesChanged(ArrayList<String> oldpermit, ArrayList<String> olddeny) {
            boolean permit_changed = false;
            // True when exactly one of the two lists is null; both null counts as no change.
            if((oldpermit == null || permit == null) && !(oldpermit == null && permit == null)) {
                permit_changed = true;
            } else if(oldpermit != null && permit != null) {
                if(oldpermit.size() != permit.size()) {
                    permit_changed = true;
                } else {
                    for (int i = 0; i < permit.size(); i++) {
                        String packageName = permit.get(i);
                        boolean found = false;
                        for (int j = 0; j < oldpermit.size(); j++) {
                            if(oldpermit.get(j).equals(packageName)) {
                                found = true;
                                break;
                            }
                        }
                        if(!found) {
                            permit_changed = true;
                            break;
                        }
                    }
                }
            }

            boolean deny_changed = false;
            if (!permit_changed) {
                if ((olddeny == null || deny == null) && !(olddeny == null && deny == null)) {
                    deny_changed = true;
                } else if (olddeny != null && deny != null) {
                    if (olddeny.size() != deny.size()) {
                        deny_changed = true;
                    } else {
                        for (int i = 0; i < deny.size(); i++) {
                            String packageName = deny.get(i);
                            boolean found = false;
                            for (int j = 0; j < olddeny.size(); j++) {
                                if(olddeny.get(j).equals(packageName)) {
                                    found = true;
                                    break;
                                }
                            }
                            if(!found) {
                                deny_changed = true;
                                break;
                            }
                        }
                    }
                }
            }
            if(permit_changed || deny_changed) {
                return true;
            }
            return false;
        }
    }

    /**
     * Static, unlike the other nested types here, so it can be created without an enclosing
     * KidsSetting.
     */
    public static class LockScreenPlan {
        public int cross_day_time;
        public int datetime_type;
        public long recurring_start_time;
        public long recurring_end_time;
        public int recurring_type;
        public long rec_dayofweek;
        public long rec_dayofmonth;
        public long datetime_start;
        public long datetime_end;
    }

    public class CoursePackage {
        public long datetime_start;
        public long datetime_end;
        public ArrayList<String> packages;
    }
}
