/*
 * Stores and reads rows of the event_app table through Room, each row linking an event_id to a
 * package_name. The constructor prepares an insert, a delete by id, an update and a shared
 * statement that deletes all rows for one event. Each write runs in a transaction that commits
 * only if the statement finishes without an exception. Two reads rebuild EventApp objects from a
 * cursor, either the whole table or the rows of one event_id, and return an empty list when
 * nothing matches.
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

import cn.com.garrivik.abdatabase.entity.devicecontrol.EventApp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class EventAppDao_Impl implements EventAppDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<EventApp> __insertionAdapterOfEventApp;

  private final EntityDeletionOrUpdateAdapter<EventApp> __deletionAdapterOfEventApp;

  private final EntityDeletionOrUpdateAdapter<EventApp> __updateAdapterOfEventApp;

  /**
   * One compiled delete is reused across calls, handed out by acquire and returned by release in
   * removeEventApps.
   */
  private final SharedSQLiteStatement __preparedStmtOfRemoveEventApps;

  public EventAppDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfEventApp = new EntityInsertionAdapter<EventApp>(__db) {
      @Override
      public String createQuery() {
        // An id of 0 is bound through nullif as NULL, so the row is inserted without a
        // caller-chosen id. OR ABORT makes a constraint clash throw.
        return "INSERT OR ABORT INTO `event_app` (`id`,`event_id`,`package_name`) VALUES (nullif(?, 0),?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, EventApp value) {
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.eventId);
        // A null packageName is stored as SQL NULL and read back as null by both queries.
        if (value.packageName == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.packageName);
        }
      }
    };
    this.__deletionAdapterOfEventApp = new EntityDeletionOrUpdateAdapter<EventApp>(__db) {
      @Override
      public String createQuery() {
        // Only the id is matched; event_id and package_name of the passed object play no part.
        return "DELETE FROM `event_app` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, EventApp value) {
        stmt.bindLong(1, value.id);
      }
    };
    this.__updateAdapterOfEventApp = new EntityDeletionOrUpdateAdapter<EventApp>(__db) {
      @Override
      public String createQuery() {
        // The same id value is used in SET and WHERE, so an update can change only event_id and
        // package_name.
        return "UPDATE OR ABORT `event_app` SET `id` = ?,`event_id` = ?,`package_name` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, EventApp value) {
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.eventId);
        if (value.packageName == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.packageName);
        }
        // Position 4 is the WHERE id, bound from the same field as position 1.
        stmt.bindLong(4, value.id);
      }
    };
    this.__preparedStmtOfRemoveEventApps = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM event_app WHERE event_id = ?";
        return _query;
      }
    };
  }

  @Override
  public void insert(final EventApp... eventApps) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The whole batch runs in one transaction. An exception skips setTransactionSuccessful, and
      // endTransaction then rolls back the earlier inserts.
      __insertionAdapterOfEventApp.insert(eventApps);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final EventApp... eventApps) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Runs the delete once per object; an unmatched id removes nothing and raises no error.
      __deletionAdapterOfEventApp.handleMultiple(eventApps);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final EventApp... eventApps) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfEventApp.handleMultiple(eventApps);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void removeEventApps(final int eventId) {
    __db.assertNotSuspendingTransaction();
    // The statement is bound before the transaction and released after endTransaction, so no other
    // call reuses it mid-call.
    final SupportSQLiteStatement _stmt = __preparedStmtOfRemoveEventApps.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, eventId);
    __db.beginTransaction();
    try {
      // Removes every app row for this event; an event with no rows deletes nothing and raises no
      // error.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfRemoveEventApps.release(_stmt);
    }
  }

  @Override
  public List<EventApp> allEventApps() {
    // An explicit column order lets the loop read by position: 0 id, 1 event_id, 2 package_name.
    final String _sql = "SELECT `event_app`.`id` AS `id`, `event_app`.`event_id` AS `event_id`, `event_app`.`package_name` AS `package_name` from event_app";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // The query runs without an explicit transaction. The finally block closes the cursor and
    // releases the pooled query even if mapping throws.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<EventApp> _result = new ArrayList<EventApp>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final EventApp _item;
        _item = new EventApp();
        _item.id = _cursor.getInt(0);
        _item.eventId = _cursor.getInt(1);
        if (_cursor.isNull(2)) {
          _item.packageName = null;
        } else {
          _item.packageName = _cursor.getString(2);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<EventApp> eventAppsForEvent(final int eventId) {
    // SELECT * gives no fixed column order, so columns are resolved by name below, and a missing
    // column makes getColumnIndexOrThrow throw.
    final String _sql = "SELECT * from event_app WHERE event_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, eventId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfEventId = CursorUtil.getColumnIndexOrThrow(_cursor, "event_id");
      final int _cursorIndexOfPackageName = CursorUtil.getColumnIndexOrThrow(_cursor, "package_name");
      // The list is presized from the cursor count; an event_id with no rows yields an empty list.
      final List<EventApp> _result = new ArrayList<EventApp>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final EventApp _item;
        _item = new EventApp();
        _item.id = _cursor.getInt(_cursorIndexOfId);
        _item.eventId = _cursor.getInt(_cursorIndexOfEventId);
        if (_cursor.isNull(_cursorIndexOfPackageName)) {
          _item.packageName = null;
        } else {
          _item.packageName = _cursor.getString(_cursorIndexOfPackageName);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * No type converters are needed, since every field maps to an integer or string column.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
