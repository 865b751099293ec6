/*
 * Base class for the app's full-screen lock overlays drawn over other apps. show creates a
 * TYPE_APPLICATION_OVERLAY window (TYPE_SYSTEM_ALERT before Android O) from the subclass's
 * getViewId layout, and locked plus lockView record that it is up; unlock removes it and resets
 * both so it can be shown again. Subclasses call show first and then wire lockView's children,
 * using the helpers here to start the kid app, send the home screen forward or dial a parent.
 * startDial fetches the parent's number asynchronously through NatsHelper and opens the dialer
 * when the reply or the failure arrives.
 */
package cn.com.garrivik.aiananas.kid.keepalive.floatwindow;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import cn.com.garrivik.aiananas.kid.keepalive.R;
import cn.com.garrivik.aiananas.kid.keepalive.Utils;
import cn.com.garrivik.aiananas.kid.keepalive.guard.NatsHelper;
import cn.com.garrivik.aiananas.kid.keepalive.guard.ParentPhone;
import cn.com.garrivik.natsclient.message.ResponseMessage;
import cn.com.garrivik.sdk.core.Localization.AbLocalization;
import cn.com.garrivik.sdk.core.utils.GsonUtil;
import cn.com.garrivik.sdk.core.utils.ToastUtil;

public abstract class FloatWindow {

    protected View lockView = null;
    protected boolean locked = false;

    public void show(Context context){
        show(context, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
    }

    @SuppressLint("RtlHardcoded")
    public void show(Context context, int width, int height){
        // Guards against adding the same overlay twice; while shown, further calls do nothing.
        if(!locked) {
            locked = true;

            int type;
            // TYPE_SYSTEM_ALERT is the older type for drawing over other apps; from API 26 such
            // overlays have to use TYPE_APPLICATION_OVERLAY.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            }else{
                type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
            }

            WindowManager windowManager = (WindowManager)context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(
                    width,  // 宽度
                    height, // 高度
                    type,
                    -2080372952,
                    PixelFormat.TRANSLUCENT);
            layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
            // The height argument is replaced here: a 2160 px display height plus a 72 px status
            // bar, for example, gives 2232.
            layoutParams.height = getScreenHeight(context) + getStatusBarHeight(context);
            lockView = LayoutInflater.from(context.getApplicationContext()).inflate(getViewId(), null);
            //完成添加

            try {
                windowManager.addView(lockView, layoutParams);
            } catch (RuntimeException e) {
                // Not added (no draw-over-other-apps permission, say): a later show tries again.
                lockView = null;
                locked = false;
                throw e;
            }
        }
    }

    @SuppressLint("RtlHardcoded")
    public void unlock(Context context){
        if(lockView != null) {
            // Removal goes through the application context's window manager, the same one show
            // used to add the view.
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
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.getApplicationContext().startActivity(intent);
    }

    public void startKidsApplication(Context context){
        try{
            // A package with no launch intent gives null; the resulting exception, like any
            // failure to start, lands in the catch and is only logged.
            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(Utils.getKidAppPackage(context));
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT|Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(launchIntent);
        }catch(Exception ex){
            Log.d(Utils.LOG_TAG, ex.getLocalizedMessage());
        }
    }

    protected void startApplication(Context context,String packageName){
        try{
            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT|Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(launchIntent);
        }catch(Exception ex){
            Log.d(Utils.LOG_TAG, ex.getLocalizedMessage());
        }
    }

    protected void startDial(final Context context, final Button callButton){
        // Devices that cannot place calls get a toast, and the button stays enabled.
        if(Utils.isCallingSupported(context)){
            // Stays disabled until the reply or failure callback, so repeated taps don't start
            // parallel lookups.
            callButton.setEnabled(false);
            NatsHelper natsHelper = new NatsHelper(context);
            natsHelper.getParentPhone(new NatsHelper.NatsHelperCallback() {
                @Override
                public void onSuccess(ResponseMessage responseMessage) {
                    ParentPhone parentPhone = GsonUtil.fromJson(responseMessage.data, ParentPhone.class);
                    try {
                        callButton.setEnabled(true);
                        callParent(context, parentPhone);
                    }catch (Exception e){}
                }
                @Override
                public void onFailed(boolean isAuthFailed) {
                    try {
                        callButton.setEnabled(true);
                        // A failed lookup still opens the dialer, with the fallback number from
                        // callParent.
                        callParent(context, null);
                    }catch (Exception e){}
                }
            });
        }else{
            ToastUtil.showToastLong(context, context.getString(R.string.can_not_call));
        }
    }

    private void callParent(Context context, ParentPhone parentPhone){
        Intent it = new Intent(Intent.ACTION_DIAL);
        // ACTION_DIAL only fills in the dialer; the fallback is a fixed short number chosen by
        // AbLocalization.isEn() and used when no parent number is known.
        it.setData(AbLocalization.isEn() ? Uri.parse("tel:911") : Uri.parse("tel:110"));
        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // A null or empty phone from the server keeps the fallback.
        if(parentPhone != null && parentPhone.phone != null && parentPhone.phone.length() > 0){
            try {
                it.setData(Uri.parse("tel:" + parentPhone.phone));
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        // NEW_TASK, added above, is required because the context may be the application context
        // rather than an activity.
        context.startActivity(it);
    }
}
