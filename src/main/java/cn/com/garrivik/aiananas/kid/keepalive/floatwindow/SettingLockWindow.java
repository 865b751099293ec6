/*
 * Covers the system settings with a PIN-guarded overlay whose only exits are the parent PIN and
 * the back button. show returns at once while locked is true. Otherwise it shows the overlay, sets
 * the starting view with showTips and wires the PIN pad and the contact, show-PIN and back
 * buttons. Unlike the PIN lock windows, it has no close step, because a correct PIN unlocks
 * straight away. show also never calls openLauncher.
 */
package cn.com.garrivik.aiananas.kid.keepalive.floatwindow;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.com.garrivik.aiananas.kid.keepalive.BarUtils;
import cn.com.garrivik.aiananas.kid.keepalive.R;
import cn.com.garrivik.aiananas.kid.keepalive.widget.PinView;
import cn.com.garrivik.aiananas.kid.keepalive.widget.PinViewVerifyListener;

/**
 * Lock over the system settings. The window removes itself before telling the listener: after the
 * parent PIN with onClose(true) (a temporary unlock of the settings), after the back button, which
 * brings the kids app forward, with onClose(false).
 */
public class SettingLockWindow extends FloatWindow {

    public interface SettingLockWindowListener {
        void onClose(boolean isTempUnlock);
    }

    @Override
    public int getViewId() {
        return R.layout.setting_locked_window;
    }

    /**
     * listener may be null; both exits then only unlock. Every findViewById below needs super.show
     * to have run first, and each id must exist in setting_locked_window.
     */
    @SuppressLint("RtlHardcoded")
    public void show(final Context context, final SettingLockWindowListener listener) {
        if (!locked) {
            super.show(context);
            showTips();

            PinView pinView = lockView.findViewById(R.id.setting_pin_code_view);
            // On success the window unlocks at once and the listener hears true. A wrong PIN does
            // nothing and leaves the pad open.
            pinView.setVerifyListener(new PinViewVerifyListener() {
                @Override
                public void verifySuccess(boolean isSuccess) {
                    if (isSuccess) {
                        SettingLockWindow.this.unlock(context);
                        if (listener != null) {
                            listener.onClose(true);
                        }
                    }
                }

                @Override
                public void cancel() {
                    showTips();
                }
            });

            final Button btnContactParent = lockView.findViewById(R.id.btn_setting_lock_contact_parent);
            btnContactParent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SettingLockWindow.this.startDial(context, btnContactParent);
                }
            });

            // Opens the PIN pad in place of the contact button. INVISIBLE keeps the show-PIN
            // button's space so the layout does not shift.
            lockView.findViewById(R.id.btn_setting_show_pin).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (lockView != null) {
                        lockView.findViewById(R.id.ly_setting_pin_container).setVisibility(View.VISIBLE);
                        lockView.findViewById(R.id.btn_setting_show_pin).setVisibility(View.INVISIBLE);
                        lockView.findViewById(R.id.btn_setting_lock_contact_parent).setVisibility(View.GONE);
                    }
                }
            });

            // The kids app is started before the overlay is unlocked, and the listener is told
            // last.
            lockView.findViewById(R.id.btn_unlock_setting_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SettingLockWindow.this.startKidsApplication(context.getApplicationContext());
                    SettingLockWindow.this.unlock(context);
                    if (listener != null) {
                        listener.onClose(false);
                    }
                }
            });

            // The spacer takes the navigation bar's height only when that bar is visible. The cast
            // needs the spacer's parent to be a RelativeLayout, or it throws ClassCastException.
            if (BarUtils.isNavBarVisible(context)) {
                LinearLayout navi = lockView.findViewById(R.id.ly_setting_navigate_bar);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) navi.getLayoutParams();
                layoutParams.height = BarUtils.getNavigationBarHeight(context);
                navi.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * The starting view, and where a PIN cancel returns: PIN pad hidden, show-PIN and contact
     * buttons shown. This layout has no close button to hide.
     */
    private void showTips() {
        if (lockView != null) {
            lockView.findViewById(R.id.ly_setting_pin_container).setVisibility(View.GONE);
            lockView.findViewById(R.id.btn_setting_show_pin).setVisibility(View.VISIBLE);
            lockView.findViewById(R.id.btn_setting_lock_contact_parent).setVisibility(View.VISIBLE);
        }
    }
}
