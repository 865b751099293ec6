/*
 * Plain holder for one server_time row; newServerTime pairs a device elapsed-realtime reading with
 * the server's timestamp and leaves id at 0.
 */
package cn.com.garrivik.abdatabase.entity;

/**
 * Row of server_time: the server's clock (ms) read at a device elapsed-realtime (ms).
 */
public class ServerTime {
    public int id;

    public long elapsedRealtime;

    public long serverTimestamp;

    public ServerTime() {
    }

    public static ServerTime newServerTime(long elapsedRealtime, long serverTimestamp) {
        ServerTime serverTime = new ServerTime();
        serverTime.elapsedRealtime = elapsedRealtime;
        serverTime.serverTimestamp = serverTimestamp;
        return serverTime;
    }
}
