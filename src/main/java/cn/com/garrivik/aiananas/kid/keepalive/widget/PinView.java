/*
 * Shows a numeric PIN pad that builds a code one digit at a time in an EditText, checks it against
 * a stored SHA-1 hash read through Utils, and reports the result to a PinViewVerifyListener.
 * Keypad taps go through onNumberClick, which rewrites the EditText. The EditText's TextWatcher
 * then copies the text back into pinCode, so every change to the code goes through the field. The
 * enter button either verifies a code of four or more characters or asks the listener to cancel.
 * Failed-attempt counts are kept in Utils storage, and disabled() and configError() read them to
 * block input and to show the lockout or remaining-tries message.
 */
package cn.com.garrivik.aiananas.kid.keepalive.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;

import cn.com.garrivik.aiananas.kid.keepalive.R;
import cn.com.garrivik.aiananas.kid.keepalive.Utils;
import cn.com.garrivik.sdk.cloudapi.api.AbCrypto;

import java.security.NoSuchAlgorithmException;
import java.util.TimerTask;

public class PinView extends LinearLayoutCompat {
    /**
     * Written only by the TextWatcher set up in initView, so the other methods change it by
     * setting the field's text, never by assigning it directly.
     */
    private String pinCode = "";
    private TextView errorView;


    private EditText pinview;
    private Button btnEnter;
    private PinViewVerifyListener verifyListener;
    private TimerTask timerTask;

    public void setVerifyListener(PinViewVerifyListener listener) {
        this.verifyListener = listener;
    }

    private interface OnNumberOnClick {
        void onclick(String number);
    }

    public PinView(Context context) {
        super(context);
        initView(context);
    }

    public PinView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public PinView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Called by every constructor. It inflates pin_view into this layout and then wires the
     * keypad, the enter button, the text watcher and the error label. The lookups below depend on
     * the inflate having attached the layout to this view.
     */
    protected void initView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View root = inflater.inflate(R.layout.pin_view, this, true);

        // ids and labels are parallel arrays: the button at ids[i] sends labels[i], so both must
        // keep the same order and length. For example, btn_num_7 sends "7" and btn_num_del sends
        // "del".
        int[] ids = new int[]{
                R.id.btn_num_0,
                R.id.btn_num_1,
                R.id.btn_num_2,
                R.id.btn_num_3,
                R.id.btn_num_4,
                R.id.btn_num_5,
                R.id.btn_num_6,
                R.id.btn_num_7,
                R.id.btn_num_8,
                R.id.btn_num_9,
                R.id.btn_num_del,
        };
        String[] labels = new String[]{
                "0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "del"
        };

