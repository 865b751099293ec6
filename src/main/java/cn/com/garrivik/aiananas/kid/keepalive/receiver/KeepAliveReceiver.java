/*
 * Shows and hides full-screen system overlay windows that lock the device, driven by broadcasts on
 * one shared action. The overlays are a settings lock, an eye-protection rest screen (or its
 * temporary-lock variant) and a course-time screen listing the allowed apps. Static send helpers
 * build those intents, several only after checking a matching flag in Utils, and onReceive
 * dispatches each one to a handler by which extra key it carries. Before drawing a lock, the
 * handlers go to the home screen if the kid app's process exists and its main thread ticked within
 * 1.5 s; otherwise they launch the kid app, and the eye and course locks then draw the window one
 * second later. Inflated overlay views are kept in fields so later messages, such as idle or the
 * countdown update, can change the same window.
 */
package cn.com.garrivik.aiananas.kid.keepalive.receiver;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.garrivik.aiananas.kid.keepalive.R;
import cn.com.garrivik.aiananas.kid.keepalive.Utils;
import cn.com.garrivik.aiananas.kid.keepalive.audio.FocusAudioPlayer;
import cn.com.garrivik.aiananas.kid.keepalive.floatwindow.AbFloatWindow;
import cn.com.garrivik.aiananas.kid.keepalive.guard.LockScreenSetting;
import cn.com.garrivik.aiananas.kid.keepalive.guard.NatsHelper;
import cn.com.garrivik.aiananas.kid.keepalive.guard.ParentPhone;
import cn.com.garrivik.aiananas.kid.keepalive.widget.CourseAppAdapter;
import cn.com.garrivik.aiananas.kid.keepalive.widget.PinView;
import cn.com.garrivik.aiananas.kid.keepalive.widget.PinViewVerifyListener;
import cn.com.garrivik.natsclient.message.ResponseMessage;
import cn.com.garrivik.sdk.core.utils.GsonUtil;
import cn.com.garrivik.sdk.core.utils.ToastUtil;

import com.lzf.easyfloat.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The view fields and appInBackground are instance state, so they only carry across messages when
 * one receiver instance handles them all, as with a receiver registered at runtime; the platform
 * creates a new instance per broadcast for manifest-declared receivers.
 */
public class KeepAliveReceiver extends BroadcastReceiver {
    /**
     * Every message uses this one action; only the extra key decides which handler runs.
     */
    public static String action = "cn.com.garrivik.aiananas.kid.floatwindow.BroadcastReceiver";
    /**
     * Millisecond wall-clock time of the last main-thread heartbeat. It starts at 0, so
     * isMainThreadAlive reports false until something sets it.
     */
    public static long mainThreadLastTickTs = 0;
    /**
     * Used both as the process name searched for in applicationIsRunning and as the package whose
     * launch intent startApplication fires.
     */
    public static String kid_app_package = "cn.com.garrivik.aiananas.kid";
    public static String extra_setting_locked = "extra_setting_locked";
    public static String extra_course_lock = "extra_course_lock";
    public static String extra_course_unlock = "extra_course_unlock";
    public static String extra_launcher_locked = "extra_laucher_locked";
    public static String extra_protect_eye_locked = "extra_protect_eye_locked";
    public static String extra_unlock_settings_window = "extra_unlock_settings_window";
    public static String extra_app_in_foreground = "extra_app_in_foreground";
    public static String extra_app_in_background = "extra_app_in_background";
    public static String extra_unlock_protect_eye = "extra_unlock_protect_eye";
    public static String extra_unlock_temp_lock = "extra_unlock_temp_lock";
    public static String extra_idle_protect_eye = "extra_idle_protect_eye";
    /**
     * Starts true and changes only through the foreground and background messages; within this
     * class only the getter reads it.
     */
    private boolean appInBackground = true;
    /**
     * Each view field is set when its window's viewInit runs and is never cleared here, even when
     * the window is hidden. A non-null value therefore means the window was created at least once
     * by this instance, not that it is showing now.
     */
    private View protectEyeView = null;
    private View tempLockView = null;
    private View settingLockView = null;


