/*
 * Android service that downloads an update APK from the URL in its start intent into an "update"
 * folder under the app's file cache, resuming from a saved byte offset when it can, and then
 * offers the file for install. onStartCommand reads the intent extras, shows a progress
 * notification and starts DownLoadThread. That thread clears other files from the folder, runs
 * downloadUpdateFile and posts the result to handler. handler then shows a failure notification,
 * or an install notification followed by the MD5 check, the installer or an MD5 error. The static
 * isDownLoading blocks a second concurrent download, and the resume point is kept as JSON through
 * SPHelper between runs.
 */
package cn.com.garrivik.update;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;

import cn.com.garrivik.sdk.core.utils.GsonUtil;
import cn.com.garrivik.sdk.core.utils.StringUtils;
import cn.com.garrivik.sdk.core.utils.file.FileUtils;
import cn.com.garrivik.update.event.EventUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载APK的service
 */
public class UpdateService extends Service {

    /**
     * 下载的链接
     */
    public static final String EXTRA_URL_KEY = "extra_url_key";
    /**
     * APK MD5
     */
    public static final String APK_FILE_MD5 = "APK_FILE_MD5";
    /**
     * 版本号 用来保证唯一性
     */
    public static final String EXTRA_UPDATE_VERSION = "extra_update_version";

    /**
     * Intent extra holding the authority passed to FileProvider.getUriForFile when building the
     * install Uri on Android N and later.
     */
    public static final String EXTRA_FILE_PROVIDER = "extra_update_file_provider";

    /**
     * One id shared by the install, download-failure and MD5-error notifications, so each one
     * replaces the one before it; the progress notification uses NOTIFICATION_ID instead.
     */
    public static final int NOTIFICATION_ID_FINISH = 2000;

    //代码中，在处理点击通知栏事件的时候，使用这个请求码
    public static final int requestCode = 0;

    /**
     * Reset to true by every onStartCommand; while it is false, showDownLoadFailedNotification
     * returns without posting anything.
     */
    public static boolean showDownErrorNotify = true;

    /**
     * Activity opened when the failure or MD5-error notification is tapped; it is static so it can
     * be set before the service starts.
     */
    private static Class<?> launchClass;
    /**
     * Target APK file, set in onStartCommand from cacheDir and updateVersion, and read by the
     * download thread, the handler and installApk.
     */
    private File downLoadFile;
    /**
     * apkFileMd5 may be absent, and checkMd5 then accepts any file.
     */
    private String down_url, apkFileMd5;
    /**
     * Used as both the small and the large icon of every notification, so it must be set before a
     * download starts.
     */
    private static int launcherIconResId;
    private String app_name;
    /**
     * Only stored and returned through setAppName/getAppName; the notification texts here use
     * app_name instead.
     */
    private static String appName;
    private File cacheDir;
    /**
     * Defaults to 0 when the extra is missing, which gives the file name app_0.apk.
     */
    private int updateVersion;
    private static final int MSG_WHAT_DOWN_ERROR = 0;
    private static final int MSG_WHAT_DOWN_OK = 1;
    /**
     * Set true before the thread starts and cleared on every handler outcome, in startUpdate when
     * the URL is empty, and in onDestroy; while it is true, a new start command begins no second
     * download.
     */
    public static boolean isDownLoading;
    /**
     * Percentage from 0 to 100, written by the download thread on every progress update.
     */
    public static long progress;
    private static final int NOTIFICATION_ID = 1000;
    /**
     * The builder made in createNotification is reused by downloadUpdateFile for progress updates,
     * and the failure and MD5-error methods replace it with their own builders.
     */
    private NotificationCompat.Builder mBuilder;
    /**
     * Assigned only in createNotification, so that method must run before any other method that
     * posts or cancels a notification.
     */
    private NotificationManager notificationManager;
    private String fileProviderPath;

    /**
     * Static settings like this one outlive any service instance and are read by every
     * notification built here.
     */
    public static void setLauncherIconResId(int launcherIconResId) {
        UpdateService.launcherIconResId = launcherIconResId;
    }

