/*
 * Builds the Room open helper for DeviceControlDB and hands out one lazily made DAO implementation
 * per table family, all sharing this database. On first creation, createAllTables makes the ten
 * tables plus room_master_table. On each open, the database handle is stored and the invalidation
 * tracker is started. Every DAO's writes run through this object's transactions, and the tracker's
 * table list lets Room notify observers when those tables change. clearAllTables empties every
 * table in one transaction and then compacts the file.
 */
package cn.com.garrivik.abdatabase;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import cn.com.garrivik.abdatabase.dao.ConfigurationDao;
import cn.com.garrivik.abdatabase.dao.ConfigurationDao_Impl;
import cn.com.garrivik.abdatabase.dao.ServerTimeDao;
import cn.com.garrivik.abdatabase.dao.ServerTimeDao_Impl;
import cn.com.garrivik.abdatabase.dao.devicecontrol.BlackListDao;
import cn.com.garrivik.abdatabase.dao.devicecontrol.BlackListDao_Impl;
import cn.com.garrivik.abdatabase.dao.devicecontrol.EventAppDao;
import cn.com.garrivik.abdatabase.dao.devicecontrol.EventAppDao_Impl;
import cn.com.garrivik.abdatabase.dao.devicecontrol.EventDao;
import cn.com.garrivik.abdatabase.dao.devicecontrol.EventDao_Impl;
import cn.com.garrivik.abdatabase.dao.devicecontrol.RoleDao;
import cn.com.garrivik.abdatabase.dao.devicecontrol.RoleDao_Impl;
import cn.com.garrivik.abdatabase.dao.devicecontrol.ScreenLockPlanDao;
import cn.com.garrivik.abdatabase.dao.devicecontrol.ScreenLockPlanDao_Impl;
import cn.com.garrivik.abdatabase.dao.log.AppLogDao;
import cn.com.garrivik.abdatabase.dao.log.AppLogDao_Impl;
import cn.com.garrivik.abdatabase.dao.log.NetworkLogDao;
import cn.com.garrivik.abdatabase.dao.log.NetworkLogDao_Impl;
import cn.com.garrivik.abdatabase.dao.log.ScreenLogDao;
import cn.com.garrivik.abdatabase.dao.log.ScreenLogDao_Impl;

/**
 * The database class Room's builder looks up for DeviceControlDB: its schema (version 1) with the
 * tables and columns the DAO implementations read and write, and the DAO implementations.
 */
public final class DeviceControlDB_Impl extends DeviceControlDB {
  /**
   * Each DAO field is filled at most once by its accessor; volatile lets the unlocked first read
   * see a fully built instance that another thread made.
   */
  private volatile BlackListDao _blackListDao;

  private volatile EventDao _eventDao;

  private volatile EventAppDao _eventAppDao;

  private volatile ScreenLockPlanDao _screenLockPlanDao;

  private volatile ConfigurationDao _configurationDao;

  private volatile RoleDao _roleDao;

  private volatile ServerTimeDao _serverTimeDao;

  private volatile AppLogDao _appLogDao;

  private volatile NetworkLogDao _networkLogDao;

