/*
 * Every constructor calls init, which inflates the start-network layout and sets its progress bar
 * to 0; the class starts no timer and has no method that moves the bar afterwards.
 */
package cn.com.garrivik.aiananas.kid.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import androidx.constraintlayout.widget.ConstraintLayout;

import cn.com.garrivik.aiananas.kid.R;

public class StartNetworkView extends ConstraintLayout {
    private ProgressBar progressBar;

    public StartNetworkView(Context context) {
        super(context);
        init(context);
    }

    public StartNetworkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public StartNetworkView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public StartNetworkView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // ConstraintLayout 1.1.3 (the version aapt v1 compiles) has no defStyleRes constructor.
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        inflate(context, R.layout.view_start_network, this);

        // The bar id here is progress_bar1, not the progress_bar id that the pause view looks up
        // in its own layout.
        progressBar = findViewById(R.id.progress_bar1);
        progressBar.setProgress(0);
    }

}
