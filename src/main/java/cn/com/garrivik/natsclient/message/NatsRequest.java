/*
 * Ids come from random UUIDs, so two requests practically never share an inbox, and no state is
 * kept between calls.
 */
package cn.com.garrivik.natsclient.message;

import java.util.UUID;

public class NatsRequest {

    /**
     * A new message id (32 hex digits): it names the answer's inbox under the reply subject, and
     * the callers sign and key the request with it.
     */
    public static String genMessageId(String reply) {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
