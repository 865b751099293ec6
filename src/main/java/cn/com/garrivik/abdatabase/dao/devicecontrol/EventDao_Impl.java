/*
 * Reads and writes event rows for EventDao. insert, delete and update each run their Room adapter
 * inside one transaction, and removeEventsForKid reuses one shared DELETE statement. Both date
 * queries bind their arguments and share query() to turn the cursor into Event objects. bindEvent
 * is the one place that maps Event fields to the fourteen columns and is used by both the insert
 * and the update adapter, so COLUMNS, the placeholders and bindEvent must change together.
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

import cn.com.garrivik.abdatabase.entity.devicecontrol.Event;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Data access for event, one row per schedule of a role, keyed by the schedule's id. The apps of
 * an event are not a column: they live in event_app. Server times (datetime_*) are seconds.
 */
public final class EventDao_Impl implements EventDao {
  /**
   * Lists the columns in the order bindEvent binds them, 1 to 14.
   */
  private static final String COLUMNS = "`id`,`role_id`,`event_type`,`title`,`datetime_type`,`datetime_start`,`datetime_end`,`datetime`,`recurring_type`,`rec_day_of_week`,`rec_day_of_month`,`recurring_start_time`,`recurring_end_time`,`last_completed_date`";

  private final RoomDatabase __db;

  private final EntityInsertionAdapter<Event> __insertionAdapterOfEvent;

  private final EntityDeletionOrUpdateAdapter<Event> __deletionAdapterOfEvent;

  private final EntityDeletionOrUpdateAdapter<Event> __updateAdapterOfEvent;

  /**
   * Room hands this statement out through acquire and takes it back through release, so it is
   * compiled once and reused across calls.
   */
  private final SharedSQLiteStatement __preparedStmtOfRemoveEventsForKid;

