/*
 * Declares blocking calls on screen_lock_plan rows: bulk insert, delete and update, plus reading
 * or deleting every plan of one role by role id.
 */
package cn.com.garrivik.abdatabase.dao.devicecontrol;

import cn.com.garrivik.abdatabase.entity.devicecontrol.ScreenLockPlan;

import java.util.List;

/**
 * A role's lock-screen plans. Implemented by ScreenLockPlanDao_Impl.
 */
public interface ScreenLockPlanDao {
    void insert(ScreenLockPlan... plans);

    void delete(ScreenLockPlan... plans);

    void update(ScreenLockPlan... plans);

    void removePlansForKid(int roleId);

    List<ScreenLockPlan> allScreenLockPlans();

    List<ScreenLockPlan> screenLockPlansForKid(int roleId);
}
