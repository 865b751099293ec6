/*
 * Stand-in for EasyFloat (com.lzf.easyfloat), which no registry here serves: system floats over
 * other apps, kept by tag. Written from this project's callers. A float is its layout inflated into
 * a FrameLayout and added to the application context's WindowManager as a TYPE_APPLICATION_OVERLAY
 * window; dismiss removes it by tag, hide keeps it under its tag but invisible. One float per tag:
 * a second one under a tag still held is refused through createdResult(false, ...).
 */
package com.lzf.easyfloat;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.lzf.easyfloat.anim.DefaultAnimator;
import com.lzf.easyfloat.enums.ShowPattern;
import com.lzf.easyfloat.enums.SidePattern;
import com.lzf.easyfloat.interfaces.OnFloatCallbacks;
import com.lzf.easyfloat.interfaces.OnInvokeView;

import java.util.HashMap;
import java.util.Map;

public class EasyFloat {

    private static final Map<String, Builder> floats = new HashMap<>();

    public static Builder with(Context context) {
        return new Builder(context);
    }

    /** True while a float of this tag is added and not hidden. */
    public static boolean isShow(String tag) {
        Builder shown = floats.get(tag);
        return shown != null && shown.view.getVisibility() == View.VISIBLE;
    }

    /** Removes the float of this tag from the window manager and forgets the tag. */
    public static void dismiss(String tag, boolean force) {
        Builder shown = floats.remove(tag);
        if (shown != null) {
            shown.windowManager.removeView(shown.view);
            if (shown.callbacks != null) {
                shown.callbacks.dismiss();
            }
        }
    }

    /** Makes the float of this tag invisible; it stays added and keeps its tag. */
    public static void hide(String tag) {
        Builder shown = floats.get(tag);
        if (shown != null) {
            shown.view.setVisibility(View.GONE);
            if (shown.callbacks != null) {
                shown.callbacks.hide(shown.view);
            }
        }
    }

    public static class Builder {
        private final Context context;
        private int layoutId;
        private OnInvokeView invokeView;
        private String tag;
        private boolean matchWidth;
        private boolean matchHeight;
        private boolean hasEditText;
        private int gravity = Gravity.TOP | Gravity.START;
        private OnFloatCallbacks callbacks;
        private WindowManager windowManager;
        private View view;

        Builder(Context context) {
            this.context = context;
        }

        public Builder setLayout(int layoutId) {
            return setLayout(layoutId, null);
        }

        public Builder setLayout(int layoutId, OnInvokeView invokeView) {
            this.layoutId = layoutId;
            this.invokeView = invokeView;
            return this;
        }

        /** Floats are always shown over every app here (ALL_TIME). */
        public Builder setShowPattern(ShowPattern showPattern) {
            return this;
        }

        /** Floats are not dragged here, so they never settle to a side. */
        public Builder setSidePattern(SidePattern sidePattern) {
            return this;
        }

        /** Floats are not dragged here. */
        public Builder setDragEnable(boolean dragEnable) {
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder setMatchParent(boolean widthMatch, boolean heightMatch) {
            this.matchWidth = widthMatch;
            this.matchHeight = heightMatch;
            return this;
        }

        /** The window is laid out in the whole screen (FLAG_LAYOUT_IN_SCREEN) in any case. */
        public Builder setImmersionStatusBar(boolean immersionStatusBar) {
            return this;
        }

        /** Without an edit text the window takes no key focus. */
        public Builder hasEditText(boolean hasEditText) {
            this.hasEditText = hasEditText;
            return this;
        }

        public Builder setGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        /** Floats appear without animation here. */
        public Builder setAnimator(DefaultAnimator animator) {
            return this;
        }

        public Builder registerCallbacks(OnFloatCallbacks callbacks) {
            this.callbacks = callbacks;
            return this;
        }

        /**
         * Adds the float. The result goes to createdResult; after a success, show is called with the
         * float's view.
         */
        public void show() {
            if (floats.containsKey(tag)) {
                if (callbacks != null) {
                    callbacks.createdResult(false, "a float with this tag exists: " + tag, null);
                }
                return;
            }
            try {
                FrameLayout root = new FrameLayout(context);
                LayoutInflater.from(context).inflate(layoutId, root, true);
                if (invokeView != null) {
                    invokeView.invoke(root);
                }
                int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                        ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_PHONE;
                int flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                        | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
                if (!hasEditText) {
                    flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                }
                WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                        matchWidth ? WindowManager.LayoutParams.MATCH_PARENT : WindowManager.LayoutParams.WRAP_CONTENT,
                        matchHeight ? WindowManager.LayoutParams.MATCH_PARENT : WindowManager.LayoutParams.WRAP_CONTENT,
                        type, flags, PixelFormat.TRANSLUCENT);
                params.gravity = gravity;
                windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
                windowManager.addView(root, params);
                view = root;
                floats.put(tag, this);
            } catch (RuntimeException e) {
                if (callbacks != null) {
                    callbacks.createdResult(false, String.valueOf(e.getMessage()), null);
                }
                return;
            }
            if (callbacks != null) {
                callbacks.createdResult(true, null, view);
                callbacks.show(view);
            }
        }
    }
}
