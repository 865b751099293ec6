/*
 * Checks for and starts an app self-update. checkUpdate reads the installed versionCode, sends it
 * with the app type through the caller's UpgradeNatsHelper, and parses the reply into
 * AppUpdateOutput; anything not newer is reported through onError with NO_UPDATE. handleUpdate
 * stores the launcher icon, launch class and app name in UpdateService's statics. It then starts
 * the download service either at once (force 1) or after the user agrees in a dialog. getFileMD5
 * gives a file's hex digest in the same form as the md5 that the check returns.
 */
package cn.com.garrivik.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;

import cn.com.garrivik.natsclient.message.RequestMessageHeader;
import cn.com.garrivik.natsclient.message.ResponseMessage;
import cn.com.garrivik.sdk.core.exception.AbException;
import cn.com.garrivik.sdk.core.utils.GsonUtil;
import cn.com.garrivik.update.callback.UpdateCheckCallback;
import cn.com.garrivik.update.callback.UpdateHandleCallBack;
import cn.com.garrivik.update.net.AppUpdateOutput;
import cn.com.garrivik.update.net.UpgradeNatsHelper;
import cn.com.garrivik.update.net.UpgradeNatsHelperCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * Self-update: asks the cloud for a newer version of this app and hands it to UpdateService, which
 * downloads, checks and installs it.
 */
public class UpdateHelper {

    public static final int APP_TYPE_KIDS = 2;
    public static final String CHECK_PATH = "/v1/app/upgrade";
    /**
     * Error code that means nothing newer exists, which callers can tell apart from REQUEST_ERROR
     * (-1).
     */
    public static final int NO_UPDATE = 0;

    private final Activity activity;
    private final UpgradeNatsHelper natsHelper;

    public UpdateHelper(Activity activity, UpgradeNatsHelper natsHelper) {
        this.activity = activity;
        this.natsHelper = natsHelper;
        // Initialised here, so the preferences exist before any download this helper starts.
        SPHelper.init(activity);
    }

    /** Answers onSuccess only with a version newer than the installed one. */
    public void checkUpdate(int appType, UpdateCheckCallback callback) {
        final int versionCode;
        try {
            // The int versionCode is read once and captured for the comparison in the reply
            // handler.
            versionCode = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // A missing own package is reported as REQUEST_ERROR, and no request is sent.
            callback.onError(UpgradeNatsHelper.REQUEST_ERROR, e.getMessage());
            return;
        }
        // Built by hand: appType 3 and versionCode 57 give {"app_type":3,"version_code":57}. Both
        // values are ints, so no escaping is needed.
        String params = "{\"app_type\":" + appType + ",\"version_code\":" + versionCode + "}";
        // Sent as a GET, with the JSON in params and an empty body.
        natsHelper.request(CHECK_PATH, RequestMessageHeader.GET, params, "", new UpgradeNatsHelperCallback() {
            @Override
            public void onSuccess(ResponseMessage message) {
                // Malformed data throws JsonSyntaxException inside this handler instead of
                // reaching onError.
                AppUpdateOutput output = GsonUtil.fromJson(message.data, AppUpdateOutput.class);
                // Installed 57 with 57 offered gives NO_UPDATE, and so does 58 without a url. Only
                // 58 or higher with a url reaches onSuccess.
                if (output == null || output.url == null || output.version_code <= versionCode) {
                    callback.onError(NO_UPDATE, "no update");
                } else {
                    callback.onSuccess(output);
                }
            }

            @Override
            public void onError(AbException e) {
                // The transport's code and message pass through unchanged.
                callback.onError(e.code, e.getMessage());
            }
        });
    }

    /**
     * A forced update starts downloading at once and tells the caller to close the app; an
     * optional one asks the user first.
     */
    public void handleUpdate(Activity activity, int launcherIconResId, Class<?> launchClass, String appName,
                             String fileProvider, AppUpdateOutput output, UpdateHandleCallBack callBack) {
        // Set before the service starts so it sees these values. As statics, they are overwritten
        // by the next call.
        UpdateService.setLauncherIconResId(launcherIconResId);
        UpdateService.setLaunchClass(launchClass);
        UpdateService.setAppName(appName);
        // Only exactly 1 forces the update; 0 or any other value asks the user.
        if (output.force == 1) {
            download(activity, fileProvider, output);
            // Called right after startService, without waiting for the download, which runs in the
            // service.
            callBack.onAppExit();
            return;
        }
        // Not cancelable, so Back and outside taps do nothing; only the two buttons close it.
        // Accepting starts the download without any callback, and only "later" reports back.
        new AlertDialog.Builder(activity)
                .setTitle(R.string.update_found_title)
                .setMessage(output.description)
                .setCancelable(false)
                .setPositiveButton(R.string.update_now, (dialog, which) -> download(activity, fileProvider, output))
                .setNegativeButton(R.string.update_later, (dialog, which) -> callBack.onDismissNotForce())
                .show();
    }

    private static void download(Activity activity, String fileProvider, AppUpdateOutput output) {
        Intent intent = new Intent(activity, UpdateService.class);
        // The service reads the URL, the expected MD5, the target version and the fileProvider
        // string from these extras.
        intent.putExtra(UpdateService.EXTRA_URL_KEY, output.url);
        intent.putExtra(UpdateService.APK_FILE_MD5, output.md5);
        intent.putExtra(UpdateService.EXTRA_UPDATE_VERSION, output.version_code);
        intent.putExtra(UpdateService.EXTRA_FILE_PROVIDER, fileProvider);
        activity.startService(intent);
    }

    /** Lower-case hex MD5 of the file, or null when it cannot be read. */
    public static String getFileMD5(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // 64 KiB chunks keep memory use flat for any file size.
            byte[] buffer = new byte[64 * 1024];
            int n;
            while ((n = in.read(buffer)) != -1) {
                digest.update(buffer, 0, n);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                // %02x on a Byte prints the unsigned value padded to two digits: -1 gives "ff" and
                // 10 gives "0a". The 16-byte digest therefore always gives 32 characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            // A missing file or any other failure gives null, which never equals a real md5
            // string.
            return null;
        }
    }
}