    public static int getLauncherIconResId() {
        return launcherIconResId;
    }

    public static void setLaunchClass(Class<?> launchClass) {
        UpdateService.launchClass = launchClass;
    }

    public static Class<?> getLaunchClass() {
        return UpdateService.launchClass;
    }

    public static void setAppName(String appName) {
        UpdateService.appName = appName;
    }

    public static String getAppName() {
        return UpdateService.appName;
    }

    /**
     * Reads the extras, builds the target path and starts the download only when none is already
     * running.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Re-enables failure notifications for this run, even if earlier code turned them off.
        showDownErrorNotify = true;
        // A null intent leaves the fields from the previous start unchanged.
        if (intent != null) {
            down_url = intent.getStringExtra(EXTRA_URL_KEY);
            apkFileMd5 = intent.getStringExtra(APK_FILE_MD5);
            updateVersion = intent.getIntExtra(EXTRA_UPDATE_VERSION, 0);
            fileProviderPath=intent.getStringExtra(EXTRA_FILE_PROVIDER);
        }
        app_name = getString(R.string.moudle_name);
        cacheDir = FileUtils.getFILECacheDir(getApplicationContext());

        // Without an existing cache directory or a non-empty URL, nothing is downloaded and no
        // notification is shown.
        if (cacheDir != null && cacheDir.exists() && !TextUtils.isEmpty(down_url)) {
            File fileDir = new File(cacheDir, "update");
            if (!fileDir.exists()) {
                fileDir.mkdirs();
            }
            // For example, updateVersion 42 gives <cacheDir>/update/app_42.apk.
            downLoadFile = new File(fileDir, getApkName());
            if (!isDownLoading) {
                isDownLoading = true;
                createNotification();
                startUpdate();
            }
        }
        // The return value is whatever the base Service gives back; this class does not choose its
        // own restart mode.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * The same name is used by DownLoadThread to decide which file in the folder to keep.
     */
    private String getApkName() {
        return "app_" + updateVersion + ".apk";
    }

    //检查校验和
    private boolean checkMd5() {
        // A missing expected MD5 counts as a pass; otherwise the file's digest from UpdateHelper
        // must match it, ignoring letter case.
        if (StringUtils.isEmpty(apkFileMd5)) {
            return true;
        }
        if (downLoadFile==null){
            return false;
        }
        String md5 = UpdateHelper.getFileMD5(downLoadFile);
        return StringUtils.equalsIgnoreCase(md5, apkFileMd5) ;
    }

