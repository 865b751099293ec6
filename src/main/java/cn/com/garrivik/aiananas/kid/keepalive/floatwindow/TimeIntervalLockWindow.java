/*
 * Fills the scheduled-period lock with its explanation after PinLockWindow.showLock has built the
 * window. The listener is passed on as the close action.
 */
package cn.com.garrivik.aiananas.kid.keepalive.floatwindow;

import android.content.Context;
import android.widget.TextView;

import cn.com.garrivik.aiananas.kid.keepalive.R;

/**
 * Lock during a scheduled lock period, explaining the period (see PinLockWindow).
 */
public class TimeIntervalLockWindow extends PinLockWindow {

    public interface TimeIntervalLockWindowListener {
        void onClose();
    }

    public TimeIntervalLockWindow() {
        // The argument order must match PinLockWindow's constructor: PIN view, contact, show-PIN,
        // PIN container, close, navigation spacer.
        super(R.id.play_lock_time_interval_pin_code_view, R.id.btn_time_interval_lock_contact_parent,
                R.id.btn_lock_time_interval_show_pin, R.id.ly_lock_time_interval_pin_container,
                R.id.btn_lock_time_interval_close, R.id.ly_lock_time_interval_navigate_bar);
    }

    @Override
    public int getViewId() {
        return R.layout.lock_time_interval_window;
    }

    public void show(final Context context, String explain, final TimeIntervalLockWindowListener listener) {
        // While locked is true nothing changes, not even the explanation. The text is set after
        // showLock because it is found in the lockView that showLock prepares. A null listener
        // makes closing do nothing extra.
        if (!locked) {
            showLock(context, () -> {
                if (listener != null) {
                    listener.onClose();
                }
            });
            TextView desc = lockView.findViewById(R.id.txt_lock_time_interval_desc);
            desc.setText(explain);
        }
    }
}
