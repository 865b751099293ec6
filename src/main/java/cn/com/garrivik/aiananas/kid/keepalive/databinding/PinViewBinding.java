/*
 * Binds the pin_view layout, a RelativeLayout root with a digit keypad, enter and delete keys, a
 * text field, an error label, a progress bar and four LinearLayout containers, to nineteen final
 * fields. inflate creates the tree and passes its root to bind, which looks each view up by id and
 * builds the binding only when all nineteen are present. The first absent id ends the search and
 * becomes a NullPointerException naming that id. The binding holds references only and sets no
 * listeners, text or visibility.
 */
package cn.com.garrivik.aiananas.kid.keepalive.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import cn.com.garrivik.aiananas.kid.keepalive.R;

public final class PinViewBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button btnEnterPin;

  @NonNull
  public final Button btnNum0;

  @NonNull
  public final Button btnNum1;

  @NonNull
  public final Button btnNum2;

  @NonNull
  public final Button btnNum3;

  @NonNull
  public final Button btnNum4;

  @NonNull
  public final Button btnNum5;

  @NonNull
  public final Button btnNum6;

  @NonNull
  public final Button btnNum7;

  @NonNull
  public final Button btnNum8;

  @NonNull
  public final Button btnNum9;

  @NonNull
  public final ImageButton btnNumDel;

  @NonNull
  public final ProgressBar helpCenterLoadingPrgbar;

  @NonNull
  public final LinearLayout layoutEdit;

  @NonNull
  public final LinearLayout layoutProgress;

  @NonNull
  public final LinearLayout lyKeyboard;

  @NonNull
  public final LinearLayout lyPinContainer;

  @NonNull
  public final EditText secPinView;

  @NonNull
  public final TextView tvError;

  /**
   * Private, so instances come only from bind once every lookup has returned a view, and each
   * final field keeps that view for the life of the binding.
   */
  private PinViewBinding(@NonNull RelativeLayout rootView, @NonNull Button btnEnterPin,
      @NonNull Button btnNum0, @NonNull Button btnNum1, @NonNull Button btnNum2,
      @NonNull Button btnNum3, @NonNull Button btnNum4, @NonNull Button btnNum5,
      @NonNull Button btnNum6, @NonNull Button btnNum7, @NonNull Button btnNum8,
      @NonNull Button btnNum9, @NonNull ImageButton btnNumDel,
      @NonNull ProgressBar helpCenterLoadingPrgbar, @NonNull LinearLayout layoutEdit,
      @NonNull LinearLayout layoutProgress, @NonNull LinearLayout lyKeyboard,
      @NonNull LinearLayout lyPinContainer, @NonNull EditText secPinView,
      @NonNull TextView tvError) {
    this.rootView = rootView;
    this.btnEnterPin = btnEnterPin;
    this.btnNum0 = btnNum0;
    this.btnNum1 = btnNum1;
    this.btnNum2 = btnNum2;
    this.btnNum3 = btnNum3;
    this.btnNum4 = btnNum4;
    this.btnNum5 = btnNum5;
    this.btnNum6 = btnNum6;
    this.btnNum7 = btnNum7;
    this.btnNum8 = btnNum8;
    this.btnNum9 = btnNum9;
    this.btnNumDel = btnNumDel;
    this.helpCenterLoadingPrgbar = helpCenterLoadingPrgbar;
    this.layoutEdit = layoutEdit;
    this.layoutProgress = layoutProgress;
    this.lyKeyboard = lyKeyboard;
    this.lyPinContainer = lyPinContainer;
    this.secPinView = secPinView;
    this.tvError = tvError;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PinViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PinViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params during inflation, and adding to it happens next,
    // which requires a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.pin_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PinViewBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which is reported below.
    int id;
    // Lookups follow the ids' alphabetical order, btn_enter_pin first and tv_error last. With
    // btn_num_5 and tv_error both missing, the search stops at btn_num_5 after six successful
    // lookups and reports only it.
    missingId: {
      id = R.id.btn_enter_pin;
      Button btnEnterPin = rootView.findViewById(id);
      if (btnEnterPin == null) {
        break missingId;
      }

      // Each of the ten digit keys is a separate id and field, so any single missing key fails the
      // whole bind.
      id = R.id.btn_num_0;
      Button btnNum0 = rootView.findViewById(id);
      if (btnNum0 == null) {
        break missingId;
      }

      id = R.id.btn_num_1;
      Button btnNum1 = rootView.findViewById(id);
      if (btnNum1 == null) {
        break missingId;
      }

      id = R.id.btn_num_2;
      Button btnNum2 = rootView.findViewById(id);
      if (btnNum2 == null) {
        break missingId;
      }

      id = R.id.btn_num_3;
      Button btnNum3 = rootView.findViewById(id);
      if (btnNum3 == null) {
        break missingId;
      }

      id = R.id.btn_num_4;
      Button btnNum4 = rootView.findViewById(id);
      if (btnNum4 == null) {
        break missingId;
      }

      id = R.id.btn_num_5;
      Button btnNum5 = rootView.findViewById(id);
      if (btnNum5 == null) {
        break missingId;
      }

      id = R.id.btn_num_6;
      Button btnNum6 = rootView.findViewById(id);
      if (btnNum6 == null) {
        break missingId;
      }

      id = R.id.btn_num_7;
      Button btnNum7 = rootView.findViewById(id);
      if (btnNum7 == null) {
        break missingId;
      }

      id = R.id.btn_num_8;
      Button btnNum8 = rootView.findViewById(id);
      if (btnNum8 == null) {
        break missingId;
      }

      id = R.id.btn_num_9;
      Button btnNum9 = rootView.findViewById(id);
      if (btnNum9 == null) {
        break missingId;
      }

      id = R.id.btn_num_del;
      // The delete key is an ImageButton, not a Button, so a Button with this id would fail the
      // assignment's cast with ClassCastException.
      ImageButton btnNumDel = rootView.findViewById(id);
      if (btnNumDel == null) {
        break missingId;
      }

      id = R.id.help_center_loading_prgbar;
      ProgressBar helpCenterLoadingPrgbar = rootView.findViewById(id);
      if (helpCenterLoadingPrgbar == null) {
        break missingId;
      }

      id = R.id.layout_edit;
      LinearLayout layoutEdit = rootView.findViewById(id);
      if (layoutEdit == null) {
        break missingId;
      }

      id = R.id.layout_progress;
      LinearLayout layoutProgress = rootView.findViewById(id);
      if (layoutProgress == null) {
        break missingId;
      }

      id = R.id.ly_keyboard;
      LinearLayout lyKeyboard = rootView.findViewById(id);
      if (lyKeyboard == null) {
        break missingId;
      }

      id = R.id.ly_pin_container;
      LinearLayout lyPinContainer = rootView.findViewById(id);
      if (lyPinContainer == null) {
        break missingId;
      }

      // Each lookup walks the root's subtree, so keeping one binding per inflated tree avoids
      // repeating nineteen searches.
      id = R.id.sec_pinView;
      EditText secPinView = rootView.findViewById(id);
      if (secPinView == null) {
        break missingId;
      }

      id = R.id.tv_error;
      TextView tvError = rootView.findViewById(id);
      if (tvError == null) {
        break missingId;
      }

      // The root cast requires the layout's own RelativeLayout root, and any other view class
      // throws ClassCastException.
      return new PinViewBinding((RelativeLayout) rootView, btnEnterPin, btnNum0, btnNum1, btnNum2,
          btnNum3, btnNum4, btnNum5, btnNum6, btnNum7, btnNum8, btnNum9, btnNumDel,
          helpCenterLoadingPrgbar, layoutEdit, layoutProgress, lyKeyboard, lyPinContainer,
          secPinView, tvError);
    }
    // getResourceName yields the id's full resource name, so the message names, say, tv_error
    // rather than an int.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
