/*
 * Shows a one-by-one pixel float window and, while the window stays locked, runs a background loop
 * that brings an MDM home activity to the front every two seconds. show() stores the context and
 * starts the loop, startMDM() sends the activity intent through that stored context, and unlock()
 * sets the volatile flag the loop polls so it ends after its current pass.
 */
package cn.com.garrivik.aiananas.kid.keepalive.floatwindow;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import cn.com.garrivik.aiananas.kid.keepalive.R;
import cn.com.garrivik.sdk.core.log.AbLogger;

public class EmptyWindow extends FloatWindow {
    private Context context;
    /**
     * Written by the UI thread in unlock() and read by checkThread, so it is volatile to make the
     * change visible to the loop.
     */
    private volatile boolean stopShow = false;


    /**
     * Each pass calls startMDM() and then sleeps 2000 ms, so the activity is relaunched about
     * every two seconds until stopShow turns true; an interrupt only logs and the loop goes on.
     */
    Thread checkThread = new Thread(new Runnable() {
        @Override
        public void run() {
            while (!stopShow) {
                startMDM();
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    });

    @Override
    public int getViewId() {
        return R.layout.window_empty;
    }

    @Override
    public void show(Context context) {
        super.show(context, 1,1);
        this.context = context;
        // The loop starts only when the inherited locked flag is false after the super call.
        if (!locked) {
            checkThread.start();
            stopShow = false;
        }
    }

    @Override
    public void unlock(Context context) {
        super.unlock(context);
        // The loop sees this on its next check, which can be up to two seconds later because of
        // the sleep.
        stopShow = true;
    }

    public void startMDM(){
        AbLogger.d("startMDM");
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("cn.com.garrivik.aiananas.kid.mdm","cn.com.garrivik.widget.HomeActivity"));
        // NEW_TASK is needed because the application context is not an activity, and
        // REORDER_TO_FRONT brings an existing HomeActivity forward instead of stacking a new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        context.getApplicationContext().startActivity(intent);
    }
}