  public EventDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfEvent = new EntityInsertionAdapter<Event>(__db) {
      @Override
      public String createQuery() {
        // The id is the schedule's own, so a schedule synced again replaces its row.
        return "INSERT OR REPLACE INTO `event` (" + COLUMNS + ") VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Event value) {
        bindEvent(stmt, value);
      }
    };
    // Deletion matches on id alone; the other fields of the passed Event are ignored.
    this.__deletionAdapterOfEvent = new EntityDeletionOrUpdateAdapter<Event>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `event` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Event value) {
        stmt.bindLong(1, value.id);
      }
    };
    this.__updateAdapterOfEvent = new EntityDeletionOrUpdateAdapter<Event>(__db) {
      @Override
      public String createQuery() {
        // With OR ABORT, a constraint failure stops the statement and throws. The caller's
        // transaction then ends without being marked successful, so the whole update call rolls
        // back.
        return "UPDATE OR ABORT `event` SET `id` = ?,`role_id` = ?,`event_type` = ?,`title` = ?,`datetime_type` = ?,`datetime_start` = ?,`datetime_end` = ?,`datetime` = ?,`recurring_type` = ?,`rec_day_of_week` = ?,`rec_day_of_month` = ?,`recurring_start_time` = ?,`recurring_end_time` = ?,`last_completed_date` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Event value) {
        bindEvent(stmt, value);
        // Parameter 15 is the WHERE id and is bound to the same value.id as the SET. The matched
        // row is therefore the one with that id, and an Event with no stored row updates nothing.
        stmt.bindLong(15, value.id);
      }
    };
    this.__preparedStmtOfRemoveEventsForKid = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM event WHERE role_id = ?";
      }
    };
  }

  /**
   * Binds parameters 1 to 14 in COLUMNS order. title is the only nullable field, so a null title
   * goes through bindNull, since bindString does not take null.
   */
  private static void bindEvent(SupportSQLiteStatement stmt, Event value) {
    stmt.bindLong(1, value.id);
    stmt.bindLong(2, value.roleId);
    stmt.bindLong(3, value.eventType);
    if (value.title == null) {
      stmt.bindNull(4);
    } else {
      stmt.bindString(4, value.title);
    }
    stmt.bindLong(5, value.datetimeType);
    stmt.bindLong(6, value.datetimeStart);
    stmt.bindLong(7, value.datetimeEnd);
    stmt.bindLong(8, value.datetime);
    stmt.bindLong(9, value.recurringType);
    stmt.bindLong(10, value.recDayOfWeek);
    stmt.bindLong(11, value.recDayOfMonth);
    stmt.bindLong(12, value.recurringStartTime);
    stmt.bindLong(13, value.recurringEndTime);
    stmt.bindLong(14, value.lastCompletedDate);
  }

  @Override
  public void insert(final Event... events) {
    // All events go in one transaction: if one insert throws, endTransaction runs without
    // setTransactionSuccessful and every row of the call rolls back. An empty array commits
    // nothing.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfEvent.insert(events);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final Event... events) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handleMultiple runs the DELETE once per Event; an id with no matching row simply affects
      // nothing.
      __deletionAdapterOfEvent.handleMultiple(events);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final Event... events) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfEvent.handleMultiple(events);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void removeEventsForKid(final int roleId) {
    __db.assertNotSuspendingTransaction();
    // The statement is bound before the transaction opens and released in finally, so it returns
    // to the shared slot even if the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfRemoveEventsForKid.acquire();
    _stmt.bindLong(1, roleId);
    __db.beginTransaction();
    try {
      // Only event rows are deleted; event_app rows carrying these event ids are left as they are.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfRemoveEventsForKid.release(_stmt);
    }
  }

  @Override
  public List<Event> eventsForKidAtDate(final int roleId, final long nowMillis) {
    // An end of 0 is an event with no end (one that recurs for good).
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM event WHERE role_id = ? AND (datetime_end = 0 OR datetime_end >= ?)", 2);
    _statement.bindLong(1, roleId);
    // Server times are seconds, so the milliseconds are divided with truncation. For example,
    // nowMillis 5_000_999 binds 5000: an event ending at 5000 still counts, while one ending at
    // 4999 does not.
    _statement.bindLong(2, nowMillis / 1000);
    return query(_statement);
  }

  @Override
  public List<Event> eventsForKidAtDateByType(final int roleId, final long nowMillis, final int type) {
    // Uses the same filter as eventsForKidAtDate plus one more condition, with the three
    // placeholders bound in order: role, seconds, type.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM event WHERE role_id = ? AND (datetime_end = 0 OR datetime_end >= ?) AND event_type = ?", 3);
    _statement.bindLong(1, roleId);
    _statement.bindLong(2, nowMillis / 1000);
    _statement.bindLong(3, type);
    return query(_statement);
  }

  /**
   * Shared by both date queries and owns the statement from here on. It closes the cursor and
   * releases the statement in finally, even when a column lookup throws.
   */
  private List<Event> query(final RoomSQLiteQuery _statement) {
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are looked up by name, so the column order of SELECT * does not matter; a missing
      // column throws IllegalArgumentException.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfRoleId = CursorUtil.getColumnIndexOrThrow(_cursor, "role_id");
      final int _cursorIndexOfEventType = CursorUtil.getColumnIndexOrThrow(_cursor, "event_type");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfDatetimeType = CursorUtil.getColumnIndexOrThrow(_cursor, "datetime_type");
      final int _cursorIndexOfDatetimeStart = CursorUtil.getColumnIndexOrThrow(_cursor, "datetime_start");
      final int _cursorIndexOfDatetimeEnd = CursorUtil.getColumnIndexOrThrow(_cursor, "datetime_end");
      final int _cursorIndexOfDatetime = CursorUtil.getColumnIndexOrThrow(_cursor, "datetime");
      final int _cursorIndexOfRecurringType = CursorUtil.getColumnIndexOrThrow(_cursor, "recurring_type");
      final int _cursorIndexOfRecDayOfWeek = CursorUtil.getColumnIndexOrThrow(_cursor, "rec_day_of_week");
      final int _cursorIndexOfRecDayOfMonth = CursorUtil.getColumnIndexOrThrow(_cursor, "rec_day_of_month");
      final int _cursorIndexOfRecurringStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "recurring_start_time");
      final int _cursorIndexOfRecurringEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "recurring_end_time");
      final int _cursorIndexOfLastCompletedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "last_completed_date");
      // getCount only sizes the list; no matching rows yields an empty list, never null.
      final List<Event> _result = new ArrayList<Event>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Event _item = new Event();
        _item.id = _cursor.getInt(_cursorIndexOfId);
        _item.roleId = _cursor.getInt(_cursorIndexOfRoleId);
        _item.eventType = _cursor.getInt(_cursorIndexOfEventType);
        // title is checked for NULL first, so a stored NULL stays null instead of being read as a
        // string.
        _item.title = _cursor.isNull(_cursorIndexOfTitle) ? null : _cursor.getString(_cursorIndexOfTitle);
        _item.datetimeType = _cursor.getInt(_cursorIndexOfDatetimeType);
        _item.datetimeStart = _cursor.getLong(_cursorIndexOfDatetimeStart);
        _item.datetimeEnd = _cursor.getLong(_cursorIndexOfDatetimeEnd);
        _item.datetime = _cursor.getLong(_cursorIndexOfDatetime);
        _item.recurringType = _cursor.getInt(_cursorIndexOfRecurringType);
        _item.recDayOfWeek = _cursor.getInt(_cursorIndexOfRecDayOfWeek);
        _item.recDayOfMonth = _cursor.getInt(_cursorIndexOfRecDayOfMonth);
        _item.recurringStartTime = _cursor.getLong(_cursorIndexOfRecurringStartTime);
        _item.recurringEndTime = _cursor.getLong(_cursorIndexOfRecurringEndTime);
        _item.lastCompletedDate = _cursor.getLong(_cursorIndexOfLastCompletedDate);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * No type converters are needed, because every field is an int, long or String.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
