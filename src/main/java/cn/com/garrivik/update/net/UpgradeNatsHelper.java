package cn.com.garrivik.update.net;

import android.content.Context;

import cn.com.garrivik.abudid.ApplicationInfo;
import cn.com.garrivik.abudid.GarrivikUUID;
import cn.com.garrivik.abudid.UUIDManager;
import cn.com.garrivik.natsclient.Config;
import cn.com.garrivik.natsclient.NatsClient;
import cn.com.garrivik.natsclient.message.NatsRequest;
import cn.com.garrivik.natsclient.message.RequestCallback;
import cn.com.garrivik.natsclient.message.RequestMessage;
import cn.com.garrivik.natsclient.message.ResponseMessage;
import cn.com.garrivik.sdk.cloudapi.api.AbCrypto;
import cn.com.garrivik.sdk.core.cache.BizCache;
import cn.com.garrivik.sdk.core.db.helper.AbConfigurationHelper;
import cn.com.garrivik.sdk.core.exception.AbException;
import cn.com.garrivik.sdk.core.utils.GsonUtil;
import cn.com.garrivik.sdk.core.utils.StringUtils;
import cn.com.garrivik.sdk.core.utils.VendorHelper;

import java.util.HashMap;

/**
 * The update check's transport: a kid-app request over NATS, signed with the kid's identity and
 * its body encrypted with the message's key; the reply's data comes back decrypted. Subclasses may
 * send it another way.
 */
public class UpgradeNatsHelper {

    public static final int REQUEST_ERROR = -1;
    private static final String appGroup = "aiananasKidsAppGroup";

    protected final Context context;

    public UpgradeNatsHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    public void request(String path, String method, String params, String body, UpgradeNatsHelperCallback callback) {
        NatsClient.setConfig(new Config(BizCache.getNatsServer(context), BizCache.getNatsUserName(context), BizCache.getNatsPassword(context), 3));
        ApplicationInfo info = UUIDManager.getInstance().getAppInfo(context, appGroup);
        GarrivikUUID uuid = UUIDManager.getInstance().getKidsUUID(context, appGroup);
        if (info == null || uuid == null) {
            callback.onError(new AbException(REQUEST_ERROR, "no kid identity"));
            return;
        }
        String messageId = NatsRequest.genMessageId(RequestMessage.KIDS_REPLY);
        final String key;
        RequestMessage message;
        try {
            key = AbCrypto.md5(AbConfigurationHelper.getInstance().platfromEncD(null) + messageId);
            HashMap<String, Object> query = GsonUtil.fromJson(params, HashMap.class);
            message = new RequestMessage(method, path, query == null ? new HashMap<>() : query,
                    AbCrypto.sha1(info.vKey), AbCrypto.md5(info.vKey + uuid.uuid + messageId),
                    AbCrypto.aes256CBCPadEncrypt(body == null ? "" : body, key), VendorHelper.getHostName(context),
                    VendorHelper.getBrand(), BizCache.getAppVersion(context), BizCache.getOS(context), BizCache.getDeviceSoftware(context));
        } catch (Exception e) {
            callback.onError(new AbException(REQUEST_ERROR, e.getMessage()));
            return;
        }
        NatsClient.request(messageId, RequestMessage.KIDS_SUBJECT, RequestMessage.KIDS_REPLY, message, new RequestCallback() {
            @Override
            public void onSuccess(String json) {
                ResponseMessage reply = GsonUtil.fromJson(json, ResponseMessage.class);
                if (reply == null || reply.ret_code != 200) {
                    callback.onError(new AbException(reply == null ? REQUEST_ERROR : reply.ret_code, reply == null ? json : reply.ret_msg));
                    return;
                }
                try {
                    reply.data = StringUtils.isEmpty(reply.data) ? "{}" : AbCrypto.aes256CBCPadDecrypt(reply.data, key);
                } catch (Exception e) {
                    callback.onError(new AbException(REQUEST_ERROR, e.getMessage()));
                    return;
                }
                callback.onSuccess(reply);
            }

            @Override
            public void onTimeout() {
                callback.onError(new AbException(REQUEST_ERROR, "timeout"));
            }

            @Override
            public void onError(AbException e) {
                callback.onError(e);
            }
        });
    }
}
