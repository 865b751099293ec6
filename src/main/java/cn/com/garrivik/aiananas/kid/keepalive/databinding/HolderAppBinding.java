/*
 * Wraps holder_app, a LinearLayoutCompat row with a text view and a ShapeableImageView, exposing
 * each as a final typed field. inflate builds the row and passes it to bind, which looks the two
 * children up by id and either returns the binding or throws naming the first id it could not
 * find.
 */
package cn.com.garrivik.aiananas.kid.keepalive.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;

import cn.com.garrivik.aiananas.kid.keepalive.R;

import com.google.android.material.imageview.ShapeableImageView;

public final class HolderAppBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final AppCompatTextView appName;

  @NonNull
  public final ShapeableImageView imgApp;

  private HolderAppBinding(@NonNull LinearLayoutCompat rootView, @NonNull AppCompatTextView appName,
      @NonNull ShapeableImageView imgApp) {
    this.rootView = rootView;
    this.appName = appName;
    this.imgApp = imgApp;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static HolderAppBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HolderAppBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here, and attaching is a separate step that fails at
    // addView if attachToParent is true and parent is null.
    View root = inflater.inflate(R.layout.holder_app, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HolderAppBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which is reported below.
    int id;
    // app_name is checked before img_app, so if both are absent id still holds app_name when the
    // block is left and only that name is reported.
    missingId: {
      id = R.id.app_name;
      AppCompatTextView appName = rootView.findViewById(id);
      if (appName == null) {
        break missingId;
      }

      id = R.id.img_app;
      // A view with this id but a different class fails the implicit cast in the assignment with
      // ClassCastException, not the null check.
      ShapeableImageView imgApp = rootView.findViewById(id);
      if (imgApp == null) {
        break missingId;
      }

      return new HolderAppBinding((LinearLayoutCompat) rootView, appName, imgApp);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
