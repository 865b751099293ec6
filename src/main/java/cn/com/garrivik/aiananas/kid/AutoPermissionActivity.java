package cn.com.garrivik.aiananas.kid;

import android.app.Activity;

public class AutoPermissionActivity extends Activity {
}
