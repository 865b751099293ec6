/*
 * Checks that push registration picks the vendor from Build.MANUFACTURER and that messages from
 * each vendor path reach JS as events. register sets the maker, builds a new Bridge and asks
 * AbPushManager for a token. The tests then feed a message and a notification through the Huawei
 * service, the Xiaomi client or AliPushManager, and idle the main looper so posted work runs.
 * Finally they compare the Bridge's recorded events, each written as "name: payload".
 */
package cn.com.garrivik.aiananas.kid.AbSdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Build;
import android.os.Looper;

import cn.com.garrivik.aiananas.kid.service.AbHuaweiPushService;
import cn.com.garrivik.pushlib.AliPushManager;
import cn.com.garrivik.pushlib.AndroidPushMessage;
import cn.com.garrivik.pushlib.PushMessage;
import cn.com.garrivik.testing.Answer;
import cn.com.garrivik.testing.Bridge;
import cn.com.garrivik.testing.Cloud;

import com.huawei.hms.push.HmsMessageService;
import com.huawei.hms.push.RemoteMessage;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushMessage;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AbPushManagerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private Bridge bridge;

    /**
     * The maker is set before the Bridge and module exist, so registerPush sees it. The answer is
     * JSON naming the vendor, with a token of word characters.
     */
    private String register(String maker) throws InterruptedException {
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", maker);
        bridge = new Bridge(app);
        Answer answer = new Answer();
        bridge.<AbPushManager>module("AbPushManager").registerPush("client-1", answer);
        return (String) Cloud.await(answer);
    }

    /**
     * The pass-through event for a message body of {"hello":1}. The body stays a JSON string
     * inside the payload, and the title is empty.
     */
    private static final String MESSAGE = "PushDidRvcMessage: {\"body\":\"{\\\"hello\\\":1}\",\"messageType\":\"pass_through\",\"title\":\"\"}";

    @Test
    public void onAHuaweiTheHmsTokenAndMessagesReachJs() throws Exception {
        assertTrue(register("HUAWEI").matches("\\{\"vendor\":\"huawei\",\"push_token\":\"\\w+\"}"));

        // The service is started with the HMS messaging intent, which carries the body and a
        // notification with badge 3.
        Robolectric.buildService(AbHuaweiPushService.class, HmsMessageService.messagingIntent(app,
                new RemoteMessage("{\"hello\":1}", new RemoteMessage.Notification("Title", "Body", 3)))).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();

        // On this path the notification payload is a quoted JSON string, not an object, which is
        // why its inner quotes are escaped twice.
        assertEquals(Arrays.asList(MESSAGE, "PushDidRevNotification: \"{\\\"title\\\":\\\"Title\\\",\\\"body\\\":\\\"Body\\\","
                + "\\\"data\\\":\\\"{\\\\\\\"hello\\\\\\\":1}\\\",\\\"badge\\\":3}\""), bridge.events);
    }

    @Test
    public void onAXiaomiTheMiPushIdAndMessagesReachJs() throws Exception {
        assertTrue(register("Xiaomi").matches("\\{\"vendor\":\"xiaomi\",\"push_token\":\"\\w+\"}"));

        MiPushClient.deliverPassThrough(app, new MiPushMessage("{\"hello\":1}", null, null));
        // The notification's data becomes the "data" field, and the badge is 0 on this path.
        MiPushClient.deliverNotification(app, new MiPushMessage("d", "Title", "Body"));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList(MESSAGE, "PushDidRevNotification: \"{\\\"title\\\":\\\"Title\\\",\\\"body\\\":\\\"Body\\\","
                + "\\\"data\\\":\\\"d\\\",\\\"badge\\\":0}\""), bridge.events);
    }

    @Test
    public void elsewhereAliPushRegistersDeliversAndUnregisters() throws Exception {
        assertTrue(register("Google").matches("\\{\"vendor\":\"google\",\"push_token\":\"\\w+\"}"));
        AliPushManager push = AliPushManager.getInstance();
        PushMessage message = new PushMessage();
        message.body = "b";
        AndroidPushMessage notification = new AndroidPushMessage("T", "B", "D");

        push.deliverMessage(message);
        push.deliverNotification(notification);
        push.deliverNotificationOpened(notification);
        push.deliverChannelOpen();
        String shown = "{\"title\":\"T\",\"body\":\"B\",\"data\":\"D\",\"badge\":0}";
        // The four deliveries come out in the order they were made, and here the notification
        // payload is a plain JSON object rather than a quoted string.
        assertEquals(Arrays.asList("PushDidRvcMessage: {\"body\":\"b\"}", "PushDidRevNotification: " + shown,
                "PushDidOpenNotification: " + shown, "PushDidChannelOpen: true"), bridge.events);

        Answer unregistered = new Answer();
        bridge.<AbPushManager>module("AbPushManager").unRegisterPush(unregistered);
        // After unregistering answers true, deliverMessage returns false for the same message.
        assertEquals(true, unregistered.get());
        assertFalse(push.deliverMessage(message));
    }
}
