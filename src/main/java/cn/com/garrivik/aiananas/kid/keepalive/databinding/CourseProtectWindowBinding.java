/*
 * Binds the course_protect_window layout: a FullScreenLayout root plus two Buttons, a
 * RecyclerView, a ProgressBar and a TextView found by id. inflate creates the tree and passes the
 * root to bind. bind checks that each of the five views exists and builds the object, or throws
 * naming the missing id.
 */
package cn.com.garrivik.aiananas.kid.keepalive.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import cn.com.garrivik.aiananas.kid.keepalive.R;
import cn.com.garrivik.aiananas.kid.keepalive.floatwindow.FullScreenLayout;

public final class CourseProtectWindowBinding implements ViewBinding {
  @NonNull
  private final FullScreenLayout rootView;

  @NonNull
  public final Button btnCourseLockContactParent;

  @NonNull
  public final Button btnCourseProtectClose;

  /**
   * The binding only exposes this RecyclerView; attaching an adapter or layout manager is left to
   * the caller.
   */
  @NonNull
  public final RecyclerView listCourseApp;

  @NonNull
  public final ProgressBar progressCourseTempUnlock;

  @NonNull
  public final TextView txtCourseLockTips;

  /**
   * Called only from bind, once every view has been found.
   */
  private CourseProtectWindowBinding(@NonNull FullScreenLayout rootView,
      @NonNull Button btnCourseLockContactParent, @NonNull Button btnCourseProtectClose,
      @NonNull RecyclerView listCourseApp, @NonNull ProgressBar progressCourseTempUnlock,
      @NonNull TextView txtCourseLockTips) {
    this.rootView = rootView;
    this.btnCourseLockContactParent = btnCourseLockContactParent;
    this.btnCourseProtectClose = btnCourseProtectClose;
    this.listCourseApp = listCourseApp;
    this.progressCourseTempUnlock = progressCourseTempUnlock;
    this.txtCourseLockTips = txtCourseLockTips;
  }

  @Override
  @NonNull
  public FullScreenLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CourseProtectWindowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CourseProtectWindowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is created detached and added to parent only when attachToParent is true. A null
    // parent is therefore allowed only when attachToParent is false.
    View root = inflater.inflate(R.layout.course_protect_window, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CourseProtectWindowBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    missingId: {
      // Views are checked in field order. If two are missing, the message names the first one,
      // btn_course_lock_contact_parent.
      id = R.id.btn_course_lock_contact_parent;
      Button btnCourseLockContactParent = (Button) rootView.findViewById(id);
      if (btnCourseLockContactParent == null) {
        break missingId;
      }

      id = R.id.btn_course_protect_close;
      Button btnCourseProtectClose = (Button) rootView.findViewById(id);
      if (btnCourseProtectClose == null) {
        break missingId;
      }

      id = R.id.list_course_app;
      RecyclerView listCourseApp = (RecyclerView) rootView.findViewById(id);
      if (listCourseApp == null) {
        break missingId;
      }

      id = R.id.progress_course_temp_unlock;
      ProgressBar progressCourseTempUnlock = (ProgressBar) rootView.findViewById(id);
      if (progressCourseTempUnlock == null) {
        break missingId;
      }

      id = R.id.txt_course_lock_tips;
      TextView txtCourseLockTips = (TextView) rootView.findViewById(id);
      if (txtCourseLockTips == null) {
        break missingId;
      }

      // The root must be a FullScreenLayout, and any other root type fails this cast.
      return new CourseProtectWindowBinding((FullScreenLayout) rootView,
          btnCourseLockContactParent, btnCourseProtectClose, listCourseApp,
          progressCourseTempUnlock, txtCourseLockTips);
    }
    // Reached only through a break, when id holds the view that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