        for (int idx = 0; idx < ids.length; idx++) {
            setOnclickListener(root, ids[idx], labels[idx], new OnNumberOnClick() {
                        @Override
                        public void onclick(String number) {
                            // Digit and delete taps are dropped while disabled() reports a
                            // lockout; the enter button has no such check.
                            if (!disabled()) {
                                onNumberClick(number);
                            }
                        }
                    }
            );
        }
        btnEnter = root.findViewById(R.id.btn_enter_pin);
        btnEnter.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Four characters is the same threshold configEnterButton uses for its label; with
                // fewer, for example "123", the button calls cancel() instead of verify.
                if (pinCode.length() >= 4) {
                    verify(pinCode);
                } else {
                    if (verifyListener != null) {
                        verifyListener.cancel();
                    }
                }
            }
        });
        pinview = root.findViewById(R.id.sec_pinView);
        pinview.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Keeps pinCode in step with any change to the field, whether it comes from
                // onNumberClick, from the clears in verify or from direct typing.
                if (s != null) {
                    pinCode = s.toString();
                } else {
                    pinCode = "";
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Runs once at build time so that a lockout or retry count saved earlier shows as soon as
        // the view appears.
        errorView = findViewById(R.id.tv_error);
        configError();
    }

    private void setOnclickListener(View container, int id, final String number, final OnNumberOnClick onNumberOnClick) {
        container.findViewById(id).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onNumberOnClick.onclick(number);
            }
        });
    }

    /**
     * Works out the next code from pinCode and writes it to the field, and the watcher then
     * updates pinCode. For example, "123" plus "del" gives "12", and "12" plus "4" gives "124".
     * Delete on an empty code leaves it empty.
     */
    private void onNumberClick(String number) {
        String temp = pinCode;
        if (number.equalsIgnoreCase("del")) {
            if (temp.length() > 0) {
                temp = temp.substring(0, temp.length() - 1);
            } else {
                temp = "";
            }
        } else {
            temp += number;
        }
        // The label is set from the new code before setText, so it already matches what the field
        // is about to hold.
        configEnterButton(temp);
        pinview.setText(temp);
    }

    /**
     * At four or more characters the button shows the confirm string in one color; below four it
     * shows the close string in another.
     */
    private void configEnterButton(String temp) {
        if (temp.length() >= 4) {
            btnEnter.setText(getContext().getString(R.string.sure));
            btnEnter.setTextColor(Color.parseColor("#0061d0"));
        } else {
            btnEnter.setText(getContext().getString(R.string.kl_close));
            btnEnter.setTextColor(Color.parseColor("#ff0000"));
        }
    }

    /**
     * Does nothing when no listener is set. A match calls verifySuccess(true) and resets the
     * stored error count to 0. A mismatch clears the field, restores the edit layout, calls
     * verifySuccess(false) and adds one to the count. configError then refreshes the label.
     */
    private void verify(String pin) {
        if (verifyListener != null) {
            // The edit area is replaced by the progress layout first, and only the mismatch and
            // exception paths switch it back.
            showProgress(true);
            String passwordCached = Utils.getSwitchParentPassword(getContext());
            try {
                // The stored value is compared as a SHA-1 string, so the entered PIN is never
                // compared directly.
                String pinParen = AbCrypto.sha1(pin);
                if (passwordCached.equals(pinParen)) {
                    if (verifyListener != null) {
                        verifyListener.verifySuccess(true);
                    } else {
                        pinview.setText("");
                        configEnterButton("");
                        showProgress(false);
                    }
                    //清除错误次数
                    Utils.setVerifyParentPasswordErrorTimes(getContext(), 0);
                } else {
                    pinview.setText("");
                    configEnterButton("");
                    showProgress(false);
                    if (verifyListener != null) {
                        verifyListener.verifySuccess(false);
                    }
                    //计数
                    int times = Utils.getVerifyParentPasswordErrorTimes(getContext());
                    Utils.setVerifyParentPasswordErrorTimes(getContext(), times + 1);
                }
                configError();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
                pinview.setText("");
                configEnterButton("");
                showProgress(false);
                if (verifyListener != null) {
                    verifyListener.verifySuccess(false);
                }
                //计数
                try {
                    int times = Utils.getVerifyParentPasswordErrorTimes(getContext());
                    Utils.setVerifyParentPasswordErrorTimes(getContext(), times + 1);
                    configError();
                } catch (Exception ee) {
                    ee.printStackTrace();
                }
            }
        }
    }


    /**
     * Switches between the layout_edit and layout_progress containers so that exactly one of them
     * is visible.
     */
    private void showProgress(boolean show) {
        if (show) {
            findViewById(R.id.layout_edit).setVisibility(View.GONE);
            findViewById(R.id.layout_progress).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.layout_edit).setVisibility(View.VISIBLE);
            findViewById(R.id.layout_progress).setVisibility(View.GONE);
        }
    }

    /**
     * Input is locked only when both conditions hold: the error count has reached the maximum, and
     * the remaining lock time is positive. With a maximum of 5, 5 errors and 30 left, taps are
     * blocked; with 0 left they are not. Any exception while reading these values leaves input
     * enabled.
     */
    private boolean disabled() {
        try {
            int maxTimes = Utils.getMaxVerifyParentPasswordTimes();
            int times = Utils.getVerifyParentPasswordErrorTimes(getContext());
            long countdown = Utils.getVerifyParentPasswordEnableDeltaTime(getContext());
            if (countdown > 0 && times >= maxTimes) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * No errors hides the label. Errors below the maximum show the tries left; for example, a
     * maximum of 5 and 2 errors gives retry_times_1 + 3 + retry_times_2. At or above the maximum
     * it shows the locked text while the countdown is positive.
     */
    public void configError() {
        try {
            int maxTimes = Utils.getMaxVerifyParentPasswordTimes();
            int times = Utils.getVerifyParentPasswordErrorTimes(getContext());
            long countdown = Utils.getVerifyParentPasswordEnableDeltaTime(getContext());

            if (times > 0) {
                if (times >= maxTimes) {
                    if (countdown > 0) {
                        errorView.setText(getContext().getString(R.string.pin_view_locked));
                    } else {
                        // Only a countdown of exactly 0 resets the count, which also ends the
                        // lockout in disabled(). A negative countdown only blanks the text.
                        if (countdown == 0) {
                            Utils.setVerifyParentPasswordErrorTimes(getContext(), 0);
                        }
                        errorView.setText("");
                    }
                } else {
                    errorView.setText(getContext().getString(R.string.pin_view_retry_times_1) + (maxTimes - times) + getContext().getString(R.string.pin_view_retry_times_2));

                }
                // In the expired-lock case the label stays visible with empty text until a later
                // call sees the reset count and hides it.
                errorView.setVisibility(View.VISIBLE);
            } else {
                errorView.setVisibility(View.GONE);
                errorView.setText("");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
