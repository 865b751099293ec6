/*
 * Turns server app rules into BlackList rows for one role: initBlacklistByAppRules walks the rules
 * and hands each one that has store details to blackListByAppRule.
 */
package cn.com.garrivik.abdatabase.entity.devicecontrol;

import cn.com.garrivik.abdatabase.model.AppRule;

import java.util.ArrayList;
import java.util.List;

public class BlackList {
    public int id;
    public int roleId;
    public String name;
    public String packageName;
    public String iconUrl;
    public int whiteList;

    public static List<BlackList> initBlacklistByAppRules(int roleId, final List<AppRule> appRules) {
        final List<BlackList> blackLists = new ArrayList<>();
        // appRules must be non-null; rules without appstore data are skipped, so the result can be
        // shorter than the input.
        for (AppRule rule : appRules) {
            if (rule.appstore != null) {
                blackLists.add(BlackList.blackListByAppRule(roleId, rule.action, rule.appstore));
            }
        }
        return blackLists;
    }

    private static BlackList blackListByAppRule(int roleId, int whiteList, AppRule.AppStore appStore) {
        BlackList blackList = new BlackList();
        blackList.roleId = roleId;
        blackList.packageName = appStore.packageName;
        // The rule's action is stored as whiteList, and id is left at 0.
        blackList.whiteList = whiteList;
        blackList.name = appStore.name;
        blackList.iconUrl = appStore.icon_url;
        return blackList;
    }
}
