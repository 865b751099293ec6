/*
 * Plain holder for one screen_log row: its quota id, a text role id, a source, and start and end
 * values.
 */
package cn.com.garrivik.abdatabase.entity.log;

/**
 * Row of screen_log.
 */
public class ScreenLog {
    public int id;

    public int screenQuotaId;

    public String roleId;

    public int source;

    public long start;

    public long end;

    public ScreenLog() {
    }
}
