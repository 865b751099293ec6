/*
 * Declares blocking calls on screen_log rows: bulk insert, delete and update, a cutoff delete by
 * end time, a full read, and a limited read per user.
 */
package cn.com.garrivik.abdatabase.dao.log;

import cn.com.garrivik.abdatabase.entity.log.ScreenLog;

import java.util.List;

/**
 * Screen usage log. Implemented by ScreenLogDao_Impl.
 */
public interface ScreenLogDao {
    void insert(ScreenLog... screenLogs);

    void delete(ScreenLog... screenLogs);

    void update(ScreenLog... screenLogs);

    /** Deletes the logs that ended before endAt. */
    void deleteAfterDate(long endAt);

    List<ScreenLog> allScreenLogs();

    List<ScreenLog> screenLogsByUser(int appUserId, int limit);
}
