/*
 * Declares the Room database that groups the device-control tables, the configuration and
 * server-time tables and three log tables, handing out one DAO per table through abstract
 * accessors that Room implements; callers open it with createDB and then reach every table through
 * those accessors.
 */
package cn.com.garrivik.abdatabase;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import cn.com.garrivik.abdatabase.dao.ConfigurationDao;
import cn.com.garrivik.abdatabase.dao.ServerTimeDao;
import cn.com.garrivik.abdatabase.dao.devicecontrol.BlackListDao;
import cn.com.garrivik.abdatabase.dao.devicecontrol.EventAppDao;
import cn.com.garrivik.abdatabase.dao.devicecontrol.EventDao;
import cn.com.garrivik.abdatabase.dao.devicecontrol.RoleDao;
import cn.com.garrivik.abdatabase.dao.devicecontrol.ScreenLockPlanDao;
import cn.com.garrivik.abdatabase.dao.log.AppLogDao;
import cn.com.garrivik.abdatabase.dao.log.NetworkLogDao;
import cn.com.garrivik.abdatabase.dao.log.ScreenLogDao;

public abstract class DeviceControlDB extends RoomDatabase {

  /**
   * Each call builds a new database object over the named file, with no caching here.
   * allowMainThreadQueries lets the blocking DAO methods run on the UI thread without Room
   * throwing. enableMultiInstanceInvalidation tells other instances open on the same file,
   * including ones in another process, when tables change.
   */
  public static DeviceControlDB createDB(Context context, String dbName) {
    return Room.databaseBuilder(context, DeviceControlDB.class, dbName)
        .allowMainThreadQueries()
        .enableMultiInstanceInvalidation()
        .build();
  }

  public abstract BlackListDao blackListDao();
  public abstract EventDao eventDao();
  public abstract EventAppDao eventAppDao();
  public abstract ScreenLockPlanDao screenLockPlanDao();
  public abstract ConfigurationDao configurationDao();
  public abstract RoleDao roleDao();
  public abstract ServerTimeDao serverTimeDao();

  public abstract AppLogDao appLogDao();
  public abstract NetworkLogDao networkLogDao();
  public abstract ScreenLogDao screenLogDao();
}
