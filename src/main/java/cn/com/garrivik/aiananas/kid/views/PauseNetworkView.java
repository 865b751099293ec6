/*
 * Shows the pause-network layout and keeps its progress bar cycling while the view lives. Every
 * constructor calls init, which inflates the layout, finds the bar and starts a Timer that
 * advances a shared progress counter every 20 ms. stopProgress cancels that Timer and zeroes the
 * bar, and startProgress creates a new Timer only when none is running.
 */
package cn.com.garrivik.aiananas.kid.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import androidx.constraintlayout.widget.ConstraintLayout;

import cn.com.garrivik.aiananas.kid.R;

import java.util.Timer;
import java.util.TimerTask;

public class PauseNetworkView extends ConstraintLayout {
    private ProgressBar progressBar;

    private Timer pingTimer = null;
    private int progress;

    public PauseNetworkView(Context context) {
        super(context);
        init(context);
    }

    public PauseNetworkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PauseNetworkView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public PauseNetworkView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // ConstraintLayout 1.1.3 (the version aapt v1 compiles) has no defStyleRes constructor.
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        inflate(context, R.layout.view_stop_network, this);
        progressBar = findViewById(R.id.progress_bar);
        progress = 0;
        startProgress();
    }

    /**
     * Leaves the progress field as it was, so a later startProgress resumes counting from the old
     * value even though the bar was shown at 0.
     */
    public void stopProgress() {
        if (pingTimer != null) {
            pingTimer.cancel();
            pingTimer = null;
        }
        if (progressBar != null) {
            progressBar.setProgress(0);
        }
    }

    public void startProgress() {
        if (pingTimer != null) {
            return;
        }
        pingTimer = new Timer();
        // A TimerTask can be scheduled once only, so each start schedules a new one.
        pingTimer.scheduleAtFixedRate(new ProgressTask(), 0, 20);
    }

    private class ProgressTask extends TimerTask {
        @Override
        public void run() {
            // The counter runs 1 to 101: at 100 it becomes 101, and the next tick resets it to 0
            // then adds 1, so one cycle takes 101 ticks, about 2 s at 20 ms.
            if (progress > 100) {
                progress = 0;
            }
            progress += 1;
            progressBar.setProgress(progress);
        }
    }
}
