/*
 * Immutable once built; NatsClient compares server, userName and password to decide whether to
 * reconnect, and uses timeout both for connecting and for waiting.
 */
package cn.com.garrivik.natsclient;

/**
 * Where the NATS server is, who logs in, and how many seconds a request waits for its answer.
 */
public class Config {
    public final String server;
    public final String userName;
    public final String password;
    public final int timeout;

    public Config(String server, String userName, String password, int timeout) {
        this.server = server;
        this.userName = userName;
        this.password = password;
        this.timeout = timeout;
    }
}
