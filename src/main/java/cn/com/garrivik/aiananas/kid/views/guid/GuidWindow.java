/*
 * Shows a draggable float that guides the user through a vendor's background-whitelist settings,
 * one float per phone vendor. show() maps the GuidType to a float tag, creates the float through
 * EasyFloat, hands the type and a close handler to the GuidView inside it, and then sends the user
 * to the home screen. When the guide is closed, hide() removes the float by the same tag and
 * relaunches the kid app. getGuidType() picks the type from the device vendor.
 */
package cn.com.garrivik.aiananas.kid.views.guid;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import cn.com.garrivik.aiananas.kid.R;
import cn.com.garrivik.aiananas.kid.keepalive.Utils;
import cn.com.garrivik.aiananas.kid.views.guid.whitelist.GuidView;
import cn.com.garrivik.sdk.core.utils.StringUtils;
import cn.com.garrivik.sdk.core.utils.VendorHelper;

import com.lzf.easyfloat.EasyFloat;
import com.lzf.easyfloat.anim.DefaultAnimator;
import com.lzf.easyfloat.enums.ShowPattern;
import com.lzf.easyfloat.enums.SidePattern;
import com.lzf.easyfloat.interfaces.OnFloatCallbacks;

/**
 * 白名单引导
 */
public class GuidWindow {

    /**
     * Called by show()'s close handler before the float is hidden and the kid app is brought back.
     */
    public interface GuidWindowListener {
        void onClose();
    }

    /**
     * Does nothing when the type has no tag or when a float with that tag is already shown, so
     * calling it twice for one vendor never stacks two guides.
     */
    public static void show(Context context, GuidType type, GuidWindowListener listener) {
        String viewTagType = getViewTagType(type);
        if (StringUtils.isEmpty(viewTagType)) {
           return;
        }
        if(EasyFloat.isShow(viewTagType))
            return;
        // ALL_TIME keeps the float visible outside this app, so it stays on screen over the
        // settings pages the guide points to; the tag is what hide() later uses to find it.
        EasyFloat.with(context)
                .setLayout(R.layout.guid_window_view)
                .setShowPattern(ShowPattern.ALL_TIME)
                .setSidePattern(SidePattern.RESULT_SIDE)
                .setTag(viewTagType)
                .setDragEnable(true)
                .hasEditText(false)
                .setGravity(Gravity.TOP | Gravity.END)
                .setAnimator(new DefaultAnimator())
                .registerCallbacks(new OnFloatCallbacks() {
                    @Override
                    public void createdResult(boolean isCreated, @Nullable String msg, @Nullable View view) {
                        // The created view holds guid_window_view, whose guide_view receives the
                        // type and the close handler. A float that was not created has no view.
                        GuidView guidView = view != null ? view.findViewById(R.id.guide_view) : null;
                        if (guidView != null) {
                            guidView.setGuidType(context, type);
                            guidView.setListener(new GuidView.GuidViewListener() {
                                @Override
                                public void onClose() {
                                    if (listener != null) {
                                        listener.onClose();
                                    }
                                    // Hides only after the caller's listener has run, and hide()
                                    // then also relaunches the kid app.
                                    GuidWindow.hide(type, context);
                                }
                            });
                        }
                    }

                    @Override
                    public void show(@Nullable View view) {

                    }

                    @Override
                    public void hide(@Nullable View view) {

                    }

                    @Override
                    public void dismiss() {

                    }

                    @Override
                    public void touchEvent(@Nullable View view, @Nullable MotionEvent motionEvent) {

                    }

                    @Override
                    public void drag(@Nullable View view, @Nullable MotionEvent motionEvent) {

                    }

                    @Override
                    public void dragEnd(@Nullable View view) {

                    }
                })
                .show();
        // Sent right after show() is requested, so the user lands on the home screen with the
        // guide floating on top.
        openLauncher(context);
    }

    /**
     * Uses the same tag mapping as show(), so a type whose tag is empty leaves the float alone and
     * does not relaunch the app.
     */
    public static void hide(GuidType type, Context context) {
        String viewTagType = getViewTagType(type);
        if (StringUtils.isEmpty(viewTagType)) {
            return;
        }
        EasyFloat.hide(viewTagType);
        startApplication(context);
    }

    /**
     * Each vendor gets its own tag so EasyFloat can tell their floats apart.
     */
    private static String getViewTagType(GuidType type) {
        if (type == GuidType.HuaWei) {
            return "HUAWEI_WHITE_LIST_GUID";
        } else if (type == GuidType.XiaoMi) {
            return "XIAOMI_WHITE_LIST_GUID";
        } else if (type == GuidType.OPPO) {
            return "OPPO_WHITE_LIST_GUID";
        } else if (type == GuidType.VIVO) {
            return "VIVO_WHITE_LIST_GUID";
        }
        // An empty tag makes both show() and hide() return early.
        return "";
    }

    public enum GuidType {
        HuaWei,
        OPPO,
        XiaoMi,
        VIVO
    }

    /**
     * Vendors are checked in the order Huawei, OPPO, Xiaomi, vivo, and the first match wins.
     */
    public static GuidType getGuidType() {
        if (VendorHelper.isHuawei()) {
            return GuidType.HuaWei;
        } else if (VendorHelper.isOPPO()) {
            return GuidType.OPPO;
        } else if (VendorHelper.isXiaomi()) {
            return GuidType.XiaoMi;
        } else if (VendorHelper.isVIVO()) {
            return GuidType.VIVO;
        }
        // A device of any other vendor gets the Huawei guide.
        return GuidType.HuaWei;
    }

    /**
     * ACTION_MAIN with CATEGORY_HOME opens the default launcher; NEW_TASK is needed because the
     * application context is not an activity.
     */
    protected static void openLauncher(Context context){
        Intent launcherIntent = new Intent(Intent.ACTION_MAIN, null);
        launcherIntent.addCategory(Intent.CATEGORY_HOME);
        launcherIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.getApplicationContext().startActivity(launcherIntent);
    }

    protected static void startApplication(Context context){
        try{
            // The lookup yields null when the package has no launch intent, and the catch below
            // then logs the failure instead of crashing.
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(Utils.kid_app_package);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            context.startActivity(intent);
        }catch (Exception e){
            Log.d(Utils.LOG_TAG,e.getLocalizedMessage());
        }
    }


}
