/*
 * Maps Role objects to rows of the role table and back, on top of the RoomDatabase the caller
 * passes in. The constructor builds three statement adapters once: insert, delete by id and
 * full-row update. Each write method runs its adapter over every given role inside one
 * transaction, so the whole batch commits or rolls back together. The two reads acquire a pooled
 * query, copy cursor rows into new Role objects, and close the cursor and release the query in a
 * finally block. Every method first asserts that the calling thread is not inside a suspending
 * transaction.
 */
package cn.com.garrivik.abdatabase.dao.devicecontrol;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import cn.com.garrivik.abdatabase.entity.devicecontrol.Role;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings("unchecked")
public final class RoleDao_Impl implements RoleDao {
  /**
   * Shared database handle that all three adapters and both queries run against.
   */
  private final RoomDatabase __db;

  /**
   * Inserts with the id exactly as given, so the caller chooses the key. Under OR ABORT a
   * conflicting row fails the statement, and insert then rolls back the batch.
   */
  private final EntityInsertionAdapter<Role> __insertionAdapterOfRole;

  /**
   * Deletes by id only, so every other field of the passed Role is ignored.
   */
  private final EntityDeletionOrUpdateAdapter<Role> __deletionAdapterOfRole;

  /**
   * Rewrites all eleven columns of the row whose id matches. A Role whose id is not in the table
   * changes nothing.
   */
  private final EntityDeletionOrUpdateAdapter<Role> __updateAdapterOfRole;

