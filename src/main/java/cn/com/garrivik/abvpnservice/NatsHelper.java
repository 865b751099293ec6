/*
 * Sends signed, AES-encrypted requests through NatsClient to report the VPN capability status, to
 * upload network-accounting sessions and to send periodic VPN pings. The constructor sets
 * NatsClient's configuration from cached server credentials, so it has to run before any request
 * is made. startPing schedules a timer task. On each run the task reads two timestamps in seconds
 * from SharedPreferences and calls updateNetworkAccounting or sendPing only once enough time has
 * passed. The success callbacks of those calls write the timestamps back. Each request derives a
 * per-message encryption key and signature from a salt, the message id, the app's vKey and the kid
 * UUID.
 */
package cn.com.garrivik.abvpnservice;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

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
import cn.com.garrivik.sdk.core.log.AbLogger;
import cn.com.garrivik.sdk.core.utils.GsonUtil;
import cn.com.garrivik.sdk.core.utils.NetWorkUtils;
import cn.com.garrivik.sdk.core.utils.StringUtils;
import cn.com.garrivik.sdk.core.utils.VendorHelper;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONException;
import org.json.JSONObject;

public class NatsHelper {
    /**
     * Group name passed to UUIDManager to look up the cached app info and kid UUID that every
     * request needs.
     */
    public static final String aiananasAppGroup = "aiananasKidsAppGroup";

    /**
     * SharedPreferences file that holds both throttle timestamps below; each is stored in seconds
     * since the epoch.
     */
    public static final String VPN_SERVICE_CACHE = "iboluo_kids_vpn_service_cache";
    public static final String VPN_PING_TS = "iboluo_kids_vpn_ping_ts";
    public static final String VPN_UPLOAD_NETWORK_ACCOUNT_TS = "iboluo_kids_vpn_upload_account_ts";

    /**
     * onFailed carries no detail, so being offline, missing identity, crypto errors, timeouts,
     * errors and non-200 or empty replies all look the same to the caller.
     */
    public interface NatsHelperCallback {
        void onSuccess(ResponseMessage result);

        void onFailed();
    }

    private Context context;
    /**
     * Set by the first startPing call and checked by later ones. The single pingTimerTask instance
     * may be scheduled only once, because java.util.Timer rejects a task that is already
     * scheduled.
     */
    private boolean pingStarted;
    private Timer pingTimer;

    public NatsHelper(Context context) {
        this.context = context;
        // A class-level call, so the configuration applies to NatsClient as a whole rather than to
        // this helper instance.
        NatsClient.setConfig(new Config(BizCache.getNatsServer(context), BizCache.getNatsUserName(context), BizCache.getNatsPassword(context), 3));
    }

    public void startPing() {
        if (!pingStarted) {
            pingTimer = new Timer();
            // A delay of 0 runs the task at once on the timer's own thread, so the network calls
            // and preference writes below run off the caller's thread.
            pingTimer.scheduleAtFixedRate(pingTimerTask, 0, 30000);
        }
        pingStarted = true;
    }

    public void stopPing() {
        if (pingTimer != null) {
            // cancel stops future runs, purge drops the cancelled task from the queue, and the
            // null reference lets a second stopPing call do nothing.
            pingTimer.cancel();
            pingTimer.purge();
            pingTimer = null;
        }
    }

    // Runs every 30 seconds; uploads accounting and pings only when the last success is old enough
    private TimerTask pingTimerTask = new TimerTask() {
        @Override
        public void run() {
            // Seconds, to match the units written by setPingTs and setUploadAccountTs. Both
            // getters default to 0, so the first run always uploads and pings.
            long currentTs = System.currentTimeMillis() / 1000;
            long preTs  = getPingTs(context);
            long accountUploadTs = getUploadAccountTs(context);

            // Example: with the last successful upload at 1000 s, a run at 1030 (gap 30) skips and
            // a run at 1060 (gap 60) uploads. With 30-second ticks this is about every other tick
            // while uploads succeed.
            if (currentTs - accountUploadTs > 50) {
                updateNetworkAccounting();
            }
            // The 20-second threshold is below the 30-second period, so after a successful ping
            // the next tick pings again. A failed ping leaves the timestamp unchanged, so a ping
            // is tried on every tick until one succeeds.
            if (currentTs - preTs > 20) {
                sendPing();
            }
        }
    };

    /**
     * Sends a body of {"status":1} built from CapabilityStatus; startVpnFailed below sends 0
     * through the same path.
     */
    public void startVpnSuccess(NatsHelperCallback callback) {
        CapabilityStatus status = new CapabilityStatus();
        status.status = 1;
        updateVpnStatus(status, callback);
    }

    public void startVpnFailed(NatsHelperCallback callback) {
        CapabilityStatus status = new CapabilityStatus();
        status.status = 0;
        updateVpnStatus(status, callback);
    }