    @Override
    public void onReceive(Context context, Intent intent) {
        // The action is compared case-insensitively; broadcasts with any other action are ignored.
        if(intent.getAction().equalsIgnoreCase(action)){
            // The extras bundle is only logged; the handlers below look at which keys are present,
            // not at the bundle text.
            String extras = intent.getExtras().toString();
            Log.d("action",extras);
            // Keys are tested in this fixed order and only the first match runs, so an intent
            // carrying several keys is handled as the earliest one. Only a key's presence matters,
            // never its boolean value: for example, sendUnlockEyeProtect always puts false, and
            // the unlock still runs.
            if(intent.hasExtra(extra_setting_locked)){
                onSettingLocked(context);
            }else if(intent.hasExtra(extra_launcher_locked)){
                onLauncherLocked(context);
            }else if(intent.hasExtra(extra_protect_eye_locked)){
                eyeProtectLocked(context);
            }else if(intent.hasExtra(extra_unlock_protect_eye)){
                unlockEyeProtect(context);
            }else if(intent.hasExtra(extra_unlock_temp_lock)){
                unlockTempLock(context);
            }else if(intent.hasExtra(extra_idle_protect_eye)){
                idleEyeProtect(context);
            }
            else if(intent.hasExtra(extra_unlock_settings_window)){
                unlockSettingWindow(context);
            }else if(intent.hasExtra(extra_app_in_foreground)){
                setAppInForeground();
            }else if(intent.hasExtra(extra_app_in_background)){
                setAppInBackground();
            }else if(intent.hasExtra(extra_course_lock)){
                onCourseLock(context);
            }else if(intent.hasExtra(extra_course_unlock)){
                unlockCourse(context);
            }
        }
    }


    /**
     * Sends only while Utils reports the settings lock active. When the lock is off, nothing is
     * sent, and nothing here hides a settings window that is already showing.
     */
    public static void sendSettingLockMsg(Context context){
        boolean lock =  Utils.settingLocked(context);
        if(lock){
            Intent intent = new Intent();
            intent.setAction(action);
            intent.putExtra(extra_setting_locked,lock);
            context.sendBroadcast(intent);
        }
    }

    /**
     * Gated on the launcher-lock flag like the settings message, but its handler onLauncherLocked
     * does nothing.
     */
    public static void sendLauncherLockMsg(Context context){
        boolean lock = Utils.launcherLocked(context);
        if(lock){
            Intent intent = new Intent();
            intent.setAction(action);
            intent.putExtra(extra_launcher_locked,lock);
            context.sendBroadcast(intent);
        }
    }

    /**
     * Sends only while Utils reports eye protection locked; the receiving handler then also starts
     * the audio and the countdown update.
     */
    public static void sendEyeProtectLockMsg(Context context){
        boolean lock = Utils.eyeProtectLocked(context);
        if(lock){
            Intent intent = new Intent();
            intent.setAction(action);
            intent.putExtra(extra_protect_eye_locked,lock);
            context.sendBroadcast(intent);
        }
    }

    /**
     * Sends only when the eye-protection flag is off, so the extra value is always false. Callers
     * run resetEyeProtect first because that call recomputes the flag this check reads.
     */
    public static void sendUnlockEyeProtect(Context context){
        boolean lock = Utils.eyeProtectLocked(context);
        if(!lock){
            Intent intent = new Intent();
            intent.setAction(action);
            intent.putExtra(extra_unlock_protect_eye,lock);
            context.sendBroadcast(intent);
        }
    }

    /**
     * Sent without checking any flag; whether a window appears is decided in onCourseLock.
     */
    public static void sendCourseLockMsg(Context context){
        Intent intent = new Intent();
        intent.setAction(action);
        intent.putExtra(extra_course_lock,true);
        context.sendBroadcast(intent);
    }

