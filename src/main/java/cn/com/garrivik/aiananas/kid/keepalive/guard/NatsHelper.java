/*
 * Builds the guard's server requests. Each public method makes a path, a method and a JSON or
 * empty body and hands them to the rule-sync helper; that helper's callback is forwarded unchanged
 * to the caller's. Paths scoped to the kid need the role id from the app info of the
 * aiananasKidsAppGroup group. Without it, the caller's onFailed(false) runs at once and nothing is
 * sent.
 */
package cn.com.garrivik.aiananas.kid.keepalive.guard;

import android.content.Context;

import cn.com.garrivik.abudid.ApplicationInfo;
import cn.com.garrivik.abudid.UUIDManager;
import cn.com.garrivik.natsclient.message.RequestMessageHeader;
import cn.com.garrivik.natsclient.message.ResponseMessage;
import cn.com.garrivik.sdk.core.utils.GsonUtil;

import java.util.HashMap;

/**
 * The guard's requests for the current kid role over NATS, sent through the rule-sync helper's
 * request (the same encrypted, signed envelope). Every request ends in exactly one callback;
 * onFailed(true) means the server answered 401.
 */
public class NatsHelper {
    /**
     * Group key passed to UUIDManager.getAppInfo when the role id is looked up.
     */
    public static final String aiananasAppGroup = "aiananasKidsAppGroup";

    public interface NatsHelperCallback {
        void onSuccess(ResponseMessage msg);

        void onFailed(boolean isAuthError);
    }

    private Context context;
    /** The envelope, signing and reply handling are the rule-sync helper's. */
    private final cn.com.garrivik.abdatabase.helper.NatsHelper requests;

    /**
     * The library class has the same simple name as this one, so it is written fully qualified.
     */
    public NatsHelper(Context context) {
        this.context = context;
        requests = new cn.com.garrivik.abdatabase.helper.NatsHelper(context);
    }

    /**
     * Reply data: {"phone": "..."} (ParentPhone).
     */
    public void getParentPhone(NatsHelperCallback callback) {
        // Without a role id the callback fails at once, on the caller's thread, with isAuthError
        // false.
        String roleId = roleId();
        if (roleId == null) {
            callback.onFailed(false);
            return;
        }
        request("/v1/kid/role/" + roleId + "/parent/phone", RequestMessageHeader.GET, "", callback);
    }

    /**
     * Asks the server to pause this kid's network.
     */
    public void pauseNetwork(NatsHelperCallback callback) {
        String roleId = roleId();
        if (roleId == null) {
            callback.onFailed(false);
            return;
        }
        request("/v1/kid/role/" + roleId + "/network/pause", RequestMessageHeader.POST, "", callback);
    }

    /**
     * Reply data: {"parent": [{"id": ...}]} (Role).
     */
    public void getParentRoles(NatsHelperCallback callback) {
        // Needs no role id, so it never fails before sending.
        request("/v1/role/parent", RequestMessageHeader.GET, "", callback);
    }

    /**
     * Switches the device to the parent role, checked by the server against the parent PIN's SHA-1.
     */
    public void switchToParent(String parentRoleId, String sha1Pwd, NatsHelperCallback callback) {
        // The caller hashes the PIN; this method only puts the given value in the body as the
        // switch_parent_passwd field. No role id is needed.
        HashMap<String, String> body = new HashMap<>();
        body.put("switch_parent_passwd", sha1Pwd);
        request("/v1/role/" + parentRoleId + "/switch", RequestMessageHeader.POST, GsonUtil.toJson(body), callback);
    }

    /**
     * Body: the session as JSON. Reply data: the ids of the sessions the server stored.
     */
    public void uploadScreenAccounting(ScreenAccountingSession session, NatsHelperCallback callback) {
        String roleId = roleId();
        if (roleId == null) {
            callback.onFailed(false);
            return;
        }
        // The whole session object is serialised by Gson as the body.
        request("/v1/role/" + roleId + "/accounting/screen", RequestMessageHeader.POST, GsonUtil.toJson(session), callback);
    }

    /**
     * Looked up on every call. Returns null when the group has no app info; a null roleId inside
     * the info is treated as missing by the callers in the same way.
     */
    private String roleId() {
        ApplicationInfo info = UUIDManager.getInstance().getAppInfo(context, aiananasAppGroup);
        if (info == null) {
            return null;
        }
        return info.roleId;
    }

    private void request(String path, String method, String body, final NatsHelperCallback callback) {
        // The extra empty string is always passed as is. The adapter only maps one callback type
        // onto the other and keeps the unauthorized flag.
        requests.request(path, method, "", body, new cn.com.garrivik.abdatabase.helper.NatsHelper.NatsDataCallback() {
            @Override
            public void onSuccess(ResponseMessage message) {
                callback.onSuccess(message);
            }

            @Override
            public void onFailed(boolean isUnauthorized) {
                callback.onFailed(isUnauthorized);
            }
        });
    }
}