  private volatile ScreenLogDao _screenLogDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Delegate(1) ties this schema to version 1. The two hash strings passed at the end are the
    // identity hashes RoomOpenHelper compares with the one stored in room_master_table, so a file
    // written with a different schema at the same version fails that check on open.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // IF NOT EXISTS makes a rerun harmless. configuration, server_time, black_list, event_app
        // and screen_lock_plan use AUTOINCREMENT ids, while event, role and the three log tables
        // take their id from the caller, so the caller's value is the key.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `configuration` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `run_at_parent_mode` INTEGER NOT NULL, `voice_enable` INTEGER NOT NULL, `service_type` TEXT, `switch_parent_passwd` TEXT, `lock_screen_enable` INTEGER NOT NULL, `lock_network_enable` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `server_time` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `elapsed_realtime` INTEGER NOT NULL, `server_timestamp` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `black_list` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `role_id` INTEGER NOT NULL, `package_name` TEXT, `app_name` TEXT, `icon_url` TEXT, `white_list` INTEGER NOT NULL)");
        // The datetime_* columns hold seconds, which is why EventDao_Impl divides its millisecond
        // argument by 1000 before comparing.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `event` (`id` INTEGER NOT NULL, `role_id` INTEGER NOT NULL, `event_type` INTEGER NOT NULL, `title` TEXT, `datetime_type` INTEGER NOT NULL, `datetime_start` INTEGER NOT NULL, `datetime_end` INTEGER NOT NULL, `datetime` INTEGER NOT NULL, `recurring_type` INTEGER NOT NULL, `rec_day_of_week` INTEGER NOT NULL, `rec_day_of_month` INTEGER NOT NULL, `recurring_start_time` INTEGER NOT NULL, `recurring_end_time` INTEGER NOT NULL, `last_completed_date` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `event_app` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `event_id` INTEGER NOT NULL, `package_name` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `role` (`id` INTEGER NOT NULL, `network_disabled_seconds_ts` INTEGER NOT NULL, `network_freedom_ts` INTEGER NOT NULL, `network_max_per_day` INTEGER NOT NULL, `protect_eye_enable` INTEGER NOT NULL, `continue_online_time` INTEGER NOT NULL, `protect_eye_time` INTEGER NOT NULL, `temp_lock_screen_timestamp` INTEGER NOT NULL, `temp_unlock_screen_method` INTEGER NOT NULL, `max_play_time_per_day` INTEGER NOT NULL, `update_time` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `screen_lock_plan` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `role_id` INTEGER NOT NULL, `datetime_type` INTEGER NOT NULL, `cross_day_time` INTEGER NOT NULL, `datetime_start` INTEGER NOT NULL, `datetime_end` INTEGER NOT NULL, `recurring_type` INTEGER NOT NULL, `rec_day_of_week` INTEGER NOT NULL, `rec_day_of_month` INTEGER NOT NULL, `recurring_start_time` INTEGER NOT NULL, `recurring_end_time` INTEGER NOT NULL)");
        // role_id is TEXT in the three log tables but INTEGER elsewhere, matching the String
        // roleId of AppLog, NetworkLog and ScreenLog.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `app_log` (`id` INTEGER NOT NULL, `role_id` TEXT, `source` INTEGER NOT NULL, `date` INTEGER NOT NULL, `start` INTEGER NOT NULL, `end` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `network_log` (`id` INTEGER NOT NULL, `network_quota_id` INTEGER NOT NULL, `role_id` TEXT, `source` INTEGER NOT NULL, `start_at` INTEGER NOT NULL, `end_at` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `screen_log` (`id` INTEGER NOT NULL, `screen_quota_id` INTEGER NOT NULL, `role_id` TEXT, `source` INTEGER NOT NULL, `start_at` INTEGER NOT NULL, `end_at` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // room_master_table holds the schema's identity hash; the INSERT OR REPLACE writes it so
        // the open-time check has something to compare against.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '3741fd5768ee89646fe057e7bf07e691')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `configuration`");
        _db.execSQL("DROP TABLE IF EXISTS `server_time`");
        _db.execSQL("DROP TABLE IF EXISTS `black_list`");
        _db.execSQL("DROP TABLE IF EXISTS `event`");
        _db.execSQL("DROP TABLE IF EXISTS `event_app`");
        _db.execSQL("DROP TABLE IF EXISTS `role`");
        _db.execSQL("DROP TABLE IF EXISTS `screen_lock_plan`");
        _db.execSQL("DROP TABLE IF EXISTS `app_log`");
        _db.execSQL("DROP TABLE IF EXISTS `network_log`");
        _db.execSQL("DROP TABLE IF EXISTS `screen_log`");
      }

      // Nothing runs after creation; all setup is in createAllTables.
      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // This runs on every open, not only the first. It stores the open database for
        // RoomDatabase, then lets the invalidation tracker set up its bookkeeping on that handle.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
      }
    }, "3741fd5768ee89646fe057e7bf07e691", "3741fd5768ee89646fe057e7bf07e691");
    // Passes the configured file name and the callback to whichever open-helper factory the
    // builder chose; that helper calls back into the delegate above when the file is opened.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // These names must match the tables in createAllTables; a table left out here would never
    // notify observers of its changes.
    return new InvalidationTracker(this, "configuration","server_time","black_list","event","event_app","role","screen_lock_plan","app_log","network_log","screen_log");
  }

  @Override
  public void clearAllTables() {
    // Throws on the main thread, since deleting every row and vacuuming both block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // One transaction covers all ten deletes. If any DELETE throws, setTransactionSuccessful is
      // skipped and none of the tables are emptied.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `configuration`");
      _db.execSQL("DELETE FROM `server_time`");
      _db.execSQL("DELETE FROM `black_list`");
      _db.execSQL("DELETE FROM `event`");
      _db.execSQL("DELETE FROM `event_app`");
      _db.execSQL("DELETE FROM `role`");
      _db.execSQL("DELETE FROM `screen_lock_plan`");
      _db.execSQL("DELETE FROM `app_log`");
      _db.execSQL("DELETE FROM `network_log`");
      _db.execSQL("DELETE FROM `screen_log`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the transaction ends, a full WAL checkpoint moves the deletions into the main file
      // and VACUUM then shrinks it. VACUUM is skipped while an outer transaction is still open,
      // since SQLite refuses VACUUM inside a transaction.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public BlackListDao blackListDao() {
    // Double-checked lazy creation: the unlocked read serves the common case, and the second check
    // under the lock stops two threads from each building an instance. Every DAO accessor below
    // follows the same pattern.
    if (_blackListDao != null) {
      return _blackListDao;
    }
    synchronized(this) {
      if(_blackListDao == null) {
        _blackListDao = new BlackListDao_Impl(this);
      }
      return _blackListDao;
    }
  }

  @Override
  public EventDao eventDao() {
    if (_eventDao != null) {
      return _eventDao;
    }
    synchronized(this) {
      if(_eventDao == null) {
        _eventDao = new EventDao_Impl(this);
      }
      return _eventDao;
    }
  }

  @Override
  public EventAppDao eventAppDao() {
    if (_eventAppDao != null) {
      return _eventAppDao;
    }
    synchronized(this) {
      if(_eventAppDao == null) {
        _eventAppDao = new EventAppDao_Impl(this);
      }
      return _eventAppDao;
    }
  }

  @Override
  public ScreenLockPlanDao screenLockPlanDao() {
    if (_screenLockPlanDao != null) {
      return _screenLockPlanDao;
    }
    synchronized(this) {
      if(_screenLockPlanDao == null) {
        _screenLockPlanDao = new ScreenLockPlanDao_Impl(this);
      }
      return _screenLockPlanDao;
    }
  }

  @Override
  public ConfigurationDao configurationDao() {
    if (_configurationDao != null) {
      return _configurationDao;
    }
    synchronized(this) {
      if(_configurationDao == null) {
        _configurationDao = new ConfigurationDao_Impl(this);
      }
      return _configurationDao;
    }
  }

  @Override
  public RoleDao roleDao() {
    if (_roleDao != null) {
      return _roleDao;
    }
    synchronized(this) {
      if(_roleDao == null) {
        _roleDao = new RoleDao_Impl(this);
      }
      return _roleDao;
    }
  }

  @Override
  public ServerTimeDao serverTimeDao() {
    if (_serverTimeDao != null) {
      return _serverTimeDao;
    }
    synchronized(this) {
      if(_serverTimeDao == null) {
        _serverTimeDao = new ServerTimeDao_Impl(this);
      }
      return _serverTimeDao;
    }
  }

  @Override
  public AppLogDao appLogDao() {
    if (_appLogDao != null) {
      return _appLogDao;
    }
    synchronized(this) {
      if(_appLogDao == null) {
        _appLogDao = new AppLogDao_Impl(this);
      }
      return _appLogDao;
    }
  }

  @Override
  public NetworkLogDao networkLogDao() {
    if (_networkLogDao != null) {
      return _networkLogDao;
    }
    synchronized(this) {
      if(_networkLogDao == null) {
        _networkLogDao = new NetworkLogDao_Impl(this);
      }
      return _networkLogDao;
    }
  }

  @Override
  public ScreenLogDao screenLogDao() {
    if (_screenLogDao != null) {
      return _screenLogDao;
    }
    synchronized(this) {
      if(_screenLogDao == null) {
        _screenLogDao = new ScreenLogDao_Impl(this);
      }
      return _screenLogDao;
    }
  }
}
