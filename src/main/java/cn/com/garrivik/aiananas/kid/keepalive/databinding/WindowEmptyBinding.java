/*
 * Wraps the window_empty layout, whose LinearLayoutCompat root is also the only named view,
 * lyContent, and which needs no child lookups.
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

public final class WindowEmptyBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final LinearLayoutCompat lyContent;

  /**
   * Both arguments are the same object when the constructor is called from bind.
   */
  private WindowEmptyBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull LinearLayoutCompat lyContent) {
    this.rootView = rootView;
    this.lyContent = lyContent;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static WindowEmptyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WindowEmptyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.window_empty, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WindowEmptyBinding bind(@NonNull View rootView) {
    // A null argument throws NullPointerException with the message rootView before any cast is
    // tried.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // lyContent is the root itself, not a child found by id, so views added to lyContent go
    // directly under the root.
    LinearLayoutCompat lyContent = (LinearLayoutCompat) rootView;

    return new WindowEmptyBinding((LinearLayoutCompat) rootView, lyContent);
  }
}
