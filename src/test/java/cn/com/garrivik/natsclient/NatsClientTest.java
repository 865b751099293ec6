/*
 * Sends requests through NatsClient to a local NATS server from the Cloud test helper and turns
 * the outcome into a string. request() maps the three callback paths to a result and blocks on
 * Cloud.await. message() AES-encrypts the body with a key, which the tests derive as the MD5 of
 * the message id and also use to decrypt the reply. Config is global and set before each request,
 * so the second test changes it in order: an unheard subject, a subscriber that never replies,
 * then an unreachable server.
 */
package cn.com.garrivik.natsclient;

import static org.junit.Assert.assertEquals;

import cloudstandin.CloudStandIn;

import cn.com.garrivik.natsclient.message.NatsRequest;
import cn.com.garrivik.natsclient.message.RequestCallback;
import cn.com.garrivik.natsclient.message.RequestMessage;
import cn.com.garrivik.natsclient.message.ResponseMessage;
import cn.com.garrivik.sdk.cloudapi.api.AbCrypto;
import cn.com.garrivik.sdk.core.exception.AbException;
import cn.com.garrivik.sdk.core.utils.GsonUtil;
import cn.com.garrivik.testing.Cloud;

import io.nats.client.Connection;
import io.nats.client.Nats;

import java.time.Duration;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NatsClientTest {

    private static String request(String subject, RequestMessage message, String messageId) throws Exception {
        AtomicReference<String> answer = new AtomicReference<>();
        // The reply kind passed here is the same one the message id was generated for.
        NatsClient.request(messageId, subject, RequestMessage.KIDS_REPLY, message, new RequestCallback() {
            @Override
            public void onSuccess(String text) {
                answer.set(text);
            }

            @Override
            public void onTimeout() {
                answer.set("timeout");
            }

            @Override
            public void onError(AbException e) {
                // Only the code is kept, so the assertion can compare it with NatsClient's own
                // constants.
                answer.set("error " + e.code);
            }
        });
        return Cloud.await(answer);
    }

    private static RequestMessage message(String path, String body, String key) throws Exception {
        // The body is encrypted with the given key before sending; the method, headers and other
        // fields are fixed for every request.
        return new RequestMessage("GET", path, new HashMap<>(), "skey", "sign", AbCrypto.aes256CBCPadEncrypt(body, key),
                "host", "brand", "", "", "{}");
    }

    @Test
    public void aRequestIsAnsweredThroughNatsServer() throws Exception {
        CloudStandIn cloud = Cloud.start();
        // Loads one kid route, so a request to that path gets the loaded JSON back.
        cloud.load("{\"kid\": {\"GET /v1/kid/role/7/phone\": {\"phone\": \"13800000000\"}}}");
        NatsClient.setConfig(new Config(Cloud.natsUrl(), "", "", 3));
        String messageId = NatsRequest.genMessageId(RequestMessage.KIDS_REPLY);
        // The MD5 of the message id is the key both for encrypting the request body and for
        // decrypting the reply's data.
        String key = AbCrypto.md5(messageId);

        String answer = request(RequestMessage.KIDS_SUBJECT, message("/v1/kid/role/7/phone", "{\"q\":1}", key), messageId);
        // The server is stopped before the checks, but what it received stays readable on the
        // object.
        cloud.stop();

        ResponseMessage reply = GsonUtil.fromJson(answer, ResponseMessage.class);
        assertEquals(200, reply.ret_code);
        assertEquals("{\"phone\":\"13800000000\"}", AbCrypto.aes256CBCPadDecrypt(reply.data, key));
        // The server recorded the plain body, so it decrypted the request with the same key.
        assertEquals("{\"q\":1}", cloud.received.get("GET /v1/kid/role/7/phone").get("body").getAsString());
    }

    @Test
    public void nobodyAnsweringIsATimeoutAndNoServerAnError() throws Exception {
        NatsClient.setConfig(new Config(Cloud.natsUrl(), "", "", 1));
        String messageId = NatsRequest.genMessageId(RequestMessage.KIDS_REPLY);
        // No subscriber on the subject ends in the timeout callback, not an error.
        assertEquals("timeout", request("nobody.listens", message("/v1/x", "{}", AbCrypto.md5(messageId)), messageId));
        try (Connection silent = Nats.connect(Cloud.natsUrl())) {
            silent.subscribe("silent.listener");
            // The flush makes sure the server has the subscription before the request goes out, so
            // the timeout comes from a silent listener and not from a missing one.
            silent.flush(Duration.ofSeconds(1));
            assertEquals("timeout", request("silent.listener", message("/v1/x", "{}", AbCrypto.md5(messageId)), messageId));
        }

        // Nothing listens on loopback port 1, so connecting fails and the error callback gets
        // CONNECTION_ERROR.
        NatsClient.setConfig(new Config("nats://127.0.0.1:1", "", "", 1));
        assertEquals("error " + NatsClient.CONNECTION_ERROR, request(RequestMessage.KIDS_SUBJECT, message("/v1/x", "{}", AbCrypto.md5(messageId)), messageId));
    }
}