    /**
     * Posted after the install notification under the same id, so a failed check replaces the
     * install prompt with this message.
     */
    private void showMd5CheckErrorNotification() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CHANNEL_ID = getApplicationContext().getString(R.string.default_notification_channel_id);
            String CHANNEL_NAME = getApplicationContext().getString(R.string.default_notification_channel_title);
            // The channel is created only when it does not exist yet, so a channel that already
            // exists keeps its current settings.
            if (notificationManager.getNotificationChannel(CHANNEL_ID) == null) {
                NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
                channel.setShowBadge(false);
                notificationManager.createNotificationChannel(channel);
            }
            mBuilder = new NotificationCompat.Builder(getApplicationContext(), CHANNEL_ID);
        } else {
            mBuilder = new NotificationCompat.Builder(this);
        }
        Intent launchIntent = new Intent(getApplicationContext(), launchClass);
        launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);


        // Tapping brings launchClass to the front with CLEAR_TOP and SINGLE_TOP, reusing an
        // existing instance instead of stacking a new one.
        PendingIntent intent = PendingIntent.getActivity(this, UpdateService.requestCode,
                launchIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        mBuilder.setContentIntent(intent);
        mBuilder.setContentTitle(getApplicationContext().getResources().getString(R.string.apk_md5_check_failed_title))
                .setContentText(app_name + getApplicationContext().getResources().getString(R.string.apk_md5_check_failed_content))
                .setTicker(app_name + getApplicationContext().getResources().getString(R.string.apk_md5_check_failed_ticker))
                .setAutoCancel(true)
                .setWhen(System.currentTimeMillis())
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), launcherIconResId))
                .setSmallIcon(launcherIconResId);
        Notification notification = mBuilder.build();
        // Assigning flags replaces whatever flags the builder set, leaving only FLAG_AUTO_CANCEL.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notificationManager.notify(NOTIFICATION_ID_FINISH, notification);
    }

    private void showDownLoadFailedNotification() {
        // Returns early when a caller has switched failure notifications off for this run.
        if (!showDownErrorNotify) {
            return;
        }
        //如果系统版本不低于26，使用通知渠道
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CHANNEL_ID = getApplicationContext().getString(R.string.default_notification_channel_id);
            String CHANNEL_NAME = getApplicationContext().getString(R.string.default_notification_channel_title);
            if (notificationManager.getNotificationChannel(CHANNEL_ID) == null) {
                NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
                channel.setShowBadge(false);
                notificationManager.createNotificationChannel(channel);
            }
            mBuilder = new NotificationCompat.Builder(getApplicationContext(), CHANNEL_ID);
        } else {
            //如果版本号小于26，不需要通知渠道
            mBuilder = new NotificationCompat.Builder(this);
        }
        Intent launchIntent = new Intent(getApplicationContext(), launchClass);
        launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);


        PendingIntent intent = PendingIntent.getActivity(this, UpdateService.requestCode,
                launchIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        mBuilder.setContentIntent(intent);
        mBuilder.setContentTitle(getString(R.string.download_fail_title))
                .setContentText(app_name + getString(R.string.download_fail_retry))
                .setTicker(app_name + getString(R.string.download_fail_retry))
                .setAutoCancel(true)
                .setWhen(System.currentTimeMillis())
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), launcherIconResId))
                .setSmallIcon(launcherIconResId);
        Notification notification = mBuilder.build();
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notificationManager.notify(NOTIFICATION_ID_FINISH, notification);
    }

    /**
     * //创建安装应用的隐式intent
     */
    private void installApk() {
        // The installer is launched directly here, and also through the completion notification's
        // PendingIntent built in handler.
        Intent installIntent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK is needed because the activity is started from a Service context, not from an
        // Activity.
        installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // From N onward the installer receives a content Uri with a read grant from FileProvider;
        // before that it receives a plain file Uri.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri contentUri = FileProvider.getUriForFile(getApplicationContext(), fileProviderPath, downLoadFile);
            installIntent.setDataAndType(contentUri, "application/vnd.android.package-archive");
        } else {
            installIntent.setDataAndType(Uri.fromFile(downLoadFile), "application/vnd.android.package-archive");
        }
        startActivity(installIntent);
    }

    /**
     * 下载apk文件
     */

    public void startUpdate() {
        // Clearing the flag here lets a later start command try again.
        if (TextUtils.isEmpty(down_url)) {
            isDownLoading = false;
            return;
        }
        DownLoadThread downLoadThread = new DownLoadThread();
        downLoadThread.start();
    }

    /**
     * Runs the blocking download off the main thread and reports back only through handler.
     */
    private class DownLoadThread extends Thread {

        @Override
        public void run() {
            // Deletes every entry in the update folder except the current version's APK, so files
            // from older versions go away while a partial file for this version stays for
            // resuming.
            File parentDir = downLoadFile.getParentFile();
            String[] fileNames = parentDir.list();
            if (fileNames != null && fileNames.length > 0) {
                for (String fileName : fileNames) {
                    if (!getApkName().equals(fileName)) {
                        FileUtils.deleteFile(new File(parentDir, fileName));
                    }
                }
            }
            Message msg = new Message();
            // downloadUpdateFile returns 1 on a complete file and -1 on any failure, so the check
            // on a positive value maps those two results to the two messages.
            long statusCode = UpdateService.this.downloadUpdateFile(down_url, downLoadFile);
            if (statusCode > 0) {
                msg.what = MSG_WHAT_DOWN_OK;
                handler.sendMessage(msg);
            } else {
                msg.what = MSG_WHAT_DOWN_ERROR;
                handler.sendMessage(msg);
            }
        }
    }

    /**
     * Built with the no-argument Handler constructor while the service is created, so it is bound
     * to that thread's looper and handleMessage runs there, not on DownLoadThread.
     */
    private final Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            Context context = getApplicationContext();
            switch (msg.what) {
                case MSG_WHAT_DOWN_ERROR: {
                    // Removes the progress notification before the failure notification is shown.
                    UpdateService.this.notificationManager.cancel(NOTIFICATION_ID);
                    showDownLoadFailedNotification();
                    UpdateService.this.isDownLoading = false;
                    // stopSelf leads to onDestroy, which also clears isDownLoading.
                    UpdateService.this.stopSelf();

                    // 下载失败事件
                    EventUtil.post(1000002, context.getResources().getString(R.string.update_download_fail));

                    break;
                }
                case MSG_WHAT_DOWN_OK: {
                    // Removes the progress notification; the Uri built next is the same one
                    // installApk builds.
                    UpdateService.this.notificationManager.cancel(NOTIFICATION_ID);
                    //创建安装
                    Intent installIntent = new Intent(Intent.ACTION_VIEW);
                    installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        //通过FileProvider创建一个content类型的Uri, 进行封装; 7.0以上必须这样!

                        installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        Uri contentUri = FileProvider.getUriForFile(getApplicationContext(), fileProviderPath, downLoadFile);
                        installIntent.setDataAndType(contentUri, "application/vnd.android.package-archive");
                    } else {
                        installIntent.setDataAndType(Uri.fromFile(downLoadFile), "application/vnd.android.package-archive");
                    }

                    NotificationCompat.Builder builder;

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        String CHANNEL_ID = context.getString(R.string.default_notification_channel_id);
                        String CHANNEL_NAME = context.getString(R.string.default_notification_channel_title);
                        if (notificationManager.getNotificationChannel(CHANNEL_ID) == null) {
                            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
                            channel.setShowBadge(false);
                            notificationManager.createNotificationChannel(channel);
                        }
                        builder = new NotificationCompat.Builder(context, CHANNEL_ID);
                    } else {
                        builder = new NotificationCompat.Builder(UpdateService.this);
                    }

                    // Tapping this notification opens the installer directly with the downloaded
                    // file.
                    PendingIntent pIntent = PendingIntent.getActivity(UpdateService.this,
                            0, installIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                    builder.setContentTitle(getString(R.string.click_update))
                            .setContentText(app_name + getString(R.string.click_update_content))
                            .setContentIntent(pIntent)
                            .setTicker(app_name + getString(R.string.download_finished))
                            .setAutoCancel(true)
                            .setWhen(System.currentTimeMillis())
                            .setLargeIcon(BitmapFactory.decodeResource(getResources(), launcherIconResId))
                            .setSmallIcon(launcherIconResId);
                    Notification notification = builder.build();
                    // Assigning flags leaves only FLAG_NO_CLEAR, so the user cannot swipe this
                    // notification away and the builder's auto-cancel bit is dropped.
                    notification.flags = Notification.FLAG_NO_CLEAR;
                    notificationManager.notify(NOTIFICATION_ID_FINISH, notification);
                    // The MD5 check runs only after the install notification is posted; a failure
                    // replaces it through showMd5CheckErrorNotification.
                    if (checkMd5()) {
                        UpdateService.this.isDownLoading = false;
                        UpdateService.this.installApk();
                        UpdateService.this.stopSelf();
                        // 校验通过事件
                        EventUtil.post(1000003, UpdateService.this.downLoadFile);
                    } else {
                        // The rejected file is not deleted here; its saved resume info has start
                        // equal to length, so the next download begins again from byte 0.
                        showMd5CheckErrorNotification();
                        UpdateService.this.isDownLoading = false;
                        EventUtil.post(1000002, context.getResources().getString(R.string.apk_md5_check_failed_content));
                        UpdateService.this.stopSelf();
                    }
                    break;
                }
            }
        }
    };
    /**
     * Kept so onDestroy can disconnect a transfer still in progress; every exit from
     * downloadUpdateFile sets it back to null.
     */
    private HttpURLConnection conn = null;

    /**
     * Returns null when nothing has been saved under "down_load_app_info"; otherwise it rebuilds
     * the saved JSON with GsonUtil.
     */
    private DownLoadInfo getDownloadInfo() {
        String downloadInfo = SPHelper.getStringData("down_load_app_info", null);
        if (TextUtils.isEmpty(downloadInfo)) {
            return null;
        }
        return GsonUtil.fromJson(downloadInfo, DownLoadInfo.class);
    }

    private void saveDownloadInfo(int start, int length, String url) {
        // Nothing is saved when the length is unknown or not positive (for example -1 for a
        // chunked reply), when the URL is empty, or when start is past the end, so an earlier
        // record stays in place.
        if (length <= 0 || TextUtils.isEmpty(url) || start > length) {
            return;
        }
        // For example, start 3000 and length 10000 for the same URL make the next run send Range
        // bytes=3000-10000 and seek to 3000.
        DownLoadInfo downloadInfo = new DownLoadInfo();
        downloadInfo.start = start;
        downloadInfo.length = length;
        downloadInfo.url = url;
        if (downLoadFile != null) {
            downloadInfo.savePath = downLoadFile.getPath();
        }
        SPHelper.saveStringData("down_load_app_info", GsonUtil.toJson(downloadInfo));
    }
    /**
     * //创建用于下载的通知
     */
    public void createNotification() {
        // Must run before downloadUpdateFile, which reuses mBuilder and notificationManager for
        // its progress updates.
        Context context = getApplicationContext();
        notificationManager = (NotificationManager)
                getSystemService(NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CHANNEL_ID = context.getString(R.string.default_notification_channel_id);
            String CHANNEL_NAME = context.getString(R.string.default_notification_channel_title);
            if (notificationManager.getNotificationChannel(CHANNEL_ID) == null) {
                NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
                channel.setShowBadge(false);
                notificationManager.createNotificationChannel(channel);
            }
            mBuilder = new NotificationCompat.Builder(context, CHANNEL_ID);
        } else {
            mBuilder = new NotificationCompat.Builder(this);
        }
        // The bar starts at 0 of 100; later updates replace it with byte counts, so the scale
        // changes to the file length.
        mBuilder.setContentTitle(app_name + " " + getString(R.string.downloading_status))
                .setContentInfo("%0")
                .setTicker(app_name + " " + getString(R.string.downloading_status))
                .setSmallIcon(launcherIconResId)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), launcherIconResId))
                .setOngoing(false)
                .setOnlyAlertOnce(true)
                .setDefaults(Notification.DEFAULT_SOUND)
                .setProgress(100, 0, false);
        notificationManager.notify(NOTIFICATION_ID, mBuilder.build());
    }

    /**
     * 下载更新APK文件的类
     *
     * @param path apk下载地址
     * @param file 文件路径
     * @return 1 表示下载成功；-1 表示下载失败
     */
    public long downloadUpdateFile(String path, File file) {
        // Returns 1 when the bytes written plus the resume offset reach the expected length, and
        // -1 on any other result; the resume record is saved along the way.
        progress = 0; //该值为百分比
        int length = 0;
        int readTotal = 0;
        int start = 0;
        try {
            DownLoadInfo downloadInfo = getDownloadInfo();
            // A finished download (say, one whose MD5 was refused) starts over too, as does one
            // whose part is gone.
            boolean reset = downloadInfo == null || !(path.equals(downloadInfo.url)) || downloadInfo.start >= downloadInfo.length
                    || !file.exists();
            // Connect and read each time out after 10 seconds, and a timeout ends in the
            // IOException branch.
            conn = (HttpURLConnection) new URL(path).openConnection();
            conn.setConnectTimeout(10000);//连接时间
            conn.setReadTimeout(10000);
            conn.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 5.0; Windows NT; DigExt)");
            // 设置范围，格式为Range：bytes x-y; x开始位置 y结束位置
            if (!reset) {
                // The saved start becomes the file offset, and the header's upper bound is the
                // saved total length.
                start = downloadInfo.start;
                conn.setRequestProperty("Range", "bytes=" + start + "-" + downloadInfo.length);
            }

            int code = conn.getResponseCode(); //从服务器获得一个响应码
            // A 200 reply means the server sent the whole body even if a range was requested, so
            // writing restarts at offset 0.
            if (code == HttpURLConnection.HTTP_OK) {
                // The whole file came, the range asked for or not: it is written from the start.
                reset = true;
                start = 0;
            }
            // Any other status code returns -1 without changing the saved resume info.
            if (code == HttpURLConnection.HTTP_OK || code == HttpURLConnection.HTTP_PARTIAL) {
                //获得网络输入流
                InputStream inputStream = conn.getInputStream();
                // For a 206 reply this header gives only the remaining bytes, so when resuming the
                // saved total replaces it.
                length = conn.getContentLength(); //APP的大小
                if (!reset) {
                    length = downloadInfo.length;
                }
                /**实现apk文件的下载 以及动态的显示进度*/

                byte[] b = new byte[1024 * 1024 * 4];
                if (!reset) {
                    // 断点续传时先显示已下载的进度
                    progress = (long) ((start / (double) length) * 100);
                    mBuilder.setProgress(length, start, false);
                    mBuilder.setContentInfo(progress + "%");
                    notificationManager.notify(NOTIFICATION_ID, mBuilder.build());
                    EventUtil.post(1000001, progress);
                }
                //打开目标文件用于写入
                int len = 0; //每次读取的数量
                // Mode "rwd" writes the file content to storage on each write before the call
                // returns.
                RandomAccessFile accessFile = new RandomAccessFile(file, "rwd");
                // Seeking to 0 on a fresh download, or to the saved offset when resuming, keeps
                // the bytes written before.
                accessFile.seek(start);
                // An unknown length (-1, a chunked answer) empties the file for the writes to fill.
                accessFile.setLength(Math.max(length, 0));
                long updateProgressLastTime = System.currentTimeMillis();

                while ((len = inputStream.read(b)) != -1) {
                    //向文件中写数据
                    accessFile.write(b, 0, len);
                    readTotal += len;
                    // Notification, resume record and progress event are refreshed at most once
                    // every 50 ms, so the saved offset can lag the bytes written; a resume then
                    // rewrites that gap from the saved offset.
                    if (System.currentTimeMillis() - updateProgressLastTime > 50) {
                        updateProgressLastTime = System.currentTimeMillis();
                        int readLen = readTotal + start;
                        // For example, 2,000,000 bytes read after a start of 3,000,000 out of
                        // 10,000,000 gives 50%.
                        progress = (long) ((readLen / (double) length) * 100);
                        mBuilder.setProgress(length, readLen, false);
                        mBuilder.setContentInfo(progress + "%");
                        notificationManager.notify(NOTIFICATION_ID, mBuilder.build());
                        saveDownloadInfo(readLen, length, path);
                        // 下载进度事件
                        EventUtil.post(1000001, progress);
                    }

                }
                inputStream.close();
                accessFile.close();
                // A stream that ends early keeps its offset so the next run can resume, and
                // returns -1.
                if (readTotal + start < length) {
                    saveDownloadInfo(readTotal + start, length, path);
                    conn = null;
                    return -1;
                }
                // Saving start equal to length marks the download as finished, which the reset
                // rule treats as a reason to start over next time.
                saveDownloadInfo(readTotal + start, length, path);
            } else {
                conn = null;
                return -1;
            }
        } catch (IOException e) {
            e.printStackTrace();
            // If the error comes before a length is known, length is still 0, so saveDownloadInfo
            // keeps the earlier record unchanged.
            saveDownloadInfo(readTotal + start, length, path);
            conn = null;
            return -1;
        }
        conn = null;

        return 1;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service cannot be bound; it works only through start commands.
        return null;

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the guard even when the download thread has not finished, so a later start can
        // begin a new download.
        isDownLoading = false;
        HttpURLConnection conn = this.conn;
        if (conn != null) {
            // Disconnects the connection still held by a running download, if any.
            conn.disconnect();
        }
    }
}
