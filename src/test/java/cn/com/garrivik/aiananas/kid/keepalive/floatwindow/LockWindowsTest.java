/*
 * Drives the keepalive lock windows, which appear as views added through the WindowManager, and
 * checks what each one shows and how it closes. overlays reads the shadow window manager's list of
 * views, so a shown window is one whose view is in that list and a closed one has dropped out. The
 * setting lock is opened through enterPin, which clicks the pad's digit buttons and enter, against
 * the parent PIN hash stored before each test. The temp, eye-rest, course and time windows are
 * checked for their text, countdowns and close paths, and one test uses the cloud to look up the
 * parent's phone.
 */
package cn.com.garrivik.aiananas.kid.keepalive.floatwindow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cloudstandin.CloudStandIn;

import cn.com.garrivik.aiananas.kid.keepalive.R;
import cn.com.garrivik.aiananas.kid.keepalive.Utils;
import cn.com.garrivik.aiananas.kid.keepalive.widget.CloseButton;
import cn.com.garrivik.abudid.UUIDManager;
import cn.com.garrivik.sdk.cloudapi.api.AbCrypto;
import cn.com.garrivik.sdk.core.cache.BizCache;
import cn.com.garrivik.testing.Cloud;


import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class LockWindowsTest {

    private final Application context = RuntimeEnvironment.getApplication();

    @Before
    public void parentPin() throws Exception {
        // Stored as a SHA-1 hash. The tests type 2468 in clear and expect it to open the setting
        // lock.
        Utils.setSwitchParentPassword(context, AbCrypto.sha1("2468"));
    }

    private List<View> overlays() {
        WindowManager wm = context.getSystemService(WindowManager.class);
        // The shadow holds every view currently added to the window manager, so a removed window
        // is no longer in this list.
        return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Types a PIN on the window's pad and presses enter. */
    private static void enterPin(View root, String pin) {
        // Indexed by digit, so c - '0' picks the button. The PIN must hold only 0-9, or the index
        // falls outside the array.
        int[] digits = {R.id.btn_num_0, R.id.btn_num_1, R.id.btn_num_2, R.id.btn_num_3, R.id.btn_num_4,
                R.id.btn_num_5, R.id.btn_num_6, R.id.btn_num_7, R.id.btn_num_8, R.id.btn_num_9};
        for (char c : pin.toCharArray()) {
            root.findViewById(digits[c - '0']).performClick();
        }
        root.findViewById(R.id.btn_enter_pin).performClick();
    }

    @Test
    public void theSettingLockOpensWithTheParentsPinAndLocksOutAfterFiveWrongOnes() {
        AtomicReference<Boolean> closed = new AtomicReference<>();
        SettingLockWindow window = new SettingLockWindow();
        // closed receives the callback's value when the window closes, and stays null while the
        // window is still up.
        window.show(context, closed::set);
        View root = window.getLockView();
        assertTrue(overlays().contains(root));
        assertFalse(text(root, R.id.txt_settings_tips1).isEmpty());

        root.findViewById(R.id.btn_setting_show_pin).performClick();
        // Five wrong PINs in a row reach the lock-out, and the error line then shows the locked
        // text instead of the tries left.
        for (int i = 1; i <= 5; i++) {
            enterPin(root, "1111");
        }
        assertEquals(context.getString(R.string.pin_view_locked), text(root, R.id.tv_error));
        enterPin(root, "2468");
        // While locked out, even the right PIN is refused, so the callback has not run.
        assertEquals(null, closed.get());

        // the lock-out ends at the day's end: once past, the right PIN opens the window
        BizCache.setVerifyParentPasswordEnableTs(context, System.currentTimeMillis() / 1000 - 1);
        enterPin(root, "2468");
        assertEquals(true, closed.get());
        assertFalse(overlays().contains(root));
        // A successful entry also resets the stored error count to zero.
        assertEquals(0, Utils.getVerifyParentPasswordErrorTimes(context));
    }

    @Test
    public void aWrongPinCountsDownTheTriesLeft() {
        SettingLockWindow window = new SettingLockWindow();
        window.show(context, isTempUnlock -> { });
        View root = window.getLockView();

        enterPin(root, "1357");

        // One wrong PIN leaves 4 tries of 5, shown between the two string parts, and the window
        // stays up.
        assertEquals(context.getString(R.string.pin_view_retry_times_1) + 4 + context.getString(R.string.pin_view_retry_times_2),
                text(root, R.id.tv_error));
        assertTrue(window.isLocked());
    }

    @Test
    public void aLockWindowTheSystemRefusesIsShownOnTheNextTry() {
        WindowManager windows = context.getSystemService(WindowManager.class);
        // This proxy plays a system without overlay permission: addView throws, and every other
        // call goes to the real window manager.
        WindowManager refusing = (WindowManager) Proxy.newProxyInstance(WindowManager.class.getClassLoader(), new Class<?>[]{WindowManager.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("addView")) {
                        throw new WindowManager.BadTokenException("permission denied for window type 2038");
                    }
                    return method.invoke(windows, args);
                });
        // getApplicationContext returns the wrapper itself, so the window cannot reach past it to
        // the real application's window manager.
        Context withoutOverlayPermission = new ContextWrapper(context) {
            @Override
            public Context getApplicationContext() {
                return this;
            }

            @Override
            public Object getSystemService(String name) {
                return Context.WINDOW_SERVICE.equals(name) ? refusing : super.getSystemService(name);
            }
        };
        SettingLockWindow window = new SettingLockWindow();
        try {
            window.show(withoutOverlayPermission, isTempUnlock -> { });
            fail();
        } catch (WindowManager.BadTokenException expected) {
            // The failed add leaves the window unlocked rather than marked as shown.
            assertFalse(window.isLocked());
        }
        // After the failure and an unlock, the window must still be reusable: the next show on the
        // real context adds its view.
        window.unlock(context);

        window.show(context, isTempUnlock -> { });
        assertTrue(overlays().contains(window.getLockView()));
    }

    @Test
    public void theTempLockCountsDownInAutoModeAndDialsTheParentInManualMode() throws Exception {
        // 90 s ahead, in seconds. By the time the text is read it shows 01:30 or 01:29, hence a
        // pattern that allows either.
        Utils.setUnlockScreenTs(context, System.currentTimeMillis() / 1000 + 90);
        TempLockWindow auto = new TempLockWindow();
        // true selects the auto mode: the countdown is visible and the contact button is gone.
        auto.show(context, true, null);
        assertEquals(View.VISIBLE, auto.getLockView().findViewById(R.id.txt_tmp_lock_countdown).getVisibility());
        assertTrue(text(auto.getLockView(), R.id.txt_tmp_lock_countdown).matches("01:(29|30)"));
        assertEquals(View.GONE, auto.getLockView().findViewById(R.id.btn_tmp_lock_contact_parent).getVisibility());
        auto.unlock(context);

        CloudStandIn cloud = Cloud.start();
        // The only reply needed is the parent's phone for role 7, which the contact button asks
        // for.
        cloud.load("{\"kid\": {\"GET /v1/kid/role/7/parent/phone\": {\"phone\": \"13800000000\"}}}");
        // The window's request needs the cloud's addresses and the kid's identity, and role 7
        // matches the path loaded above.
        BizCache.setEnv(context, Cloud.natsUrl(), Cloud.httpUrl(), "", "");
        UUIDManager.getInstance().setKidsUUID(context, "aiananasKidsAppGroup", "kid-uuid");
        UUIDManager.getInstance().setRoleId(context, "aiananasKidsAppGroup", "7");
        UUIDManager.getInstance().setVkey(context, "aiananasKidsAppGroup", "vkey-7");
        IntentFilter dial = new IntentFilter(Intent.ACTION_DIAL);
        dial.addDataScheme("tel");
        // A dialer activity that accepts ACTION_DIAL with tel: data is registered, so the dial
        // intent has an activity to resolve to.
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(new ComponentName("com.example.dialer", "Dialer"));
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(new ComponentName("com.example.dialer", "Dialer"), dial);
        TempLockWindow manual = new TempLockWindow();
        manual.show(context, false, null);
        assertEquals(View.GONE, manual.getLockView().findViewById(R.id.txt_tmp_lock_countdown).getVisibility());

        manual.getLockView().findViewById(R.id.btn_tmp_lock_contact_parent).performClick();
        AtomicReference<Uri> dialled = new AtomicReference<>();
        long end = System.currentTimeMillis() + 10_000;
        // The number arrives from a background request. Each pass idles the main looper, drains
        // started activities and sleeps 10 ms, until a dial intent appears or 10 s pass.
        while (dialled.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent started;
            while ((started = shadowOf(context).getNextStartedActivity()) != null) {
                if (Intent.ACTION_DIAL.equals(started.getAction())) {
                    dialled.set(started.getData());
                }
            }
            Thread.sleep(10);
        }
        cloud.stop();
        // The dialled URI carries the number from the cloud's reply.
        assertEquals(Uri.parse("tel:13800000000"), dialled.get());
    }

    @Test
    public void theEyeRestWindowRotatesItsTipsAndCountsDown() throws InterruptedException {
        // descIndex is static and advances with each window shown. It is reset so the first window
        // gets the first description and the second the next.
        EyeProtectWindow.descIndex = 0;
        EyeProtectWindow first = new EyeProtectWindow();
        // 125 s of rest: after about one second 124 s remain, which is 2 min 4 s, so the countdown
        // starts with 2 minutes.
        first.show(context, 125, null);
        String tip1 = text(first.getLockView(), R.id.txt_protect_eye_tips);
        EyeProtectWindow second = new EyeProtectWindow();
        // A zero-length rest shows the waiting text instead of a countdown.
        second.show(context, 0, null);
        // Sleeps past one second so each updateCountdown sees time elapsed since its show.
        Thread.sleep(1100);
        first.updateCountdown(context);
        second.updateCountdown(context);
        String countdown = text(first.getLockView(), R.id.txt_protect_eye_countdown);

        assertEquals(context.getString(R.string.eye_protect_descriptions_1), tip1);
        assertEquals(context.getString(R.string.eye_protect_descriptions_2), text(second.getLockView(), R.id.txt_protect_eye_tips));
        assertTrue(countdown.startsWith(context.getString(R.string.count_down) + 2 + context.getString(R.string.minutes)));
        assertEquals(context.getString(R.string.waiting_for_unlock), text(second.getLockView(), R.id.txt_protect_eye_countdown));
    }

    @Test
    public void theCourseWindowListsTheInstalledCourseAppsOrAsksToSetThemUp() {
        PackageInfo course = new PackageInfo();
        course.packageName = "com.example.course";
        course.applicationInfo = new android.content.pm.ApplicationInfo();
        course.applicationInfo.packageName = course.packageName;
        shadowOf(context.getPackageManager()).installPackage(course);
        Utils.setCoursePackages(context, Arrays.asList("com.example.course", "com.example.absent"));

        CourseLockWindow window = new CourseLockWindow();
        window.show(context, null);
        RecyclerView list = window.getLockView().findViewById(R.id.list_course_app);
        // Only the installed one of the two configured packages is listed, and com.example.absent
        // is dropped.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(context.getString(R.string.go_to_study), text(window.getLockView(), R.id.btn_course_protect_close));
        window.unlock(context);

        Utils.setCoursePackages(context, Arrays.asList("com.example.absent"));
        CourseLockWindow none = new CourseLockWindow();
        none.show(context, null);
        // With no configured package installed, the list is hidden and the button text asks to set
        // apps up.
        assertEquals(View.GONE, none.getLockView().findViewById(R.id.list_course_app).getVisibility());
        assertEquals(context.getString(R.string.go_to_config_application), text(none.getLockView(), R.id.btn_course_protect_close));
    }

    @Test
    public void theTimeWindowsShowTheirTextAndCloseWithTheCloseButton() {
        AtomicReference<Boolean> closed = new AtomicReference<>();
        TimeIntervalLockWindow interval = new TimeIntervalLockWindow();
        interval.show(context, "22:00 - 07:00", () -> closed.set(true));
        assertEquals("22:00 - 07:00", text(interval.getLockView(), R.id.txt_lock_time_interval_desc));
        // The close button must be shown before it is clicked, and its inner btn_close view is
        // what takes the click.
        interval.showClose();
        ((CloseButton) interval.getLockView().findViewById(R.id.btn_lock_time_interval_close)).findViewById(R.id.btn_close).performClick();
        // The close callback has run and the window has left the locked state.
        assertEquals(true, closed.get());
        assertFalse(interval.isLocked());

        TimeLimitExceededWindow limit = new TimeLimitExceededWindow();
        // Shown with a null callback. The test only checks that its view is added.
        limit.show(context, "今天的时间用完了", null);
        assertTrue(overlays().contains(limit.getLockView()));
    }
}
