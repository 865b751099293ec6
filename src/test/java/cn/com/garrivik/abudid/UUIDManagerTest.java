package cn.com.garrivik.abudid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UUIDManagerTest {

    private static final String KIDS = "aiananasKidsAppGroup";
    private static final String PARENT = "aiananasParentAppGroup";

    private final Context context = RuntimeEnvironment.getApplication();
    private final UUIDManager manager = UUIDManager.getInstance();

    @Test
    public void keepsTheKidsIdentityPerGroup() {
        assertNull(manager.getKidsUUID(context, KIDS));
        assertNull(manager.getAppInfo(context, KIDS));

        manager.setKidsUUID(context, KIDS, "kid-uuid");
        manager.setRoleId(context, KIDS, "role-7");
        manager.setVkey(context, KIDS, "vkey-7");

        assertEquals("kid-uuid", manager.getKidsUUID(context, KIDS).uuid);
        ApplicationInfo info = manager.getAppInfo(context, KIDS);
        assertEquals("role-7", info.roleId);
        assertEquals("vkey-7", info.vKey);
        assertNull(manager.getKidsUUID(context, PARENT));
        assertNull(manager.getAppInfo(context, PARENT));
    }

    @Test
    public void makesOneUuidPerAccountAndKeepsItInTheGroupsStore() {
        String first = manager.getUUID(context, PARENT, "mum@example.com").uuid;

        assertEquals(first, manager.getUUID(context, PARENT, "mum@example.com").uuid);
        assertNotEquals(first, manager.getUUID(context, PARENT, "dad@example.com").uuid);
        assertNotEquals(first, manager.getUUID(context, KIDS, "mum@example.com").uuid);
        // What a restarted app reads: the group's stored cache
        GarrivikUUIDCache stored = cn.com.garrivik.sdk.core.utils.GsonUtil.fromJson(
                context.getSharedPreferences(PARENT, Context.MODE_PRIVATE).getString("UUID_CACHE", null),
                GarrivikUUIDCache.class);
        assertEquals(first, stored.uuidForAccount("mum@example.com").uuid);
    }
}