    /**
     * Unconditional; the handler hides the course window and then may chain an eye-protect unlock.
     */
    public static void sendCourseUnlockMsg(Context context){
        Intent intent = new Intent();
        intent.setAction(action);
        intent.putExtra(extra_course_unlock,true);
        context.sendBroadcast(intent);
    }


    /**
     * Unconditional; the handler only hides the temp-lock window and stops the audio.
     */
    public static void sendUnlockTemp(Context context){
        Intent intent = new Intent();
        intent.setAction(action);
        intent.putExtra(extra_unlock_temp_lock,true);
        context.sendBroadcast(intent);
    }

    /**
     * Sent only while eye protection is not locked; the handler moves any open eye or temp-lock
     * window into its dismissable state.
     */
    public static void sendIdleEyeProtect(Context context){
        boolean lock = Utils.eyeProtectLocked(context);
        if(!lock){
            Intent intent = new Intent();
            intent.setAction(action);
            intent.putExtra(extra_idle_protect_eye,lock);
            context.sendBroadcast(intent);
        }

    }

    /**
     * Unconditional request to hide the settings-lock overlay.
     */
    public static void sendUnlockSettingsWindow(Context context){
        Intent intent = new Intent();
        intent.setAction(action);
        intent.putExtra(extra_unlock_settings_window,true);
        context.sendBroadcast(intent);
    }

    /**
     * The foreground and background messages only toggle appInBackground on the receiving
     * instance.
     */
    public static void sendAppInForeground(Context context){
        Intent intent = new Intent();
        intent.setAction(action);
        intent.putExtra(extra_app_in_foreground,true);
        context.sendBroadcast(intent);
    }

    public static void sendAppInBackground(Context context){
        Intent intent = new Intent();
        intent.setAction(action);
        intent.putExtra(extra_app_in_background,true);
        context.sendBroadcast(intent);
    }




    /**
     * Launcher-lock messages are accepted and dropped here.
     */
    public void onLauncherLocked(Context context) {

    }

    /**
     * Does nothing when Utils reports the global ignore switch. With the app running and
     * responsive, it goes to the home screen before drawing the overlay. Otherwise it only
     * launches the kid app and, unlike the eye and course locks, schedules no window.
     */
    public void onSettingLocked(Context context) {
        if (!Utils.isGlobalIgnoreFloatWindow(context)) {
            if(applicationIsRunning(context) && isMainThreadAlive()){
                // NEW_TASK is needed because a receiver's context is not an activity.
                Intent intent = new Intent(Intent.ACTION_MAIN, null);
                intent.addCategory(Intent.CATEGORY_HOME);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                context.startActivity(intent);
                showSettingLockWindow(context);
            }else{
                startApplication(context);
            }
        }
    }

