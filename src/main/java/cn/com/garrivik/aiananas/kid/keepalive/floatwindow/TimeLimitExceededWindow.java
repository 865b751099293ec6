/*
 * Fills the play-time lock with its text after PinLockWindow.showLock has built the window. The
 * listener is passed on as the close action.
 */
package cn.com.garrivik.aiananas.kid.keepalive.floatwindow;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.garrivik.aiananas.kid.keepalive.R;

/**
 * Lock when the day's play time is used up, with the given text (see PinLockWindow).
 */
public class TimeLimitExceededWindow extends PinLockWindow {

    public interface TimeLimitExceededWindowListener {
        void onClose();
    }

    public TimeLimitExceededWindow() {
        // The argument order must match PinLockWindow's constructor: PIN view, contact, show-PIN,
        // PIN container, close, navigation spacer.
        super(R.id.play_over_time_pin_code_view, R.id.btn_play_over_time_lock_contact_parent,
                R.id.btn_play_over_time_show_pin, R.id.ly_play_over_time_pin_container,
                R.id.btn_play_over_time_close, R.id.ly_play_over_time_navigate_bar);
    }

    @Override
    public int getViewId() {
        return R.layout.play_over_time_locked_window;
    }

    public void show(final Context context, String text, final TimeLimitExceededWindowListener listener) {
        // A window that is already showing keeps its old text, since nothing runs while locked is
        // true. The first child of ly_play_time_over_desc must be a TextView, or the cast throws
        // ClassCastException.
        if (!locked) {
            showLock(context, () -> {
                if (listener != null) {
                    listener.onClose();
                }
            });
            // The text goes to the first child of the description block.
            LinearLayout desc = lockView.findViewById(R.id.ly_play_time_over_desc);
            ((TextView) desc.getChildAt(0)).setText(text);
        }
    }
}
