/*
 * Shows and hides full-screen overlay windows through the EasyFloat library. Each window is
 * identified by one of the tag constants, and only one window per tag is shown at a time. Optional
 * speech text is spoken through TextToSpeechHelper before the window is built. The listener relays
 * view inflation, display and creation failure back to the caller. The class also rotates through
 * eye-protection messages and wraps EasyFloat's overlay permission check and request.
 */
package cn.com.garrivik.aiananas.kid.keepalive.floatwindow;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.com.garrivik.sdk.core.utils.StringUtils;

import com.lzf.easyfloat.EasyFloat;
import com.lzf.easyfloat.enums.ShowPattern;
import com.lzf.easyfloat.interfaces.OnFloatCallbacks;
import com.lzf.easyfloat.interfaces.OnPermissionResult;
import com.lzf.easyfloat.permission.PermissionUtils;

public class AbFloatWindow {
    public static String EYE_PROTECTED_WINDOW = "IBOLUO_EYE_PROTECTED_WINDOW";
    public static String COURSE_LOCKED_WINDOW = "IBOLUO_COURSE_LOCKED_WINDOW";
    public static String KIDS_SETTING_LOCK_WINDOW = "IBOLUO_KIDS_SETTING_LOCK_WINDOW";
    public static String AUTO_LOCK_WINDOW = "IBOLUO_AUTO_LOCK_WINDOW";
    private static String TAG = "AbFloatWindow";
    /**
     * Shared index of the next eye-protection message; nextDesc reads it and wraps it back to
     * zero.
     */
    public static int descIndex = 0;

    //时长到了
     private static String[] eyeProtectDescriptions = {
            "现在是休息时间，向窗外看看，放松下眼睛吧！",
            "长时间用眼，容易造成眼睛受损，休息一下再回来吧！",
            "帮爸爸妈妈干点家务活吧，他们看到后会很开心的。"};

    public static void showSystemWindow(Context context, int layout, String tag, String speakText, AbFloatWindowListener listener) {
        // An early return when the tag is already showing also stops the speech from repeating and
        // the callbacks from being registered twice.
        if (EasyFloat.isShow(tag)) {
            return;
        }
        if (!StringUtils.isEmpty(speakText)) {
            // Speech starts before the window is built, so it plays even if creation later fails.
            TextToSpeechHelper.sharedInstance(context).speak(speakText);
        }
        // viewInit receives the inflated layout before the window is shown, so the caller can fill
        // in text or set click handlers.
        EasyFloat.with(context).setLayout(layout, view -> {
            if (listener != null) {
                listener.viewInit(view);
            }
        }).setShowPattern(ShowPattern.ALL_TIME).setDragEnable(false).setTag(tag)
                .setMatchParent(true, true)
                .setImmersionStatusBar(true)
                .registerCallbacks(new OnFloatCallbacks() {
                    @Override
                    public void createdResult(boolean isCreated, @Nullable String msg, @Nullable View view) {
                        // A failed creation is reported only through createViewFailed, and the log
                        // line still runs after it.
                        if (!isCreated) {
                            if (listener != null) {
                                listener.createViewFailed();
                            }
                        }
                        Log.d(TAG, "createdResult(success:" + isCreated + ", exception:" + msg + ")");
                    }

                    @Override
                    public void show(@NonNull View view) {
                        Log.d(TAG, "show");
                        if (listener != null) {
                            listener.didShow();
                        }
                    }

                    @Override
                    public void hide(@NonNull View view) {
                        Log.d(TAG, "hide");
                    }

                    @Override
                    public void dismiss() {
                        Log.d(TAG, "dismiss");
                    }

                    @Override
                    public void touchEvent(@NonNull View view, @NonNull MotionEvent motionEvent) {
                        Log.d(TAG, "touchEvent");
                    }

                    @Override
                    public void drag(@NonNull View view, @NonNull MotionEvent motionEvent) {
                        Log.d(TAG, "drag");
                    }

                    @Override
                    public void dragEnd(@NonNull View view) {
                        Log.d(TAG, "dragEnd");
                    }
                }).show();
    }

    public static void hideWindow(String tag) {
        if (EasyFloat.isShow(tag)) {
            // The isShow check keeps a dismiss of an unknown or already hidden tag from reaching
            // EasyFloat.
            EasyFloat.dismiss(tag, true);
        }
    }

    /**
     * Cycles through the three messages: starting from 0 it returns entries 0, 1 and 2, leaving
     * the index at 3, and the next call resets it to 0 and returns entry 0 again.
     */
    public static String nextDesc() {
        if (descIndex > 2) {
            descIndex = 0;
        }
        return eyeProtectDescriptions[descIndex++];
    }

    public static boolean isFloatWindowGranted(Context context) {
        return PermissionUtils.checkPermission(context);
    }

    public static void requestFloatWindowPermission(Activity activity, AbFloatWindowPermissionListener listener) {
        PermissionUtils.requestPermission(activity, new OnPermissionResult() {
            @Override
            public void permissionResult(boolean isOpen) {
                // With a null listener the permission result is silently dropped.
                if (listener != null) {
                    listener.result(isOpen);
                }
            }
        });
    }

    public interface AbFloatWindowPermissionListener {
        void result(boolean result);
    }

    public interface AbFloatWindowListener {
        void viewInit(View view);
        void didShow();
        void createViewFailed();
    }
}
