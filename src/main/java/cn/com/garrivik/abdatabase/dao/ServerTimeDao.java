/*
 * Declares blocking bulk insert, delete and update on server_time rows, and a read returning all
 * of them.
 */
package cn.com.garrivik.abdatabase.dao;

import cn.com.garrivik.abdatabase.entity.ServerTime;

import java.util.List;

/**
 * The stored server time (one row). Implemented by ServerTimeDao_Impl.
 */
public interface ServerTimeDao {
    void insert(ServerTime... serverTime);

    void delete(ServerTime... serverTime);

    void update(ServerTime... serverTime);

    List<ServerTime> allServerTimes();
}