    /**
     * An inner, non-static class, so instances are tied to a NatsHelper. Only its status field is
     * sent as the PATCH body.
     */
    public class CapabilityStatus {
        public int status;
    }

    public void updateVpnStatus(CapabilityStatus status, NatsHelperCallback callback) {
        ApplicationInfo applicationInfo = UUIDManager.getInstance().getAppInfo(context, aiananasAppGroup);
        // Without a role id no path can be built, so the call fails at once without touching the
        // network.
        if (applicationInfo == null || applicationInfo.roleId == null) {
            callback.onFailed();
            return;
        }
        String path = "/v1/kid/role/" + applicationInfo.roleId + "/capability/vpn";

        // An empty query string is passed; request falls back to an empty parameter map when
        // parsing it yields null.
        request(path, RequestMessageHeader.PATCH, "", GsonUtil.toJson(status), callback);
    }

    public void updateNetworkAccounting() {

        // NetworkAccountingSession.aiananasAppGroup has the same value as this class's own
        // constant, so both look up the same app info.
        ApplicationInfo applicationInfo = UUIDManager.getInstance().getAppInfo(context.getApplicationContext(), NetworkAccountingSession.aiananasAppGroup);

        if (applicationInfo == null) {
            AbLogger.e("No cached user");
            return;
        }

        NetworkAccountingSession session = NetworkAccountingSession.getSession(context);

        // Uploads only while the stored session belongs to the current role, the network status is
        // 1, 2 or 3, and the device is not in parent mode.
        if (!needUploadNetworkAccounting(context, applicationInfo, session)) {
            return;
        }

        String api = "/v1/role/" + applicationInfo.roleId + "/accounting/network";
        // Captured before the request, sent as session_time, and stored on success. The 50-second
        // throttle therefore counts from when the request was sent.
        long ts = System.currentTimeMillis() / 1000;

        // session_id is null on the first upload, after a one-day expiry or after a status outside
        // 1 to 3; the server's reply may then supply a new id.
        NetworkAccountingSession.UploadNetworkAccountingInput accountingInput = new NetworkAccountingSession.UploadNetworkAccountingInput(session.session_id, ts);
        request(api, RequestMessageHeader.POST, "", GsonUtil.toJson(accountingInput), new NatsHelperCallback() {
            @Override
            public void onSuccess(ResponseMessage result) {
                Log.d("networkaccounting", GsonUtil.toJson(result.data));

                // result.data is the decrypted JSON string produced by request. Storing a new id
                // through setSessionId also refreshes its cache time, which restarts the one-day
                // expiry.
                if (result.data != null) {
                    NetworkAccountingSession.UploadNetworkAccountingOutput output = GsonUtil.fromJson(result.data, NetworkAccountingSession.UploadNetworkAccountingOutput.class);

                    if (output != null && output.session_id != null) {
                        NetworkAccountingSession.setSessionId(context, output.session_id);
                    }
                }

                // Written even when the reply carries no new id, so any successful call counts
                // toward the throttle.
                setUploadAccountTs(context, ts);
            }

            @Override
            public void onFailed() {
                // The timestamp is left as it was, so the next tick more than 50 seconds after the
                // last success retries.
                Log.d("networkaccounting", "failed");

            }
        });
    }

    /**
     * StringUtils.equalsIgnoreCase compares role ids without regard to case. The statuses 1, 2 and
     * 3 match the ones for which NetworkAccountingSession.setNetworkStatus keeps the session id.
     */
    private boolean needUploadNetworkAccounting(Context context, ApplicationInfo applicationInfo, NetworkAccountingSession session) {
        return applicationInfo != null &&
                session != null &&
                StringUtils.equalsIgnoreCase(session.role_id,applicationInfo.roleId) &&
                (session.current_network_status == 2 || session.current_network_status == 3 || session.current_network_status == 1 )
                &&
                !BizCache.isParentMode(context);
    }

