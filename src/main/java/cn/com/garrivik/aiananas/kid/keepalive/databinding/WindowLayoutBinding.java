/*
 * Wraps the window_layout layout and exposes only its LinearLayoutCompat root, because bind
 * resolves no child ids.
 */
package cn.com.garrivik.aiananas.kid.keepalive.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;

import cn.com.garrivik.aiananas.kid.keepalive.R;

public final class WindowLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  private WindowLayoutBinding(@NonNull LinearLayoutCompat rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static WindowLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WindowLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies LayoutParams here. The root is attached by addView only when
    // attachToParent is true, and that requires a non-null parent.
    View root = inflater.inflate(R.layout.window_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WindowLayoutBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // With no lookups to do, the only checks are the null test and this cast, and a root of
    // another class throws ClassCastException.
    return new WindowLayoutBinding((LinearLayoutCompat) rootView);
  }
}
