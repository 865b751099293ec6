/*
 * Stores, prunes and reads ScreenLog records in the screen_log table through the given
 * RoomDatabase; start and end live in the start_at and end_at columns. The constructor prepares
 * three entity adapters (insert, delete by id, update by id) and one reusable statement that
 * bulk-deletes rows by end time. Each write call runs in its own transaction, so a varargs batch
 * or a bulk delete commits or rolls back as one unit. allScreenLogs reads an explicit column list
 * by position. screenLogsByUser instead uses SELECT *, resolves every column index by name, then
 * maps rows the same way.
 */
package cn.com.garrivik.abdatabase.dao.log;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import cn.com.garrivik.abdatabase.entity.log.ScreenLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings("unchecked")
public final class ScreenLogDao_Impl implements ScreenLogDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<ScreenLog> __insertionAdapterOfScreenLog;

  private final EntityDeletionOrUpdateAdapter<ScreenLog> __deletionAdapterOfScreenLog;

  private final EntityDeletionOrUpdateAdapter<ScreenLog> __updateAdapterOfScreenLog;

  /**
   * One compiled DELETE, reused across deleteAfterDate calls. Each acquire must be paired with a
   * release so the statement can be handed out again.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAfterDate;

  public ScreenLogDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfScreenLog = new EntityInsertionAdapter<ScreenLog>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT: a constraint violation throws, and insert() then rolls back the whole batch.
        return "INSERT OR ABORT INTO `screen_log` (`id`,`screen_quota_id`,`role_id`,`source`,`start_at`,`end_at`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ScreenLog value) {
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.screenQuotaId);
        // A null roleId is stored as SQL NULL. The other five fields are primitives and are always
        // bound as numbers.
        if (value.roleId == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.roleId);
        }
        stmt.bindLong(4, value.source);
        stmt.bindLong(5, value.start);
        stmt.bindLong(6, value.end);
      }
    };
    this.__deletionAdapterOfScreenLog = new EntityDeletionOrUpdateAdapter<ScreenLog>(__db) {
      @Override
      public String createQuery() {
        // Only the id identifies the row. A ScreenLog whose id is absent from the table deletes
        // nothing, silently.
        return "DELETE FROM `screen_log` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ScreenLog value) {
        stmt.bindLong(1, value.id);
      }
    };
    this.__updateAdapterOfScreenLog = new EntityDeletionOrUpdateAdapter<ScreenLog>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `screen_log` SET `id` = ?,`screen_quota_id` = ?,`role_id` = ?,`source` = ?,`start_at` = ?,`end_at` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ScreenLog value) {
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.screenQuotaId);
        if (value.roleId == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.roleId);
        }
        stmt.bindLong(4, value.source);
        stmt.bindLong(5, value.start);
        stmt.bindLong(6, value.end);
        // The trailing id slot drives WHERE, so the matched row has all six columns, id included,
        // overwritten from the entity.
        stmt.bindLong(7, value.id);
      }
    };
    this.__preparedStmtOfDeleteAfterDate = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The comparison is strictly less-than, so only rows that ended before the cutoff are
        // removed. With endAt = 1000, a row with end_at 999 is deleted, while rows with end_at
        // 1000 or 1001 remain.
        final String _query = "DELETE FROM screen_log WHERE end_at < ?";
        return _query;
      }
    };
  }

  @Override
  public void insert(ScreenLog... screenLogs) {
    // Room's check that throws when this blocking method is reached from inside a suspending
    // transaction.
    __db.assertNotSuspendingTransaction();
    // A single transaction covers all items: if one throws, endTransaction in finally undoes the
    // ones already written.
    __db.beginTransaction();
    try {
      __insertionAdapterOfScreenLog.insert(screenLogs);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(ScreenLog... screenLogs) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handleMultiple executes the DELETE per entity; how many rows were hit is not reported to
      // the caller.
      __deletionAdapterOfScreenLog.handleMultiple(screenLogs);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(ScreenLog... screenLogs) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfScreenLog.handleMultiple(screenLogs);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAfterDate(long endAt) {
    __db.assertNotSuspendingTransaction();
    // The shared statement is taken and the cutoff is bound before the transaction opens. SQLite
    // parameter indices start at 1.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAfterDate.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, endAt);
    __db.beginTransaction();
    try {
      // The number of deleted rows is returned here but ignored, and matching zero rows is not an
      // error.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // The statement is released after endTransaction in the finally block, so it returns to the
      // shared slot even if the delete throws.
      __preparedStmtOfDeleteAfterDate.release(_stmt);
    }
  }

  @Override
  public List<ScreenLog> allScreenLogs() {
    // The explicit column order fixes the indices read below: 0 id, 1 screen_quota_id, 2 role_id,
    // 3 source, 4 start_at, 5 end_at.
    final String _sql = "SELECT `screen_log`.`id` AS `id`, `screen_log`.`screen_quota_id` AS `screen_quota_id`, `screen_log`.`role_id` AS `role_id`, `screen_log`.`source` AS `source`, `screen_log`.`start_at` AS `start_at`, `screen_log`.`end_at` AS `end_at` FROM screen_log";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // false means the cursor is not copied into memory first; null means there is no cancellation
    // signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // The list is sized to the row count, so an empty table yields an empty list.
      final List<ScreenLog> _result = new ArrayList<ScreenLog>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ScreenLog _item;
        _item = new ScreenLog();
        _item.id = _cursor.getInt(0);
        _item.screenQuotaId = _cursor.getInt(1);
        if (_cursor.isNull(2)) {
          _item.roleId = null;
        } else {
          _item.roleId = _cursor.getString(2);
        }
        _item.source = _cursor.getInt(3);
        _item.start = _cursor.getLong(4);
        _item.end = _cursor.getLong(5);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed first and the pooled query released second, on every exit path.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<ScreenLog> screenLogsByUser(int appUserId, int limit) {
    // Rows come back newest first by start_at. LIMIT caps the count, so a limit of 0 returns an
    // empty list, while in SQLite a negative limit means no cap.
    final String _sql = "SELECT * FROM screen_log WHERE role_id = ? ORDER BY start_at DESC LIMIT ? OFFSET 0";
    // Two parameters: slot 1 is the role_id comparison and slot 2 is the row limit.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // The int appUserId is bound as a number into the role_id comparison.
    _statement.bindLong(_argIndex, appUserId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, limit);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // SELECT * fixes no column order, so each index is looked up by name once before the loop. A
      // missing column throws IllegalArgumentException.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfScreenQuotaId = CursorUtil.getColumnIndexOrThrow(_cursor, "screen_quota_id");
      final int _cursorIndexOfRoleId = CursorUtil.getColumnIndexOrThrow(_cursor, "role_id");
      final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
      final int _cursorIndexOfStart = CursorUtil.getColumnIndexOrThrow(_cursor, "start_at");
      final int _cursorIndexOfEnd = CursorUtil.getColumnIndexOrThrow(_cursor, "end_at");
      final List<ScreenLog> _result = new ArrayList<ScreenLog>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ScreenLog _item;
        _item = new ScreenLog();
        _item.id = _cursor.getInt(_cursorIndexOfId);
        _item.screenQuotaId = _cursor.getInt(_cursorIndexOfScreenQuotaId);
        // role_id may be NULL in the table, and such rows map to a null roleId rather than an
        // empty string.
        if (_cursor.isNull(_cursorIndexOfRoleId)) {
          _item.roleId = null;
        } else {
          _item.roleId = _cursor.getString(_cursorIndexOfRoleId);
        }
        _item.source = _cursor.getInt(_cursorIndexOfSource);
        // start and end are read as longs, matching how the insert and update adapters bind them.
        _item.start = _cursor.getLong(_cursorIndexOfStart);
        _item.end = _cursor.getLong(_cursorIndexOfEnd);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // The pooled query is returned only after the cursor is closed, even when mapping throws.
      _statement.release();
    }
  }

  /**
   * Empty: none of screen_log's columns need a Room type converter.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
