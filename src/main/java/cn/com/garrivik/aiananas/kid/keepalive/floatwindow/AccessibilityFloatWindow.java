/*
 * Base for full-screen overlays of type TYPE_ACCESSIBILITY_OVERLAY, a window type the system
 * accepts from an accessibility service's context. show inflates the subclass's getViewId layout
 * and adds it once, with locked guarding against a second add; unlock removes it and resets the
 * state so show can run again. windowManager and lockView are protected so subclasses can change
 * the layout params of the live window.
 */
package cn.com.garrivik.aiananas.kid.keepalive.floatwindow;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

public abstract class AccessibilityFloatWindow {

    protected WindowManager windowManager;
    protected View lockView = null;
    protected boolean locked = false;

    public void show(Context context){
        show(context, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
    }

    @SuppressLint("RtlHardcoded")
    public void show(Context context, int width, int height){
        // Repeated calls while shown are ignored, so width and height only take effect on the
        // first show after an unlock.
        if(!locked) {
            locked = true;

            // Stored for subclasses, which call updateViewLayout on it for the live view.
            windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(
                    width,  // 宽度
                    height, // 高度
                    WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY,
                    -2080372936,
                    PixelFormat.TRANSLUCENT);
            layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
            lockView = LayoutInflater.from(context.getApplicationContext()).inflate(getViewId(), null);
            //完成添加

            windowManager.addView(lockView, layoutParams);
        }
    }

    @SuppressLint("RtlHardcoded")
    public void unlock(Context context){
        if(lockView != null) {
            WindowManager windowManager = (WindowManager)context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
            windowManager.removeView(lockView);
            lockView = null;
            locked = false;
        }
    }

    public View getLockView(){
        return lockView;
    }

    public boolean isLocked(){
        return locked;
    }

    public abstract int getViewId();

    //获取状态栏高度
    public int getStatusBarHeight(Context context){
        Resources resources = context.getResources();
        // Looks up the platform's own status bar height dimen by name; getIdentifier returns 0
        // when it is absent, and getDimensionPixelSize then throws Resources.NotFoundException.
        int resourceId = resources.getIdentifier("status_bar_height","dimen", "android");
        return resources.getDimensionPixelSize(resourceId);
    }

    //获取屏幕高度
    public int getScreenHeight(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        return display.getHeight();
    }

    public static void openLauncher(Context context){
        // FLAG_ACTIVITY_NEW_TASK is needed because the start can come from a non-activity context.
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.getApplicationContext().startActivity(intent);
    }
}