    /**
     * The window shown depends on the temp-lock settings read in showEyeProtectWindowByType; the
     * audio and countdown steps after the branch run on both paths.
     */
    public void eyeProtectLocked(Context context) {
        if (!Utils.isGlobalIgnoreFloatWindow(context)) {
            if(applicationIsRunning(context) && isMainThreadAlive()){
                Intent intent = new Intent(Intent.ACTION_MAIN, null);
                intent.addCategory(Intent.CATEGORY_HOME);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                context.startActivity(intent);
                showEyeProtectWindowByType(context);
            }else{
                startApplication(context);
                // The fixed one-second delay gives the freshly launched app time to come up before
                // the overlay is drawn. It does not wait for any readiness signal.
                Handler h = new Handler(Looper.getMainLooper());
                h.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showEyeProtectWindowByType(context);
                    }
                },1000);
            }
            // Runs right away on both paths, even while the window is still pending in the delayed
            // runnable. updateCountdown only acts if a temp-lock view already exists from an
            // earlier show.
            FocusAudioPlayer.getInstance(context).play();
            updateCountdown(context);
        }
    }

    /**
     * With temp lock on, it shows the temp-lock window: auto mode shows a countdown, manual mode
     * shows a call-parent button. It then resets the counters and hides the eye window, which also
     * stops the audio. With temp lock on but neither mode set, nothing is shown. Because of that
     * stop, order matters: on the immediate path the caller's play() runs after this call, on the
     * delayed path before it.
     */
    private void showEyeProtectWindowByType(Context context){
        if(Utils.isTempLock(context)){
            if(Utils.isAutoUnlock(context)){
                showTempLockWindow(context,true);
                resetEyeProtect(context);
                unlockEyeProtect(context);
            }else if(Utils.isManualUnlock(context)){
                showTempLockWindow(context,false);
                resetEyeProtect(context);
                unlockEyeProtect(context);
            }
        }else{
            showEyeProtectWindow(context);
        }
    }

    /**
     * Example: last tick at 10,000 ms. At 11,200 the gap is 1,200, which is under 1,500, so alive;
     * at 11,600 it is not.
     */
    private boolean isMainThreadAlive(){
        long now = System.currentTimeMillis();
        return (now - mainThreadLastTickTs) < 1500;
    }

    /**
     * Hides the window but leaves protectEyeView set, so idleEyeProtect can still find that view
     * afterwards.
     */
    public void unlockEyeProtect(Context context){
        AbFloatWindow.hideWindow(AbFloatWindow.EYE_PROTECTED_WINDOW);
        FocusAudioPlayer.getInstance(context).stop();
    }

    /**
     * Same pattern for the temp-lock window; tempLockView is kept.
     */
    public void unlockTempLock(Context context){
        AbFloatWindow.hideWindow(AbFloatWindow.AUTO_LOCK_WINDOW);
        FocusAudioPlayer.getInstance(context).stop();
    }

    /**
     * Like the other locks, it shows nothing when the global ignore switch is set. The three other
     * overlays are hidden in every case, including when the switch is set. On the delayed path
     * they disappear a second before the course window appears.
     */
    public void onCourseLock(Context context){
        if (!Utils.isGlobalIgnoreFloatWindow(context)) {
            if(applicationIsRunning(context) && isMainThreadAlive()){
                Intent intent = new Intent(Intent.ACTION_MAIN, null);
                intent.addCategory(Intent.CATEGORY_HOME);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                context.startActivity(intent);
                showCourseLockWindow(context);
            }else{
                startApplication(context);
                    Handler h = new Handler(Looper.getMainLooper());
                    h.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showCourseLockWindow(context);
                        }
                    },1000);
            }
        }

        unlockTempLock(context);
        unlockEyeProtect(context);
        unlockSettingWindow(context);
    }

    /**
     * The eye-protect unlock broadcast fires only if resetEyeProtect left the Utils flag unlocked,
     * because sendUnlockEyeProtect checks that flag.
     */
    public void unlockCourse(Context context){
        AbFloatWindow.hideWindow(AbFloatWindow.COURSE_LOCKED_WINDOW);
        resetEyeProtect(context);
        sendUnlockEyeProtect(context);
    }

    /**
     * Resets the LockScreenSetting off/on second counters and the countdown, then stores whether
     * it now reports a lock into the Utils flag. sendUnlockEyeProtect and sendIdleEyeProtect read
     * that flag, so this must run before them.
     */
    private void resetEyeProtect(Context context){
        LockScreenSetting.sharedInstance(context).resetScreenOffSeconds(context);
        LockScreenSetting.sharedInstance(context).resetScreenOnSeconds(context);
        LockScreenSetting.sharedInstance(context).setScreenCountDown(context);
        Utils.setLockEyeProtect(context,LockScreenSetting.sharedInstance(context).isLockScreen(context));
    }



    /**
     * If the eye view exists, it switches to the same state a successful PIN check gives: close
     * button and tips shown, PIN parts hidden. If it is null, it hides the eye window instead. The
     * temp-lock view gets its unlock button shown and its countdown and call button hidden.
     * Exceptions are swallowed, so a missing view id leaves the rest unchanged.
     */
    public void idleEyeProtect(Context context){
        try{
            if(this.protectEyeView!=null){
                this.protectEyeView.findViewById(R.id.btn_protect_eye_close).setVisibility(View.VISIBLE);
                this.protectEyeView.findViewById(R.id.txt_protect_eye_tips).setVisibility(View.VISIBLE);
                this.protectEyeView.findViewById(R.id.ly_protect_eye_pin_container).setVisibility(View.GONE);
                this.protectEyeView.findViewById(R.id.btn_protect_eye_show_pin).setVisibility(View.GONE);
            }else{
                unlockEyeProtect(context);
            }

            if(this.tempLockView!=null){
                this.tempLockView.findViewById(R.id.btn_unlock_temp_lock).setVisibility(View.VISIBLE);
                this.tempLockView.findViewById(R.id.txt_tmp_lock_countdown).setVisibility(View.GONE);
                this.tempLockView.findViewById(R.id.btn_tmp_lock_contact_parent).setVisibility(View.GONE);
            }else{
                unlockTempLock(context);
            }

        }catch (Exception ex){
        }
    }

    /**
     * Writes the time left until Utils.unlockScreenTs (seconds) as MM:SS, only while the countdown
     * is visible, which means auto temp lock. Example: unlock 1,000,150, now 1,000,000 gives 150 s
     * left, so mins 2, secs 30, shown as "02:30"; 605 s gives "10:05". It runs once per
     * eye-protect lock message, not on a timer.
     */
    private void updateCountdown(Context context){
        try{
            if(this.tempLockView!=null){
                AppCompatTextView countDown = this.tempLockView.findViewById(R.id.txt_tmp_lock_countdown);
                if(countDown.getVisibility()==View.VISIBLE){
                    long nowTs = System.currentTimeMillis()/1000;
                    long unlockTs = Utils.unlockScreenTs(context);
                    long  leftTs = unlockTs - nowTs;
                    long mins = leftTs/60;
                    long secs = leftTs%60 ;
                    String minsStr = "00:";
                    // A count of 0 or below leaves the default "00"; one digit gets a leading
                    // zero.
                    if(mins>=10){
                        minsStr = mins+":";
                    }else if(mins>0){
                        minsStr = "0"+mins+":";
                    }

                    String secStr = "00";
                    if(secs>=10){
                        secStr = String.valueOf(secs);
                    }else if(secs>0){
                        secStr = "0"+secs;
                    }
                    // Integer division truncates toward zero, so -5 s left gives mins 0 and secs
                    // -5. Any time at or past the unlock moment shows the waiting text instead of
                    // digits.
                    if(mins<=0 && secs<=0){
                        countDown.setText("等待解锁");
                    }else{
                        countDown.setText(minsStr+secStr);
                    }
                }
            }
        }catch (Exception ex){

        }
    }

    /**
     * Only hides; settingLockView is not cleared.
     */
    public void unlockSettingWindow(Context context){
        AbFloatWindow.hideWindow(AbFloatWindow.KIDS_SETTING_LOCK_WINDOW);
    }


    /**
     * Returns false when the platform returns a null list or no process name equals the kid
     * package exactly.
     */
    private boolean applicationIsRunning(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();
        if (procInfos != null)
        {
            for (ActivityManager.RunningAppProcessInfo appProcess : procInfos) {
                if (appProcess.processName.equals(kid_app_package)) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * The launch intent's own flags are replaced by NEW_TASK|REORDER_TO_FRONT. If the package has
     * no launch intent, the result is null, and the exception from setFlags is caught and logged.
     */
    private void startApplication(Context context){
        try{
            PackageManager pm = context.getPackageManager();
            Intent intent = pm.getLaunchIntentForPackage(kid_app_package);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            context.startActivity(intent);
        }catch (Exception ex){
            Log.d(Utils.LOG_TAG,ex.getLocalizedMessage());
        }
    }



    /**
     * Uses the first activity that resolves for the package's launch intent and names that class
     * explicitly. If none resolves, nothing is started.
     */
    private void startApplication(Context context, String packageName)
    {
        try{
            PackageManager packageManager = context.getPackageManager();
            Intent appStartIntent = packageManager.getLaunchIntentForPackage(packageName);

            String mainClassName = null;
            List<ResolveInfo> resolves = packageManager.queryIntentActivities(appStartIntent, 0);
            if(resolves != null && resolves.size() > 0){
                ResolveInfo resolve = resolves.get(0);
                mainClassName = resolve.activityInfo.name;
            }

            if(mainClassName != null){
                appStartIntent.setClassName(packageName, mainClassName);
                appStartIntent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK
                        | android.content.Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                context.startActivity(appStartIntent);
            }
        }catch (Exception ex){
            Log.d(Utils.LOG_TAG,ex.getLocalizedMessage());
        }
    }

    /**
     * Lists the installed course apps from Utils in rows for the adapter; the row tap callback
     * does nothing here. The close button grants a temporary course unlock, shows progress and
     * hides the window a second later.
     */
    private void showCourseLockWindow(Context context){
        AbFloatWindow.showSystemWindow(context, R.layout.course_protect_window, AbFloatWindow.COURSE_LOCKED_WINDOW, "", new AbFloatWindow.AbFloatWindowListener() {
            @Override
            public void viewInit(View view) {
                if(view!=null){
                    ArrayList<ArrayList<ApplicationInfo>> applicationInfos= new ArrayList<ArrayList<ApplicationInfo>>();
                    List<ApplicationInfo>  pkgs = Utils.getCoursePackages(context);

                    // group the course apps into rows of four
                    for(int i=0;i<pkgs.size();i=i+4){
                        ArrayList<ApplicationInfo> values = new ArrayList<ApplicationInfo>();
                        for(int j=0;j<4;j++){
                            int nowIdx = i+j;
                            if(nowIdx>=pkgs.size()){
                                break;
                            }
                            values.add(pkgs.get(nowIdx));
                        }
                        applicationInfos.add(values);
                    }

                    AppCompatTextView tipsView = view.findViewById(R.id.txt_course_lock_tips);
                    // The tip text and button label differ depending on whether any course app was
                    // found. With none, the list is hidden and the button text invites
                    // reconfiguring.
                    if(applicationInfos.size()>0){
                        RecyclerView recyclerView = view.findViewById(R.id.list_course_app);
                        recyclerView.setVisibility(View.VISIBLE);
                        recyclerView.setLayoutManager(new LinearLayoutManager(context.getApplicationContext()));
                        CourseAppAdapter adapter = new CourseAppAdapter(context,applicationInfos, new CourseAppAdapter.CourseAppOnClick() {
                            @Override
                            public void onClick(ApplicationInfo info) {

                            }
                        });
                        recyclerView.setAdapter(adapter);
                        tipsView.setText("网课时间,您只能使用家长指定的应用");

                        Button btn = view.findViewById(R.id.btn_course_protect_close);
                        btn.setText("去上网课");

                    }else{
                        tipsView.setText("指定的网课应用未安装,请打开爱菠萝守护-孩子重新指定网课应用");
                        view.findViewById(R.id.list_course_app).setVisibility(View.GONE);
                        Button btn = view.findViewById(R.id.btn_course_protect_close);
                        btn.setText("去配置网课");
                    }
                    view.findViewById(R.id.btn_course_protect_close).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // The timestamp is in seconds, matching the units of
                            // currentTimeMillis/1000, plus the default course unlock length from
                            // LockScreenSetting.
                            Utils.setCourseTempUnlockTs(context,(System.currentTimeMillis()/1000)+LockScreenSetting.defaultCourseTempUnlock);
                            view.findViewById(R.id.progress_course_temp_unlock).setVisibility(View.VISIBLE);
                            view.findViewById(R.id.btn_course_protect_close).setVisibility(View.GONE);
                            Handler handler = new Handler(Looper.getMainLooper());
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // Hides by window id rather than by this view, after the
                                    // progress indicator has been visible for a second.
                                    AbFloatWindow.hideWindow(AbFloatWindow.COURSE_LOCKED_WINDOW);
                                }
                            },1000);
                        }
                    });
                }
            }

            @Override
            public void createViewFailed() {

            }

            @Override
            public void didShow() {

            }
        });
    }

    /**
     * The text from nextDesc is both passed to the window call and shown in the tips view. The
     * show-PIN button reveals the PIN entry, and a verified PIN brings back the close button.
     * Close resets the counters and broadcasts an unlock instead of hiding the window directly.
     */
    public void showEyeProtectWindow(Context context){
        String desc = AbFloatWindow.nextDesc();
        AbFloatWindow.showSystemWindow(context, R.layout.eye_protect_window, AbFloatWindow.EYE_PROTECTED_WINDOW, desc, new AbFloatWindow.AbFloatWindowListener() {
            @Override
            public void viewInit(View view) {
                if(view!=null){
                    // Stored so idleEyeProtect and the listeners below act on this same view.
                    protectEyeView = view;
                    ((AppCompatTextView)view.findViewById(R.id.txt_protect_eye_tips)).setText(desc);
                    ((PinView)view.findViewById(R.id.protect_eye_pin_code_view)).setVerifyListener(new PinViewVerifyListener() {
                        @Override
                        public void verifySuccess(boolean success) {
                            if(success){
                                try{
                                    protectEyeView.findViewById(R.id.btn_protect_eye_close).setVisibility(View.VISIBLE);
                                    protectEyeView.findViewById(R.id.txt_protect_eye_tips).setVisibility(View.VISIBLE);
                                    protectEyeView.findViewById(R.id.ly_protect_eye_pin_container).setVisibility(View.GONE);
                                    protectEyeView.findViewById(R.id.btn_protect_eye_show_pin).setVisibility(View.GONE);
                                }catch (Exception ex){
                                }
                            }
                        }
                    });

                    view.findViewById(R.id.btn_protect_eye_show_pin).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try{
                                protectEyeView.findViewById(R.id.ly_protect_eye_pin_container).setVisibility(View.VISIBLE);
                                protectEyeView.findViewById(R.id.txt_protect_eye_tips).setVisibility(View.GONE);
                                protectEyeView.findViewById(R.id.btn_protect_eye_show_pin).setVisibility(View.GONE);
                                protectEyeView.findViewById(R.id.btn_protect_eye_close).setVisibility(View.GONE);
                            }catch (Exception ex){
                            }
                        }
                    });

                    view.findViewById(R.id.btn_protect_eye_close).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try{
                                resetEyeProtect(context);
                                // The window hides only if the Utils check inside
                                // sendUnlockEyeProtect passes and the broadcast reaches
                                // unlockEyeProtect.
                                sendUnlockEyeProtect(context);
                            }catch (Exception ex){

                            }
                        }
                    });

                    // Sizes the bottom spacer to the navigation bar height so the overlay's
                    // content stays clear of the bar.
                    if(DisplayUtils.INSTANCE.hasNavigationBar(context)){
                        LinearLayoutCompat navBar = view.findViewById(R.id.ly_navigate_bar);
                        // The cast assumes the spacer's parent in this layout is a RelativeLayout.
                        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) navBar.getLayoutParams();
                        lp.height = DisplayUtils.INSTANCE.getNavigationBarHeight(context);
                        navBar.setLayoutParams(lp);
                    }

                }
            }

            @Override
            public void createViewFailed() {
            }

            @Override
            public void didShow() {

            }
        });
    }

    /**
     * isAutoLock chooses between the countdown and the call-parent button. The unlock button
     * starts hidden in both modes and only becomes visible through idleEyeProtect.
     */
    public void showTempLockWindow(Context context,boolean isAutoLock){
        AbFloatWindow.showSystemWindow(context, R.layout.temp_lock_window, AbFloatWindow.AUTO_LOCK_WINDOW, "", new AbFloatWindow.AbFloatWindowListener() {
            @Override
            public void viewInit(View view) {
                if(view!=null){
                    tempLockView = view;
                    if(isAutoLock){
                        view.findViewById(R.id.txt_tmp_lock_countdown).setVisibility(View.VISIBLE);
                        view.findViewById(R.id.btn_tmp_lock_contact_parent).setVisibility(View.GONE);
                        view.findViewById(R.id.btn_unlock_temp_lock).setVisibility(View.GONE);
                    }else{
                        view.findViewById(R.id.txt_tmp_lock_countdown).setVisibility(View.GONE);
                        view.findViewById(R.id.btn_tmp_lock_contact_parent).setVisibility(View.VISIBLE);
                        view.findViewById(R.id.btn_unlock_temp_lock).setVisibility(View.GONE);

                        Button callButton = view.findViewById(R.id.btn_tmp_lock_contact_parent);

                        callButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The button is disabled while the NATS request runs and
                                // re-enabled on both success and failure. ACTION_DIAL opens the
                                // dialer with the number filled in rather than placing the call.
                                // When Utils reports that calling is unsupported, a toast is shown
                                // instead.
                                if(Utils.isCallingSupported(context)){
                                    callButton.setEnabled(false);
                                    NatsHelper natsHelper = new NatsHelper(context);
                                    natsHelper.getParentPhone(new NatsHelper.NatsHelperCallback() {
                                        @Override
                                        public void onSuccess(ResponseMessage msg) {
                                            ParentPhone parentPhone = GsonUtil.fromJson(msg.data,ParentPhone.class);
                                            // No dialer is opened when the response does not parse
                                            // or holds an empty phone.
                                            if(parentPhone!=null && parentPhone.phone!=null && parentPhone.phone.length()>0){
                                                try{
                                                    Intent intent=new Intent(Intent.ACTION_DIAL);
                                                    intent.setData(Uri.parse("tel:"+parentPhone.phone));
                                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                                                    context.startActivity(intent);
                                                }catch (Exception ex){
                                                    ex.printStackTrace();
                                                }
                                            }
                                            callButton.setEnabled(true);
                                        }

                                        @Override
                                        public void onFailed(boolean isAuthError) {
                                            callButton.setEnabled(true);
                                        }
                                    });
                                }else{
                                    ToastUtil.showToastLong(context,"该终端无法拨打电话");
                                }
                            }
                        });

                    }
                    // Resets the counters, broadcasts the eye unlock (gated as in the eye window),
                    // then hides the temp-lock window directly regardless of that gate.
                    view.findViewById(R.id.btn_unlock_temp_lock).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            resetEyeProtect(context);
                            sendUnlockEyeProtect(context);
                            unlockTempLock(context);
                        }
                    });
                }
            }

            @Override
            public void createViewFailed() {
            }

            @Override
            public void didShow() {

            }
        });
    }

    /**
     * The back button launches the kid app first, then hides the overlay.
     */
    public void showSettingLockWindow(Context context){
        AbFloatWindow.showSystemWindow(context, R.layout.setting_locked_window, AbFloatWindow.KIDS_SETTING_LOCK_WINDOW, "", new AbFloatWindow.AbFloatWindowListener() {
            @Override
            public void viewInit(View view) {
                if(view!=null){
                    settingLockView = view;
                    view.findViewById(R.id.btn_unlock_setting_back).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startApplication(context);
                            AbFloatWindow.hideWindow(AbFloatWindow.KIDS_SETTING_LOCK_WINDOW);
                        }
                    });
                }
            }

            @Override
            public void createViewFailed() {
            }

            @Override
            public void didShow() {


            }
        });
    }

    /**
     * Only the instance that receives the message changes; the getter on another receiver instance
     * is unaffected.
     */
    public void setAppInForeground(){
        this.appInBackground = false;
    }

    public void setAppInBackground(){
        this.appInBackground = true;
    }

    public boolean appInBackground(){
        return this.appInBackground;
    }
}
