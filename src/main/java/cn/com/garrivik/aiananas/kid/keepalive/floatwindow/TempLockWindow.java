/*
 * Shows the temporary screen lock and keeps two flags in step with its view. isAutoLock picks the
 * starting view. pinVerified records whether the parent PIN, rather than an outside call to
 * showClose, revealed the close button. show resets both flags, builds the starting view, fills
 * the countdown and wires the buttons. updateCountdown refreshes the text and does nothing unless
 * the countdown is showing. Pressing close reads pinVerified, goes home, unlocks and then tells
 * the listener.
 */
package cn.com.garrivik.aiananas.kid.keepalive.floatwindow;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.garrivik.abdatabase.manager.DeviceControlManager;
import cn.com.garrivik.aiananas.kid.keepalive.BarUtils;
import cn.com.garrivik.aiananas.kid.keepalive.R;
import cn.com.garrivik.aiananas.kid.keepalive.Utils;
import cn.com.garrivik.aiananas.kid.keepalive.widget.CloseButton;
import cn.com.garrivik.aiananas.kid.keepalive.widget.PinView;
import cn.com.garrivik.aiananas.kid.keepalive.widget.PinViewVerifyListener;

import java.util.Locale;

/**
 * The parent's temporary screen lock. An automatic lock counts down to Utils.unlockScreenTs; a
 * manual one offers the call-parent button instead. The close button appears after the parent PIN
 * (closing is then a temporary unlock) or showClose (the lock is over).
 */
public class TempLockWindow extends FloatWindow {

    public interface TempLockWindowListener {
        void onClose(boolean isTempUnlock);
    }

    /**
     * Set by each show before showTips reads it; it keeps its value after unlock.
     */
    private boolean isAutoLock = false;
    /**
     * True only after a correct PIN during the current showing, and reported by the close handler
     * as isTempUnlock.
     */
    private boolean pinVerified = false;

    @Override
    public int getViewId() {
        return R.layout.temp_lock_window;
    }

    /**
     * Does nothing while locked is true, so the flags and the countdown text of a window that is
     * showing stay as they are. The order matters: isAutoLock must be set before showTips, and
     * showTips must run before updateCountdown, which only writes to a visible countdown. listener
     * may be null.
     */
    @SuppressLint("RtlHardcoded")
    public void show(final Context context, boolean isAutoLock, final TempLockWindowListener listener) {
        if (!locked) {
            super.show(context);
            this.isAutoLock = isAutoLock;
            pinVerified = false;
            showTips();
            updateCountdown(context);

            PinView pinView = lockView.findViewById(R.id.temp_lock_pin_code_view);
            pinView.setVerifyListener(new PinViewVerifyListener() {
                // A wrong PIN leaves the pad open. A right one marks this showing as PIN-verified
                // before the close button appears.
                @Override
                public void verifySuccess(boolean isSuccess) {
                    if (isSuccess) {
                        pinVerified = true;
                        showClose();
                    }
                }

                @Override
                public void cancel() {
                    // For an automatic lock the countdown shows again, still holding the text from
                    // the last updateCountdown.
                    showTips();
                }
            });

            final Button btnContactParent = lockView.findViewById(R.id.btn_tmp_lock_contact_parent);
            btnContactParent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TempLockWindow.this.startDial(context, btnContactParent);
                }
            });

            lockView.findViewById(R.id.btn_temp_lock_show_pin).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (lockView != null) {
                        lockView.findViewById(R.id.ly_temp_lock_pin_container).setVisibility(View.VISIBLE);
                        lockView.findViewById(R.id.btn_temp_lock_show_pin).setVisibility(View.INVISIBLE);
                        lockView.findViewById(R.id.btn_tmp_lock_contact_parent).setVisibility(View.GONE);
                    }
                }
            });

            CloseButton closeBtn = lockView.findViewById(R.id.btn_unlock_temp_lock);
            closeBtn.setOnClick(new CloseButton.CloseButtonOnClick() {
                @Override
                public void onClick() {
                    // Read before unlock and the listener run, so the value reported is the one at
                    // the moment of the click.
                    boolean isTempUnlock = pinVerified;
                    TempLockWindow.openLauncher(context.getApplicationContext());
                    TempLockWindow.this.unlock(context);
                    if (listener != null) {
                        listener.onClose(isTempUnlock);
                    }
                }
            });

            // The spacer takes the navigation bar's height only when that bar is visible. The cast
            // needs the spacer's parent to be a RelativeLayout, or it throws ClassCastException.
            if (BarUtils.isNavBarVisible(context)) {
                LinearLayout navi = lockView.findViewById(R.id.ly_temp_lock_navigate_bar);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) navi.getLayoutParams();
                layoutParams.height = BarUtils.getNavigationBarHeight(context);
                navi.setLayoutParams(layoutParams);
            }

            // Sends the current foreground app to the home screen while the overlay covers it.
            TempLockWindow.openLauncher(context.getApplicationContext());
        }
    }

    /**
     * The close button replaces the countdown, the PIN and the call button. Does nothing once the
     * window is unlocked.
     */
    public void showClose() {
        // Hiding the countdown also stops updateCountdown from writing to it until showTips shows
        // it again.
        if (lockView != null) {
            lockView.findViewById(R.id.btn_unlock_temp_lock).setVisibility(View.VISIBLE);
            lockView.findViewById(R.id.txt_tmp_lock_countdown).setVisibility(View.GONE);
            lockView.findViewById(R.id.ly_temp_lock_pin_container).setVisibility(View.GONE);
            lockView.findViewById(R.id.btn_temp_lock_show_pin).setVisibility(View.INVISIBLE);
            lockView.findViewById(R.id.btn_tmp_lock_contact_parent).setVisibility(View.GONE);
        }
    }

    /**
     * While the countdown shows, sets it to the time left until Utils.unlockScreenTs as mm:ss,
     * e.g. 125 seconds gives 02:05, and waiting_for_unlock once none is left.
     */
    public void updateCountdown(Context context) {
        // left is in whole seconds, because the current milliseconds are divided by 1000 before
        // the subtraction. Minutes are not capped, so 3725 seconds gives 62:05. Locale.US keeps
        // the digits ASCII.
        if (lockView != null) {
            TextView countdownTxt = lockView.findViewById(R.id.txt_tmp_lock_countdown);
            if (countdownTxt.getVisibility() == View.VISIBLE) {
                long left = Utils.unlockScreenTs(context) - DeviceControlManager.currentMillis() / 1000;
                if (left > 0) {
                    countdownTxt.setText(String.format(Locale.US, "%02d:%02d", left / 60, left % 60));
                } else {
                    countdownTxt.setText(context.getString(R.string.waiting_for_unlock));
                }
            }
        }
    }

    /**
     * Automatic lock: countdown shown, contact button hidden. Manual lock: the reverse. The PIN
     * pad and the close button start hidden either way, and the show-PIN button is always shown.
     */
    private void showTips() {
        if (lockView != null) {
            lockView.findViewById(R.id.btn_unlock_temp_lock).setVisibility(View.GONE);
            lockView.findViewById(R.id.txt_tmp_lock_countdown).setVisibility(isAutoLock ? View.VISIBLE : View.GONE);
            lockView.findViewById(R.id.ly_temp_lock_pin_container).setVisibility(View.GONE);
            lockView.findViewById(R.id.btn_temp_lock_show_pin).setVisibility(View.VISIBLE);
            lockView.findViewById(R.id.btn_tmp_lock_contact_parent).setVisibility(isAutoLock ? View.GONE : View.VISIBLE);
        }
    }
}
