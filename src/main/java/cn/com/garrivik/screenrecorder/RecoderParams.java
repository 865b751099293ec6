/*
 * These values become the width, height and dpi extras of RecoderService, which sizes both the
 * image reader and the virtual display from them.
 */
package cn.com.garrivik.screenrecorder;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Size and density of the capture.
 */
public class RecoderParams {
    public int width;
    public int height;
    public int dpi;

    /** The screen's own size and density. */
    public static RecoderParams defaultParams(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        RecoderParams params = new RecoderParams();
        params.width = metrics.widthPixels;
        params.height = metrics.heightPixels;
        params.dpi = metrics.densityDpi;
        return params;
    }
}