    /**
     * Builds the same signed, encrypted message as request, but with an empty body, no query
     * parameters and GET. Any failure is only logged, with no callback, and success only records
     * the ping time.
     */
    private void sendPing() {
        if (!NetWorkUtils.isConnected(context)) return;
        // Combined with the message id below, the salt gives each message its own encryption key.
        String salt = AbConfigurationHelper.getInstance().platfromEncD(null);
        String reply = RequestMessage.KIDS_REPLY;
        String messageId = NatsRequest.genMessageId(reply);

        ApplicationInfo applicationInfo = UUIDManager.getInstance().getAppInfo(context.getApplicationContext(), aiananasAppGroup);

        if (applicationInfo == null) {
            AbLogger.e("No cached user");
            return;
        }

        String uuid;

        try {
            // Any exception while reading the kid UUID, including a missing UUID record, ends the
            // ping quietly.
            uuid = UUIDManager.getInstance().getKidsUUID(context.getApplicationContext(), aiananasAppGroup).uuid;
        } catch (Exception e) {
            AbLogger.d(e);
            return ;
        }

        String rawData = "";
        String uriPath,encKey, sign, skey;

        try {
            // encKey is the MD5 of salt plus messageId, sign is the MD5 of vKey plus uuid plus
            // messageId, and skey is the SHA-1 of vKey. All three change with the app identity,
            // and the first two also change with every message.
            encKey = AbCrypto.md5(salt + messageId);
            sign = AbCrypto.md5(applicationInfo.vKey + uuid + messageId);
            skey = AbCrypto.sha1(applicationInfo.vKey);
        } catch (NoSuchAlgorithmException e) {
            AbLogger.d(e);
            return;
        }
        String payload;
        try {
            // Even the empty ping body goes through encryption, so the payload field is produced
            // the same way as in request.
            payload = AbCrypto.aes256CBCPadEncrypt(rawData, encKey);
        } catch (NoSuchPaddingException e) {
            AbLogger.d(e);return ;
        } catch (NoSuchAlgorithmException e) {
            AbLogger.d(e);return ;
        } catch (InvalidAlgorithmParameterException e) {
            AbLogger.d(e);return ;
        } catch (InvalidKeyException e) {
            AbLogger.d(e);return ;
        } catch (BadPaddingException e) {
            AbLogger.d(e);return ;
        } catch (IllegalBlockSizeException e) {
            AbLogger.d(e);return ;
        }

        uriPath = "/v1/kid/role/"+applicationInfo.roleId+"/vpn-ping";
        // Device and app details from VendorHelper and BizCache travel with every message
        // alongside skey, sign and the encrypted payload.
        RequestMessage requestMessage = new RequestMessage(RequestMessageHeader.GET, uriPath, new HashMap<>(),
                skey, sign, payload, VendorHelper.getHostName(context), VendorHelper.getBrand(),
                BizCache.getAppVersion(context), BizCache.getOS(context), BizCache.getDeviceSoftware(context));

        NatsClient.request(messageId, RequestMessage.KIDS_SUBJECT, reply, requestMessage, new RequestCallback() {
            @Override
            public void onSuccess(String s) {
                Log.d("vpn-ping", "success");
                // Records the time the reply arrived, not the time the ping was sent, as the base
                // for the 20-second check.
                setPingTs(context, System.currentTimeMillis() / 1000);
            }

            @Override
            public void onTimeout() {
                Log.d("vpn-ping", "timeout");
            }

            @Override
            public void onError(AbException e) {
                Log.d("vpn-ping", "error");
            }
        });
    }

