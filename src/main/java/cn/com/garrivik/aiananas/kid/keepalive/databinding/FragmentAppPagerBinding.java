/*
 * Wraps the fragment_app_pager layout, a ConstraintLayout root holding one RecyclerView, so
 * callers reach the list through a typed field instead of searching for it. Both inflate overloads
 * build the view tree and pass its root to bind, which finds the list by id, casts the root and
 * returns the binding, or throws if the list is missing.
 */
package cn.com.garrivik.aiananas.kid.keepalive.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import cn.com.garrivik.aiananas.kid.keepalive.R;

public final class FragmentAppPagerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView listApp;

  private FragmentAppPagerBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView listApp) {
    this.rootView = rootView;
    this.listApp = listApp;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAppPagerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAppPagerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false still uses parent for the root's layout params, and attaching is
    // left to the next step, which needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_app_pager, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAppPagerBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which is reported below.
    int id;
    missingId: {
      id = R.id.list_app;
      RecyclerView listApp = rootView.findViewById(id);
      if (listApp == null) {
        break missingId;
      }

      // bind expects the layout's own root, and any other view class fails this cast with
      // ClassCastException.
      return new FragmentAppPagerBinding((ConstraintLayout) rootView, listApp);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
