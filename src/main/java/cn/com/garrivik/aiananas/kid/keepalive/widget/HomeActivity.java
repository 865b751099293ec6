/*
 * Shows a paged grid of launchable apps, filtered by parental-control settings that come from a
 * monitor service in the kid app package. onCreate seeds local settings with a whitelist of the
 * kid and parent apps, builds the pages at once and starts a background thread. That thread binds
 * to the service over AIDL and stamps a heartbeat timestamp while the screen is in front. Once
 * connected, the service's settings and later change callbacks replace the local settings and
 * rebuild the pages on the UI thread. onDestroy unregisters, unbinds and stops the thread.
 */
package cn.com.garrivik.aiananas.kid.keepalive.widget;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherApps;
import android.content.pm.ResolveInfo;
import android.content.pm.ShortcutInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.UserHandle;
import android.os.UserManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager2.widget.ViewPager2;

import cn.com.garrivik.aiananas.kid.keepalive.R;
import cn.com.garrivik.aiananas.kid.keepalive.Tool;
import cn.com.garrivik.aiananas.kid.keepalive.Utils;
import cn.com.garrivik.aiananas.kid.keepalive.guard.ParentControlInterface;
import cn.com.garrivik.aiananas.kid.keepalive.guard.ParentControlSettingListener;
import cn.com.garrivik.aiananas.kid.keepalive.guard.bean.App;
import cn.com.garrivik.aiananas.kid.keepalive.guard.bean.ParentControlSettings;
import cn.com.garrivik.aiananas.kid.keepalive.notification.KidAppLifeMonitor;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class HomeActivity extends AppCompatActivity {

    /**
     * Written by onResume and onPause, and read by the monitor thread to decide whether to stamp
     * the heartbeat.
     */
    private boolean inForeground = false;
    private AppPagerAdapter appPagerAdapter;
    private LinearLayout lyKidsAppNotInstalled;
    private ParentControlInterface parentControlInterface;
    // Set once bindService is asked, so onDestroy releases a binding still pending or disconnected.
    private volatile boolean monitorServiceBound = false;
    /**
     * The filter input for every page rebuild. It starts as the local whitelist-only settings and
     * is replaced by the service's copy.
     */
    private ParentControlSettings parentControlSettings;
    /**
     * The connect callback stores the AIDL proxy, and the monitor thread checks that proxy to
     * decide whether to rebind.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName instance,
                                       IBinder binder) {
            parentControlInterface = ParentControlInterface.Stub.asInterface(binder);
            try {
                long screenWidth = parentControlInterface.getScreenWidth();
                long screenHeight = parentControlInterface.getScreenHeight();
                Display defaultDisplay = getWindowManager().getDefaultDisplay();
                DisplayMetrics dm = new DisplayMetrics();
                defaultDisplay.getRealMetrics(dm);
                // The service's reported screen size must match this display's real pixel size.
                // For example, a reported 1080×2340 against a real 1080×2400 finishes the activity
                // before any listener is registered.
                if(screenHeight != dm.heightPixels || screenWidth != dm.widthPixels){
                    finish();
                    return;
                }
                // Registering only after the size check means a screen with a mismatched size
                // never receives callbacks.
                parentControlInterface.registerListener(controlSettingListener);
                parentControlInterface.getSetting(parentControlSettings);
                // Rebuilds the pages from the settings object just handed to getSetting.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        appPagerAdapter.setApplicationInfos(getEnableApplications(getApplicationContext()));
                    }
                });

            } catch (RemoteException e) {
                // The proxy was assigned before the try, so a remote failure leaves it set, and
                // the monitor thread does not rebind.
                e.printStackTrace();
            }
        }

        public void onServiceDisconnected(ComponentName instance) {
            // Clearing the proxy lets the monitor thread call bindToMonitorService again on its
            // next pass.
            parentControlInterface = null;
        }
    };

    /**
     * Binder callbacks arrive on a binder thread, so every adapter update is posted to the UI
     * thread.
     */
    private ParentControlSettingListener controlSettingListener = new ParentControlSettingListener.Stub() {
        @Override
        public void onSettingChanged(ParentControlSettings parentControlSettings) throws RemoteException {
            // With no local settings, every update counts as a change. Otherwise settingChanged on
            // the old copy decides, and an unchanged update skips the rebuild.
            boolean changed = HomeActivity.this.parentControlSettings != null ? HomeActivity.this.parentControlSettings.settingChanged(parentControlSettings) : true;
            if(changed == true) {
                HomeActivity.this.parentControlSettings = parentControlSettings;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        appPagerAdapter.setApplicationInfos(getEnableApplications(getApplicationContext()));
                    }
                });
            }
        }

        // The remaining callbacks are no-ops on this screen.
        @Override
        public void onTempUnlock(boolean tempUnlock) throws RemoteException {
        }

        @Override
        public void onParentModeChanged(boolean enterParentMode) throws RemoteException {
        }

        @Override
        public void onGlobalIgnoreFloatWindowChanged(boolean isGlobalIgnoreFloatWindow) throws RemoteException {

        }

        @Override
        public void onTopAppChanged(String topPackage) throws RemoteException {

        }
    };

    private ViewPager2 viewPager;

    private AppItemAdapter.AppItemAdapterOnClickListener appItemAdapterOnClickListener = new AppItemAdapter.AppItemAdapterOnClickListener() {
        @Override
        public void onClick(App app) {
            startApplication(app);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_activity);
        // The seed settings whitelist the kid and parent apps, so those apps show even before the
        // service connects.
        parentControlSettings = new ParentControlSettings();
        ArrayList<String> whiteSettings = new ArrayList<>();
        whiteSettings.add(Utils.getKidAppPackage(this));
        whiteSettings.add(Utils.getParentAppPackage(this));
        parentControlSettings.bwList.whiteList = whiteSettings;
        viewPager = findViewById(R.id.viewpager);
        appPagerAdapter = new AppPagerAdapter(this, appItemAdapterOnClickListener);
        viewPager.setAdapter(appPagerAdapter);
        // Builds the first pages from the seed settings. They are rebuilt once real settings
        // arrive.
        appPagerAdapter.setApplicationInfos(getEnableApplications(getApplicationContext()));

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // The monitor thread does the binding, so nothing is bound until it runs its first pass.
        createMonitorThread();
    }

    /**
     * Binds by explicit component to the monitor service inside the kid app package.
     * BIND_AUTO_CREATE creates the service if it is not running. The monitor thread calls this on
     * each pass while no proxy is set.
     */
    private void bindToMonitorService() {
        if (parentControlInterface == null) {
            Intent service = new Intent();
            String kidAppPackage = Utils.getKidAppPackage(this);
            ComponentName cn = new ComponentName(kidAppPackage,
                    "cn.com.garrivik.aiananas.kid.keepalive.notification.MonitorService");
            service.setComponent(cn);
            bindService(service, mConnection,
                    Context.BIND_AUTO_CREATE);
            monitorServiceBound = true;
        }
    }

    /**
     * Unregisters the listener before unbinding, so the service stops calling back. When the proxy
     * was never set but a bind was requested, it still unbinds to release the pending binding.
     */
    private void unbindService(){
        if (parentControlInterface != null) {
            try {
                parentControlInterface.unregisterListener(controlSettingListener);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            unbindService(mConnection);
            parentControlInterface = null;
        } else if (monitorServiceBound) {
            unbindService(mConnection);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        inForeground = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        inForeground = true;
    }

    @Override
    protected void onDestroy() {
        unbindService();
        stopMonitorThread();
        super.onDestroy();
    }

    @Override
    public void onTopResumedActivityChanged(boolean isTopResumedActivity) {}

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Any configuration change delivered here closes the screen instead of redrawing it.
        finish();
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode, Configuration newConfig) {
        super.onMultiWindowModeChanged(isInMultiWindowMode, newConfig);
    }

    /**
     * Back presses are swallowed, so the back key cannot leave this screen.
     */
    @Override
    public void onBackPressed(){}

    /**
     * Shows exactly one of the pager and the not-installed panel.
     */
    private void showKidsAppNotInstalledView(boolean show){
        if(show == true){
            viewPager.setVisibility(View.GONE);
            lyKidsAppNotInstalled.setVisibility(View.VISIBLE);
        } else {
            viewPager.setVisibility(View.VISIBLE);
            lyKidsAppNotInstalled.setVisibility(View.GONE);
        }
    }

    /**
     * While settings exist, page 0 is always the enabled apps, even if that list is empty. Page 1
     * holds the apps matched by enabledPackages and is added only when it is non-empty. With null
     * settings no pages are built.
     */
    private ArrayList<ArrayList<App>> getEnableApplications(Context context){
        ArrayList<ArrayList<App>> arrayLists = new ArrayList<>();
        if(parentControlSettings != null){
            ArrayList<App> apps = getAllApps();
            arrayLists.add(enabledApps(parentControlSettings, apps));
            ArrayList<App> nonNetworkedApps = networkDisabledApps(parentControlSettings, apps);
            if(nonNetworkedApps.size() > 0) {
                arrayLists.add(nonNetworkedApps);
            }
        }
        return arrayLists;
    }

    /**
     * An app is included if its package matches a course package, ignoring case. Failing that, a
     * whitelist entry can match, and failing that, the calling package. The loops do not break on
     * a match, so a package listed twice in one list, such as a and A in coursePackages, adds the
     * same app twice. The order follows allApps.
     */
    private ArrayList<App> enabledApps(ParentControlSettings settings,
                                             List<App> allApps) {
        ArrayList<App> enabledApps = new ArrayList<>();
        // getCallingPackage is null unless this activity was started for a result, and in that
        // case the last check never matches.
        String callingPackage = getCallingPackage();
        for (int i = 0; i < allApps.size(); i++) {
            boolean enabled = false;
            App app = allApps.get(i);
            if (settings.coursePackages != null) {
                for (String packageName : settings.coursePackages) {
                    if (app._packageName.equalsIgnoreCase(packageName)) {
                        enabledApps.add(app);
                        enabled = true;
                    }
                }
            }
            if (enabled == false) {
                if (settings.bwList != null
                        && settings.bwList.whiteList != null) {
                    for (String packageName : settings.bwList.whiteList) {
                        if (app._packageName.equalsIgnoreCase(packageName)) {
                            enabledApps.add(app);
                            enabled = true;
                        }
                    }
                }
            }
            if (enabled == false) {
               if(callingPackage != null && app._packageName.equalsIgnoreCase(callingPackage)){
                   enabledApps.add(app);
               }
            }
        }
        return enabledApps;
    }

    /**
     * Collects the apps whose package matches an entry of enabledPackages, ignoring case. The
     * break keeps each app to one entry. A null enabledPackages yields an empty list.
     */
    private ArrayList<App> networkDisabledApps(ParentControlSettings settings,
                                                     List<App> allApps) {
        ArrayList<App> nonNetworkedApps = new ArrayList<>();
        if(settings.enabledPackages != null) {
            for (int i = 0; i < allApps.size(); i++) {
                boolean enabled = false;
                App app = allApps.get(i);
                for (String packageName : settings.enabledPackages) {
                    if (app._packageName.equalsIgnoreCase(packageName)) {
                        enabled = true;
                        break;
                    }
                }
                if (enabled == true) {
                    nonNetworkedApps.add(app);
                }
            }
        }
        return nonNetworkedApps;
    }

    /**
     * On O and later, an app carrying a user handle is started through LauncherApps. Its component
     * string is compared with each listed activity's ComponentName.toString(), and every match is
     * started. All other apps go through the intent built by Tool. Any failure is printed, and the
     * tap then does nothing.
     */
    private void startApplication(App app){
        try {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && app._userHandle != null){
                LauncherApps launcher = (LauncherApps)getSystemService(Context.LAUNCHER_APPS_SERVICE);
                List<LauncherActivityInfo> activities = launcher.getActivityList(app._packageName, app._userHandle);
                for (int i = 0; i < activities.size(); i++) {
                    if (app.getComponentName().equals(
                            activities.get(i).getComponentName().toString())) {
                        launcher.startMainActivity(activities.get(i).getComponentName(),
                                app._userHandle, null, null);
                    }
                }
            } else {
                Intent intent = Tool.getIntentFromApp(app);
                startActivity(intent, null);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Gathers launchable activities across every user profile and tags each app with its profile
     * and shortcuts. From O the profiles come from LauncherApps.getProfiles, and from N_MR1 from
     * UserManager.getUserProfiles. Older releases query the launcher intent and get no user handle
     * or shortcuts. The result is sorted by label with the default-locale Collator.
     */
    private ArrayList<App> getAllApps(){
        ArrayList<App> apps = new ArrayList<>();
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            LauncherApps launcher = (LauncherApps)getSystemService(Context.LAUNCHER_APPS_SERVICE);
            List<UserHandle> profiles = launcher.getProfiles();
            for(UserHandle userHandle:profiles){
                List<LauncherActivityInfo> launchApps = launcher.getActivityList(null, userHandle);
                for (LauncherActivityInfo info:launchApps) {
                    List<ShortcutInfo> shortcutInfos = Tool.getShortcutInfo(getApplicationContext(), info.getComponentName().getPackageName());
                    App app = new App(getPackageManager(), info, shortcutInfos);
                    app._userHandle = userHandle;
                    apps.add(app);
                }
            }
        } else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            final UserManager um = (UserManager) getSystemService(Context.USER_SERVICE);
            List<UserHandle> profiles = um.getUserProfiles();
            LauncherApps launcher = (LauncherApps)getSystemService(Context.LAUNCHER_APPS_SERVICE);
            for(UserHandle userHandle:profiles){
                List<LauncherActivityInfo> launchApps = launcher.getActivityList(null, userHandle);
                for (LauncherActivityInfo info:launchApps) {
                    List<ShortcutInfo> shortcutInfos = Tool.getShortcutInfo(getApplicationContext(), info.getComponentName().getPackageName());
                    App app = new App(getPackageManager(), info, shortcutInfos);
                    app._userHandle = userHandle;
                    apps.add(app);
                }
            }

        } else {
            Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
            mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            List<ResolveInfo> appInfos = getPackageManager().queryIntentActivities(mainIntent, 0);
            for (ResolveInfo info:appInfos) {
                App app = new App(getPackageManager(), info, null);
                apps.add(app);
            }
        }
        Collections.sort(apps, new Comparator<App>() {
            @Override
            public int compare(App o1, App o2) {
                return Collator.getInstance().compare(o1._label, o2._label);
            }
        });
        return apps;
    }

    /**
     * Volatile, so the stop that onDestroy sets on the main thread is seen by the monitor loop.
     */
    private volatile boolean checkStop = true;
    /**
     * While now is before this time, the heartbeat is stamped even in the background. At 0 that
     * condition never holds.
     */
    private long ignoreTime = 0;
    private  void createMonitorThread(){
        checkStop = false;
        Thread monitorThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Every 100 ms the loop rebinds if no proxy is set, then stamps the heartbeat in
                // KidAppLifeMonitor while the screen is in front.
                while(!checkStop){
                    if(parentControlInterface == null){
                        bindToMonitorService();
                    }
                    long now = System.currentTimeMillis();
                    if(inForeground == true || now < ignoreTime){
                        KidAppLifeMonitor.setHomeActivityRunningTs(now);
                    }
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        // An interrupt ends the thread by throwing out of run.
                        throw new RuntimeException(e);
                    }
                }
            }
        });
        monitorThread.start();
    }

    private void stopMonitorThread(){
        // The loop exits at its next check, within about one 100 ms sleep. The thread is not
        // joined.
        checkStop = true;
    }



}
