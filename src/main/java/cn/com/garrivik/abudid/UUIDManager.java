/*
 * Keeps per-group identity values in SharedPreferences, one private preferences file per group
 * name. The kid's uuid, role id and vkey are stored as plain strings, and generated uuids are kept
 * in a JSON cache keyed by account. Each setter writes with commit, so the value is on disk when
 * the call returns. getUUID reads, extends and rewrites that cache under the instance lock.
 */
package cn.com.garrivik.abudid;

import android.content.Context;
import android.content.SharedPreferences;

import cn.com.garrivik.sdk.core.utils.GsonUtil;

import java.util.UUID;

/**
 * The identities of an app group, each group in a preferences file of its own name: the kid's
 * uuid, role id and vkey, and a uuid per account (GarrivikUUIDCache).
 */
public class UUIDManager {

    private static final String KIDS_UUID = "KIDS_UUID";
    private static final String ROLE_ID = "ROLE_ID";
    private static final String VKEY = "VKEY";
    private static final String UUID_CACHE = "UUID_CACHE";

    /**
     * Made once by getInstance; it holds no state of its own, since all data lives in the
     * preferences files.
     */
    private static UUIDManager instance;

    public static synchronized UUIDManager getInstance() {
        if (instance == null) {
            instance = new UUIDManager();
        }
        return instance;
    }

    /** The kid's role id and vkey, or null while neither is set. */
    public ApplicationInfo getAppInfo(Context context, String group) {
        SharedPreferences preferences = group(context, group);
        // Returns null only when both keys are absent; with just one of them set, the other comes
        // back as null inside the info.
        if (!preferences.contains(ROLE_ID) && !preferences.contains(VKEY)) {
            return null;
        }
        ApplicationInfo info = new ApplicationInfo();
        info.roleId = preferences.getString(ROLE_ID, null);
        info.vKey = preferences.getString(VKEY, null);
        return info;
    }

    /** The kid's uuid, or null while none is set. */
    public GarrivikUUID getKidsUUID(Context context, String group) {
        String uuid = group(context, group).getString(KIDS_UUID, null);
        return uuid == null ? null : new GarrivikUUID(null, uuid);
    }

    public void setKidsUUID(Context context, String group, String uuid) {
        // commit writes synchronously; its boolean result is ignored here and in the two setters
        // below.
        group(context, group).edit().putString(KIDS_UUID, uuid).commit();
    }

    public void setRoleId(Context context, String group, String roleId) {
        group(context, group).edit().putString(ROLE_ID, roleId).commit();
    }

    public void setVkey(Context context, String group, String vkey) {
        group(context, group).edit().putString(VKEY, vkey).commit();
    }

    /** The account's uuid in the group, made and kept the first time it is asked for. */
    public synchronized GarrivikUUID getUUID(Context context, String group, String account) {
        SharedPreferences preferences = group(context, group);
        // When no cache is stored yet, the JSON {} is parsed, so the first call starts from an
        // empty cache.
        GarrivikUUIDCache cache = GsonUtil.fromJson(preferences.getString(UUID_CACHE, "{}"), GarrivikUUIDCache.class);
        GarrivikUUID uuid = cache.uuidForAccount(account);
        if (uuid == null) {
            // A random UUID is made only when the account has none, then saved along with the
            // whole cache, so later calls return the same value.
            uuid = new GarrivikUUID(account, UUID.randomUUID().toString());
            cache.addUUID(uuid);
            preferences.edit().putString(UUID_CACHE, cache.jsonString()).commit();
        }
        return uuid;
    }

    private SharedPreferences group(Context context, String group) {
        return context.getSharedPreferences(group, Context.MODE_PRIVATE);
    }
}
