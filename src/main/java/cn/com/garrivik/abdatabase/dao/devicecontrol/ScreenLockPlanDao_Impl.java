/*
 * Stores and reads ScreenLockPlan rows of screen_lock_plan, each linked to a role through role_id.
 * Insert, delete and update use adapters built once in the constructor and run all given plans in
 * one transaction. removePlansForKid reuses one shared prepared statement to delete every plan of
 * a single role. Reads come in two forms: all plans, read by fixed column position, and one role's
 * plans, looked up by column name inside a transaction. Every cursor and statement is closed or
 * released in a finally block.
 */
package cn.com.garrivik.abdatabase.dao.devicecontrol;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import cn.com.garrivik.abdatabase.entity.devicecontrol.ScreenLockPlan;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings("unchecked")
public final class ScreenLockPlanDao_Impl implements ScreenLockPlanDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<ScreenLockPlan> __insertionAdapterOfScreenLockPlan;

  private final EntityDeletionOrUpdateAdapter<ScreenLockPlan> __deletionAdapterOfScreenLockPlan;

  private final EntityDeletionOrUpdateAdapter<ScreenLockPlan> __updateAdapterOfScreenLockPlan;

  /**
   * A single compiled statement reused across calls. Every acquire must be matched by a release,
   * or later calls cannot reuse it.
   */
  private final SharedSQLiteStatement __preparedStmtOfRemovePlansForKid;

  public ScreenLockPlanDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfScreenLockPlan = new EntityInsertionAdapter<ScreenLockPlan>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL instead of storing 0. A nonzero id such as 7 is
        // inserted as given and, under OR ABORT, fails on a conflict, rolling back the batch.
        return "INSERT OR ABORT INTO `screen_lock_plan` (`id`,`role_id`,`datetime_type`,`cross_day_time`,`datetime_start`,`datetime_end`,`recurring_type`,`rec_day_of_week`,`rec_day_of_month`,`recurring_start_time`,`recurring_end_time`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ScreenLockPlan value) {
        // The id bound at position 1 is what nullif tests, so a plan left at id 0 is not written
        // with key 0.
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.roleId);
        stmt.bindLong(3, value.datetimeType);
        stmt.bindLong(4, value.crossDayTime);
        stmt.bindLong(5, value.datetimeStart);
        stmt.bindLong(6, value.datetimeEnd);
        stmt.bindLong(7, value.recurringType);
        stmt.bindLong(8, value.recDayOfWeek);
        stmt.bindLong(9, value.recDayOfMonth);
        stmt.bindLong(10, value.recurringStartTime);
        stmt.bindLong(11, value.recurringEndTime);
      }
    };
    this.__deletionAdapterOfScreenLockPlan = new EntityDeletionOrUpdateAdapter<ScreenLockPlan>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `screen_lock_plan` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ScreenLockPlan value) {
        // The delete matches on id alone, so the other plan fields may hold any value.
        stmt.bindLong(1, value.id);
      }
    };
    this.__updateAdapterOfScreenLockPlan = new EntityDeletionOrUpdateAdapter<ScreenLockPlan>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `screen_lock_plan` SET `id` = ?,`role_id` = ?,`datetime_type` = ?,`cross_day_time` = ?,`datetime_start` = ?,`datetime_end` = ?,`recurring_type` = ?,`rec_day_of_week` = ?,`rec_day_of_month` = ?,`recurring_start_time` = ?,`recurring_end_time` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ScreenLockPlan value) {
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.roleId);
        stmt.bindLong(3, value.datetimeType);
        stmt.bindLong(4, value.crossDayTime);
        stmt.bindLong(5, value.datetimeStart);
        stmt.bindLong(6, value.datetimeEnd);
        stmt.bindLong(7, value.recurringType);
        stmt.bindLong(8, value.recDayOfWeek);
        stmt.bindLong(9, value.recDayOfMonth);
        stmt.bindLong(10, value.recurringStartTime);
        stmt.bindLong(11, value.recurringEndTime);
        // Position 12 is the WHERE id. The same id at position 1 keeps the key unchanged, and an
        // id with no row updates nothing.
        stmt.bindLong(12, value.id);
      }
    };
    this.__preparedStmtOfRemovePlansForKid = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM screen_lock_plan WHERE role_id = ?";
        return _query;
      }
    };
  }

  @Override
  public void insert(final ScreenLockPlan... plans) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfScreenLockPlan.insert(plans);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final ScreenLockPlan... plans) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfScreenLockPlan.handleMultiple(plans);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final ScreenLockPlan... plans) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfScreenLockPlan.handleMultiple(plans);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void removePlansForKid(final int roleId) {
    __db.assertNotSuspendingTransaction();
    // The role id is bound before the transaction begins. The finally block releases the statement
    // even if the delete throws, so the shared statement is never left checked out.
    final SupportSQLiteStatement _stmt = __preparedStmtOfRemovePlansForKid.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, roleId);
    __db.beginTransaction();
    try {
      // The count of deleted rows is discarded. A role with no plans deletes nothing and raises no
      // error.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfRemovePlansForKid.release(_stmt);
    }
  }

  @Override
  public List<ScreenLockPlan> allScreenLockPlans() {
    // The explicit column order lets the loop below read by position 0 to 10. Adding a column
    // means shifting those positions to match.
    final String _sql = "SELECT `screen_lock_plan`.`id` AS `id`, `screen_lock_plan`.`role_id` AS `role_id`, `screen_lock_plan`.`datetime_type` AS `datetime_type`, `screen_lock_plan`.`cross_day_time` AS `cross_day_time`, `screen_lock_plan`.`datetime_start` AS `datetime_start`, `screen_lock_plan`.`datetime_end` AS `datetime_end`, `screen_lock_plan`.`recurring_type` AS `recurring_type`, `screen_lock_plan`.`rec_day_of_week` AS `rec_day_of_week`, `screen_lock_plan`.`rec_day_of_month` AS `rec_day_of_month`, `screen_lock_plan`.`recurring_start_time` AS `recurring_start_time`, `screen_lock_plan`.`recurring_end_time` AS `recurring_end_time` from screen_lock_plan";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<ScreenLockPlan> _result = new ArrayList<ScreenLockPlan>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ScreenLockPlan _item;
        _item = new ScreenLockPlan();
        _item.id = _cursor.getInt(0);
        _item.roleId = _cursor.getInt(1);
        _item.datetimeType = _cursor.getInt(2);
        _item.crossDayTime = _cursor.getInt(3);
        _item.datetimeStart = _cursor.getLong(4);
        _item.datetimeEnd = _cursor.getLong(5);
        _item.recurringType = _cursor.getInt(6);
        _item.recDayOfWeek = _cursor.getInt(7);
        _item.recDayOfMonth = _cursor.getInt(8);
        _item.recurringStartTime = _cursor.getLong(9);
        _item.recurringEndTime = _cursor.getLong(10);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<ScreenLockPlan> screenLockPlansForKid(final int roleId) {
    final String _sql = "SELECT * FROM screen_lock_plan WHERE role_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, roleId);
    __db.assertNotSuspendingTransaction();
    // Unlike allScreenLockPlans, this read runs inside a transaction. setTransactionSuccessful is
    // reached only after every row has been copied.
    __db.beginTransaction();
    try {
      final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
      try {
        final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
        final int _cursorIndexOfRoleId = CursorUtil.getColumnIndexOrThrow(_cursor, "role_id");
        final int _cursorIndexOfDatetimeType = CursorUtil.getColumnIndexOrThrow(_cursor, "datetime_type");
        final int _cursorIndexOfCrossDayTime = CursorUtil.getColumnIndexOrThrow(_cursor, "cross_day_time");
        final int _cursorIndexOfDatetimeStart = CursorUtil.getColumnIndexOrThrow(_cursor, "datetime_start");
        final int _cursorIndexOfDatetimeEnd = CursorUtil.getColumnIndexOrThrow(_cursor, "datetime_end");
        final int _cursorIndexOfRecurringType = CursorUtil.getColumnIndexOrThrow(_cursor, "recurring_type");
        final int _cursorIndexOfRecDayOfWeek = CursorUtil.getColumnIndexOrThrow(_cursor, "rec_day_of_week");
        final int _cursorIndexOfRecDayOfMonth = CursorUtil.getColumnIndexOrThrow(_cursor, "rec_day_of_month");
        final int _cursorIndexOfRecurringStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "recurring_start_time");
        final int _cursorIndexOfRecurringEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "recurring_end_time");
        // A role with no plans yields an empty list, not null.
        final List<ScreenLockPlan> _result = new ArrayList<ScreenLockPlan>(_cursor.getCount());
        while(_cursor.moveToNext()) {
          final ScreenLockPlan _item;
          _item = new ScreenLockPlan();
          _item.id = _cursor.getInt(_cursorIndexOfId);
          _item.roleId = _cursor.getInt(_cursorIndexOfRoleId);
          _item.datetimeType = _cursor.getInt(_cursorIndexOfDatetimeType);
          _item.crossDayTime = _cursor.getInt(_cursorIndexOfCrossDayTime);
          _item.datetimeStart = _cursor.getLong(_cursorIndexOfDatetimeStart);
          _item.datetimeEnd = _cursor.getLong(_cursorIndexOfDatetimeEnd);
          _item.recurringType = _cursor.getInt(_cursorIndexOfRecurringType);
          _item.recDayOfWeek = _cursor.getInt(_cursorIndexOfRecDayOfWeek);
          _item.recDayOfMonth = _cursor.getInt(_cursorIndexOfRecDayOfMonth);
          _item.recurringStartTime = _cursor.getLong(_cursorIndexOfRecurringStartTime);
          _item.recurringEndTime = _cursor.getLong(_cursorIndexOfRecurringEndTime);
          _result.add(_item);
        }
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        // The inner finally closes the cursor and releases the query before the outer finally ends
        // the transaction. This holds even when row mapping throws.
        _cursor.close();
        _statement.release();
      }
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * No type converters are needed because every column reads directly as an int or a long.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
