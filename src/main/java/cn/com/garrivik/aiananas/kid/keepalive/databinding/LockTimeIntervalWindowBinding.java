/*
 * Binds the lock_time_interval_window layout, whose root is a FullScreenLayout, to eight final
 * fields for its close and contact buttons, PIN toggle image, picture, layout containers, PIN
 * entry view and description text. inflate builds the tree, adds it to a parent only when asked,
 * and passes the root to bind. bind searches the tree for each id in a fixed order and either
 * builds the binding with all eight views or throws on the first one it cannot find.
 */
package cn.com.garrivik.aiananas.kid.keepalive.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import cn.com.garrivik.aiananas.kid.keepalive.R;
import cn.com.garrivik.aiananas.kid.keepalive.floatwindow.FullScreenLayout;
import cn.com.garrivik.aiananas.kid.keepalive.widget.CloseButton;
import cn.com.garrivik.aiananas.kid.keepalive.widget.PinView;

public final class LockTimeIntervalWindowBinding implements ViewBinding {
  @NonNull
  private final FullScreenLayout rootView;

  @NonNull
  public final CloseButton btnLockTimeIntervalClose;

  @NonNull
  public final ImageView btnLockTimeIntervalShowPin;

  @NonNull
  public final Button btnTimeIntervalLockContactParent;

  @NonNull
  public final ImageView imgLockTimeInterval;

  @NonNull
  public final LinearLayout lyLockTimeIntervalNavigateBar;

  @NonNull
  public final RelativeLayout lyLockTimeIntervalPinContainer;

  @NonNull
  public final PinView playLockTimeIntervalPinCodeView;

  @NonNull
  public final TextView txtLockTimeIntervalDesc;

  /**
   * Private and reached only from bind after all eight lookups succeed, so no field of a built
   * instance is null.
   */
  private LockTimeIntervalWindowBinding(@NonNull FullScreenLayout rootView,
      @NonNull CloseButton btnLockTimeIntervalClose,
      @NonNull ImageView btnLockTimeIntervalShowPin,
      @NonNull Button btnTimeIntervalLockContactParent,
      @NonNull ImageView imgLockTimeInterval,
      @NonNull LinearLayout lyLockTimeIntervalNavigateBar,
      @NonNull RelativeLayout lyLockTimeIntervalPinContainer,
      @NonNull PinView playLockTimeIntervalPinCodeView, @NonNull TextView txtLockTimeIntervalDesc) {
    this.rootView = rootView;
    this.btnLockTimeIntervalClose = btnLockTimeIntervalClose;
    this.btnLockTimeIntervalShowPin = btnLockTimeIntervalShowPin;
    this.btnTimeIntervalLockContactParent = btnTimeIntervalLockContactParent;
    this.imgLockTimeInterval = imgLockTimeInterval;
    this.lyLockTimeIntervalNavigateBar = lyLockTimeIntervalNavigateBar;
    this.lyLockTimeIntervalPinContainer = lyLockTimeIntervalPinContainer;
    this.playLockTimeIntervalPinCodeView = playLockTimeIntervalPinCodeView;
    this.txtLockTimeIntervalDesc = txtLockTimeIntervalDesc;
  }

  @Override
  @NonNull
  public FullScreenLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LockTimeIntervalWindowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LockTimeIntervalWindowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here, and attaching is a separate step, so
    // attachToParent true with a null parent throws at addView.
    View root = inflater.inflate(R.layout.lock_time_interval_window, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LockTimeIntervalWindowBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which is reported below.
    int id;
    // Each step stores the id before searching, so on a break id names the view that failed. For
    // example, if img_lock_time_interval is absent, the first three lookups succeed, the fourth
    // breaks out and the exception names that id, and later ids are never checked.
    missingId: {
      id = R.id.btn_lock_time_interval_close;
      CloseButton btnLockTimeIntervalClose = rootView.findViewById(id);
      if (btnLockTimeIntervalClose == null) {
        break missingId;
      }

      id = R.id.btn_lock_time_interval_show_pin;
      ImageView btnLockTimeIntervalShowPin = rootView.findViewById(id);
      if (btnLockTimeIntervalShowPin == null) {
        break missingId;
      }

      id = R.id.btn_time_interval_lock_contact_parent;
      Button btnTimeIntervalLockContactParent = rootView.findViewById(id);
      if (btnTimeIntervalLockContactParent == null) {
        break missingId;
      }

      id = R.id.img_lock_time_interval;
      ImageView imgLockTimeInterval = rootView.findViewById(id);
      if (imgLockTimeInterval == null) {
        break missingId;
      }

      id = R.id.ly_lock_time_interval_navigate_bar;
      LinearLayout lyLockTimeIntervalNavigateBar = rootView.findViewById(id);
      if (lyLockTimeIntervalNavigateBar == null) {
        break missingId;
      }

      id = R.id.ly_lock_time_interval_pin_container;
      RelativeLayout lyLockTimeIntervalPinContainer = rootView.findViewById(id);
      if (lyLockTimeIntervalPinContainer == null) {
        break missingId;
      }

      id = R.id.play_lock_time_interval_pin_code_view;
      // findViewById searches all descendants, so this PinView is found even when nested inside
      // the pin container, and a view with this id of another class fails the assignment with
      // ClassCastException.
      PinView playLockTimeIntervalPinCodeView = rootView.findViewById(id);
      if (playLockTimeIntervalPinCodeView == null) {
        break missingId;
      }

      id = R.id.txt_lock_time_interval_desc;
      TextView txtLockTimeIntervalDesc = rootView.findViewById(id);
      if (txtLockTimeIntervalDesc == null) {
        break missingId;
      }

      // The root cast requires bind to receive the layout's own root, and any other view class
      // throws ClassCastException.
      return new LockTimeIntervalWindowBinding((FullScreenLayout) rootView,
          btnLockTimeIntervalClose, btnLockTimeIntervalShowPin, btnTimeIntervalLockContactParent,
          imgLockTimeInterval, lyLockTimeIntervalNavigateBar, lyLockTimeIntervalPinContainer,
          playLockTimeIntervalPinCodeView, txtLockTimeIntervalDesc);
    }
    // Only the first missing id is reported, as its resource name rather than its int value.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
