package cn.com.garrivik.abdatabase.manager;

import android.content.Context;

import cn.com.garrivik.abdatabase.entity.Configuration;
import cn.com.garrivik.abdatabase.entity.devicecontrol.Role;

import java.util.ArrayList;

public class LocalDeviceControlStatusManager extends DeviceControlStatusManager {

    private DeviceControlDataManager dataManager;

    public LocalDeviceControlStatusManager(Context context, DeviceControlDataManager dataManager) {
        super(context);
        this.dataManager = dataManager;
    }

    @Override
    public boolean networkEnable() {
        // Network stays on while a one-click freedom window is open, or whenever the device runs
        // in parent mode. Without an app id there is no data manager, and so neither.
        return dataManager != null && (oneClickEnableNetwork() || runAtParentMode());
    }

    private boolean runAtParentMode() {
        Configuration configuration = dataManager.getConfiguration();
        if (configuration != null) {
            return configuration.runAtParentMode;
        }
        return false;
    }

    private boolean oneClickEnableNetwork() {
        int roleId = currentRoleId();
        // -1 is treated as no current role.
        if (roleId != -1) {
            Role role = dataManager.roleById(roleId);
            // Freedom lasts strictly until networkFreedomTs on the server-corrected clock. A
            // missing role means no freedom.
            return role != null && dataManager.getTimeHelper().currentMillis() < role.networkFreedomTs;
        }
        return false;
    }

    @Override
    public boolean networkDisable(ArrayList<String> apps) {
        return false;
    }

    @Override
    public boolean lockEyeProtect() {
        return false;
    }

}
