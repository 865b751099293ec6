/*
 * Keeps one network-accounting record in SharedPreferences as JSON: the role it belongs to, the
 * server-issued session id with its cache time, and the current network status. getSession loads
 * the record and passes it through checkRole. checkRole swaps in a fresh record when no app info
 * or a different role is found, and clears a session id cached more than a day ago.
 * setNetworkStatus and setSessionId each read, change and rewrite the whole record. The two nested
 * classes are the request and response bodies of the accounting upload.
 */
package cn.com.garrivik.abvpnservice;

import android.content.Context;
import android.content.SharedPreferences;

import cn.com.garrivik.abudid.ApplicationInfo;
import cn.com.garrivik.abudid.UUIDManager;
import cn.com.garrivik.sdk.core.utils.GsonUtil;
import cn.com.garrivik.sdk.core.utils.StringUtils;

public class NetworkAccountingSession {
    /**
     * Same value as NatsHelper's constant, so both classes look up the same app info.
     */
    public static final String aiananasAppGroup = "aiananasKidsAppGroup";

    private static String VPN_NETWORK_ACCOUNTING_SESSION = "VPN_NETWORK_ACCOUNTING_SESSION";
    private static String pref_id = "vpn_network_setting";

    public String role_id;
    public String session_id;
    /**
     * Milliseconds, unlike NatsHelper's second-based timestamps. It is set only by setSessionId
     * and is 0 in a fresh record.
     */
    public long cacheSessionTs;
    /**
     * Uploads are allowed only for the values 1, 2 and 3. A fresh record starts at
     * KidsSetting.INVALID_NETWORK_STATUS.
     */
    public int current_network_status;

    public NetworkAccountingSession(String roleId) {
        role_id = roleId;
        session_id = null;
        current_network_status = KidsSetting.INVALID_NETWORK_STATUS;
    }

    public static void setNetworkStatus(Context context, int status) {
        NetworkAccountingSession session = getSession(context);
        session.current_network_status = status;
        // Any status outside 1 to 3 drops the session id, so once uploads resume the next one is
        // sent with a null id.
        if (status != 1 && status != 2 && status != 3) {
            session.session_id = null;
        }
        saveSession(context, session);
    }

    public static void setSessionId(Context context, String session_id) {
        NetworkAccountingSession session= getSession(context);
        session.session_id = session_id;
        // Refreshing the cache time restarts the one-day window checked in checkRole.
        session.cacheSessionTs = System.currentTimeMillis();
        saveSession(context, session);
    }

    private static void saveSession(Context context, NetworkAccountingSession session) {
        // The whole record is stored as one JSON string, so a save overwrites every field,
        // including those read earlier by getSession.
        sharedPreferences(context).edit().putString(VPN_NETWORK_ACCOUNTING_SESSION, GsonUtil.toJson(session)).commit();
    }

    public static NetworkAccountingSession getSession(Context context) {
        String sessionStr = sharedPreferences(context).getString(VPN_NETWORK_ACCOUNTING_SESSION, "");
        NetworkAccountingSession session = null;
        if (!StringUtils.isEmpty(sessionStr)) {
            session = GsonUtil.fromJson(sessionStr, NetworkAccountingSession.class);
        }

        // Never returns null, because each path in checkRole keeps or creates a record.
        // setNetworkStatus and setSessionId rely on this.
        return checkRole(context, session);
    }

    private static NetworkAccountingSession checkRole(Context context, NetworkAccountingSession session) {
        ApplicationInfo applicationInfo = UUIDManager.getInstance().getAppInfo(context, aiananasAppGroup);

        if (session != null) {
            if (applicationInfo == null) {
                // The replacement record is returned but not saved here. It is persisted only when
                // one of the setters saves.
                session = new NetworkAccountingSession(null);
            } else if (!StringUtils.equalsIgnoreCase(applicationInfo.roleId, session.role_id)) {
                session = new NetworkAccountingSession(applicationInfo.roleId);
            } else {
                long nowTs = System.currentTimeMillis();
                // A cached session id expires after one day
                if ((nowTs - session.cacheSessionTs) / 1000 > 86400) {
                    // Example: a cache time 90,000,000 ms in the past gives 90,000 s, which is
                    // above 86,400, so the id is cleared. As with replacements, this is written
                    // back only by a later save.
                    session.session_id = null;

                }
            }
        } else {

            if (applicationInfo == null) {
                session = new NetworkAccountingSession(null);
            } else {
                session = new NetworkAccountingSession(applicationInfo.roleId);
            }
        }

        return session;
    }

    private static SharedPreferences sharedPreferences(Context context) {
        return context.getSharedPreferences(pref_id, Context.MODE_PRIVATE);
    }

    /**
     * Request body for the accounting upload. session_time is the seconds timestamp that
     * NatsHelper takes before sending.
     */
    public static class UploadNetworkAccountingInput {
        public String session_id;
        public long session_time;

        public UploadNetworkAccountingInput(String session_id, long session_time) {
            this.session_id = session_id;
            this.session_time = session_time;
        }
    }

    /**
     * Reply body. A non-null session_id is stored through setSessionId.
     */
    public static class UploadNetworkAccountingOutput {
        public String session_id;
    }
}
