/*
 * Holds one app rule as parsed from JSON, with its action and the app-store entry it points at,
 * and filters a rule list down to the Android apps.
 */
package cn.com.garrivik.abdatabase.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class AppRule {

    public int id;
    public int action;
    public AppStore appstore;


    public final class AppStore {
        public int id;
        public String name;
        @SerializedName("package")
        public String packageName;
        public String ios_bundleId;
        public int is_android;
        public int is_apple;
        public String icon_url;
    }

    static public ArrayList<AppRule> androidRules(List<AppRule> rules) {
        ArrayList<AppRule> androidRules = new ArrayList<>();
        for(AppRule appRule : rules) {
            // Rules with no appstore entry are dropped, and is_android must equal exactly 1; the
            // result keeps the input order and holds the same rule objects.
            if(appRule.appstore != null && appRule.appstore.is_android == 1) {
                androidRules.add(appRule);
            }
        }
        return androidRules;
    }
}
