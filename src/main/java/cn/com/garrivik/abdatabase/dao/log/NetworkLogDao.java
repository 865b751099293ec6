/*
 * Declares blocking bulk insert, delete and update on network_log rows, and a read returning every
 * row.
 */
package cn.com.garrivik.abdatabase.dao.log;

import cn.com.garrivik.abdatabase.entity.log.NetworkLog;

import java.util.List;

/**
 * Network usage log. Implemented by NetworkLogDao_Impl.
 */
public interface NetworkLogDao {
    void insert(NetworkLog... logs);

    void delete(NetworkLog... logs);

    void update(NetworkLog... logs);

    List<NetworkLog> allNetworkLogs();
}
