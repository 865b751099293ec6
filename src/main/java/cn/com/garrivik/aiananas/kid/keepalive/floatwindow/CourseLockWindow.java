/*
 * Full-screen overlay that blocks the device and offers the apps Utils.getCoursePackages returns,
 * or a prompt to set them up when there are none. show builds the window through FloatWindow,
 * groups the apps into rows for CourseAppAdapter, and wires three controls: a course app tile, the
 * close button and contact parent. Both ways out start the kid app, remove the overlay and send
 * the home screen forward after a short delay; only the close button notifies the listener.
 */
package cn.com.garrivik.aiananas.kid.keepalive.floatwindow;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.garrivik.aiananas.kid.keepalive.R;
import cn.com.garrivik.aiananas.kid.keepalive.Utils;
import cn.com.garrivik.aiananas.kid.keepalive.widget.CourseAppAdapter;

import java.util.ArrayList;
import java.util.List;

public class CourseLockWindow extends FloatWindow {

    public interface CourseLockWindowListener{
        void onClose();
    }

    @Override
    public int getViewId() {
        return R.layout.course_protect_window;
    }

    @SuppressLint("RtlHardcoded")
    public void show(final Context context, final CourseLockWindowListener listener){
        // Nothing is rebuilt while the window is already up, so the listeners from the first call
        // stay in force.
        if(!locked){
            super.show(context);
            ArrayList<ArrayList<ApplicationInfo>> datas = new ArrayList<>();
            List<ApplicationInfo> appInfoList = Utils.getCoursePackages(context);
            // Rows of four: 9 apps give index 0, 4 and 8, that is rows of 4, 4 and 1; the inner
            // break cuts the last row short.
            for(int index = 0; index < appInfoList.size(); index += 4){
                ArrayList<ApplicationInfo> items = new ArrayList<>();
                for(int colIndex = 0; colIndex < 4; colIndex++){
                    if(index + colIndex >= appInfoList.size()) break;
                    items.add(appInfoList.get(index + colIndex));
                }
                datas.add(items);
            }

            TextView txtTips = lockView.findViewById(R.id.txt_course_lock_tips);
            // No course apps means no rows; the list is hidden and the button leads to
            // configuration instead of study.
            if(datas.size() > 0){
                RecyclerView recyclerView = lockView.findViewById(R.id.list_course_app);
                RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context.getApplicationContext());
                recyclerView.setVisibility(View.VISIBLE);
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.setAdapter(new CourseAppAdapter(context, datas, new CourseAppAdapter.CourseAppOnClick() {
                    @Override
                    public void onClick(ApplicationInfo appInfo) {
                        // The kid app is started while the overlay is still up, then the overlay
                        // is removed, and 300 ms later the home intent is sent through the click
                        // thread's looper.
                        CourseLockWindow.this.startKidsApplication(context.getApplicationContext());
                        CourseLockWindow.this.unlock(context);
                        new Handler(Looper.myLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                CourseLockWindow.openLauncher(context.getApplicationContext());
                            }
                        }, 300L);
                    }
                }));
                txtTips.setText(context.getText(R.string.online_course_app_limite_1));
                Button closeBtn = lockView.findViewById(R.id.btn_course_protect_close);
                closeBtn.setText(context.getText(R.string.go_to_study));
            }else{
                txtTips.setText(context.getText(R.string.online_course_app_not_installed));
                lockView.findViewById(R.id.list_course_app).setVisibility(View.GONE);
                Button closeBtn = lockView.findViewById(R.id.btn_course_protect_close);
                closeBtn.setText(context.getText(R.string.go_to_config_application));
            }

            lockView.findViewById(R.id.btn_course_protect_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    lockView.findViewById(R.id.progress_course_temp_unlock).setVisibility(View.VISIBLE);
                    lockView.findViewById(R.id.btn_course_protect_close).setVisibility(View.GONE);
                    CourseLockWindow.this.startKidsApplication(context.getApplicationContext());
                    new Handler(Looper.myLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            CourseLockWindow.openLauncher(context.getApplicationContext());
                        }
                    }, 100L);
                    // The overlay goes before the posted 100 ms home switch fires, and the
                    // listener hears onClose only after removal, so isLocked() is already false
                    // there.
                    CourseLockWindow.this.unlock(context);
                    if(listener != null){
                        listener.onClose();
                    }
                }
            });

            Button btnContactParent = lockView.findViewById(R.id.btn_course_lock_contact_parent);
            btnContactParent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // startDial disables the button while the parent's number is being fetched.
                    CourseLockWindow.this.startDial(context, btnContactParent);
                }
            });
        }
    }
}
