/*
 * Shows a full-screen eye-rest lock with a countdown, a rotating tip and a way for a parent to end
 * it early by PIN. show sets the deadline, puts the views in their first state and wires the PIN
 * view, show-PIN, contact-parent and close buttons; the owner then calls updateCountdown to
 * refresh the remaining time and showClose to reveal the close button. The visible views move
 * between three states: waiting (tips, show-PIN and contact-parent buttons), PIN entry (tips and
 * PIN box only) and released (close button only). Closing sends the home screen forward, removes
 * the overlay and tells the listener.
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
import cn.com.garrivik.aiananas.kid.keepalive.widget.CloseButton;
import cn.com.garrivik.aiananas.kid.keepalive.widget.PinView;
import cn.com.garrivik.aiananas.kid.keepalive.widget.PinViewVerifyListener;

public class EyeProtectWindow extends FloatWindow{

    /**
     * Shared across instances so each new window shows the next tip in turn; nextDesc wraps it
     * from 3 back to 0.
     */
    public static int descIndex = 0;

    /**
     * Loaded once from the first context that asks and reused afterwards.
     */
    private static String[] eyeProtectDescriptions;

    /**
     * Deadline in whole seconds on the DeviceControlManager clock, set by show.
     */
    private long timeoutTS = 0;
    /**
     * Holds the timeout at show time and later the seconds part of the last rendered countdown;
     * updateCountdown compares against it before redrawing.
     */
    private long seconds = 0;

    @Override
    public int getViewId() {
        return R.layout.eye_protect_window;
    }

    public interface EyeProtectWindowListener{
        void onClose();
    }

    @SuppressLint("RtlHardcoded")
    public void show(final Context context, int timeoutSecond, final EyeProtectWindowListener listener){
        // A call while already shown changes nothing, the deadline included.
        if(!locked){
            super.show(context);
            long current = DeviceControlManager.currentMillis() / 1000;
            // Example: shown at clock second 1,000,000 with timeoutSecond 300 gives timeoutTS
            // 1,000,300.
            timeoutTS = current + timeoutSecond;
            seconds = timeoutSecond;
            // Waiting state: close button and PIN box hidden, tips, show-PIN and contact-parent
            // visible; cancel below restores this same set.
            lockView.findViewById(R.id.btn_protect_eye_close).setVisibility(View.GONE);
            lockView.findViewById(R.id.ly_protect_eye_tips).setVisibility(View.VISIBLE);
            lockView.findViewById(R.id.ly_protect_eye_pin_container).setVisibility(View.GONE);
            lockView.findViewById(R.id.btn_protect_eye_show_pin).setVisibility(View.VISIBLE);
            lockView.findViewById(R.id.btn_eye_protect_lock_contact_parent).setVisibility(View.VISIBLE);

            String desc = nextDesc(context);
            TextView txt = lockView.findViewById(R.id.txt_protect_eye_tips);
            txt.setText(desc);

            PinView pinView = lockView.findViewById(R.id.protect_eye_pin_code_view);
            pinView.setVerifyListener(new PinViewVerifyListener(){
                @Override
                public void verifySuccess(boolean isSuccess) {
                    // A correct PIN moves straight to the released state, the same view set
                    // showClose applies; a failed check changes nothing.
                    if(isSuccess){
                        try {
                            lockView.findViewById(R.id.btn_protect_eye_close).setVisibility(View.VISIBLE);
                            lockView.findViewById(R.id.ly_protect_eye_tips).setVisibility(View.GONE);
                            lockView.findViewById(R.id.ly_protect_eye_pin_container).setVisibility(View.GONE);
                            lockView.findViewById(R.id.btn_protect_eye_show_pin).setVisibility(View.INVISIBLE);
                            lockView.findViewById(R.id.btn_eye_protect_lock_contact_parent).setVisibility(View.GONE);
                        }catch (Exception e){}
                    }
                }
                @Override
                public void cancel() {
                    try {
                        lockView.findViewById(R.id.btn_protect_eye_close).setVisibility(View.GONE);
                        lockView.findViewById(R.id.ly_protect_eye_tips).setVisibility(View.VISIBLE);
                        lockView.findViewById(R.id.ly_protect_eye_pin_container).setVisibility(View.GONE);
                        lockView.findViewById(R.id.btn_protect_eye_show_pin).setVisibility(View.VISIBLE);
                        lockView.findViewById(R.id.btn_eye_protect_lock_contact_parent).setVisibility(View.VISIBLE);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });

            final Button btnContactParent = lockView.findViewById(R.id.btn_eye_protect_lock_contact_parent);
            btnContactParent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EyeProtectWindow.this.startDial(context, btnContactParent);
                }
            });

            View btnShowPin = lockView.findViewById(R.id.btn_protect_eye_show_pin);
            btnShowPin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // PIN entry state: the tips stay but both action buttons go, so the only
                        // ways on are a PIN result or cancel.
                        lockView.findViewById(R.id.ly_protect_eye_pin_container).setVisibility(View.VISIBLE);
                        lockView.findViewById(R.id.ly_protect_eye_tips).setVisibility(View.VISIBLE);
                        lockView.findViewById(R.id.btn_protect_eye_show_pin).setVisibility(View.INVISIBLE);
                        lockView.findViewById(R.id.btn_protect_eye_close).setVisibility(View.GONE);
                        lockView.findViewById(R.id.btn_eye_protect_lock_contact_parent).setVisibility(View.GONE);
                    }catch (Exception e){}
                }
            });

            CloseButton closeBtn = lockView.findViewById(R.id.btn_protect_eye_close);
            closeBtn.setOnClick(new CloseButton.CloseButtonOnClick() {
                @Override
                public void onClick() {
                    // Home is requested before the overlay is removed, so the home screen is
                    // already coming forward when the lock disappears.
                    EyeProtectWindow.this.openLauncher(context.getApplicationContext());
                    EyeProtectWindow.this.unlock(context);
                    if(listener != null){
                        listener.onClose();
                    }
                }
            });

            // The bottom spacer is sized to the navigation bar so content is not hidden under it;
            // without a visible bar it keeps its layout height.
            if(BarUtils.isNavBarVisible(context)){
                LinearLayout navi = lockView.findViewById(R.id.ly_navigate_bar);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)navi.getLayoutParams();
                layoutParams.height = BarUtils.getNavigationBarHeight(context);
                navi.setLayoutParams(layoutParams);
            }

            // Moves the home screen to the front behind the new overlay.
            EyeProtectWindow.this.openLauncher(context.getApplicationContext());
        }
    }

    /**
     * Does nothing when no window is shown.
     */
    public void showClose(){
        if(lockView != null) {
            lockView.findViewById(R.id.btn_protect_eye_close).setVisibility(View.VISIBLE);
            lockView.findViewById(R.id.ly_protect_eye_tips).setVisibility(View.GONE);
            lockView.findViewById(R.id.ly_protect_eye_pin_container).setVisibility(View.GONE);
            lockView.findViewById(R.id.btn_protect_eye_show_pin).setVisibility(View.INVISIBLE);
            lockView.findViewById(R.id.btn_eye_protect_lock_contact_parent).setVisibility(View.GONE);
        }
    }

    public void updateCountdown(Context context){
        if(lockView != null) {
            final TextView countdownTxt = lockView.findViewById(R.id.txt_protect_eye_countdown);
            // Goes negative once the deadline has passed.
            long secondsRemaining = timeoutTS - (DeviceControlManager.currentMillis() / 1000);

            if(secondsRemaining != seconds){
                // Example: 125 left gives 2 and 5, shown as the count_down text plus 2 minutes and
                // 5 seconds; 120 drops the seconds part; 0, or -5 (giving 0 and -5 here), shows
                // waiting_for_unlock instead.
                long minuteRemain = secondsRemaining / 60;
                long secondRemain = secondsRemaining % 60;
                String ct = context.getString(R.string.count_down);
                if (minuteRemain > 0) {
                    ct += minuteRemain + context.getString(R.string.minutes);
                }
                if (secondRemain > 0){
                    ct += secondRemain +  context.getString(R.string.seconds);
                }
                if(minuteRemain <= 0 && secondRemain <= 0){
                    ct = context.getString(R.string.waiting_for_unlock);
                }
                seconds = secondRemain;
                countdownTxt.setText(ct);
            }
        }
    }

    private String nextDesc(Context context){
        // Wraps before reading, so indexes 0, 1 and 2 are used in turn and the post-increment
        // below never reads past the three entries.
        if(descIndex > 2){
            descIndex = 0;
        }

        if(eyeProtectDescriptions == null){
            eyeProtectDescriptions = new String[]{
                    context.getString(R.string.eye_protect_descriptions_1),
                    context.getString(R.string.eye_protect_descriptions_2),
                    context.getString(R.string.eye_protect_descriptions_3)
            };
        }

        return eyeProtectDescriptions[descIndex++];
    }
}
