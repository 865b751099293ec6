/*
 * onStartCommand goes foreground first on every start. Then, only on the first start with an
 * Intent, it turns the consent into a MediaProjection and mirrors the screen at the given size
 * into an RGBA image reader. It stops itself when the system refuses the consent or the projection
 * ends. onDestroy releases the display, the reader and the projection in that order.
 */
package cn.com.garrivik.screenrecorder;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import androidx.core.app.NotificationCompat;

/**
 * Holds the screen capture that the user consented to: a foreground service (type mediaProjection,
 * which the system asks for before it hands out the projection) mirroring the screen into an image
 * reader until the projection ends or the service is stopped.
 */
public class RecoderService extends Service {

    static final String EXTRA_RESULT_CODE = "result_code";
    static final String EXTRA_RESULT_DATA = "result_data";
    static final String EXTRA_WIDTH = "width";
    static final String EXTRA_HEIGHT = "height";
    static final String EXTRA_DPI = "dpi";
    private static final String CHANNEL_ID = "garrivik_screen_guard_channel";
    private static final int NOTIFICATION_ID = 123457;

    /**
     * Static so Recoder can read it without binding; volatile so a read from another thread sees
     * the latest value.
     */
    static volatile boolean running;

    private MediaProjection projection;
    private VirtualDisplay display;
    private ImageReader reader;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Notification channels exist from Android O on, and creating one again with the same id
        // does not fail.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = getSystemService(NotificationManager.class);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Garrivik screen guard", NotificationManager.IMPORTANCE_LOW));
        }
        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.presence_video_online).build();
        // From Android Q the mediaProjection type is given here, before getMediaProjection is
        // called below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION);
        } else {
            startForeground(NOTIFICATION_ID, notification);
        }
        // The null check keeps a second start from making a second capture; a null Intent skips
        // setup.
        if (projection == null && intent != null) {
            MediaProjectionManager manager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
            // A missing result code defaults to RESULT_CANCELED, for which getMediaProjection
            // returns null, and the service then ends below.
            projection = manager.getMediaProjection(intent.getIntExtra(EXTRA_RESULT_CODE, Activity.RESULT_CANCELED),
                    intent.getParcelableExtra(EXTRA_RESULT_DATA));
            if (projection == null) {
                stopSelf();
                return START_NOT_STICKY;
            }
            projection.registerCallback(new MediaProjection.Callback() {
                @Override
                public void onStop() {
                    // When the projection ends, for example from the system UI, stopping the
                    // service lets onDestroy release the rest.
                    stopSelf();
                }
            }, new Handler(Looper.getMainLooper()));
            // 720 x 1280 and 320 dpi apply only when the extras are missing.
            int width = intent.getIntExtra(EXTRA_WIDTH, 720);
            int height = intent.getIntExtra(EXTRA_HEIGHT, 1280);
            reader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 2);
            // AUTO_MIRROR makes the display show the default screen's content; no display callback
            // is registered.
            display = projection.createVirtualDisplay("garrivik-guard", width, height, intent.getIntExtra(EXTRA_DPI, 320),
                    DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, reader.getSurface(), null, null);
            // This is set only after the display exists, so true means a capture is live.
            running = true;
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        running = false;
        if (display != null) {
            display.release();
        }
        if (reader != null) {
            reader.close();
        }
        if (projection != null) {
            projection.stop();
        }
        super.onDestroy();
    }
}
