/*
 * Looks up the row's four slots once, when the holder is made, so binding code finds slot i's
 * container, icon and label at the same index i of the three lists.
 */
package cn.com.garrivik.aiananas.kid.keepalive.widget;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.garrivik.aiananas.kid.keepalive.R;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of course_cell: its four app slots, in slot order, as the slot, its icon and its label.
 */
public class CourseAppHolder extends RecyclerView.ViewHolder {

    public List<LinearLayout> lyApps = new ArrayList<>();
    public List<ImageView> imgApps = new ArrayList<>();
    public List<TextView> tvApps = new ArrayList<>();

    public CourseAppHolder(@NonNull View itemView) {
        super(itemView);
        // The three id arrays run in parallel: entry i of each belongs to slot i, and all must
        // keep the same length, since the loop runs over slots.length.
        int[] slots = new int[]{R.id.ly_app_1, R.id.ly_app_2, R.id.ly_app_3, R.id.ly_app_4};
        int[] icons = new int[]{R.id.img_app_1, R.id.img_app_2, R.id.img_app_3, R.id.img_app_4};
        int[] labels = new int[]{R.id.txt_app_1, R.id.txt_app_2, R.id.txt_app_3, R.id.txt_app_4};
        for (int i = 0; i < slots.length; i++) {
            lyApps.add(itemView.findViewById(slots[i]));
            imgApps.add(itemView.findViewById(icons[i]));
            tvApps.add(itemView.findViewById(labels[i]));
        }
    }
}
