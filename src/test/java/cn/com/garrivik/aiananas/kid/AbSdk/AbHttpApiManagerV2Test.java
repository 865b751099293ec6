/*
 * Drives AbHttpApiManagerV2.get against /v1/kid/info to check the order of its refusals: no
 * network first, then missing app info, then a missing UUID or activation. The identity values
 * live in UUIDManager under the "aiananasKidsAppGroup" group. Each case is told apart by its code
 * and its string-resource message.
 */
package cn.com.garrivik.aiananas.kid.AbSdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.com.garrivik.abudid.UUIDManager;
import cn.com.garrivik.aiananas.kid.R;
import cn.com.garrivik.testing.Answer;
import cn.com.garrivik.testing.Bridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AbHttpApiManagerV2Test {

    private final Application app = RuntimeEnvironment.getApplication();
    private final Bridge bridge = new Bridge(app);
    private final AbHttpApiManagerV2 api = bridge.module("AbHttpApiManagerV2");

    /**
     * Every test makes this same call and reads the answer at once, so only the stored state and
     * the network decide the result.
     */
    private String get() {
        Answer answer = new Answer();
        api.get("/v1/kid/info", null, "{}", "", answer);
        return (String) answer.get();
    }

    @Test
    public void withThePlatformKeyHiddenACallWaitsForActivation() {
        UUIDManager.getInstance().setKidsUUID(app, "aiananasKidsAppGroup", "kid-uuid");
        UUIDManager.getInstance().setRoleId(app, "aiananasKidsAppGroup", "7");
        UUIDManager.getInstance().setVkey(app, "aiananasKidsAppGroup", "vkey-7");
        // Even with UUID, role id and vkey all stored, the call is refused with status 401 and
        // code -1.
        assertEquals("rejected 401 {\"code\":-1,\"message\":\"" + app.getString(R.string.waiting_for_active) + "\",\"userInfo\":\"\"}", get());
    }

    @Test
    public void offlineWithoutAppInfoOrWithoutAUuidNothingIsSent() {
        bridge.onHostDestroy();
        ConnectivityManager network = app.getSystemService(ConnectivityManager.class);
        NetworkInfo online = network.getActiveNetworkInfo();
        // The saved NetworkInfo is put back right after, so the later steps pass the connectivity
        // check and reach the app-info check.
        shadowOf(network).setActiveNetworkInfo(null);
        assertEquals("rejected 10000 {\"code\":10000,\"message\":\"" + app.getString(R.string.connect_error)
                + "\",\"userInfo\":\"\"}", get());
        shadowOf(network).setActiveNetworkInfo(online);

        assertEquals("rejected 10000 {\"code\":10000,\"message\":\"" + app.getString(R.string.load_user_info_error)
                + "\",\"userInfo\":\"\"}", get());

        // With a role id but no UUID, the refusal is again 401 with the waiting message, but its
        // code is not -1, which tells it apart from the case in the first test.
        UUIDManager.getInstance().setRoleId(app, "aiananasKidsAppGroup", "7");
        String noUuid = get();
        assertTrue(noUuid, noUuid.startsWith("rejected 401 {\"code\":")
                && noUuid.endsWith("\"message\":\"" + app.getString(R.string.waiting_for_active) + "\",\"userInfo\":\"\"}"));
        assertFalse(noUuid.contains("\"code\":-1,"));
    }
}
