/*
 * Holds typed references to the twelve views of the course_cell layout: an ImageView, a
 * LinearLayout and a TextView for each index from 1 to 4. inflate builds the view tree and hands
 * its root to bind. bind looks up every id under that root and throws on the first one absent. The
 * root itself is kept as a LinearLayout and returned by getRoot.
 */
package cn.com.garrivik.aiananas.kid.keepalive.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import cn.com.garrivik.aiananas.kid.keepalive.R;

public final class CourseCellBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The digit at the end of each field matches its layout id; for index 2 that is img_app_2,
   * ly_app_2 and txt_app_2.
   */
  @NonNull
  public final ImageView imgApp1;

  @NonNull
  public final ImageView imgApp2;

  @NonNull
  public final ImageView imgApp3;

  @NonNull
  public final ImageView imgApp4;

  @NonNull
  public final LinearLayout lyApp1;

  @NonNull
  public final LinearLayout lyApp2;

  @NonNull
  public final LinearLayout lyApp3;

  @NonNull
  public final LinearLayout lyApp4;

  @NonNull
  public final TextView txtApp1;

  @NonNull
  public final TextView txtApp2;

  @NonNull
  public final TextView txtApp3;

  @NonNull
  public final TextView txtApp4;

  /**
   * Private, so instances come only from bind, which has already checked that no argument is null.
   */
  private CourseCellBinding(@NonNull LinearLayout rootView, @NonNull ImageView imgApp1,
      @NonNull ImageView imgApp2, @NonNull ImageView imgApp3, @NonNull ImageView imgApp4,
      @NonNull LinearLayout lyApp1, @NonNull LinearLayout lyApp2, @NonNull LinearLayout lyApp3,
      @NonNull LinearLayout lyApp4, @NonNull TextView txtApp1, @NonNull TextView txtApp2,
      @NonNull TextView txtApp3, @NonNull TextView txtApp4) {
    this.rootView = rootView;
    this.imgApp1 = imgApp1;
    this.imgApp2 = imgApp2;
    this.imgApp3 = imgApp3;
    this.imgApp4 = imgApp4;
    this.lyApp1 = lyApp1;
    this.lyApp2 = lyApp2;
    this.lyApp3 = lyApp3;
    this.lyApp4 = lyApp4;
    this.txtApp1 = txtApp1;
    this.txtApp2 = txtApp2;
    this.txtApp3 = txtApp3;
    this.txtApp4 = txtApp4;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CourseCellBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflate(inflater, null, false), so the views are created with no parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CourseCellBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed with attach set to false, so the root stays detached. attachToParent
    // then adds it, which needs a non-null parent.
    View root = inflater.inflate(R.layout.course_cell, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CourseCellBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Lookups run in field order: images, then containers, then texts. The first null breaks out
    // with id still holding that view's id.
    missingId: {
      id = R.id.img_app_1;
      ImageView imgApp1 = (ImageView) rootView.findViewById(id);
      if (imgApp1 == null) {
        break missingId;
      }

      id = R.id.img_app_2;
      ImageView imgApp2 = (ImageView) rootView.findViewById(id);
      if (imgApp2 == null) {
        break missingId;
      }

      id = R.id.img_app_3;
      ImageView imgApp3 = (ImageView) rootView.findViewById(id);
      if (imgApp3 == null) {
        break missingId;
      }

      id = R.id.img_app_4;
      ImageView imgApp4 = (ImageView) rootView.findViewById(id);
      if (imgApp4 == null) {
        break missingId;
      }

      id = R.id.ly_app_1;
      LinearLayout lyApp1 = (LinearLayout) rootView.findViewById(id);
      if (lyApp1 == null) {
        break missingId;
      }

      id = R.id.ly_app_2;
      LinearLayout lyApp2 = (LinearLayout) rootView.findViewById(id);
      if (lyApp2 == null) {
        break missingId;
      }

      id = R.id.ly_app_3;
      LinearLayout lyApp3 = (LinearLayout) rootView.findViewById(id);
      if (lyApp3 == null) {
        break missingId;
      }

      id = R.id.ly_app_4;
      LinearLayout lyApp4 = (LinearLayout) rootView.findViewById(id);
      if (lyApp4 == null) {
        break missingId;
      }

      id = R.id.txt_app_1;
      TextView txtApp1 = (TextView) rootView.findViewById(id);
      if (txtApp1 == null) {
        break missingId;
      }

      id = R.id.txt_app_2;
      TextView txtApp2 = (TextView) rootView.findViewById(id);
      if (txtApp2 == null) {
        break missingId;
      }

      id = R.id.txt_app_3;
      TextView txtApp3 = (TextView) rootView.findViewById(id);
      if (txtApp3 == null) {
        break missingId;
      }

      id = R.id.txt_app_4;
      TextView txtApp4 = (TextView) rootView.findViewById(id);
      if (txtApp4 == null) {
        break missingId;
      }

      // The cast assumes the layout root is a LinearLayout.
      return new CourseCellBinding((LinearLayout) rootView, imgApp1, imgApp2, imgApp3, imgApp4,
          lyApp1, lyApp2, lyApp3, lyApp4, txtApp1, txtApp2, txtApp3, txtApp4);
    }
    // getResourceName turns the stored id into its full resource name for the message. A missing
    // view surfaces as a NullPointerException, never as a null field.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
