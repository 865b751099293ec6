/*
 * Keeps an accessibility overlay built from window_layout and switches whether it swallows
 * touches; switching it to capture touches also brings the kid app's HomeActivity to the front.
 * show must run first: it stores the context that startLauncher and the package lookup need, and
 * lets the base class create lockView and windowManager, which setLockTouch changes in place. The
 * kid app package is cached in a static field shared by all instances.
 */
package cn.com.garrivik.aiananas.kid.keepalive.floatwindow;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.WindowManager;

import cn.com.garrivik.aiananas.kid.keepalive.R;
import cn.com.garrivik.aiananas.kid.keepalive.Utils;

public class AccessibilityEmptyWindow extends AccessibilityFloatWindow {

    /**
     * Filled once by getKidAppPackageName and then reused for the life of the process, across
     * instances.
     */
    private static String kidAppPackageName = null;
    private Context context;
    private boolean isLockTouched = false;

    @Override
    public int getViewId() {
        return R.layout.window_layout;
    }

    /**
     * The context is kept for the later launcher start. A new window gets the same flags that
     * setLockTouch(false) applies, so the touch state starts false; a window already up keeps its.
     */
    public void show(Context context){
        boolean shown = locked;
        super.show(context);
        this.context = context;
        if (!shown) {
            isLockTouched = false;
        }
    }

    @SuppressLint("RtlHardcoded")
    public void unlock(Context context){
        super.unlock(context);
    }

    public void setLockTouch(boolean isLockTouch){
        // With no view shown, the flags and isLockTouched are left alone, yet a true argument
        // still starts the launcher below.
        if(lockView != null) {
            WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) lockView.getLayoutParams();
            if(isLockTouch) {
                //拦截触摸
                layoutParams.flags = -2080372952;
                windowManager.updateViewLayout(lockView, layoutParams);
            }else{
                //不拦截触摸（FLAG_NOT_TOUCHABLE）
                layoutParams.flags = -2080372936;
                windowManager.updateViewLayout(lockView, layoutParams);
            }
            isLockTouched = isLockTouch;
        }
        if(isLockTouch){
            startLauncher();
        }
    }

    public boolean isLockTouched() {
        return isLockTouched;
    }

    public String getKidAppPackageName(){
        // Stays null, and is looked up again on the next call, until show has supplied a context.
        if(kidAppPackageName == null){
            if(context != null){
                kidAppPackageName = Utils.getKidAppPackage(context);
            }
        }
        return kidAppPackageName;
    }

    private void startLauncher(){
        if(context != null){
            Intent intent = new Intent();
            // An explicit component in the kid app's package, so no chooser or other home app is
            // involved; REORDER_TO_FRONT reuses a running instance of the activity.
            intent.setComponent(new ComponentName(getKidAppPackageName(), "cn.com.garrivik.aiananas.kid.keepalive.widget.HomeActivity"));
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT|Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(intent);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
}
