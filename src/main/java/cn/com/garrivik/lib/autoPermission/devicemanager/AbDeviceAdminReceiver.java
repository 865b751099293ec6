package cn.com.garrivik.lib.autoPermission.devicemanager;

import android.app.admin.DeviceAdminReceiver;

/**
 * The app's device administrator (policies in res/xml/device_admin.xml): while it is active the app
 * cannot simply be uninstalled. PermissionHelper checks and requests it.
 */
public class AbDeviceAdminReceiver extends DeviceAdminReceiver {
}
