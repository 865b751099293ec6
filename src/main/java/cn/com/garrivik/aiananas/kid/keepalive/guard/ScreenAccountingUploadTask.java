/*
 * Uploads the cached screen-usage session over NATS and deletes the local cache entries the server
 * acknowledges. The constructor sets the global NatsClient config from the BizCache server and
 * credentials before it builds NatsHelper, so the task must be constructed before upload is
 * called. upload reads the session and sends it only when needUpload allows. A successful reply's
 * data is parsed as a JSON array of session ids, which are passed to removeCaches. Failures are
 * only logged, so the cached data stays for the next call.
 */
package cn.com.garrivik.aiananas.kid.keepalive.guard;

import android.content.Context;
import android.util.Log;

import cn.com.garrivik.natsclient.Config;
import cn.com.garrivik.natsclient.NatsClient;
import cn.com.garrivik.natsclient.message.ResponseMessage;
import cn.com.garrivik.sdk.core.cache.BizCache;
import cn.com.garrivik.sdk.core.utils.GsonUtil;
import cn.com.garrivik.sdk.core.utils.StringUtils;

import java.util.ArrayList;

public class ScreenAccountingUploadTask {

    private NatsHelper natsHelper;
    Context context;

    public ScreenAccountingUploadTask(Context context) {
        // The last argument 3 is passed to Config as given; because NatsClient.setConfig is
        // static, each new task replaces the config for every NatsHelper in the process.
        Config config = new Config(BizCache.getNatsServer(context), BizCache.getNatsUserName(context), BizCache.getNatsPassword(context), 3);
        NatsClient.setConfig(config);
        natsHelper = new NatsHelper(context);
        this.context = context;
    }

    public void upload() {
        ScreenAccountingSession session = ScreenAccountingSession.getSession(context.getApplicationContext());
        // A null session or one that needNotUpload skips the network call entirely, so no callback
        // runs.
        if (session != null && session.needUpload()) {
            natsHelper.uploadScreenAccounting(session, new NatsHelper.NatsHelperCallback() {
                @Override
                public void onSuccess(ResponseMessage msg) {
                    if (!StringUtils.isEmpty(msg.data)) {
                        ArrayList<String> sessionIds = null;
                        try {
                            // A parse failure is printed and leaves sessionIds null, so a
                            // malformed reply deletes no cache.
                            sessionIds = GsonUtil.fromJson(msg.data, ArrayList.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Only the ids the server returned are removed; an empty array keeps every
                        // cached session.
                        if (sessionIds != null && sessionIds.size() > 0) {
                            ScreenAccountingSession.removeCaches(context.getApplicationContext(), sessionIds);
                        }
                    }
                }

                @Override
                public void onFailed(boolean isAuthError) {
                    Log.d("ScreenAccountingSession", "error");
                }
            });
        }
    }
}
