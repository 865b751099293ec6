package cn.com.garrivik.aiananas.kid.keepalive.floatwindow;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.garrivik.aiananas.kid.keepalive.BarUtils;
import cn.com.garrivik.aiananas.kid.keepalive.R;
import cn.com.garrivik.aiananas.kid.keepalive.widget.CloseButton;
import cn.com.garrivik.aiananas.kid.keepalive.widget.PinView;
import cn.com.garrivik.aiananas.kid.keepalive.widget.PinViewVerifyListener;

/**
 * Lock when the day's play time is used up, with the given text. The close button appears after the
 * parent PIN or showClose; closing goes home, removes the overlay and tells the listener.
 */
public class TimeLimitExceededWindow extends FloatWindow {

    public interface TimeLimitExceededWindowListener {
        void onClose();
    }

    @Override
    public int getViewId() {
        return R.layout.play_over_time_locked_window;
    }

    @SuppressLint("RtlHardcoded")
    public void show(final Context context, String text, final TimeLimitExceededWindowListener listener) {
        if (!locked) {
            super.show(context);
            // The text goes to the first child of the description block.
            LinearLayout desc = lockView.findViewById(R.id.ly_play_time_over_desc);
            ((TextView) desc.getChildAt(0)).setText(text);
            showTips();

            PinView pinView = lockView.findViewById(R.id.play_over_time_pin_code_view);
            pinView.setVerifyListener(new PinViewVerifyListener() {
                @Override
                public void verifySuccess(boolean isSuccess) {
                    if (isSuccess) {
                        showClose();
                    }
                }

                @Override
                public void cancel() {
                    showTips();
                }
            });

            final Button btnContactParent = lockView.findViewById(R.id.btn_play_over_time_lock_contact_parent);
            btnContactParent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TimeLimitExceededWindow.this.startDial(context, btnContactParent);
                }
            });

            lockView.findViewById(R.id.btn_play_over_time_show_pin).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (lockView != null) {
                        lockView.findViewById(R.id.ly_play_over_time_pin_container).setVisibility(View.VISIBLE);
                        lockView.findViewById(R.id.btn_play_over_time_show_pin).setVisibility(View.INVISIBLE);
                        lockView.findViewById(R.id.btn_play_over_time_lock_contact_parent).setVisibility(View.GONE);
                    }
                }
            });

            CloseButton closeBtn = lockView.findViewById(R.id.btn_play_over_time_close);
            closeBtn.setOnClick(new CloseButton.CloseButtonOnClick() {
                @Override
                public void onClick() {
                    TimeLimitExceededWindow.openLauncher(context.getApplicationContext());
                    TimeLimitExceededWindow.this.unlock(context);
                    if (listener != null) {
                        listener.onClose();
                    }
                }
            });

            if (BarUtils.isNavBarVisible(context)) {
                LinearLayout navi = lockView.findViewById(R.id.ly_play_over_time_navigate_bar);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) navi.getLayoutParams();
                layoutParams.height = BarUtils.getNavigationBarHeight(context);
                navi.setLayoutParams(layoutParams);
            }

            // Sends the current foreground app to the home screen while the overlay covers it.
            TimeLimitExceededWindow.openLauncher(context.getApplicationContext());
        }
    }

    /**
     * The close button replaces the PIN and call buttons. Does nothing once the window is
     * unlocked.
     */
    public void showClose() {
        if (lockView != null) {
            lockView.findViewById(R.id.btn_play_over_time_close).setVisibility(View.VISIBLE);
            lockView.findViewById(R.id.ly_play_over_time_pin_container).setVisibility(View.GONE);
            lockView.findViewById(R.id.btn_play_over_time_show_pin).setVisibility(View.INVISIBLE);
            lockView.findViewById(R.id.btn_play_over_time_lock_contact_parent).setVisibility(View.GONE);
        }
    }

    private void showTips() {
        if (lockView != null) {
            lockView.findViewById(R.id.btn_play_over_time_close).setVisibility(View.GONE);
            lockView.findViewById(R.id.ly_play_over_time_pin_container).setVisibility(View.GONE);
            lockView.findViewById(R.id.btn_play_over_time_show_pin).setVisibility(View.VISIBLE);
            lockView.findViewById(R.id.btn_play_over_time_lock_contact_parent).setVisibility(View.VISIBLE);
        }
    }
}
