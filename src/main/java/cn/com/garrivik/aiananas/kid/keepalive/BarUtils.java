/*
 * Reads display metrics and a framework dimension to tell whether a navigation bar is shown and
 * how tall it is.
 */
package cn.com.garrivik.aiananas.kid.keepalive;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

/**
 * Navigation bar facts for sizing the lock windows' bottom spacer.
 */
public class BarUtils {

    /**
     * True when the real display is taller than the area given to apps, i.e. a navigation bar
     * takes the rest.
     */
    public static boolean isNavBarVisible(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics real = new DisplayMetrics();
        DisplayMetrics usable = new DisplayMetrics();
        display.getRealMetrics(real);
        display.getMetrics(usable);
        // Example: a real height of 2340 against a usable height of 2208 means a bar is shown;
        // equal heights mean none is.
        return real.heightPixels > usable.heightPixels;
    }

    public static int getNavigationBarHeight(Context context) {
        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        // getIdentifier gives 0 when the framework has no such dimension, and then the height is
        // 0.
        return resourceId > 0 ? resources.getDimensionPixelSize(resourceId) : 0;
    }
}
