/*
 * Takes the kid's setting JSON from JavaScript and rejects it when it does not parse. Otherwise it
 * updates the device-control database when a role and app id are known, then writes the current
 * course apps, the lock options and the lock plans for the guard. The raw JSON is stored for
 * ABVpnService before the VPN is started or stopped, because the start reads its allowed packages
 * from that stored copy. The promise resolves only after every step has run.
 */
package cn.com.garrivik.aiananas.kid.AbSdk;

import android.content.Context;

import cn.com.garrivik.abdatabase.manager.DeviceControlDataManager;
import cn.com.garrivik.abdatabase.manager.DeviceControlManager;
import cn.com.garrivik.abdatabase.model.LockScreenPlan;
import cn.com.garrivik.abudid.ApplicationInfo;
import cn.com.garrivik.abudid.UUIDManager;
import cn.com.garrivik.abvpnservice.ABVpnService;
import cn.com.garrivik.abvpnservice.KidsSetting;
import cn.com.garrivik.abvpnservice.VPNMonitorService;
import cn.com.garrivik.abvpnservice.VipService;
import cn.com.garrivik.aiananas.kid.keepalive.Utils;
import cn.com.garrivik.aiananas.kid.keepalive.guard.LockTimeIntervalRecorder;
import cn.com.garrivik.sdk.core.cache.BizCache;
import cn.com.garrivik.sdk.core.utils.GsonUtil;
import cn.com.garrivik.sdk.core.utils.StringUtils;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands the kid's settings, as the server sends them, to the parts that read them: the
 * device-control database, the guard's settings, the lock plans and the VPN, which it starts
 * (with its monitor) or stops by vpn_enable.
 */
public class VpnManager extends ReactContextBaseJavaModule {

    public VpnManager(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "VpnManager";
    }

    @ReactMethod
    public void setKidsSetting(String settingJson, final Promise promise) {
        Context context = getReactApplicationContext().getApplicationContext();
        KidsSetting setting;
        try {
            setting = GsonUtil.fromJson(settingJson, KidsSetting.class);
        } catch (JsonSyntaxException e) {
            setting = null;
        }
        // Text that fails to parse, or parses to nothing, rejects with code 10000 and changes
        // nothing.
        if (setting == null) {
            promise.reject(String.valueOf(10000), new AbRNError(10000, "invalid kids setting", settingJson).errorData());
            return;
        }

        // Missing plans become an empty list, so the database and LockTimeIntervalRecorder never
        // get null.
        ArrayList<KidsSetting.LockScreenPlan> plans = setting.lockscreen_plan != null ? setting.lockscreen_plan : new ArrayList<>();
        ApplicationInfo appInfo = UUIDManager.getInstance().getAppInfo(context, "aiananasKidsAppGroup");
        // The database step needs a role and an app id. Without both, it is skipped, and only the
        // guard settings and the VPN are updated.
        if (appInfo != null && !StringUtils.isEmpty(appInfo.roleId) && !StringUtils.isEmpty(BizCache.getAppId(context))) {
            // What DeviceControlManager.updateData does, without a manager of its own: a second one
            // would take over the process-wide clock (DeviceControlManager.currentMillis).
            DeviceControlDataManager data = new DeviceControlDataManager();
            data.init(context, BizCache.getAppId(context));
            // The VipService part is read from the same JSON text.
            data.updateConfiguration(setting, GsonUtil.fromJson(settingJson, VipService.class));
            data.updateRole(Integer.parseInt(appInfo.roleId), setting);
            // the role's lock plans, where the guard reloads them from
            data.updateScreenLockPlan4Role(Integer.parseInt(appInfo.roleId),
                    GsonUtil.fromJson(GsonUtil.toJson(plans), new TypeToken<List<LockScreenPlan>>() {
                    }.getType()));
            // Releases what init opened for this one-off manager.
            data.release();
        }

        // Course apps are those of the course periods going on now (seconds).
        long now = DeviceControlManager.currentMillis() / 1000;
        ArrayList<String> coursePackages = new ArrayList<>();
        if (setting.eye_task != null) {
            for (KidsSetting.CoursePackage task : setting.eye_task) {
                // Both ends are inclusive: a task from 1000 to 2000 counts when now is 1000, 1500
                // or 2000, but not 2001. A task without packages is skipped.
                if (task.packages != null && task.datetime_start <= now && now <= task.datetime_end) {
                    coursePackages.addAll(task.packages);
                }
            }
        }
        Utils.setCoursePackages(context, coursePackages);
        // Only the value 1 enables the lock; anything else disables it.
        Utils.setLockScreenEnable(context, setting.lock_screen_enable == 1);
        Utils.setUnlockScreenMethod(context, setting.unlock_screen_method);
        Utils.setUnlockScreenTs(context, setting.unlock_screen_ts);
        Utils.setSwitchParentPassword(context, setting.switch_parent_passwd);
        LockTimeIntervalRecorder.setPlan(context, plans);

        // Must come before the start below, since onStartCommand reads the allowed packages from
        // this stored setting.
        ABVpnService.setKidsSetting(context, settingJson);
        if (setting.vpn_enable == 1) {
            ABVpnService.start("kids setting", context);
            // The monitor is started here even if the VPN fails to come up, whereas onStartCommand
            // starts it only on success.
            VPNMonitorService.startVpnMonitor(context);
        } else {
            // vpnOnly is false, so the monitor stops too and does not bring the VPN back.
            ABVpnService.stop("kids setting", context, false);
        }
        promise.resolve(true);
    }
}
