package cloudstandin;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import io.nats.client.Connection;
import io.nats.client.Dispatcher;
import io.nats.client.Nats;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the maker's cloud, a server that commands other machines and is not rebuilt: a
 * small program on this machine that answers the app's requests from the data it is given.
 * <ul>
 * <li>HTTP: HEAD / (with its Date header); GET /sdk/v1/check, the app verification, against
 * {@link #apps}; POST /home-api/..., the gateway, whose body is a kid-app request envelope; any
 * other "METHOD /path" from {@link #http}; GET of a file in {@link #files}, with byte ranges; or 404
 * {"code","message"}.</li>
 * <li>NATS: kid-app request envelopes on the subject "garrivik.kids.request", answered on their
 * reply inbox.</li>
 * </ul>
 * A kid-app request is answered from {@link #kid} under "METHOD /path": the value is the reply's
 * data, or, when it is an object with a "ret_code", the whole reply. The data goes back encrypted
 * as the app expects: AES-256-CBC, key md5(MSG_ID) (the app's platform key is empty), IV the key's
 * first 16 bytes, Base64. The last request of each path is kept in {@link #received}, its body
 * decrypted.
 * <p>
 * Data file: {"apps": {appId: secret}, "http": {"METHOD /path": json}, "kid": {"METHOD /path": json}}.
 * Run: CloudStandIn data.json httpPort natsUrl.
 */
public class CloudStandIn {

    public static final String KIDS_SUBJECT = "garrivik.kids.request";

    public final Map<String, String> apps = new ConcurrentHashMap<>();
    public final Map<String, JsonElement> http = new ConcurrentHashMap<>();
    public final Map<String, JsonElement> kid = new ConcurrentHashMap<>();
    public final Map<String, JsonObject> received = new ConcurrentHashMap<>();
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();

    private final Gson gson = new Gson();
    private HttpServer server;
    private Connection nats;

    public void load(String json) {
        JsonObject data = JsonParser.parseString(json).getAsJsonObject();
        if (data.has("apps")) {
            data.getAsJsonObject("apps").entrySet().forEach(e -> apps.put(e.getKey(), e.getValue().getAsString()));
        }
        if (data.has("http")) {
            data.getAsJsonObject("http").entrySet().forEach(e -> http.put(e.getKey(), e.getValue()));
        }
        if (data.has("kid")) {
            data.getAsJsonObject("kid").entrySet().forEach(e -> kid.put(e.getKey(), e.getValue()));
        }
    }

    /** Starts both sides; answers the HTTP port (0 takes a free one). */
    public int start(int httpPort, String natsUrl) throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
        server.createContext("/", this::handleHttp);
        server.start();
        nats = Nats.connect(natsUrl);
        Dispatcher dispatcher = nats.createDispatcher(message -> {
            if (message.getReplyTo() != null) {
                nats.publish(message.getReplyTo(), answerKid(new String(message.getData(), StandardCharsets.UTF_8)));
            }
        });
        dispatcher.subscribe(KIDS_SUBJECT);
        nats.flush(java.time.Duration.ofSeconds(5));
        return server.getAddress().getPort();
    }

    public void stop() throws InterruptedException {
        server.stop(0);
        nats.close();
    }

    private void handleHttp(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        byte[] reply;
        int status = 200;
        if ("HEAD".equals(method)) {
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
            return;
        } else if (path.equals("/sdk/v1/check")) {
            if (verified(exchange)) {
                reply = "{\"verified\":true}".getBytes(StandardCharsets.UTF_8);
            } else {
                status = 401;
                reply = error(401, "app verification failed");
            }
        } else if (path.startsWith("/home-api/") && "POST".equals(method)) {
            reply = answerKid(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        } else if ("GET".equals(method) && files.containsKey(path)) {
            serveFile(exchange, path);
            return;
        } else if (http.containsKey(method + " " + path)) {
            reply = gson.toJson(http.get(method + " " + path)).getBytes(StandardCharsets.UTF_8);
        } else {
            status = 404;
            reply = error(404, "not found: " + method + " " + path);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, reply.length);
        exchange.getResponseBody().write(reply);
        exchange.close();
    }

    private void serveFile(HttpExchange exchange, String path) throws IOException {
        byte[] file = files.get(path);
        String range = exchange.getRequestHeaders().getFirst("Range");
        int from = 0;
        int to = file.length - 1;
        if (range != null && range.startsWith("bytes=")) {
            String[] ends = range.substring(6).split("-", -1);
            from = Integer.parseInt(ends[0]);
            to = ends[1].isEmpty() ? to : Math.min(to, Integer.parseInt(ends[1]));
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + file.length);
        }
        if (from > to) {
            exchange.sendResponseHeaders(416, -1);
        } else {
            exchange.sendResponseHeaders(range == null ? 200 : 206, to - from + 1);
            exchange.getResponseBody().write(file, from, to - from + 1);
        }
        exchange.close();
    }

    private boolean verified(HttpExchange exchange) {
        String appId = exchange.getRequestHeaders().getFirst("X-Dev-AppID");
        String secret = appId == null ? null : apps.get(appId);
        return secret != null && hex("SHA-1", appId + secret + exchange.getRequestHeaders().getFirst("X-Timestamp")
                + exchange.getRequestHeaders().getFirst("X-Nonce")).equals(exchange.getRequestHeaders().getFirst("X-Dev-Sign"));
    }

    private byte[] answerKid(String envelope) {
        JsonObject request = JsonParser.parseString(envelope).getAsJsonObject();
        String key = hex("MD5", request.get("MSG_ID").getAsString());
        String route = request.get("method").getAsString() + " " + request.get("path").getAsString();
        if (request.has("body") && !request.get("body").isJsonNull()) {
            request.addProperty("body", aes(Cipher.DECRYPT_MODE, key, request.get("body").getAsString()));
        }
        received.put(route, request);
        JsonElement entry = kid.get(route);
        JsonObject reply = new JsonObject();
        if (entry == null) {
            reply.addProperty("ret_code", 404);
            reply.addProperty("ret_msg", "not found: " + route);
            reply.addProperty("data", "");
        } else if (entry.isJsonObject() && entry.getAsJsonObject().has("ret_code")) {
            reply = entry.getAsJsonObject().deepCopy();
        } else {
            reply.addProperty("ret_code", 200);
            reply.addProperty("ret_msg", "ok");
            reply.addProperty("data", aes(Cipher.ENCRYPT_MODE, key, gson.toJson(entry)));
        }
        return gson.toJson(reply).getBytes(StandardCharsets.UTF_8);
    }

    private static byte[] error(int code, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("message", message);
        return error.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static String aes(int mode, String key, String text) {
        try {
            byte[] k = key.getBytes(StandardCharsets.UTF_8);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(k, "AES"), new IvParameterSpec(Arrays.copyOf(k, 16)));
            if (mode == Cipher.ENCRYPT_MODE) {
                return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
            }
            return new String(cipher.doFinal(Base64.getDecoder().decode(text)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static String hex(String algorithm, String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) throws Exception {
        CloudStandIn cloud = new CloudStandIn();
        cloud.load(new String(Files.readAllBytes(Paths.get(args[0])), StandardCharsets.UTF_8));
        int port = cloud.start(Integer.parseInt(args[1]), args[2]);
        System.out.println("cloud stand-in on http://127.0.0.1:" + port + " and " + args[2]);
    }
}
