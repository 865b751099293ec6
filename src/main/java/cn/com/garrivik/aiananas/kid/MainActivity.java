package cn.com.garrivik.aiananas.kid;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import cn.com.garrivik.aiananas.kid.keepalive.Utils;
import cn.com.garrivik.aiananas.kid.keepalive.notification.AbNotificationListenerService;
import cn.com.garrivik.sdk.core.cache.BizCache;

import com.facebook.react.ReactActivity;
import com.facebook.react.ReactActivityDelegate;

public class MainActivity extends ReactActivity {

  public static final int REQUEST_PERMISSION_STORAGE_CODE = 1000;
  private boolean checkPermission() {
    int status = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    int ok = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    return status == PackageManager.PERMISSION_GRANTED && ok == PackageManager.PERMISSION_GRANTED;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(null); // saved state is deliberately discarded
    Utils.setLockSetting(this, !BizCache.isParentMode(this));

    initToolBar();
  }

  @Override
  protected ReactActivityDelegate createReactActivityDelegate(){
    return new ReactActivityDelegate(this, getMainComponentName()) {
      @Override
      protected Bundle getLaunchOptions() {
        Bundle initialProperties = new Bundle();
        initialProperties.putBoolean("IS_ABROAD_VERSION", BuildConfig.IS_ABROAD_VERSION);
        initialProperties.putBoolean("IS_PRODUCTION",  BuildConfig.IS_PRODUCTION);
        initialProperties.putBoolean("IS_VIVO_APP_STORE_VERSION", BuildConfig.IS_VIVO_APP_STORE_VERSION);
        initialProperties.putBoolean("IS_ADD_MDM_SUPPORT", BuildConfig.IS_ADD_MDM_SUPPORT);
        return initialProperties;
      }
    };
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    if (requestCode == REQUEST_PERMISSION_STORAGE_CODE && checkPermission() == false) {
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setTitle(getString(R.string.request_permission));
      builder.setMessage(getString(R.string.app_name) + getString(R.string.request_storage_permission));
      builder.setPositiveButton(getString(R.string.authorize_now), new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          // 去内置权限中设置
          Uri packageURI = Uri.parse("package:" + getPackageName());
          Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
          startActivity(intent);
        }
      });
      builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          dialog.dismiss();
        }
      });
      AlertDialog dialog = builder.create();
      dialog.show();
    }

    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
  }

  @Override
  protected void onResume() {
    super.onResume();
    Utils.setApplicationAtForeground(getApplicationContext(), true);
  }

  @Override
  protected void onDestroy() {
    Utils.setApplicationAtForeground(getApplicationContext(), false);
    AbNotificationListenerService.tryReconnectService(getApplicationContext());
    super.onDestroy();
  }
  @Override
  protected void onPause() {
    super.onPause();
    Utils.setApplicationAtForeground(getApplicationContext(), false);
    AbNotificationListenerService.tryReconnectService(getApplicationContext());
  }

  private void initToolBar() {
    Window window = getWindow();
    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
    View decorView = window.getDecorView();
    int option = decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
    decorView.setSystemUiVisibility(option);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
      window.setStatusBarContrastEnforced(false);
      window.setNavigationBarContrastEnforced(false);
    }
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      window.setStatusBarColor(Color.TRANSPARENT);
    }
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      window.setNavigationBarColor(Color.TRANSPARENT);
    }
  }

  /**
   * Returns the name of the main component registered from JavaScript.
   * This is used to schedule rendering of the component.
   */
  @Override
  protected String getMainComponentName() {
    return "kidsclient";
  }
}
