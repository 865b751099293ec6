/*
 * request() reads the config, stamps the message id and serializes the envelope on the caller's
 * thread. It then does the exchange on a pooled thread: reuse or make the shared connection,
 * subscribe to the inbox, publish, wait, unsubscribe. setConfig must be called first, because a
 * null config fails inside the worker and arrives as onError.
 */
package cn.com.garrivik.natsclient;

import android.os.Handler;
import android.os.Looper;

import cn.com.garrivik.natsclient.message.RequestCallback;
import cn.com.garrivik.natsclient.message.RequestMessage;
import cn.com.garrivik.sdk.core.exception.AbException;
import cn.com.garrivik.sdk.core.utils.GsonUtil;
import cn.com.garrivik.sdk.core.utils.StringUtils;

import io.nats.client.Connection;
import io.nats.client.Message;
import io.nats.client.Nats;
import io.nats.client.Options;
import io.nats.client.Subscription;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Request/reply over NATS with the global config: the envelope goes to the subject with the reply
 * inbox "reply.messageId", and the callback (on the main thread) gets the answer's text, a timeout
 * after the config's seconds (or at once when nobody listens), or the error that kept the request from being made.
 */
public class NatsClient {

    public static final int CONNECTION_ERROR = -1;

    /**
     * In a cached pool, each waiting request holds its own thread for up to the timeout.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private static Config config;
    private static Connection connection;
    /**
     * Holds server|userName|password of the live connection, compared on each request.
     */
    private static String connectedTo;

    public static synchronized void setConfig(Config newConfig) {
        config = newConfig;
    }

    public static void request(String messageId, String subject, String reply, RequestMessage message, RequestCallback callback) {
        final Config requestConfig;
        synchronized (NatsClient.class) {
            // The config is read once under the lock, so a later setConfig cannot change this
            // request's server or timeout midway.
            requestConfig = config;
        }
        // The id is written into the caller's message before serializing, so the sent JSON carries
        // MSG_ID.
        message.MSG_ID = messageId;
        final byte[] payload = GsonUtil.toJson(message).getBytes(StandardCharsets.UTF_8);
        executor.execute(() -> {
            Message answer;
            try {
                Connection nc = connection(requestConfig);
                String inbox = reply + "." + messageId;
                // Subscribing before publishing ensures an answer that comes at once is not
                // missed.
                Subscription subscription = nc.subscribe(inbox);
                nc.publish(subject, inbox, payload);
                // nextMessage returns null when nothing arrives in time; for example, a timeout of
                // 10 waits up to 10 seconds.
                answer = subscription.nextMessage(Duration.ofSeconds(requestConfig.timeout));
                subscription.unsubscribe();
            } catch (Exception e) {
                mainHandler.post(() -> callback.onError(new AbException(CONNECTION_ERROR, String.valueOf(e.getMessage()))));
                return;
            }
            // The server's "no responders" status is nobody answering, as a timeout is.
            if (answer == null || answer.isStatusMessage()) {
                mainHandler.post(callback::onTimeout);
            } else {
                String text = new String(answer.getData(), StandardCharsets.UTF_8);
                mainHandler.post(() -> callback.onSuccess(text));
            }
        });
    }

    // One connection, made again when the config names another server or login.
    private static synchronized Connection connection(Config c) throws Exception {
        String target = c.server + "|" + c.userName + "|" + c.password;
        // It also reconnects when the server or login changed; for example, a new password gives a
        // new target string and closes the old connection.
        if (connection == null || connection.getStatus() == Connection.Status.CLOSED || !target.equals(connectedTo)) {
            if (connection != null) {
                connection.close();
            }
            Options.Builder options = new Options.Builder().server(c.server)
                    .connectionTimeout(Duration.ofSeconds(c.timeout)).maxReconnects(-1);
            // With no user name the connection is anonymous and the password is not sent.
            if (!StringUtils.isEmpty(c.userName)) {
                options.userInfo(c.userName, c.password);
            }
            connection = Nats.connect(options.build());
            connectedTo = target;
        }
        return connection;
    }
}
