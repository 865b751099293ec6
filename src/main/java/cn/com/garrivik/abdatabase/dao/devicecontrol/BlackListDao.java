/*
 * Declares blocking calls on black_list rows: insert, delete and update any number of rows, and
 * read or delete all of one role's rows by role id.
 */
package cn.com.garrivik.abdatabase.dao.devicecontrol;

import cn.com.garrivik.abdatabase.entity.devicecontrol.BlackList;

import java.util.List;

/**
 * A role's app rules (white_list holds the rule's action: 1 white, 2 black). Implemented by BlackListDao_Impl.
 */
public interface BlackListDao {
    void insert(BlackList... blackLists);

    void delete(BlackList... blackLists);

    void update(BlackList... blackLists);

    void removeBlackListForKid(int roleId);

    List<BlackList> allBlackListApps();

    List<BlackList> blackListForKid(int roleId);
}
