/*
 * Keeps a list of per-account UUID entries that serialises to JSON through GsonUtil; addUUID
 * inserts or updates an entry by account, using uuidForAccount for the lookup.
 */
package cn.com.garrivik.abudid;

import cn.com.garrivik.sdk.core.utils.GsonUtil;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class GarrivikUUIDCache {
    // JSON key kept so stored caches stay readable
    @SerializedName("Sm8UD")
    public ArrayList<GarrivikUUID> uuids;

    public void addUUID(GarrivikUUID garrivikUUID) {
        if(uuids == null) {
            uuids = new ArrayList<>();
        }
        GarrivikUUID existing = uuidForAccount(garrivikUUID.account);
        if(existing == null) {
            uuids.add(garrivikUUID);
        }else{
            // An existing entry for the same account is updated in place, so only its uuid changes
            // and the list never gets a second entry for that account.
            existing.uuid = garrivikUUID.uuid;
        }
    }

    public String jsonString() {
        return GsonUtil.toJson(this);
    }

    /**
     * Returns the first entry whose account equals the argument, or null when the list is unset or
     * nothing matches.
     */
    public GarrivikUUID uuidForAccount(String account) {
        if(uuids != null) {
            for (int i = 0; i < uuids.size(); i++) {
                if (uuids.get(i).account.equals(account)) {
                    return uuids.get(i);
                }
            }
        }
        return null;
    }
}
