/*
 * Maps Configuration objects to rows of the configuration table and back for Room. The constructor
 * builds three statement adapters over the one database handle: insert, delete by id and update by
 * id. Each write method wraps its adapter in one transaction, so a batch of configurations
 * succeeds or rolls back together. configurations() reads every row into a new list, turning the
 * four integer flag columns back into booleans and keeping NULL strings as null.
 */
package cn.com.garrivik.abdatabase.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import cn.com.garrivik.abdatabase.entity.Configuration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ConfigurationDao_Impl implements ConfigurationDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<Configuration> __insertionAdapterOfConfiguration;

  private final EntityDeletionOrUpdateAdapter<Configuration> __deletionAdapterOfConfiguration;

  private final EntityDeletionOrUpdateAdapter<Configuration> __updateAdapterOfConfiguration;

  public ConfigurationDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfConfiguration = new EntityInsertionAdapter<Configuration>(__db) {
      @Override
      public String createQuery() {
        // nullif turns an id of 0 into NULL so the key column assigns one. OR ABORT makes a
        // conflicting row throw, which inside insert() rolls back the whole batch.
        return "INSERT OR ABORT INTO `configuration` (`id`,`run_at_parent_mode`,`voice_enable`,`service_type`,`switch_parent_passwd`,`lock_screen_enable`,`lock_network_enable`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Configuration value) {
        stmt.bindLong(1, value.id);
        final int _tmp;
        // Booleans are stored as 1 or 0. For example, runAtParentMode true and voiceEnable false
        // bind 1 at position 2 and 0 at position 3.
        _tmp = value.runAtParentMode ? 1 : 0;
        stmt.bindLong(2, _tmp);
        final int _tmp_1;
        _tmp_1 = value.voiceEnable ? 1 : 0;
        stmt.bindLong(3, _tmp_1);
        // A null string has to go through bindNull, so a null serviceType is stored as SQL NULL
        // rather than as text.
        if (value.serviceType == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.serviceType);
        }
        if (value.switchParentPasswd == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.switchParentPasswd);
        }
        final int _tmp_2;
        _tmp_2 = value.lockScreenEnable ? 1 : 0;
        stmt.bindLong(6, _tmp_2);
        final int _tmp_3;
        _tmp_3 = value.lockNetworkEnable ? 1 : 0;
        stmt.bindLong(7, _tmp_3);
      }
    };
    this.__deletionAdapterOfConfiguration = new EntityDeletionOrUpdateAdapter<Configuration>(__db) {
      @Override
      public String createQuery() {
        // Only the id is matched, so deleting an object whose id has no row changes nothing and
        // raises no error.
        return "DELETE FROM `configuration` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Configuration value) {
        stmt.bindLong(1, value.id);
      }
    };
    this.__updateAdapterOfConfiguration = new EntityDeletionOrUpdateAdapter<Configuration>(__db) {
      @Override
      public String createQuery() {
        // The id appears twice: it is written back unchanged and also picks the row. An object
        // with id 3 binds 3 at positions 1 and 8, and an id with no matching row updates nothing.
        return "UPDATE OR ABORT `configuration` SET `id` = ?,`run_at_parent_mode` = ?,`voice_enable` = ?,`service_type` = ?,`switch_parent_passwd` = ?,`lock_screen_enable` = ?,`lock_network_enable` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Configuration value) {
        stmt.bindLong(1, value.id);
        final int _tmp;
        _tmp = value.runAtParentMode ? 1 : 0;
        stmt.bindLong(2, _tmp);
        final int _tmp_1;
        _tmp_1 = value.voiceEnable ? 1 : 0;
        stmt.bindLong(3, _tmp_1);
        if (value.serviceType == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.serviceType);
        }
        if (value.switchParentPasswd == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.switchParentPasswd);
        }
        final int _tmp_2;
        _tmp_2 = value.lockScreenEnable ? 1 : 0;
        stmt.bindLong(6, _tmp_2);
        final int _tmp_3;
        _tmp_3 = value.lockNetworkEnable ? 1 : 0;
        stmt.bindLong(7, _tmp_3);
        stmt.bindLong(8, value.id);
      }
    };
  }

  @Override
  public void insert(final Configuration... configurations) {
    // Room check that throws if a suspending transaction is active, since this blocking call would
    // not take part in it.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // If any insert throws, setTransactionSuccessful is skipped and endTransaction rolls back
      // the rows already written.
      __insertionAdapterOfConfiguration.insert(configurations);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final Configuration... configurations) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handleMultiple runs the delete once per object inside the same transaction. The count of
      // changed rows it returns is dropped.
      __deletionAdapterOfConfiguration.handleMultiple(configurations);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final Configuration... configurations) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // As with delete, each object is applied in turn, and one failure rolls back the earlier
      // updates of the batch.
      __updateAdapterOfConfiguration.handleMultiple(configurations);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<Configuration> configurations() {
    final String _sql = "SELECT `configuration`.`id` AS `id`, `configuration`.`run_at_parent_mode` AS `run_at_parent_mode`, `configuration`.`voice_enable` AS `voice_enable`, `configuration`.`service_type` AS `service_type`, `configuration`.`switch_parent_passwd` AS `switch_parent_passwd`, `configuration`.`lock_screen_enable` AS `lock_screen_enable`, `configuration`.`lock_network_enable` AS `lock_network_enable` from configuration";
    // The query takes no arguments, hence 0. The pooled statement is handed back in the finally
    // block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are read by their position in the SELECT list
      final int _cursorIndexOfId = 0;
      final int _cursorIndexOfRunAtParentMode = 1;
      final int _cursorIndexOfVoiceEnable = 2;
      final int _cursorIndexOfServiceType = 3;
      final int _cursorIndexOfSwitchParentPasswd = 4;
      final int _cursorIndexOfLockScreenEnable = 5;
      final int _cursorIndexOfLockNetworkEnable = 6;
      // The list is sized from the row count, and an empty table gives an empty list rather than
      // null.
      final List<Configuration> _result = new ArrayList<Configuration>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Configuration _item;
        _item = new Configuration();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.id = _tmpId;
        final boolean _tmpRunAtParentMode;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfRunAtParentMode);
        // Any nonzero stored value reads as true, not only 1.
        _tmpRunAtParentMode = _tmp != 0;
        _item.runAtParentMode = _tmpRunAtParentMode;
        final boolean _tmpVoiceEnable;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfVoiceEnable);
        _tmpVoiceEnable = _tmp_1 != 0;
        _item.voiceEnable = _tmpVoiceEnable;
        final String _tmpServiceType;
        // NULL is checked first so that a missing string is carried over as Java null explicitly.
        if (_cursor.isNull(_cursorIndexOfServiceType)) {
          _tmpServiceType = null;
        } else {
          _tmpServiceType = _cursor.getString(_cursorIndexOfServiceType);
        }
        _item.serviceType = _tmpServiceType;
        final String _tmpSwitchParentPasswd;
        if (_cursor.isNull(_cursorIndexOfSwitchParentPasswd)) {
          _tmpSwitchParentPasswd = null;
        } else {
          _tmpSwitchParentPasswd = _cursor.getString(_cursorIndexOfSwitchParentPasswd);
        }
        _item.switchParentPasswd = _tmpSwitchParentPasswd;
        final boolean _tmpLockScreenEnable;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfLockScreenEnable);
        _tmpLockScreenEnable = _tmp_2 != 0;
        _item.lockScreenEnable = _tmpLockScreenEnable;
        final boolean _tmpLockNetworkEnable;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfLockNetworkEnable);
        _tmpLockNetworkEnable = _tmp_3 != 0;
        _item.lockNetworkEnable = _tmpLockNetworkEnable;
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the statement released even when reading a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  // Empty because every field maps straight to an int, boolean or String column with no
  // TypeConverter.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
