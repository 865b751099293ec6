/*
 * Shared behaviour of the PIN-guarded lock windows, built on FloatWindow. A subclass passes its
 * six view ids and calls showLock from its own show; showLock shows the overlay, wires every
 * button by those ids and sends the foreground app home. The view moves between three states: the
 * starting view from showTips (show-PIN and contact buttons), the PIN pad, and the close button
 * from showClose. The visibility handlers read the shared lockView, so each checks it for null in
 * case it runs after the window is gone.
 */
package cn.com.garrivik.aiananas.kid.keepalive.floatwindow;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.com.garrivik.aiananas.kid.keepalive.BarUtils;
import cn.com.garrivik.aiananas.kid.keepalive.widget.CloseButton;
import cn.com.garrivik.aiananas.kid.keepalive.widget.PinView;
import cn.com.garrivik.aiananas.kid.keepalive.widget.PinViewVerifyListener;

/**
 * A lock window with the parent's PIN pad, a contact-parent button and a close button (the
 * scheduled-period and play-time windows), given the ids its layout names them by. The close button
 * appears after the parent PIN or showClose; closing goes home, removes the overlay and runs onClose.
 */
abstract class PinLockWindow extends FloatWindow {

    /**
     * These ids must name views inside the subclass's layout, because the results of findViewById
     * are used without a null check.
     */
    private final int pinViewId;
    private final int contactParentId;
    private final int showPinId;
    private final int pinContainerId;
    private final int closeId;
    private final int navigateBarId;

    PinLockWindow(int pinViewId, int contactParentId, int showPinId, int pinContainerId, int closeId, int navigateBarId) {
        this.pinViewId = pinViewId;
        this.contactParentId = contactParentId;
        this.showPinId = showPinId;
        this.pinContainerId = pinContainerId;
        this.closeId = closeId;
        this.navigateBarId = navigateBarId;
    }

    /**
     * Does nothing while locked is true, so calling it again on a window that is showing wires
     * nothing a second time. super.show comes first because every findViewById below reads
     * lockView, and showTips then sets the starting view. onClose runs last, after unlock.
     */
    @SuppressLint("RtlHardcoded")
    protected void showLock(final Context context, final Runnable onClose) {
        if (!locked) {
            super.show(context);
            showTips();

            PinView pinView = lockView.findViewById(pinViewId);
            // A wrong PIN (isSuccess false) changes nothing and leaves the pad open. A cancel
            // returns to the starting view.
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

            final Button btnContactParent = lockView.findViewById(contactParentId);
            btnContactParent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PinLockWindow.this.startDial(context, btnContactParent);
                }
            });

            // Opens the PIN pad. INVISIBLE keeps the show-PIN button's space in the layout so
            // nothing shifts, while the contact button is removed with GONE.
            lockView.findViewById(showPinId).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (lockView != null) {
                        lockView.findViewById(pinContainerId).setVisibility(View.VISIBLE);
                        lockView.findViewById(showPinId).setVisibility(View.INVISIBLE);
                        lockView.findViewById(contactParentId).setVisibility(View.GONE);
                    }
                }
            });

            CloseButton closeBtn = lockView.findViewById(closeId);
            closeBtn.setOnClick(new CloseButton.CloseButtonOnClick() {
                @Override
                public void onClick() {
                    // The launcher is started first, then the window is unlocked, and onClose runs
                    // last, so a listener that shows another window does so after this one's
                    // unlock.
                    openLauncher(context.getApplicationContext());
                    PinLockWindow.this.unlock(context);
                    onClose.run();
                }
            });

            // The spacer takes the navigation bar's height only when that bar is visible. The cast
            // needs the spacer's direct parent to be a RelativeLayout, or it throws
            // ClassCastException.
            if (BarUtils.isNavBarVisible(context)) {
                LinearLayout navi = lockView.findViewById(navigateBarId);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) navi.getLayoutParams();
                layoutParams.height = BarUtils.getNavigationBarHeight(context);
                navi.setLayoutParams(layoutParams);
            }

            // Sends the current foreground app to the home screen while the overlay covers it.
            openLauncher(context.getApplicationContext());
        }
    }

    /**
     * The close button replaces the PIN and call buttons. Does nothing once the window is
     * unlocked.
     */
    public void showClose() {
        if (lockView != null) {
            lockView.findViewById(closeId).setVisibility(View.VISIBLE);
            lockView.findViewById(pinContainerId).setVisibility(View.GONE);
            lockView.findViewById(showPinId).setVisibility(View.INVISIBLE);
            lockView.findViewById(contactParentId).setVisibility(View.GONE);
        }
    }

    /**
     * The starting view, and also where a PIN cancel returns: show-PIN and contact buttons shown,
     * PIN pad and close button hidden.
     */
    private void showTips() {
        if (lockView != null) {
            lockView.findViewById(closeId).setVisibility(View.GONE);
            lockView.findViewById(pinContainerId).setVisibility(View.GONE);
            lockView.findViewById(showPinId).setVisibility(View.VISIBLE);
            lockView.findViewById(contactParentId).setVisibility(View.VISIBLE);
        }
    }
}
