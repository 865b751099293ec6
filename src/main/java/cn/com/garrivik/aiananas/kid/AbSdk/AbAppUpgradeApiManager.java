/*
 * Exposes app-upgrade actions to React Native JavaScript: checking for a newer kids app build,
 * launching the package installer for a downloaded file, and recording when a separate MDM app
 * gets upgraded. checkUpgrade builds an UpdateHelper around the inner NatsHelper. NatsHelper's
 * request method posts each upgrade query through the SDK HTTP manager as a message carrying a
 * generated message id, the kids UUID and an MD5-derived key. A successful check moves to the UI
 * thread, stops the VPN service and hands the result to handleUpdate. installMDMApp launches the
 * installer and then listens for up to three minutes for the MDM package being added or replaced;
 * on a match it stores the caller's upgrade date in default shared preferences, where
 * getMDMAppInstallDate reads it back.
 */
package cn.com.garrivik.aiananas.kid.AbSdk;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;

import androidx.core.content.FileProvider;

import cn.com.garrivik.abudid.UUIDManager;
import cn.com.garrivik.abvpnservice.ABVpnService;
import cn.com.garrivik.abvpnservice.InstalledPackagesManager;
import cn.com.garrivik.aiananas.kid.MainActivity;
import cn.com.garrivik.aiananas.kid.R;
import cn.com.garrivik.natsclient.message.NatsRequest;
import cn.com.garrivik.natsclient.message.RequestMessage;
import cn.com.garrivik.natsclient.message.ResponseMessage;
import cn.com.garrivik.sdk.cloudapi.api.AbCrypto;
import cn.com.garrivik.sdk.core.db.helper.AbConfigurationHelper;
import cn.com.garrivik.sdk.core.exception.AbException;
import cn.com.garrivik.sdk.core.net.ABResult;
import cn.com.garrivik.sdk.core.utils.GsonUtil;
import cn.com.garrivik.sdk.core.utils.StringUtils;
import cn.com.garrivik.sdk.inter.ABCallBack;
import cn.com.garrivik.sdk.manager.ABManager;
import cn.com.garrivik.update.UpdateHelper;
import cn.com.garrivik.update.callback.UpdateCheckCallback;
import cn.com.garrivik.update.callback.UpdateHandleCallBack;
import cn.com.garrivik.update.net.AppUpdateOutput;
import cn.com.garrivik.update.net.UpgradeNatsHelper;
import cn.com.garrivik.update.net.UpgradeNatsHelperCallback;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import eu.faircode.netguard.Util;

import java.io.File;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONException;
import org.json.JSONObject;

public class AbAppUpgradeApiManager extends ReactContextBaseJavaModule {
    /**
     * Default-preferences key for the int upgrade date given to installMDMApp; it is written only
     * when a matching install broadcast arrives, and read back with 0 when it was never set.
     */
    public final static String PREF_MDM_UPGRADE_DATE = "pref_mdm_upgrade_date";
    /**
     * Set when the first VPN stop thread starts and never cleared in this class, so at most one
     * stop thread runs per module instance; later calls still refresh the upgrade timestamp.
     */
    private boolean stopVpnServiceTaskRunning = false;
    /**
     * The single registered package-change receiver, or null; add and remove both check it, so
     * registration happens once and unregistering is never repeated.
     */
    private BroadcastReceiver packageChangedReceiver = null;

