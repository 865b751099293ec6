/*
 * A compound view that inflates the close-button layout into itself and forwards taps to one
 * optional callback.
 */
package cn.com.garrivik.aiananas.kid.keepalive.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import cn.com.garrivik.aiananas.kid.keepalive.R;

public class CloseButton extends LinearLayout {

    private CloseButtonOnClick onClick;

    public CloseButton(Context context) {
        super(context);
        initView(context);
    }

    public CloseButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CloseButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    protected void initView(Context context) {
        // With attachToRoot true the inflater returns the root, so close_button is this view
        // itself, and taps anywhere on it reach the callback.
        View close_button = LayoutInflater.from(getContext()).inflate(R.layout.close_button, this, true);
        close_button.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v){
                if(onClick != null){
                    onClick.onClick();
                }
            }
        });
        // The inner button forwards to the same callback, so a tap on either the view or the
        // button triggers it.
        View btn_close = close_button.findViewById(R.id.btn_close);
        btn_close.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v){
                if(onClick != null){
                    onClick.onClick();
                }
            }
        });
    }


    /**
     * Until this is called, taps are ignored. Passing null turns them off again.
     */
    public void setOnClick(CloseButtonOnClick onClick){
        this.onClick = onClick;
    }

    public interface CloseButtonOnClick{
        void onClick();
    }

}
