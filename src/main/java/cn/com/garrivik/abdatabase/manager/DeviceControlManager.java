/*
 * Acts as the entry point for device control: it owns one `DeviceControlDataManager`, a status
 * manager built on it, and a `DataSyncTask` that is fed the same data manager. The constructor
 * sets these up in that order. The data manager and the sync task exist only when a non-empty app
 * id is cached, and otherwise each accessor returns null. The data manager's clock is also kept in
 * a static field, so `currentMillis` can be called without an instance.
 */
package cn.com.garrivik.abdatabase.manager;

import android.content.Context;

import cn.com.garrivik.abdatabase.entity.Configuration;
import cn.com.garrivik.abdatabase.entity.devicecontrol.BlackList;
import cn.com.garrivik.abdatabase.entity.devicecontrol.Event;
import cn.com.garrivik.abdatabase.entity.devicecontrol.Role;
import cn.com.garrivik.abdatabase.entity.devicecontrol.ScreenLockPlan;
import cn.com.garrivik.abdatabase.helper.DataSyncTask;
import cn.com.garrivik.abdatabase.helper.TimeHelper;
import cn.com.garrivik.abvpnservice.KidsSetting;
import cn.com.garrivik.abvpnservice.VipService;
import cn.com.garrivik.sdk.core.cache.BizCache;
import cn.com.garrivik.sdk.core.utils.StringUtils;

import java.util.List;

public class DeviceControlManager {

    public interface DataSyncListener {
        void syncDone();
    }

    /**
     * Static, so the most recently created data manager's clock is shared by every instance, and
     * releasing any instance clears it for all of them.
     */
    private static TimeHelper sharedTimeHelper;
    private Context context;
    private DeviceControlDataManager dataManager;
    private DeviceControlStatusManager statusManager;
    private DataSyncTask dataSyncTask;

    /**
     * The order matters: `initDataSyncTask` only creates the task when `createDataManager` has
     * produced a data manager, and the status manager receives whatever that call left, possibly
     * null.
     */
    public DeviceControlManager(Context context, boolean isPoll) {
        this.context = context;
        createDataManager();
        statusManager = new LocalDeviceControlStatusManager(context, dataManager);
        initDataSyncTask(context, isPoll);
    }

    /**
     * The sync task, which holds the data manager, is stopped before the data manager's database
     * is closed.
     */
    public void releaseManager() {
        stopDataSyncTask();
        if (sharedTimeHelper != null) {
            sharedTimeHelper = null;
        }
        if (dataManager != null) {
            dataManager.release();
            dataManager = null;
        }
    }

    /**
     * With no sync task, the listener is called at once on the calling thread, so it must not be
     * null in that case.
     */
    public void syncData(DataSyncListener dataSyncListener) {
        if (dataSyncTask != null) {
            dataSyncTask.sync(dataSyncListener);
        } else {
            dataSyncListener.syncDone();
        }
    }

    public void syncServerTime() {
        if (dataSyncTask != null) {
            dataSyncTask.syncTime();
        }
    }

    /**
     * Falls back to the device clock once the shared helper is cleared or was never set.
     */
    public static long currentMillis() {
        if (sharedTimeHelper != null) {
            return sharedTimeHelper.currentMillis();
        }
        return System.currentTimeMillis();
    }

    public void updateData(int roleId, KidsSetting kidsSetting, VipService vipService) {
        if (dataManager != null) {
            dataManager.updateConfiguration(kidsSetting, vipService);
            dataManager.updateRole(roleId, kidsSetting);
        }
    }

    public Configuration getConfiguration() {
        if (dataManager != null) {
            return dataManager.getConfiguration();
        }
        return null;
    }

    public Role getRole(int roleId) {
        if (dataManager != null) {
            return dataManager.roleById(roleId);
        }
        return null;
    }

    /**
     * This returns null when there is no data manager, whereas the data manager itself returns an
     * empty list, so callers must handle both.
     */
    public List<ScreenLockPlan> screenLockPlansForRole(int roleId) {
        if (dataManager != null) {
            return dataManager.screenLockPlansForRole(roleId);
        }

        return null;
    }

    public List<BlackList> blackListsForRole(int roleId) {
        if (dataManager != null) {
            return dataManager.blacklist4Role(roleId);
        }

        return null;
    }

    public List<BlackList> whiteListsForRole(int roleId) {
        if (dataManager != null) {
            return dataManager.whitelist4Role(roleId);
        }

        return null;
    }


    public List<Event> todayEventsByType(int roleId, int type) {
        if (dataManager != null) {
            return dataManager.todayEvents4RoleByType(roleId, type);
        }

        return null;
    }

    public DeviceControlStatusManager getStatusManager() {
        return statusManager;
    }

    /**
     * The data manager is created only for a non-empty cached app id, because that id selects the
     * database that `init` opens.
     */
    private void createDataManager() {
        String appId = BizCache.getAppId(context);
        if (!StringUtils.isEmpty(appId)) {
            if (dataSyncTask == null) {
                dataManager = new DeviceControlDataManager();
                dataManager.init(context, appId);
                sharedTimeHelper = dataManager.getTimeHelper();
            }
        }
    }

    private void initDataSyncTask(Context context, boolean isPoll) {
        if (dataManager != null && dataSyncTask == null) {
            dataSyncTask = new DataSyncTask(context, dataManager);
            dataSyncTask.start(isPoll);
        }
    }

    private void stopDataSyncTask() {
        if (dataSyncTask != null) {
            dataSyncTask.stop();
            dataSyncTask = null;
        }
    }

}
