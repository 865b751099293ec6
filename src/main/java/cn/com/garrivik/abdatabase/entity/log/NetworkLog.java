/*
 * Plain holder for one network_log row: its quota id, a text role id, a source, and start and end
 * values.
 */
package cn.com.garrivik.abdatabase.entity.log;

/**
 * Row of network_log.
 */
public class NetworkLog {
    public int id;

    public int networkQuotaId;

    public String roleId;

    public int source;

    public long start;

    public long end;

    public NetworkLog() {
    }
}
