/*
 * Base for checks that decide from the stored kid role; subclasses implement the three answers and
 * use currentRoleId to find the role.
 */
package cn.com.garrivik.abdatabase.manager;

import android.content.Context;

import cn.com.garrivik.abudid.ApplicationInfo;
import cn.com.garrivik.abudid.UUIDManager;

import java.util.ArrayList;

/**
 * Answers whether the kid's network and eyes are to be locked now.
 */
public abstract class DeviceControlStatusManager {

    protected final Context context;

    public DeviceControlStatusManager(Context context) {
        this.context = context;
    }

    public abstract boolean networkEnable();

    public abstract boolean networkDisable(ArrayList<String> apps);

    public abstract boolean lockEyeProtect();

    /** The kid's role id as stored for the kids' app group, or -1 when there is none. */
    protected int currentRoleId() {
        ApplicationInfo info = UUIDManager.getInstance().getAppInfo(context, "aiananasKidsAppGroup");
        try {
            // A missing group info, a null roleId or a non-numeric roleId all throw inside this
            // try and fall through to -1.
            return Integer.parseInt(info.roleId);
        } catch (Exception e) {
            return -1;
        }
    }
}
