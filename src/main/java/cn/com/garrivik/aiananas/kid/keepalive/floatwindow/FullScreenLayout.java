/*
 * A plain RelativeLayout with the three standard view constructors and nothing added. Inflating
 * from layout XML goes through the constructor that takes an AttributeSet, and code can build it
 * from the context alone.
 */
package cn.com.garrivik.aiananas.kid.keepalive.floatwindow;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Root of the full-screen lock layouts. A RelativeLayout, so the navigation-bar spacer of each lock
 * window takes RelativeLayout.LayoutParams.
 */
public class FullScreenLayout extends RelativeLayout {

    public FullScreenLayout(Context context) {
        super(context);
    }

    public FullScreenLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FullScreenLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
