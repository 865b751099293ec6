/*
 * Binds the temp_lock_window layout to typed fields for its ten child views, using the same flow
 * as the setting lock binding. inflate reads the layout and hands the root to bind, and bind can
 * also take a root inflated elsewhere. bind resolves the ids one by one and builds the binding
 * only if all of them are found. Otherwise it throws NullPointerException naming the first missing
 * id. The root must be a FullScreenLayout and each child must match its declared class, or a cast
 * throws ClassCastException.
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

public final class TempLockWindowBinding implements ViewBinding {
  /**
   * Private and returned by getRoot typed as FullScreenLayout, so callers holding this class avoid
   * a cast.
   */
  @NonNull
  private final FullScreenLayout rootView;

  @NonNull
  public final ImageView btnTempLockShowPin;

  @NonNull
  public final Button btnTmpLockContactParent;

  @NonNull
  public final CloseButton btnUnlockTempLock;

  @NonNull
  public final ImageView imgTmpLockCountdown;

  @NonNull
  public final LinearLayout linearLayoutCompat;

  @NonNull
  public final LinearLayout lyTempLockNavigateBar;

  @NonNull
  public final RelativeLayout lyTempLockPinContainer;

  @NonNull
  public final PinView tempLockPinCodeView;

  @NonNull
  public final TextView txtTmpLockCountdown;

  @NonNull
  public final TextView txtTmpLockDesc;

  /**
   * Only bind calls this private constructor, and only after every lookup has returned a view, so
   * no field is ever null.
   */
  private TempLockWindowBinding(@NonNull FullScreenLayout rootView,
      @NonNull ImageView btnTempLockShowPin, @NonNull Button btnTmpLockContactParent,
      @NonNull CloseButton btnUnlockTempLock, @NonNull ImageView imgTmpLockCountdown,
      @NonNull LinearLayout linearLayoutCompat, @NonNull LinearLayout lyTempLockNavigateBar,
      @NonNull RelativeLayout lyTempLockPinContainer, @NonNull PinView tempLockPinCodeView,
      @NonNull TextView txtTmpLockCountdown, @NonNull TextView txtTmpLockDesc) {
    this.rootView = rootView;
    this.btnTempLockShowPin = btnTempLockShowPin;
    this.btnTmpLockContactParent = btnTmpLockContactParent;
    this.btnUnlockTempLock = btnUnlockTempLock;
    this.imgTmpLockCountdown = imgTmpLockCountdown;
    this.linearLayoutCompat = linearLayoutCompat;
    this.lyTempLockNavigateBar = lyTempLockNavigateBar;
    this.lyTempLockPinContainer = lyTempLockPinContainer;
    this.tempLockPinCodeView = tempLockPinCodeView;
    this.txtTmpLockCountdown = txtTmpLockCountdown;
    this.txtTmpLockDesc = txtTmpLockDesc;
  }

  @Override
  @NonNull
  public FullScreenLayout getRoot() {
    return rootView;
  }

  /**
   * Same as passing a null parent and false below, so no LayoutParams come from a container.
   */
  @NonNull
  public static TempLockWindowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TempLockWindowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used only for LayoutParams during inflation. Attaching is done by addView when
    // attachToParent is true, which throws NullPointerException if parent is null.
    View root = inflater.inflate(R.layout.temp_lock_window, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TempLockWindowBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is not found.
    int id;
    missingId: {
      // The order fixes which id the exception reports. If btn_temp_lock_show_pin and
      // txt_tmp_lock_desc are both missing, the message names btn_temp_lock_show_pin.
      id = R.id.btn_temp_lock_show_pin;
      ImageView btnTempLockShowPin = (ImageView) rootView.findViewById(id);
      if (btnTempLockShowPin == null) {
        break missingId;
      }

      id = R.id.btn_tmp_lock_contact_parent;
      Button btnTmpLockContactParent = (Button) rootView.findViewById(id);
      if (btnTmpLockContactParent == null) {
        break missingId;
      }

      id = R.id.btn_unlock_temp_lock;
      // The cast demands a CloseButton or a subclass of it. A plain view with this id throws
      // ClassCastException instead of the missing-id exception.
      CloseButton btnUnlockTempLock = (CloseButton) rootView.findViewById(id);
      if (btnUnlockTempLock == null) {
        break missingId;
      }

      id = R.id.img_tmp_lock_countdown;
      ImageView imgTmpLockCountdown = (ImageView) rootView.findViewById(id);
      if (imgTmpLockCountdown == null) {
        break missingId;
      }

      id = R.id.linearLayoutCompat;
      // The lookup casts to LinearLayout, so the view with id linearLayoutCompat must be a
      // LinearLayout or a subclass of it.
      LinearLayout linearLayoutCompat = (LinearLayout) rootView.findViewById(id);
      if (linearLayoutCompat == null) {
        break missingId;
      }

      id = R.id.ly_temp_lock_navigate_bar;
      LinearLayout lyTempLockNavigateBar = (LinearLayout) rootView.findViewById(id);
      if (lyTempLockNavigateBar == null) {
        break missingId;
      }

      id = R.id.ly_temp_lock_pin_container;
      RelativeLayout lyTempLockPinContainer = (RelativeLayout) rootView.findViewById(id);
      if (lyTempLockPinContainer == null) {
        break missingId;
      }

      id = R.id.temp_lock_pin_code_view;
      PinView tempLockPinCodeView = (PinView) rootView.findViewById(id);
      if (tempLockPinCodeView == null) {
        break missingId;
      }

      id = R.id.txt_tmp_lock_countdown;
      TextView txtTmpLockCountdown = (TextView) rootView.findViewById(id);
      if (txtTmpLockCountdown == null) {
        break missingId;
      }

      id = R.id.txt_tmp_lock_desc;
      TextView txtTmpLockDesc = (TextView) rootView.findViewById(id);
      if (txtTmpLockDesc == null) {
        break missingId;
      }

      // Reached only when all ten views were found. The cast of rootView to FullScreenLayout is
      // the last check that can fail.
      return new TempLockWindowBinding((FullScreenLayout) rootView, btnTempLockShowPin,
          btnTmpLockContactParent, btnUnlockTempLock, imgTmpLockCountdown, linearLayoutCompat,
          lyTempLockNavigateBar, lyTempLockPinContainer, tempLockPinCodeView, txtTmpLockCountdown,
          txtTmpLockDesc);
    }
    // id still holds the id whose lookup returned null. getResourceName gives its
    // package:type/name form for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