    /**
     * Shared path for the callback-based calls. It signs and encrypts the body, sends it on the
     * kids subject, then parses, checks and decrypts the reply. Each early failure calls onFailed,
     * on the caller's thread for checks made before sending and on NatsClient's callback thread
     * afterwards.
     */
    private void request(String path, String method, String query, String body, NatsHelperCallback natsHelperCallback) {
        // When offline, the call fails before any key or message id is generated.
        if (!NetWorkUtils.isConnected(context)) {
            natsHelperCallback.onFailed();
            return;
        }
        String salt = AbConfigurationHelper.getInstance().platfromEncD(null);
        String reply = RequestMessage.KIDS_REPLY;
        String messageId = NatsRequest.genMessageId(reply);

        // Uses the given context directly, whereas sendPing and updateNetworkAccounting look up
        // the app info with the application context.
        ApplicationInfo applicationInfo = UUIDManager.getInstance().getAppInfo(context, aiananasAppGroup);

        if (applicationInfo == null) {
            natsHelperCallback.onFailed();
            return;
        }

        String uuid;

        try {
            uuid = UUIDManager.getInstance().getKidsUUID(context, aiananasAppGroup).uuid;
        } catch (Exception e) {
            e.printStackTrace();
            natsHelperCallback.onFailed();
            return ;
        }

        // The body string, JSON or empty, is encrypted with the per-message key.
        String rawData = body;
        String uriPath,encKey, sign, skey;

        try {
            encKey = AbCrypto.md5(salt + messageId);
            sign = AbCrypto.md5(applicationInfo.vKey + uuid + messageId);
            skey = AbCrypto.sha1(applicationInfo.vKey);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            natsHelperCallback.onFailed();
            return;
        }
        String payload;
        try {
            payload = AbCrypto.aes256CBCPadEncrypt(rawData, encKey);
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
            natsHelperCallback.onFailed();
            return ;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            natsHelperCallback.onFailed();
            return ;
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
            natsHelperCallback.onFailed();
            return ;
        } catch (InvalidKeyException e) {
            e.printStackTrace();
            natsHelperCallback.onFailed();
            return ;
        } catch (BadPaddingException e) {
            e.printStackTrace();
            natsHelperCallback.onFailed();
            return ;
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
            natsHelperCallback.onFailed();
            return ;
        }
        uriPath = path;
        // Unparsed query text never reaches the message. When parsing yields null, an empty map is
        // used instead.
        HashMap params = GsonUtil.fromJson(query, HashMap.class);
        if (params == null) {
            params = new HashMap<>();
        }

        RequestMessage requestMessage = new RequestMessage(method, uriPath, params,
                skey, sign, payload, VendorHelper.getHostName(context), VendorHelper.getBrand(),
                BizCache.getAppVersion(context), BizCache.getOS(context), BizCache.getDeviceSoftware(context));

        // encKey is captured by the callback, so the reply is decrypted with the same key derived
        // for this message id.
        NatsClient.request(messageId, RequestMessage.KIDS_SUBJECT, reply, requestMessage, new RequestCallback() {
            @Override
            public void onSuccess(String s) {
                JSONObject jsonObject = null;

                try {
                    // A reply that is not JSON, or that lacks a data key, makes org.json throw
                    // JSONException and fails the call.
                    jsonObject = new JSONObject(s);

                    Object dataStr = jsonObject.get("data");
                    // Any non-string data, such as an object, an array, a number or JSON null, is
                    // replaced by "" so it maps onto ResponseMessage's String data field. Such a
                    // reply then fails at the empty-data check below.
                    if (!(dataStr instanceof String)) {
                        jsonObject.put("data", "");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    natsHelperCallback.onFailed();
                    return;
                }

                String resStr = jsonObject.toString();
                ResponseMessage responseMessage = GsonUtil.fromJson(resStr, ResponseMessage.class);

                // Only ret_code 200 counts as success. A null result from parsing, or any other
                // code, goes to the else branch.
                if (responseMessage != null && responseMessage.ret_code == 200) {
                    String data = responseMessage.data;

                    // An empty data field fails even with code 200, so a call whose reply carries
                    // no encrypted data reports onFailed.
                    if (StringUtils.isEmpty(data)) {
                        responseMessage.data = "";
                        natsHelperCallback.onFailed();
                        return ;
                    }

                    try {
                        // The decrypted plaintext replaces the encrypted data before the response
                        // is handed on, so onSuccess callers read plain JSON.
                        String dataStr = AbCrypto.aes256CBCPadDecrypt(data, encKey);
                        responseMessage.data = dataStr;
                        natsHelperCallback.onSuccess(responseMessage);

                    } catch (NoSuchPaddingException e) {
                        e.printStackTrace();
                        natsHelperCallback.onFailed();
                        return ;
                    } catch (NoSuchAlgorithmException e) {
                        e.printStackTrace();
                        natsHelperCallback.onFailed();
                        return ;
                    } catch (InvalidAlgorithmParameterException e) {
                        e.printStackTrace();
                        natsHelperCallback.onFailed();
                        return ;
                    } catch (InvalidKeyException e) {
                        e.printStackTrace();
                        natsHelperCallback.onFailed();
                        return ;
                    } catch (BadPaddingException e) {
                        e.printStackTrace();
                        natsHelperCallback.onFailed();
                        return ;
                    } catch (IllegalBlockSizeException e) {
                        e.printStackTrace();
                        natsHelperCallback.onFailed();
                        return ;
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                        natsHelperCallback.onFailed();
                        return;
                    }

                }
                else {
                    natsHelperCallback.onFailed();
                }
            }

            @Override
            public void onTimeout() {
                // A timeout and a transport error both map to the same onFailed as every other
                // failure.
                natsHelperCallback.onFailed();
            }

            @Override
            public void onError(AbException e) {
                natsHelperCallback.onFailed();
            }
        });
    }

    private void setPingTs(Context context, long ts) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(VPN_SERVICE_CACHE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong(VPN_PING_TS, ts);
        // commit writes synchronously on the calling thread, here a NatsClient callback, so the
        // timer task reads the new value on its next run.
        editor.commit();
    }

    private long getPingTs(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(VPN_SERVICE_CACHE, Context.MODE_PRIVATE);
        // A default of 0 makes the gap larger than 20 on the first run, so a ping is sent.
        return sharedPreferences.getLong(VPN_PING_TS, 0);
    }

    private void setUploadAccountTs(Context context, long ts) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(VPN_SERVICE_CACHE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong(VPN_UPLOAD_NETWORK_ACCOUNT_TS, ts);
        editor.commit();
    }

    /**
     * A default of 0 makes the first run upload accounting, as long as needUploadNetworkAccounting
     * allows it.
     */
    private long getUploadAccountTs(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(VPN_SERVICE_CACHE, Context.MODE_PRIVATE);
        return sharedPreferences.getLong(VPN_UPLOAD_NETWORK_ACCOUNT_TS, 0);
    }

}