  public RoleDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfRole = new EntityInsertionAdapter<Role>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `role` (`id`,`network_disabled_seconds_ts`,`network_freedom_ts`,`network_max_per_day`,`protect_eye_enable`,`continue_online_time`,`protect_eye_time`,`temp_lock_screen_timestamp`,`temp_unlock_screen_method`,`max_play_time_per_day`,`update_time`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Role value) {
        // Bind positions 1 to 11 pair with the column list by order, not by name. For example,
        // position 8 writes tempUnlockScreenTs into temp_lock_screen_timestamp, so reordering
        // either side alone would put values in the wrong columns.
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.networkDisabledTs);
        stmt.bindLong(3, value.networkFreedomTs);
        stmt.bindLong(4, value.networkMaxPerDay);
        stmt.bindLong(5, value.protectEyeEnable);
        stmt.bindLong(6, value.continueOnlineTime);
        stmt.bindLong(7, value.protectEyeTime);
        stmt.bindLong(8, value.tempUnlockScreenTs);
        stmt.bindLong(9, value.tempUnlockScreenMethod);
        stmt.bindLong(10, value.maxPlayTimePerDay);
        stmt.bindLong(11, value.updateTime);
      }
    };
    this.__deletionAdapterOfRole = new EntityDeletionOrUpdateAdapter<Role>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `role` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Role value) {
        stmt.bindLong(1, value.id);
      }
    };
    this.__updateAdapterOfRole = new EntityDeletionOrUpdateAdapter<Role>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `role` SET `id` = ?,`network_disabled_seconds_ts` = ?,`network_freedom_ts` = ?,`network_max_per_day` = ?,`protect_eye_enable` = ?,`continue_online_time` = ?,`protect_eye_time` = ?,`temp_lock_screen_timestamp` = ?,`temp_unlock_screen_method` = ?,`max_play_time_per_day` = ?,`update_time` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Role value) {
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.networkDisabledTs);
        stmt.bindLong(3, value.networkFreedomTs);
        stmt.bindLong(4, value.networkMaxPerDay);
        stmt.bindLong(5, value.protectEyeEnable);
        stmt.bindLong(6, value.continueOnlineTime);
        stmt.bindLong(7, value.protectEyeTime);
        stmt.bindLong(8, value.tempUnlockScreenTs);
        stmt.bindLong(9, value.tempUnlockScreenMethod);
        stmt.bindLong(10, value.maxPlayTimePerDay);
        stmt.bindLong(11, value.updateTime);
        // Position 12 fills the WHERE clause. Because position 1 binds the same id, the key itself
        // stays unchanged.
        stmt.bindLong(12, value.id);
      }
    };
  }

  @Override
  public void insert(final Role... roles) {
    __db.assertNotSuspendingTransaction();
    // The transaction spans the whole varargs array. If any row throws, setTransactionSuccessful
    // is skipped and endTransaction rolls back the rows already written. An empty array commits an
    // empty transaction.
    __db.beginTransaction();
    try {
      __insertionAdapterOfRole.insert(roles);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final Role... roles) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handleMultiple runs the delete once per role. A role whose id has no row is simply a
      // no-op.
      __deletionAdapterOfRole.handleMultiple(roles);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final Role... roles) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Each role is updated in turn within the same transaction, so a failure partway leaves none
      // of the batch applied.
      __updateAdapterOfRole.handleMultiple(roles);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<Role> allRoles() {
    // The columns come in a fixed order, which is why the loop reads them by position 0 to 10
    // instead of looking them up by name.
    final String _sql = "SELECT `role`.`id` AS `id`, `role`.`network_disabled_seconds_ts` AS `network_disabled_seconds_ts`, `role`.`network_freedom_ts` AS `network_freedom_ts`, `role`.`network_max_per_day` AS `network_max_per_day`, `role`.`protect_eye_enable` AS `protect_eye_enable`, `role`.`continue_online_time` AS `continue_online_time`, `role`.`protect_eye_time` AS `protect_eye_time`, `role`.`temp_lock_screen_timestamp` AS `temp_lock_screen_timestamp`, `role`.`temp_unlock_screen_method` AS `temp_unlock_screen_method`, `role`.`max_play_time_per_day` AS `max_play_time_per_day`, `role`.`update_time` AS `update_time` from role";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // The list is sized from the row count. An empty table gives an empty list, never null.
      final List<Role> _result = new ArrayList<Role>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Role _item;
        _item = new Role();
        _item.id = _cursor.getInt(0);
        _item.networkDisabledTs = _cursor.getLong(1);
        _item.networkFreedomTs = _cursor.getLong(2);
        _item.networkMaxPerDay = _cursor.getLong(3);
        _item.protectEyeEnable = _cursor.getInt(4);
        _item.continueOnlineTime = _cursor.getLong(5);
        _item.protectEyeTime = _cursor.getLong(6);
        _item.tempUnlockScreenTs = _cursor.getLong(7);
        _item.tempUnlockScreenMethod = _cursor.getInt(8);
        _item.maxPlayTimePerDay = _cursor.getLong(9);
        _item.updateTime = _cursor.getLong(10);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the pooled query released even if reading a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Role roleById(final int id) {
    // SELECT * does not fix the column order, so each column index is looked up by name below.
    // getColumnIndexOrThrow throws if a column is missing.
    final String _sql = "SELECT * from role WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfNetworkDisabledTs = CursorUtil.getColumnIndexOrThrow(_cursor, "network_disabled_seconds_ts");
      final int _cursorIndexOfNetworkFreedomTs = CursorUtil.getColumnIndexOrThrow(_cursor, "network_freedom_ts");
      final int _cursorIndexOfNetworkMaxPerDay = CursorUtil.getColumnIndexOrThrow(_cursor, "network_max_per_day");
      final int _cursorIndexOfProtectEyeEnable = CursorUtil.getColumnIndexOrThrow(_cursor, "protect_eye_enable");
      final int _cursorIndexOfContinueOnlineTime = CursorUtil.getColumnIndexOrThrow(_cursor, "continue_online_time");
      final int _cursorIndexOfProtectEyeTime = CursorUtil.getColumnIndexOrThrow(_cursor, "protect_eye_time");
      final int _cursorIndexOfTempUnlockScreenTs = CursorUtil.getColumnIndexOrThrow(_cursor, "temp_lock_screen_timestamp");
      final int _cursorIndexOfTempUnlockScreenMethod = CursorUtil.getColumnIndexOrThrow(_cursor, "temp_unlock_screen_method");
      final int _cursorIndexOfMaxPlayTimePerDay = CursorUtil.getColumnIndexOrThrow(_cursor, "max_play_time_per_day");
      final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
      final Role _result;
      // Only the first matching row is read and any further rows are ignored. With no match the
      // method returns null, so callers must check for it.
      if(_cursor.moveToFirst()) {
        _result = new Role();
        _result.id = _cursor.getInt(_cursorIndexOfId);
        _result.networkDisabledTs = _cursor.getLong(_cursorIndexOfNetworkDisabledTs);
        _result.networkFreedomTs = _cursor.getLong(_cursorIndexOfNetworkFreedomTs);
        _result.networkMaxPerDay = _cursor.getLong(_cursorIndexOfNetworkMaxPerDay);
        _result.protectEyeEnable = _cursor.getInt(_cursorIndexOfProtectEyeEnable);
        _result.continueOnlineTime = _cursor.getLong(_cursorIndexOfContinueOnlineTime);
        _result.protectEyeTime = _cursor.getLong(_cursorIndexOfProtectEyeTime);
        _result.tempUnlockScreenTs = _cursor.getLong(_cursorIndexOfTempUnlockScreenTs);
        _result.tempUnlockScreenMethod = _cursor.getInt(_cursorIndexOfTempUnlockScreenMethod);
        _result.maxPlayTimePerDay = _cursor.getLong(_cursorIndexOfMaxPlayTimePerDay);
        _result.updateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * No type converters are needed because every column maps directly to an int or a long.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
