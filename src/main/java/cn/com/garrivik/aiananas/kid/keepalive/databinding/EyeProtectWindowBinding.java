/*
 * Binds the eye_protect_window layout, keeping its FullScreenLayout root and ten descendants found
 * by id, including a CloseButton and a PinView from the widget package. inflate builds the view
 * tree and passes its root to bind. bind looks up each id in turn and either returns a binding
 * holding all ten views or throws NullPointerException with the resource name of the first id not
 * found. Callers reach the views through the public final fields and the root through getRoot.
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

public final class EyeProtectWindowBinding implements ViewBinding {
  @NonNull
  private final FullScreenLayout rootView;

  @NonNull
  public final Button btnEyeProtectLockContactParent;

  /**
   * Declared as CloseButton, so bind casts the view under btn_protect_eye_close to that class.
   */
  @NonNull
  public final CloseButton btnProtectEyeClose;

  /**
   * Declared as ImageView, and bind casts the view under btn_protect_eye_show_pin to ImageView.
   */
  @NonNull
  public final ImageView btnProtectEyeShowPin;

  @NonNull
  public final ImageView imgProtectEye;

  @NonNull
  public final LinearLayout lyNavigateBar;

  /**
   * The only RelativeLayout among the fields, looked up under ly_protect_eye_pin_container.
   */
  @NonNull
  public final RelativeLayout lyProtectEyePinContainer;

  @NonNull
  public final LinearLayout lyProtectEyeTips;

  /**
   * A PinView, found under protect_eye_pin_code_view.
   */
  @NonNull
  public final PinView protectEyePinCodeView;

  @NonNull
  public final TextView txtProtectEyeCountdown;

  @NonNull
  public final TextView txtProtectEyeTips;

  /**
   * Private, so every instance passes through bind and its null checks.
   */
  private EyeProtectWindowBinding(@NonNull FullScreenLayout rootView,
      @NonNull Button btnEyeProtectLockContactParent, @NonNull CloseButton btnProtectEyeClose,
      @NonNull ImageView btnProtectEyeShowPin, @NonNull ImageView imgProtectEye,
      @NonNull LinearLayout lyNavigateBar, @NonNull RelativeLayout lyProtectEyePinContainer,
      @NonNull LinearLayout lyProtectEyeTips, @NonNull PinView protectEyePinCodeView,
      @NonNull TextView txtProtectEyeCountdown, @NonNull TextView txtProtectEyeTips) {
    this.rootView = rootView;
    this.btnEyeProtectLockContactParent = btnEyeProtectLockContactParent;
    this.btnProtectEyeClose = btnProtectEyeClose;
    this.btnProtectEyeShowPin = btnProtectEyeShowPin;
    this.imgProtectEye = imgProtectEye;
    this.lyNavigateBar = lyNavigateBar;
    this.lyProtectEyePinContainer = lyProtectEyePinContainer;
    this.lyProtectEyeTips = lyProtectEyeTips;
    this.protectEyePinCodeView = protectEyePinCodeView;
    this.txtProtectEyeCountdown = txtProtectEyeCountdown;
    this.txtProtectEyeTips = txtProtectEyeTips;
  }

  @Override
  @NonNull
  public FullScreenLayout getRoot() {
    // Returns the same FullScreenLayout given to the constructor, the top of the inflated tree.
    return rootView;
  }

  @NonNull
  public static EyeProtectWindowBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for inflate with no parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EyeProtectWindowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached, then added to parent only when asked. With attachToParent set to true,
    // parent must not be null.
    View root = inflater.inflate(R.layout.eye_protect_window, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EyeProtectWindowBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Ten lookups in field order. Each stores its id first so that the throw below can name the
    // one that failed.
    missingId: {
      id = R.id.btn_eye_protect_lock_contact_parent;
      Button btnEyeProtectLockContactParent = (Button) rootView.findViewById(id);
      if (btnEyeProtectLockContactParent == null) {
        break missingId;
      }

      id = R.id.btn_protect_eye_close;
      // If a view of another class sits under this id, a ClassCastException is thrown here rather
      // than the missing-view exception.
      CloseButton btnProtectEyeClose = (CloseButton) rootView.findViewById(id);
      if (btnProtectEyeClose == null) {
        break missingId;
      }

      id = R.id.btn_protect_eye_show_pin;
      ImageView btnProtectEyeShowPin = (ImageView) rootView.findViewById(id);
      if (btnProtectEyeShowPin == null) {
        break missingId;
      }

      id = R.id.img_protect_eye;
      ImageView imgProtectEye = (ImageView) rootView.findViewById(id);
      if (imgProtectEye == null) {
        break missingId;
      }

      id = R.id.ly_navigate_bar;
      LinearLayout lyNavigateBar = (LinearLayout) rootView.findViewById(id);
      if (lyNavigateBar == null) {
        break missingId;
      }

      id = R.id.ly_protect_eye_pin_container;
      RelativeLayout lyProtectEyePinContainer = (RelativeLayout) rootView.findViewById(id);
      if (lyProtectEyePinContainer == null) {
        break missingId;
      }

      id = R.id.ly_protect_eye_tips;
      LinearLayout lyProtectEyeTips = (LinearLayout) rootView.findViewById(id);
      if (lyProtectEyeTips == null) {
        break missingId;
      }

      id = R.id.protect_eye_pin_code_view;
      PinView protectEyePinCodeView = (PinView) rootView.findViewById(id);
      if (protectEyePinCodeView == null) {
        break missingId;
      }

      id = R.id.txt_protect_eye_countdown;
      TextView txtProtectEyeCountdown = (TextView) rootView.findViewById(id);
      if (txtProtectEyeCountdown == null) {
        break missingId;
      }

      id = R.id.txt_protect_eye_tips;
      TextView txtProtectEyeTips = (TextView) rootView.findViewById(id);
      if (txtProtectEyeTips == null) {
        break missingId;
      }

      // The root must be a FullScreenLayout, or this cast throws.
      return new EyeProtectWindowBinding((FullScreenLayout) rootView,
          btnEyeProtectLockContactParent, btnProtectEyeClose, btnProtectEyeShowPin,
          imgProtectEye, lyNavigateBar, lyProtectEyePinContainer, lyProtectEyeTips,
          protectEyePinCodeView, txtProtectEyeCountdown, txtProtectEyeTips);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The message is the fixed prefix followed by the full resource name of the missing id.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
