/*
 * Shows a paged whitelist guide inside a RelativeLayout, with a ViewPager2 of GuidItem pages and
 * Next/Previous/Close buttons. setGuidType() loads the vendor's items, sets the adapter and
 * registers a page callback that rebinds both buttons for whichever page is in view. The close
 * button on the last page calls the listener set through setListener(), which GuidWindow uses to
 * hide the float.
 */
package cn.com.garrivik.aiananas.kid.views.guid.whitelist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.viewpager2.widget.ViewPager2;

import cn.com.garrivik.aiananas.kid.R;
import cn.com.garrivik.aiananas.kid.views.guid.GuidWindow;

import java.util.ArrayList;

/**
 * 白名单引导view
 */
public class GuidView extends RelativeLayout {
    /**
     * Starts empty so the page callback can read its size before any vendor list is loaded.
     */
    private ArrayList<GuidItem> items = new ArrayList<>();

    public GuidView(Context context) {
        super(context);
        initView(context);
    }

    public GuidView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public GuidView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public GuidView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    /**
     * Every constructor inflates guid_view into this layout, so the pager and buttons exist before
     * setGuidType() looks them up.
     */
    private void initView(Context context) {
        inflate(context, R.layout.guid_view, this);
    }

    private GuidViewListener listener;

    /**
     * HuaWei, OPPO and XiaoMi load their own item lists; for any other type, items keeps its
     * current contents, which for a new view is the empty list.
     */
    public void setGuidType(Context context, GuidWindow.GuidType type) {
        ViewPager2 viewPager2 = findViewById(R.id.packager);
        if (type == GuidWindow.GuidType.HuaWei) {
            items = GuidItem.huaweiGuid(context);
        } else if (type == GuidWindow.GuidType.OPPO) {
            items = GuidItem.oppoGuid(context);
        } else if (type == GuidWindow.GuidType.XiaoMi) {
            items = GuidItem.xiaomiGuid(context);
        }
        viewPager2.setAdapter(new GuidAdapter(items));
        // onPageScrolled fires repeatedly while paging, and each call rebinds the buttons for the
        // current position.
        viewPager2.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
                Button button = findViewById(R.id.btn_close);

                // On a three-page guide, position 2 is the last page, so the button reads 关闭 and
                // calls the listener, while positions 0 and 1 read 下一步 and move one page forward.
                if (position == items.size() - 1) {
                    button.setText("关闭");
                    button.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                listener.onClose();
                            }
                        }
                    });
                } else {
                    button.setText("下一步");
                    button.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            viewPager2.setCurrentItem(position + 1, true);
                        }
                    });
                }

                Button preButton = findViewById(R.id.btn_pre);
                // The previous button is hidden on the first page, so position - 1 is never below
                // zero when it is tapped.
                if (position > 0) {
                    preButton.setVisibility(VISIBLE);
                } else {
                    preButton.setVisibility(GONE);
                }
                preButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        viewPager2.setCurrentItem(position - 1, true);
                    }
                });
            }
        });
    }

    public GuidViewListener getListener() {
        return listener;
    }

    public void setListener(GuidViewListener listener) {
        this.listener = listener;
    }

    public interface GuidViewListener {
        void onClose();
    }
}
