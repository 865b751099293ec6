/*
 * Use it in order: call requestPermission from an activity, pass that activity's onActivityResult
 * arguments to requestResult, then call start when it returns true. The consent's result code and
 * Intent are kept in this object, so the same instance must handle all three steps.
 */
package cn.com.garrivik.screenrecorder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.Build;

/**
 * The screen-capture guard: asks the user's consent to capture the screen (MediaProjection) and,
 * once given, keeps the capture running in RecoderService.
 */
public class Recoder {

    /**
     * requestResult matches this code to tell the consent answer apart from the activity's other
     * results.
     */
    public static final int REQUEST_CODE = 0x5c;

    private final RecoderParams params;
    private final Context context;
    private int resultCode;
    private Intent resultData;

    public Recoder(RecoderParams params, Context context) {
        this.params = params;
        // Only the application context is kept, so a Recoder does not hold on to an activity.
        this.context = context.getApplicationContext();
    }

    public static boolean recoderIsRunning(Context context) {
        // Reads the flag that RecoderService sets once the capture is live and clears in
        // onDestroy.
        return RecoderService.running;
    }

    /** Opens the system's consent dialog; its answer comes to the activity's onActivityResult. */
    public void requestPermission(Activity activity) {
        MediaProjectionManager manager = (MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        activity.startActivityForResult(manager.createScreenCaptureIntent(), REQUEST_CODE);
    }

    /** True when this is the consent dialog's answer and the user agreed. */
    public boolean requestResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE || resultCode != Activity.RESULT_OK || data == null) {
            return false;
        }
        this.resultCode = resultCode;
        this.resultData = data;
        return true;
    }

    /** Starts the capture with the consent given; without one it does nothing. */
    public void start() {
        if (resultData == null) {
            return;
        }
        Intent intent = new Intent(context, RecoderService.class)
                .putExtra(RecoderService.EXTRA_RESULT_CODE, resultCode)
                .putExtra(RecoderService.EXTRA_RESULT_DATA, resultData)
                .putExtra(RecoderService.EXTRA_WIDTH, params.width)
                .putExtra(RecoderService.EXTRA_HEIGHT, params.height)
                .putExtra(RecoderService.EXTRA_DPI, params.dpi);
        // From Android O, a service started this way must call startForeground soon;
        // RecoderService does so at once in onStartCommand.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }
}
