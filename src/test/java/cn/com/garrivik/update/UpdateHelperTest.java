/*
 * Exercises the update flow end to end against local servers. Each test offers version 2200,
 * accepts the dialog and runs the UpdateService that the click starts. It then checks whether an
 * install intent follows and which file ends up in the external cache. Setup starts a fresh
 * CloudStandIn serving a 300,000-byte APK. Some tests first plant a partial file with saved
 * progress, or swap in servers that ignore ranges, that stall, or whose bytes fail the MD5 check.
 */
package cn.com.garrivik.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import androidx.core.content.FileProvider;

import cloudstandin.CloudStandIn;

import cn.com.garrivik.sdk.core.utils.GsonUtil;
import cn.com.garrivik.testing.Cloud;
import cn.com.garrivik.update.callback.UpdateHandleCallBack;
import cn.com.garrivik.update.net.AppUpdateOutput;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class UpdateHelperTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final byte[] apk = new byte[300_000];
    private CloudStandIn cloud;
    private Activity activity;
    private UpdateHelper helper;

    @Before
    public void aNewerVersionInTheCloud() throws Exception {
        cloud = Cloud.start();
        // FileProvider keeps its roots across tests, each of which has its own cache folder.
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
        // A fixed seed gives the same pseudo-random APK bytes on every run.
        new Random(7).nextBytes(apk);
        cloud.files.put("/apk/kid.apk", apk);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        helper = new UpdateHelper(activity, null);
    }

    @After
    public void stop() throws Exception {
        cloud.stop();
    }

    /** The offer as the update check answers it. */
    private static AppUpdateOutput offer(String md5) {
        return offer(md5, Cloud.httpUrl() + "/apk/kid.apk");
    }

    private static AppUpdateOutput offer(String md5, String url) {
        // acceptAndDownload asserts version_code 2200 on the service intent, and apkFile() names
        // the download after it.
        return GsonUtil.fromJson("{\"version_code\": 2200, \"force\": 0, \"md5\": \"" + md5
                + "\", \"url\": \"" + url + "\", \"description\": \"新版本\"}", AppUpdateOutput.class);
    }

    /** Accepts the offer and runs UpdateService until it hands the APK on or gives up. */
    private Intent acceptAndDownload(AppUpdateOutput update) throws Exception {
        helper.handleUpdate(activity, R.drawable.notify, Activity.class, "kid", "cn.com.garrivik.aiananas.kid.fileprovider", update,
                new UpdateHandleCallBack() {
                    @Override
                    public void onDismissNotForce() {
                    }

                    @Override
                    public void onAppExit() {
                    }
                });
        // The offer dialog is the last one shown, and clicking its positive button accepts the
        // update.
        AlertDialog offer = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric only records started services, so the test takes the intent from the queue
        // and creates and starts the service by hand.
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(2200, start.getIntExtra(UpdateService.EXTRA_UPDATE_VERSION, 0));
        Robolectric.buildService(UpdateService.class, start).create().startCommand(0, 1);
        long end = System.currentTimeMillis() + 20_000;
        // Waits at most 20 s for the service's static flag to drop. Idling the main looper
        // meanwhile lets work that the download posts there run.
        while (UpdateService.isDownLoading && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // The next started activity is the installer hand-off, or null when the service gave up or
        // refused the file.
        return shadowOf(app).getNextStartedActivity();
    }

    /** A download of the offer stopped after its first 100,000 bytes: the part and its saved progress. */
    private void firstThirdDownloaded(AppUpdateOutput update) throws Exception {
        apkFile().getParentFile().mkdirs();
        try (FileOutputStream part = new FileOutputStream(apkFile())) {
            part.write(apk, 0, 100_000);
        }
        // Saved progress in the form the test expects the service to read: 100,000 of 300,000
        // bytes done, for the same URL as the offer.
        SPHelper.saveStringData("down_load_app_info", "{\"start\": 100000, \"length\": 300000, \"url\": \"" + update.url + "\"}");
    }

    private File apkFile() {
        return new File(app.getExternalCacheDir(), "update/app_2200.apk");
    }

    @Test
    public void anOfferedUpdateIsDownloadedVerifiedAndHandedToTheInstaller() throws Exception {
        // The expected MD5 comes from UpdateHelper's own getFileMD5, so it is in whatever format
        // the service compares against.
        Intent install = acceptAndDownload(offer(UpdateHelper.getFileMD5(write(apk))));

        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // A content URI rather than a file path means the file is shared through the FileProvider
        // authority that handleUpdate was given.
        assertEquals("content", install.getData().getScheme());
        assertTrue(Arrays.equals(apk, Files.readAllBytes(apkFile().toPath())));
    }

    @Test
    public void anInterruptedDownloadResumesWhereItStopped() throws Exception {
        String md5 = UpdateHelper.getFileMD5(write(apk));
        AppUpdateOutput update = offer(md5);
        firstThirdDownloaded(update);
        // the cloud's copy differs in the part already here: only a resumed download ends with the right file
        byte[] served = apk.clone();
        // Bytes 0 to 99,999 of the served copy are zeros, while bytes 100,000 to 299,999 match the
        // original.
        Arrays.fill(served, 0, 100_000, (byte) 0);
        cloud.files.put("/apk/kid.apk", served);

        Intent install = acceptAndDownload(update);

        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(md5, UpdateHelper.getFileMD5(apkFile()));
    }

    @Test
    public void aDownloadWhosePartIsGoneStartsOver() throws Exception {
        String md5 = UpdateHelper.getFileMD5(write(apk));
        AppUpdateOutput update = offer(md5);
        firstThirdDownloaded(update);
        // The progress record still claims 100,000 bytes but the part is gone, and the test
        // expects the whole file to be fetched again.
        apkFile().delete();

        Intent install = acceptAndDownload(update);

        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(md5, UpdateHelper.getFileMD5(apkFile()));
    }

    @Test
    public void aServerThatIgnoresTheRangeAndSendsChunksGivesTheWholeFile() throws Exception {
        HttpServer whole = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        whole.createContext("/kid.apk", exchange -> {
            // A length of 0 makes HttpServer send a chunked body with status 200 for every
            // request, whatever Range header came in.
            exchange.sendResponseHeaders(200, 0);
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(apk);
            }
        });
        whole.start();
        String md5 = UpdateHelper.getFileMD5(write(apk));
        AppUpdateOutput update = offer(md5, "http://127.0.0.1:" + whole.getAddress().getPort() + "/kid.apk");
        // With a 100,000-byte part on disk, appending the full body would give 400,000 bytes and
        // fail the MD5 check.
        firstThirdDownloaded(update);

        Intent install = acceptAndDownload(update);
        whole.stop(0);

        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(md5, UpdateHelper.getFileMD5(apkFile()));
    }

    @Test
    public void aStalledDownloadGivesUp() throws Exception {
        try (ServerSocket stalled = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            new Thread(() -> {
                try (Socket client = stalled.accept()) {
                    // Promises 300,000 bytes, sends 10, then holds the socket for 30 s, which is
                    // longer than acceptAndDownload's 20 s wait. If isDownLoading is false
                    // afterwards, the service stopped on its own.
                    client.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 300000\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                    client.getOutputStream().write(apk, 0, 10);
                    Thread.sleep(30_000);
                } catch (Exception e) {
                    // the test is over
                }
            }).start();

            // This MD5 is never compared, because the download does not complete.
            Intent install = acceptAndDownload(offer("0123456789abcdef0123456789abcdef",
                    "http://127.0.0.1:" + stalled.getLocalPort() + "/kid.apk"));

            assertNull(install);
            assertFalse(UpdateService.isDownLoading);
        }
    }

    @Test
    public void anApkWithTheWrongMd5IsRefused() throws Exception {
        // This hex string is not the APK's sum, so the downloaded file fails the check.
        Intent install = acceptAndDownload(offer("0123456789abcdef0123456789abcdef"));

        assertNull(install);
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        assertEquals(app.getString(R.string.apk_md5_check_failed_title),
                shadowOf(shadowOf(notifications).getNotification(UpdateService.NOTIFICATION_ID_FINISH)).getContentTitle());

        // offered again, the finished download starts over
        Intent retried = acceptAndDownload(offer(UpdateHelper.getFileMD5(write(apk))));
        assertEquals(Intent.ACTION_VIEW, retried.getAction());
    }

    private static File write(byte[] bytes) throws Exception {
        // getFileMD5 works on a File, so the bytes are written to a temp file first.
        File file = File.createTempFile("apk", ".apk");
        Files.write(file.toPath(), bytes);
        return file;
    }
}
