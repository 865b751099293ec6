/*
 * Declares blocking bulk insert, delete and update on app_log rows, and a read of every row.
 */
package cn.com.garrivik.abdatabase.dao.log;

import cn.com.garrivik.abdatabase.entity.log.AppLog;

import java.util.List;

/**
 * App usage log. Implemented by AppLogDao_Impl.
 */
public interface AppLogDao {
    void insert(AppLog... appLogs);

    void delete(AppLog... appLogs);

    void update(AppLog... appLogs);

    List<AppLog> allAppLogs();
}
