/*
 * Enforces a per-role app blacklist. When checkBlacklist gets a package that is in the current
 * role's blacklist and not in the given course list, it shows a toast, brings the kid app's launch
 * activity forward and, 600 ms later, opens the launcher. The role id comes from the app info for
 * a fixed group and is parsed to an int; when it is missing or not numeric it becomes -1, and
 * every lookup then returns null. The same role id also selects the package lists returned by
 * getBlackListApps and getWhiteListApps. setDeviceControlManager must be called first, or every
 * lookup returns null.
 */
package cn.com.garrivik.aiananas.kid.keepalive.receiver;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import cn.com.garrivik.abdatabase.entity.devicecontrol.BlackList;
import cn.com.garrivik.abdatabase.manager.DeviceControlManager;
import cn.com.garrivik.abudid.ApplicationInfo;
import cn.com.garrivik.abudid.UUIDManager;
import cn.com.garrivik.aiananas.kid.keepalive.R;
import cn.com.garrivik.aiananas.kid.keepalive.Utils;
import cn.com.garrivik.aiananas.kid.keepalive.floatwindow.FloatWindow;
import cn.com.garrivik.sdk.core.utils.StringUtils;
import cn.com.garrivik.sdk.core.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能:处理黑名单管控
 */
public class BlackListControlManager {

    private DeviceControlManager deviceControlManager;
    private Context context;
    /**
     * True from the start of a redirect until its delayed step finishes; checks made during that
     * window are ignored.
     */
    private boolean opening;

    public BlackListControlManager(Context context) {

        this.context = context;
        opening = false;
    }

    public void setDeviceControlManager(DeviceControlManager deviceControlManager) {
        this.deviceControlManager = deviceControlManager;
    }

    public void checkBlacklist(String packageName, List<String> coursePackages) {

        if (!opening) {
            opening = true;
            BlackList blackListApp = getBlackListApp(packageName);
            // Course apps are exempt even when blacklisted. A null course list also skips the
            // block. opening is reset on each early exit, or every later check would be ignored.
            if (blackListApp == null || packageName == null || coursePackages == null || isCourseApp(packageName, coursePackages)) {

                opening = false;
                return;
            }
            // With a name, the toast reads black_list_1 + name + black_list_2; with no name it
            // falls back to black_list_3.
            if (!StringUtils.isEmpty(blackListApp.name)) {
                ToastUtil.showToastLong(context, context.getString(R.string.black_list_1) +
                        blackListApp.name + context.getString(R.string.black_list_2));
            } else {
                ToastUtil.showToastLong(context, context.getString(R.string.black_list_3));
            }


            startApplication(context);
            // new Handler() uses the calling thread's Looper, so checkBlacklist needs a thread
            // that has one. opening is cleared even when openLauncher throws, since the exception
            // is caught first.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    try {
                        FloatWindow.openLauncher(context);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    opening = false;
                }
            }, 600);


        }

    }

    private boolean isCourseApp(String packageName, List<String> coursePackages) {

        if (packageName != null && coursePackages != null) {
            for (String coursePackage : coursePackages) {

                if (coursePackage.equalsIgnoreCase(packageName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the first entry in the role's blacklist whose package matches, ignoring case; a null
     * entry package is skipped.
     */
    private BlackList getBlackListApp(String packageName) {

        if (deviceControlManager != null && packageName != null) {

            int roleId = currentRoleId();
            if (roleId == -1) {
                return null;
            }

            List<BlackList> blackLists = deviceControlManager.blackListsForRole(roleId);

            if (blackLists != null) {
                for (BlackList blackList : blackLists) {

                    if (blackList.packageName != null && blackList.packageName.equalsIgnoreCase(packageName)) {
                        return blackList;

                    }
                }
            }

        }
        return null;
    }

    /**
     * Returns null when there is no manager, no role, or no list from the manager. A list with no
     * named packages gives an empty list, not null.
     */
    public List<String> getBlackListApps() {

        ArrayList<String> packages = new ArrayList<>();

        if (deviceControlManager != null) {


            int roleId = currentRoleId();
            if (roleId == -1) {
                return null;
            }


            List<BlackList> blackLists = deviceControlManager.blackListsForRole(roleId);

            if (blackLists != null) {

                for (BlackList blackList : blackLists) {
                    if (blackList.packageName != null) {

                        packages.add(blackList.packageName);
                    }
                }
                return packages;
            }
        }

        return null;

    }


    public List<String> getWhiteListApps() {


        if (deviceControlManager != null) {
            int roleId = currentRoleId();
            if (roleId == -1) {
                return null;
            }

            // Uses the same role id as the blacklist, with the same null-versus-empty rules as
            // getBlackListApps.
            List<BlackList> whiteLists = deviceControlManager.whiteListsForRole(roleId);

            if (whiteLists != null) {
                ArrayList<String> packages = new ArrayList<>();
                for (BlackList blackList : whiteLists) {

                    if (blackList.packageName != null) {
                        packages.add(blackList.packageName);
                    }

                }
                return packages;
            }
        }
        return null;
    }

    /**
     * The role id string is parsed as an int. A null id or a parse failure gives -1, so a stored
     * id of "-1" cannot be told apart from a missing one.
     */
    private int currentRoleId() {
        ApplicationInfo appInfo = UUIDManager.getInstance().getAppInfo(context, "aiananasKidsAppGroup");
        if (appInfo != null) {
            try {
                if (appInfo.roleId != null) {
                    return Integer.parseInt(appInfo.roleId);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return -1;
    }


    private void startApplication(Context context) {

        try {
            // getLaunchIntentForPackage returns null when the package has no launch activity; the
            // resulting exception is caught and logged. REORDER_TO_FRONT brings an existing
            // instance of the activity forward instead of starting a new one.
            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(Utils.getKidAppPackage(context));
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            context.startActivity(launchIntent);
        } catch (Exception e) {
            Log.d(Utils.LOG_TAG, e.getLocalizedMessage());
        }

    }
}