    public AbAppUpgradeApiManager(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    /**
     * JavaScript gets no result from this call; the outcome shows only as the update flow started
     * by startUpdate, or as nothing at all.
     */
    @ReactMethod
    public void checkUpgrade() {
        checkUpdateApp();
    }

    private void checkUpdateApp() {
        // The group string passed here is stored in the helper; request uses the same literal for
        // its UUID lookups.
        NatsHelper helper = new NatsHelper(getCurrentActivity(), "aiananasKidsAppGroup");
        UpdateHelper updateHelper = new UpdateHelper(getCurrentActivity(), helper);
        updateHelper.checkUpdate(UpdateHelper.APP_TYPE_KIDS, new UpdateCheckCallback() {
            // A failed check is dropped without telling JavaScript.
            @Override
            public void onError(int code, String message) {

            }

            @Override
            public void onSuccess(AppUpdateOutput updateOutput) {
                // The offer is shown over an activity: with none left, it waits for the next check.
                Activity activity = getCurrentActivity();
                if (activity == null) {
                    return;
                }
                // handleUpdate is given the activity and shows the update flow, so both steps run
                // on that activity's UI thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The VPN is stopped and the upgrade start time is recorded before the
                        // update flow begins.
                        stopVpnService();
                        startUpdate(updateHelper, updateOutput);
                    }
                });
            }
        });
    }

    /**
     * The VPN is stopped on a separate thread, which then sleeps 5000 ms before it ends; the
     * timestamp below is written on the calling thread on every call, even when no new thread
     * starts.
     */
    private void stopVpnService() {
        if (!stopVpnServiceTaskRunning) {
            stopVpnServiceTaskRunning = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (ABVpnService.isRunning(getReactApplicationContext())) {
                        ABVpnService.stop("switch off", getCurrentActivity(), false);
                    }
                    try {
                        Thread.sleep(5000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }

        // Stored in whole seconds, e.g. 1700000000123 ms / 1000 gives 1700000000;
        // resetUpgradeTimestamp sets the same key back to 0.
        PreferenceManager.getDefaultSharedPreferences(getCurrentActivity()).
                edit().putLong("kids_client_start_upgrade_timestamp",
                System.currentTimeMillis() / 1000).apply();
    }

    @ReactMethod
    public void resetUpgradeTimestamp() {
        // Writes 0 under the key that stopVpnService fills, letting JavaScript clear the recorded
        // upgrade start.
        PreferenceManager.getDefaultSharedPreferences(getReactApplicationContext()).
                edit().putLong("kids_client_start_upgrade_timestamp", 0).
                apply();
    }

    private void startUpdate(UpdateHelper updateHelper, AppUpdateOutput updateOutput) {
        // handleUpdate gets the launcher icon, MainActivity as target class, the app name and the
        // FileProvider authority string that installApp also uses.
        updateHelper.handleUpdate(getCurrentActivity(), R.mipmap.ic_launcher, MainActivity.class,
                getCurrentActivity().getString(R.string.app_name),
                getCurrentActivity().getString(R.string.file_provider),
                updateOutput, new UpdateHandleCallBack() {
            @Override
            public void onDismissNotForce() {

            }

            @Override
            public void onAppExit() {
                // When the update flow asks the app to exit, the current activity is finished.
                getCurrentActivity().finish();
            }

        });
    }

    /**
     * Resolves true as soon as the installer activity is started, not when installation completes;
     * a missing file rejects with code 100001.
     */
    @ReactMethod
    public void installApp(String installPath, final Promise promise) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        File file = new File(installPath);
        if (file.exists()) {
            Uri uri = null;
            // From Android 7.0 (N) on, the package is handed over as a FileProvider content URI
            // with a read grant; older releases get a plain file URI.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                uri = FileProvider.getUriForFile(getReactApplicationContext(), getReactApplicationContext().getString(R.string.file_provider), file);
            } else {
                uri = Uri.fromFile(file);
            }
            if (uri != null) {
                intent.setDataAndType(uri, "application/vnd.android.package-archive");
                getCurrentActivity().startActivity(intent);
                promise.resolve(true);
            } else {
                promise.reject(new AbException(100001, getReactApplicationContext().getString(R.string.file_not_exist)));
            }
        } else {
            promise.reject(new AbException(100001, getReactApplicationContext().getResources().getString(R.string.file_not_exist)));
        }

    }

    @ReactMethod
    public void getCachepath(final Promise promise) {
        // Resolves the absolute path of an "update" folder inside the SDK file cache directory and
        // creates the folder if needed; it rejects with 100001 when the cache directory is null or
        // missing.
        File appCacheDir = cn.com.garrivik.sdk.core.utils.file.FileUtils.getFILECacheDir(getReactApplicationContext());
        if (appCacheDir == null || !appCacheDir.exists()) {
            promise.reject(new AbException(100001, getReactApplicationContext().getString(R.string.install_path_not_found)));
        } else {
            File folder = new File(appCacheDir, "update");
            if (!folder.exists()) {
                folder.mkdirs();
            }
            promise.resolve(folder.getAbsolutePath());
        }
    }
    @ReactMethod
    public void installMDMApp(String installPath, int upgradeDate, final Promise promise) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        File file = new File(installPath);
        if (file.exists()) {
            Uri uri = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                uri = FileProvider.getUriForFile(getReactApplicationContext(), getReactApplicationContext().getString(R.string.file_provider), file);
            } else {
                uri = Uri.fromFile(file);
            }
            if (uri != null) {
                intent.setDataAndType(uri, "application/vnd.android.package-archive");
                getCurrentActivity().startActivity(intent);
                // The listener is registered right after the installer activity is started, so it
                // is active while the installation runs.
                registerMDMInstallListener(getReactApplicationContext(), upgradeDate);
                promise.resolve(true);
            } else {
                promise.reject(new AbException(100001, getReactApplicationContext().getString(R.string.file_not_exist)));
            }
        } else {
            promise.reject(new AbException(100001, getReactApplicationContext().getResources().getString(R.string.file_not_exist)));
        }

    }
    @ReactMethod
    public void getMDMAppInstallDate(final Promise promise) {
        // Resolves 0 when no MDM upgrade date has been recorded yet.
        promise.resolve(PreferenceManager.getDefaultSharedPreferences(getReactApplicationContext())
                .getInt(PREF_MDM_UPGRADE_DATE, 0));
    }

    /**
     * The receiver is removed after 3 * 60 * 1000 = 180000 ms unless a matching broadcast removed
     * it earlier; removal does nothing on null, so both paths may run. new Handler() posts the
     * removal to the looper of the thread that called this method.
     */
    private void registerMDMInstallListener(Context context,int upgradeDate) {
        addPackageChangedReceiver(context, upgradeDate);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                removePackageChangedReceiver(getReactApplicationContext());
            }
        },3 * 60 * 1000);
    }
    private void setMDMAppUpgradeDate(int upgradeDate){
        PreferenceManager.getDefaultSharedPreferences(getReactApplicationContext()).
                edit().
                putInt(PREF_MDM_UPGRADE_DATE, upgradeDate).
                apply();
    }
    private void addPackageChangedReceiver(final Context context, final int upgradeDate) {
        // If a receiver is already registered, nothing changes, so the upgradeDate captured by the
        // first registration is the one that gets written.
        if (packageChangedReceiver == null) {
            packageChangedReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    Util.logExtras(intent);
                    String packageName = null;
                    try {
                        // Both actions carry the package name as the scheme-specific part of a
                        // package: URI, e.g. package:com.example gives com.example.
                        if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
                            packageName = intent.getData().getSchemeSpecificPart();
                        } else if (Intent.ACTION_PACKAGE_REPLACED.equals(intent.getAction())) {
                            packageName = intent.getData().getSchemeSpecificPart();
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    // The package names are compared ignoring case; on a match the date is stored
                    // and the receiver unregisters itself, so later installs cannot overwrite the
                    // date.
                    if(packageName.equalsIgnoreCase(InstalledPackagesManager.mdmAppPackageName(getReactApplicationContext()))){
                        setMDMAppUpgradeDate(upgradeDate);
                        removePackageChangedReceiver(context);
                    }
                }
            };
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
            intentFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
            // Package broadcasts carry package: data URIs, and an IntentFilter that names no data
            // scheme does not match intents that have data, so the scheme must be added.
            intentFilter.addDataScheme("package");
            context.registerReceiver(packageChangedReceiver, intentFilter);
        }
    }

    private void removePackageChangedReceiver(final Context context) {
        if (packageChangedReceiver != null) {
            context.unregisterReceiver(packageChangedReceiver);
            // Clearing the field lets a later installMDMApp register a new receiver.
            packageChangedReceiver = null;
        }
    }
    @Override
    public String getName() {
        return "AbAppUpgradeApiManager";
    }

    /**
     * Serves UpdateHelper's network requests: each request is wrapped as a RequestMessage, posted
     * through the SDK HTTP manager, and the reply is turned into a ResponseMessage or an
     * AbException for the callback.
     */
    private class NatsHelper extends UpgradeNatsHelper {

        private String appGroup;

        public NatsHelper(Context context, String appGroup) {
            super(context);
            this.appGroup = appGroup;
        }

        /**
         * Turns a non-string "data" value into its string form before Gson parsing, e.g.
         * {"data":{"v":2}} becomes {"data":"{\"v\":2}"}. Empty data becomes "{}", only ret_code
         * 200 counts as success, and any other code is passed on with the server's ret_msg.
         */
        private void success(String response, String key, final UpgradeNatsHelperCallback callback) {
            String json;
            try {
                JSONObject jsonObject = new JSONObject(response);
                Object data = jsonObject.get("data");
                if (!(data instanceof String)) {
                    jsonObject.put("data", data.toString());
                }
                json = jsonObject.toString();
            } catch (JSONException e) {
                e.printStackTrace();
                // A parse failure reports the exception's hashCode as the error code.
                callback.onError(new AbException(e.hashCode(), e.getMessage()));
                return;
            }
            ResponseMessage responseMessage = GsonUtil.fromJson(json, ResponseMessage.class);
            if (StringUtils.isEmpty(responseMessage.data)) {
                responseMessage.data = "{}";
            }
            if (responseMessage != null && responseMessage.ret_code == 200) {
                callback.onSuccess(responseMessage);
            } else {
                callback.onError(new AbException(responseMessage.ret_code, responseMessage.ret_msg));
            }
        }

        private void error(int code, String body, JSONObject jsonObject, final UpgradeNatsHelperCallback callback) {
            // The transport's code and body text are passed on unchanged as an AbException.
            callback.onError(new AbException(code, body));
        }

        @Override
        public void request(String path, String method, String params, String body, final UpgradeNatsHelperCallback callback) {
            String key = "";
            path = AbHttpApiManagerV2.PUBLIC_PATH + path;
            UUIDManager.getInstance().getAppInfo(getReactApplicationContext().getApplicationContext(), "aiananasKidsAppGroup");
            String natsMessageId = NatsRequest.genMessageId(RequestMessage.KIDS_REPLY);
            String uuid = "";
            try {
                uuid = UUIDManager.getInstance().getKidsUUID(getReactApplicationContext(), "aiananasKidsAppGroup").uuid;
            } catch (Exception e) {
                e.printStackTrace();
            }
            String enc = AbConfigurationHelper.getInstance().platfromEncD(null);

            try {
                // If MD5 is unavailable, key stays "" and the request is still sent.
                key = AbCrypto.md5(enc + natsMessageId);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }

            try {
                HashMap<String, Object> nheaders = AbHttpApiManagerV2.headers(null, method, null, natsMessageId, uuid);
                RequestMessage message = AbHttpApiManagerV2.body(getReactApplicationContext(), path, method, params, body, natsMessageId, uuid, key, null);
                // key is reassigned above and so cannot be captured by the anonymous callback;
                // this final copy can.
                final String tkey = key;

                ABManager.getInstance().getAbHttpApimanager().postUri4Nats(path, nheaders, GsonUtil.toJson(message), false, new ABCallBack<ABResult<String>>() {
                    @Override
                    public void onSuccess(ABResult<String> stringABResult) {
                        NatsHelper.this.success(stringABResult.body, tkey, callback);
                    }

                    @Override
                    public void onError(int code, String body, JSONObject jsonObject) {
                        NatsHelper.this.error(code, body, jsonObject, callback);
                    }
                });
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
                callback.onError(new AbException(e.hashCode(), e.getMessage()));
            } catch (NoSuchPaddingException e) {
                e.printStackTrace();
                callback.onError(new AbException(e.hashCode(), e.getMessage()));
            } catch (InvalidKeyException e) {
                e.printStackTrace();
                callback.onError(new AbException(e.hashCode(), e.getMessage()));
            } catch (InvalidAlgorithmParameterException e) {
                e.printStackTrace();
                callback.onError(new AbException(e.hashCode(), e.getMessage()));
            } catch (IllegalBlockSizeException e) {
                e.printStackTrace();
                callback.onError(new AbException(e.hashCode(), e.getMessage()));
            } catch (BadPaddingException e) {
                e.printStackTrace();
                callback.onError(new AbException(e.hashCode(), e.getMessage()));
            }
        }
    }
}
