/*
 * Declares blocking insert, delete and update on configuration rows, each taking any number of
 * entities, plus a read returning every row.
 */
package cn.com.garrivik.abdatabase.dao;

import cn.com.garrivik.abdatabase.entity.Configuration;

import java.util.List;

/**
 * The single configuration row (see DeviceControlDataManager). Implemented by ConfigurationDao_Impl.
 */
public interface ConfigurationDao {
    void insert(Configuration... configurations);

    void delete(Configuration... configurations);

    void update(Configuration... configurations);

    List<Configuration> configurations();
}
