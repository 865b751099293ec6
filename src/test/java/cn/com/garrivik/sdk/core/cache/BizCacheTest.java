package cn.com.garrivik.sdk.core.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BizCacheTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void keepsServerSettingsAppIdParentModeAndDeviceSoftware() {
        assertEquals("", BizCache.getNatsServer(context));
        assertFalse(BizCache.isParentMode(context));

        BizCache.setEnv(context, "nats://127.0.0.1:4222", "http://127.0.0.1:8080", "kid", "secret");
        BizCache.setAppId(context, "app-1");
        BizCache.setParentMode(context, true);
        BizCache.setDeviceSoftware(context, "{\"os\":\"android\"}");

        assertEquals("nats://127.0.0.1:4222", BizCache.getNatsServer(context));
        assertEquals("http://127.0.0.1:8080", BizCache.getHttpServer(context));
        assertEquals("kid", BizCache.getNatsUserName(context));
        assertEquals("secret", BizCache.getNatsPassword(context));
        assertEquals("app-1", BizCache.getAppId(context));
        assertTrue(BizCache.isParentMode(context));
        assertEquals("{\"os\":\"android\"}", BizCache.getDeviceSoftware(context));
    }

    @Test
    public void readsAnotherPackagesCacheOnlyWhenItIsInstalled() throws Exception {
        BizCache.saveAllKids(context, "[{\"role_id\":\"r1\"}]");
        BizCache.setParentMode(context, true);

        assertEquals("[{\"role_id\":\"r1\"}]", BizCache.getAllKids(context, context.getPackageName()));
        assertTrue(BizCache.isKidAppRunAtParentMode(context, context.getPackageName()));
        assertThrows(PackageManager.NameNotFoundException.class, () -> BizCache.getAllKids(context, "com.example.absent"));
    }
}
