/*
 * A RecyclerView adapter in which each row shows a group of installed apps, one per fixed slot in
 * the holder, and reports a tapped app to a click callback.
 */
package cn.com.garrivik.aiananas.kid.keepalive.widget;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.garrivik.aiananas.kid.keepalive.R;

import java.util.ArrayList;

public class CourseAppAdapter extends RecyclerView.Adapter<CourseAppHolder> {

    /**
     * Holds one inner list per row. It stays an empty list when the constructor gets null, so
     * getItemCount returns 0.
     */
    ArrayList<ArrayList<ApplicationInfo>> courseApps = new ArrayList<>();
    private Context context;
    private LayoutInflater mInflater;
    private CourseAppOnClick courseAppOnClick;

    public CourseAppAdapter(Context context, ArrayList<ArrayList<ApplicationInfo>> courseApps, CourseAppOnClick courseAppOnClick){
        if(courseApps != null){
            this.courseApps = courseApps;
        }
        this.context = context;
        this.courseAppOnClick = courseAppOnClick;
        this.mInflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public CourseAppHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.course_cell, parent, false);
        return new CourseAppHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CourseAppHolder holder, int position) {
        // With a null context nothing is bound, and a recycled holder keeps whatever it showed
        // before.
        if(context != null) {
            ArrayList<ApplicationInfo> apps = courseApps.get(position);
            PackageManager packageManager = context.getPackageManager();
            // Loops over the holder's slots, not over the apps, and hides the slots beyond the
            // group. With four slots and two apps, slots 0 and 1 show apps while slots 2 and 3
            // become GONE. imgApps and tvApps must have at least as many entries as lyApps.
            for (int i = 0; i < holder.lyApps.size(); i++) {
                if (i < apps.size()) {
                    ApplicationInfo app = apps.get(i);
                    holder.imgApps.get(i).setImageDrawable(app.loadIcon(packageManager));
                    holder.tvApps.get(i).setText(String.valueOf(packageManager.getApplicationLabel(app)));
                    // Set to VISIBLE explicitly because a recycled holder may have hidden this
                    // slot while it showed a shorter group.
                    holder.lyApps.get(i).setVisibility(View.VISIBLE);
                    // The listener is replaced on each bind, so a reused slot launches the app it
                    // now shows.
                    holder.lyApps.get(i).setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (courseAppOnClick != null) {
                                courseAppOnClick.onClick(app);
                            }
                        }
                    });
                } else {
                    holder.lyApps.get(i).setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return courseApps.size();
    }




    public interface CourseAppOnClick{
        void onClick(ApplicationInfo applicationInfo);
    }
}
