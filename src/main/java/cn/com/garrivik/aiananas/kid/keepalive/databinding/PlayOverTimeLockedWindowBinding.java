/*
 * Binds the play_over_time_locked_window layout, rooted in a FullScreenLayout, to eight final
 * fields for its close and contact buttons, PIN toggle image, picture, layout containers and
 * PinView. It has the same shape as the time-interval lock window binding, except that the
 * description here is a LinearLayout rather than a TextView. inflate builds the tree and passes
 * the root to bind, which checks each id in turn and either returns the binding or throws naming
 * the first missing one.
 */
package cn.com.garrivik.aiananas.kid.keepalive.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import cn.com.garrivik.aiananas.kid.keepalive.R;
import cn.com.garrivik.aiananas.kid.keepalive.floatwindow.FullScreenLayout;
import cn.com.garrivik.aiananas.kid.keepalive.widget.CloseButton;
import cn.com.garrivik.aiananas.kid.keepalive.widget.PinView;

public final class PlayOverTimeLockedWindowBinding implements ViewBinding {
  @NonNull
  private final FullScreenLayout rootView;

  @NonNull
  public final CloseButton btnPlayOverTimeClose;

  @NonNull
  public final Button btnPlayOverTimeLockContactParent;

  @NonNull
  public final ImageView btnPlayOverTimeShowPin;

  @NonNull
  public final ImageView imgPlayTimeOver;

  @NonNull
  public final LinearLayout lyPlayOverTimeNavigateBar;

  @NonNull
  public final RelativeLayout lyPlayOverTimePinContainer;

  @NonNull
  public final LinearLayout lyPlayTimeOverDesc;

  @NonNull
  public final PinView playOverTimePinCodeView;

  /**
   * Private and reached only from bind after all eight lookups succeed, so no field of a built
   * instance is null.
   */
  private PlayOverTimeLockedWindowBinding(@NonNull FullScreenLayout rootView,
      @NonNull CloseButton btnPlayOverTimeClose,
      @NonNull Button btnPlayOverTimeLockContactParent,
      @NonNull ImageView btnPlayOverTimeShowPin, @NonNull ImageView imgPlayTimeOver,
      @NonNull LinearLayout lyPlayOverTimeNavigateBar,
      @NonNull RelativeLayout lyPlayOverTimePinContainer,
      @NonNull LinearLayout lyPlayTimeOverDesc, @NonNull PinView playOverTimePinCodeView) {
    this.rootView = rootView;
    this.btnPlayOverTimeClose = btnPlayOverTimeClose;
    this.btnPlayOverTimeLockContactParent = btnPlayOverTimeLockContactParent;
    this.btnPlayOverTimeShowPin = btnPlayOverTimeShowPin;
    this.imgPlayTimeOver = imgPlayTimeOver;
    this.lyPlayOverTimeNavigateBar = lyPlayOverTimeNavigateBar;
    this.lyPlayOverTimePinContainer = lyPlayOverTimePinContainer;
    this.lyPlayTimeOverDesc = lyPlayTimeOverDesc;
    this.playOverTimePinCodeView = playOverTimePinCodeView;
  }

  @Override
  @NonNull
  public FullScreenLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PlayOverTimeLockedWindowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PlayOverTimeLockedWindowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here, and attaching is a separate step that fails at
    // addView if attachToParent is true and parent is null.
    View root = inflater.inflate(R.layout.play_over_time_locked_window, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PlayOverTimeLockedWindowBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which is reported below.
    int id;
    // id is assigned before each search so a break leaves it naming the failed view. If
    // ly_play_time_over_desc is missing, six lookups succeed, the seventh breaks out and
    // play_over_time_pin_code_view is never searched.
    missingId: {
      id = R.id.btn_play_over_time_close;
      CloseButton btnPlayOverTimeClose = rootView.findViewById(id);
      if (btnPlayOverTimeClose == null) {
        break missingId;
      }

      id = R.id.btn_play_over_time_lock_contact_parent;
      Button btnPlayOverTimeLockContactParent = rootView.findViewById(id);
      if (btnPlayOverTimeLockContactParent == null) {
        break missingId;
      }

      id = R.id.btn_play_over_time_show_pin;
      ImageView btnPlayOverTimeShowPin = rootView.findViewById(id);
      if (btnPlayOverTimeShowPin == null) {
        break missingId;
      }

      id = R.id.img_play_time_over;
      ImageView imgPlayTimeOver = rootView.findViewById(id);
      if (imgPlayTimeOver == null) {
        break missingId;
      }

      id = R.id.ly_play_over_time_navigate_bar;
      LinearLayout lyPlayOverTimeNavigateBar = rootView.findViewById(id);
      if (lyPlayOverTimeNavigateBar == null) {
        break missingId;
      }

      id = R.id.ly_play_over_time_pin_container;
      RelativeLayout lyPlayOverTimePinContainer = rootView.findViewById(id);
      if (lyPlayOverTimePinContainer == null) {
        break missingId;
      }

      id = R.id.ly_play_time_over_desc;
      LinearLayout lyPlayTimeOverDesc = rootView.findViewById(id);
      if (lyPlayTimeOverDesc == null) {
        break missingId;
      }

      id = R.id.play_over_time_pin_code_view;
      // A view with this id that is not a PinView fails the implicit cast here with
      // ClassCastException instead of reaching the null check.
      PinView playOverTimePinCodeView = rootView.findViewById(id);
      if (playOverTimePinCodeView == null) {
        break missingId;
      }

      // The root cast requires bind to receive the layout's own root, and any other view class
      // throws ClassCastException.
      return new PlayOverTimeLockedWindowBinding((FullScreenLayout) rootView,
          btnPlayOverTimeClose, btnPlayOverTimeLockContactParent, btnPlayOverTimeShowPin,
          imgPlayTimeOver, lyPlayOverTimeNavigateBar, lyPlayOverTimePinContainer,
          lyPlayTimeOverDesc, playOverTimePinCodeView);
    }
    // Only the first missing id is reported, as its resource name rather than its int value.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
