/*
 * Binds the setting_locked_window layout to typed fields, so callers can reach its ten child views
 * without doing their own lookups. Both inflate overloads inflate the layout and pass the root to
 * bind. bind can also be called directly on a view that was inflated elsewhere. It resolves every
 * id and then builds the binding, and it throws before any instance exists if the root is not a
 * FullScreenLayout or any id is absent. All fields are final and set once, so a binding keeps the
 * views found at bind time.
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
import cn.com.garrivik.aiananas.kid.keepalive.widget.PinView;

public final class SettingLockedWindowBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot. Its static type is FullScreenLayout, so callers of
   * getRoot on this class need no cast.
   */
  @NonNull
  private final FullScreenLayout rootView;

  /**
   * Each public field is non-null once an instance exists, because bind never calls the
   * constructor after a failed lookup.
   */
  @NonNull
  public final Button btnSettingLockContactParent;

  @NonNull
  public final ImageView btnSettingShowPin;

  @NonNull
  public final ImageView btnUnlockSettingBack;

  @NonNull
  public final RelativeLayout layoutMain;

  @NonNull
  public final LinearLayout lyPinView;

  @NonNull
  public final LinearLayout lySettingNavigateBar;

  @NonNull
  public final RelativeLayout lySettingPinContainer;

  @NonNull
  public final PinView settingPinCodeView;

  @NonNull
  public final TextView txtSettingsTips1;

  @NonNull
  public final TextView txtSettingsTips2;

  /**
   * Private, so bind is the only route to an instance, and bind has already checked every argument
   * for null.
   */
  private SettingLockedWindowBinding(@NonNull FullScreenLayout rootView,
      @NonNull Button btnSettingLockContactParent, @NonNull ImageView btnSettingShowPin,
      @NonNull ImageView btnUnlockSettingBack, @NonNull RelativeLayout layoutMain,
      @NonNull LinearLayout lyPinView, @NonNull LinearLayout lySettingNavigateBar,
      @NonNull RelativeLayout lySettingPinContainer, @NonNull PinView settingPinCodeView,
      @NonNull TextView txtSettingsTips1, @NonNull TextView txtSettingsTips2) {
    this.rootView = rootView;
    this.btnSettingLockContactParent = btnSettingLockContactParent;
    this.btnSettingShowPin = btnSettingShowPin;
    this.btnUnlockSettingBack = btnUnlockSettingBack;
    this.layoutMain = layoutMain;
    this.lyPinView = lyPinView;
    this.lySettingNavigateBar = lySettingNavigateBar;
    this.lySettingPinContainer = lySettingPinContainer;
    this.settingPinCodeView = settingPinCodeView;
    this.txtSettingsTips1 = txtSettingsTips1;
    this.txtSettingsTips2 = txtSettingsTips2;
  }

  @Override
  @NonNull
  public FullScreenLayout getRoot() {
    return rootView;
  }

  /**
   * With a null parent, the inflater turns none of the root's layout_ attributes into
   * LayoutParams, so whoever attaches the root later must supply its own.
   */
  @NonNull
  public static SettingLockedWindowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingLockedWindowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is passed so that the root gets LayoutParams suited to that container, but false is
    // always passed and the view is added by hand below. With attachToParent true, parent must be
    // non-null or addView throws NullPointerException.
    View root = inflater.inflate(R.layout.setting_locked_window, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingLockedWindowBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is not found.
    int id;
    missingId: {
      // The lookups run in this fixed order, so the exception names only the first missing view.
      // For example, if both btn_setting_show_pin and txt_settings_tips2 are absent, only
      // btn_setting_show_pin is reported.
      id = R.id.btn_setting_lock_contact_parent;
      // A view that has this id but is not a Button fails here with ClassCastException, not
      // through the missing-id path.
      Button btnSettingLockContactParent = (Button) rootView.findViewById(id);
      if (btnSettingLockContactParent == null) {
        break missingId;
      }

      id = R.id.btn_setting_show_pin;
      ImageView btnSettingShowPin = (ImageView) rootView.findViewById(id);
      if (btnSettingShowPin == null) {
        break missingId;
      }

      id = R.id.btn_unlock_setting_back;
      ImageView btnUnlockSettingBack = (ImageView) rootView.findViewById(id);
      if (btnUnlockSettingBack == null) {
        break missingId;
      }

      id = R.id.layout_main;
      RelativeLayout layoutMain = (RelativeLayout) rootView.findViewById(id);
      if (layoutMain == null) {
        break missingId;
      }

      id = R.id.ly_pin_view;
      LinearLayout lyPinView = (LinearLayout) rootView.findViewById(id);
      if (lyPinView == null) {
        break missingId;
      }

      id = R.id.ly_setting_navigate_bar;
      LinearLayout lySettingNavigateBar = (LinearLayout) rootView.findViewById(id);
      if (lySettingNavigateBar == null) {
        break missingId;
      }

      id = R.id.ly_setting_pin_container;
      RelativeLayout lySettingPinContainer = (RelativeLayout) rootView.findViewById(id);
      if (lySettingPinContainer == null) {
        break missingId;
      }

      id = R.id.setting_pin_code_view;
      // The cast requires the view with id setting_pin_code_view to be a PinView or a subclass of
      // it.
      PinView settingPinCodeView = (PinView) rootView.findViewById(id);
      if (settingPinCodeView == null) {
        break missingId;
      }

      id = R.id.txt_settings_tips1;
      TextView txtSettingsTips1 = (TextView) rootView.findViewById(id);
      if (txtSettingsTips1 == null) {
        break missingId;
      }

      id = R.id.txt_settings_tips2;
      TextView txtSettingsTips2 = (TextView) rootView.findViewById(id);
      if (txtSettingsTips2 == null) {
        break missingId;
      }

      // The root is cast only after all ten lookups succeed, so a root that is not a
      // FullScreenLayout throws ClassCastException only when every child is present.
      return new SettingLockedWindowBinding((FullScreenLayout) rootView,
          btnSettingLockContactParent, btnSettingShowPin, btnUnlockSettingBack, layoutMain,
          lyPinView, lySettingNavigateBar, lySettingPinContainer, settingPinCodeView,
          txtSettingsTips1, txtSettingsTips2);
    }
    // Reached only through break, with id holding the id that failed. getResourceName expands it
    // to its package:type/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
