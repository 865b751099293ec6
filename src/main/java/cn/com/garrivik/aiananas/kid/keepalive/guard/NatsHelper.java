package cn.com.garrivik.aiananas.kid.keepalive.guard;

import android.content.Context;

import cn.com.garrivik.abudid.ApplicationInfo;
import cn.com.garrivik.abudid.UUIDManager;
import cn.com.garrivik.natsclient.Config;
import cn.com.garrivik.natsclient.NatsClient;
import cn.com.garrivik.natsclient.message.NatsRequest;
import cn.com.garrivik.natsclient.message.RequestCallback;
import cn.com.garrivik.natsclient.message.RequestMessage;
import cn.com.garrivik.natsclient.message.RequestMessageHeader;
import cn.com.garrivik.natsclient.message.ResponseMessage;
import cn.com.garrivik.sdk.cloudapi.api.AbCrypto;
import cn.com.garrivik.sdk.core.cache.BizCache;
import cn.com.garrivik.sdk.core.db.helper.AbConfigurationHelper;
import cn.com.garrivik.sdk.core.exception.AbException;
import cn.com.garrivik.sdk.core.utils.GsonUtil;
import cn.com.garrivik.sdk.core.utils.NetWorkUtils;
import cn.com.garrivik.sdk.core.utils.StringUtils;
import cn.com.garrivik.sdk.core.utils.VendorHelper;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The guard's requests for the current kid role over NATS, in the same encrypted envelope as the
 * other NatsHelpers: body encrypted with md5(salt + messageId), signed with md5(vKey + uuid +
 * messageId). Every request ends in exactly one callback; onFailed(true) means the server answered
 * 401.
 */
public class NatsHelper {
    public static final String aiananasAppGroup = "aiananasKidsAppGroup";

    public interface NatsHelperCallback {
        void onSuccess(ResponseMessage msg);

        void onFailed(boolean isAuthError);
    }

    private Context context;

    public NatsHelper(Context context) {
        this.context = context;
        NatsClient.setConfig(new Config(BizCache.getNatsServer(context), BizCache.getNatsUserName(context), BizCache.getNatsPassword(context), 3));
    }

    /**
     * Reply data: {"phone": "..."} (ParentPhone).
     */
    public void getParentPhone(NatsHelperCallback callback) {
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
        request("/v1/role/parent", RequestMessageHeader.GET, "", callback);
    }

    /**
     * Switches the device to the parent role, checked by the server against the parent PIN's SHA-1.
     */
    public void switchToParent(String parentRoleId, String sha1Pwd, NatsHelperCallback callback) {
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
        request("/v1/role/" + roleId + "/accounting/screen", RequestMessageHeader.POST, GsonUtil.toJson(session), callback);
    }

    private String roleId() {
        ApplicationInfo info = UUIDManager.getInstance().getAppInfo(context, aiananasAppGroup);
        if (info == null) {
            return null;
        }
        return info.roleId;
    }

    private void request(String path, String method, String body, final NatsHelperCallback callback) {
        if (!NetWorkUtils.isConnected(context)) {
            callback.onFailed(false);
            return;
        }
        String salt = AbConfigurationHelper.getInstance().platfromEncD(null);
        String reply = RequestMessage.KIDS_REPLY;
        String messageId = NatsRequest.genMessageId(reply);

        ApplicationInfo info = UUIDManager.getInstance().getAppInfo(context, aiananasAppGroup);
        if (info == null) {
            callback.onFailed(false);
            return;
        }

        final String encKey;
        String sign;
        String deviceId;
        String payload;
        try {
            String uuid = UUIDManager.getInstance().getKidsUUID(context, aiananasAppGroup).uuid;
            encKey = AbCrypto.md5(salt + messageId);
            sign = AbCrypto.md5(info.vKey + uuid + messageId);
            deviceId = AbCrypto.sha1(info.vKey);
            payload = AbCrypto.aes256CBCPadEncrypt(body, encKey);
        } catch (Exception e) {
            e.printStackTrace();
            callback.onFailed(false);
            return;
        }

        RequestMessage requestMessage = new RequestMessage(method, path, new HashMap<String, Object>(),
                deviceId, sign, payload, VendorHelper.getHostName(context), VendorHelper.getBrand(),
                BizCache.getAppVersion(context), BizCache.getOS(context), BizCache.getDeviceSoftware(context));

        NatsClient.request(messageId, RequestMessage.KIDS_SUBJECT, reply, requestMessage, new RequestCallback() {
            @Override
            public void onSuccess(String s) {
                ResponseMessage responseMessage;
                try {
                    // A non-string data (object, array, null) is blanked before parsing.
                    JSONObject jsonObject = new JSONObject(s);
                    if (!(jsonObject.opt("data") instanceof String)) {
                        jsonObject.put("data", "");
                    }
                    responseMessage = GsonUtil.fromJson(jsonObject.toString(), ResponseMessage.class);
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onFailed(false);
                    return;
                }
                if (responseMessage == null) {
                    callback.onFailed(false);
                } else if (responseMessage.ret_code == 401) {
                    callback.onFailed(true);
                } else if (responseMessage.ret_code != 200 || StringUtils.isEmpty(responseMessage.data)) {
                    callback.onFailed(false);
                } else {
                    try {
                        responseMessage.data = AbCrypto.aes256CBCPadDecrypt(responseMessage.data, encKey);
                    } catch (Exception e) {
                        e.printStackTrace();
                        callback.onFailed(false);
                        return;
                    }
                    callback.onSuccess(responseMessage);
                }
            }

            @Override
            public void onTimeout() {
                callback.onFailed(false);
            }

            @Override
            public void onError(AbException e) {
                callback.onFailed(false);
            }
        });
    }
}
