/*
 * Small helpers for the guard. They list the settings packages, build a launch intent for an app,
 * read a package's shortcuts through LauncherApps, and find the packages that answer a dial
 * intent.
 */
package cn.com.garrivik.aiananas.kid.keepalive;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LauncherApps;
import android.content.pm.ResolveInfo;
import android.content.pm.ShortcutInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Process;

import cn.com.garrivik.aiananas.kid.keepalive.guard.bean.App;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Static helpers only; nothing here keeps state apart from the shared settingPackages list.
 */
public class Tool {

    /**
     * Packages of the system settings and of the vendors' phone managers, where the guard's
     * permissions can be taken away.
     */
    public static List<String> settingPackages = new ArrayList<>(Arrays.asList(
            "com.android.settings",
            "com.miui.securitycenter",
            "com.huawei.systemmanager"));

    /**
     * Starts the app's launcher activity in a new task.
     */
    public static Intent getIntentFromApp(App app) {
        // Built from the app's stored package and class name; a component that is not installed
        // shows up only when the intent is started.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setComponent(new ComponentName(app._packageName, app._className));
        // A new task lets a non-activity context start it, and a task that already exists is reset
        // to its root.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        return intent;
    }

    /**
     * The package's dynamic, manifest and pinned shortcuts. Only the default launcher may read
     * them, so anywhere else (or before API 25) the list is empty.
     */
    public static List<ShortcutInfo> getShortcutInfo(Context context, String packageName) {
        List<ShortcutInfo> shortcutInfos = new ArrayList<>();
        // LauncherApps shortcut queries exist only from API 25, so older devices get an empty
        // list.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            try {
                LauncherApps launcherApps = (LauncherApps) context.getSystemService(Context.LAUNCHER_APPS_SERVICE);
                LauncherApps.ShortcutQuery query = new LauncherApps.ShortcutQuery();
                query.setPackage(packageName);
                query.setQueryFlags(LauncherApps.ShortcutQuery.FLAG_MATCH_DYNAMIC
                        | LauncherApps.ShortcutQuery.FLAG_MATCH_MANIFEST
                        | LauncherApps.ShortcutQuery.FLAG_MATCH_PINNED);
                // Only the current user's shortcuts are returned.
                List<ShortcutInfo> found = launcherApps.getShortcuts(query, Process.myUserHandle());
                if (found != null) {
                    shortcutInfos.addAll(found);
                }
            } catch (Exception e) {
                // Any failure, such as this app not being the default launcher, is printed, and
                // the empty list is returned.
                e.printStackTrace();
            }
        }
        return shortcutInfos;
    }

    /**
     * Packages of the apps that answer a dial intent.
     */
    public static List<String> getPackagesOfDialerApps(Context context) {
        List<String> packages = new ArrayList<>();
        Intent intent = new Intent(Intent.ACTION_DIAL);
        // A tel URI makes the query match apps that handle dialing a number.
        intent.setData(Uri.parse("tel:10000"));
        List<ResolveInfo> resolves = context.getPackageManager().queryIntentActivities(intent, 0);
        for (ResolveInfo resolve : resolves) {
            // Several activities of one package can answer, so each package is added only once.
            if (!packages.contains(resolve.activityInfo.packageName)) {
                packages.add(resolve.activityInfo.packageName);
            }
        }
        return packages;
    }
}
