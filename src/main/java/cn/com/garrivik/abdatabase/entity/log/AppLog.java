/*
 * Plain holder for one app_log row; roleId is a String because that column is TEXT.
 */
package cn.com.garrivik.abdatabase.entity.log;

/**
 * Row of app_log.
 */
public class AppLog {
    public int id;

    public String roleId;

    public int source;

    public long date;

    public int start;

    public int end;

    public AppLog() {
    }
}
