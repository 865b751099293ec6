/*
 * Stores and reads ServerTime rows in the server_time table through Room, each row holding an id
 * and two long values, elapsed_realtime and server_timestamp. The constructor prepares insert,
 * delete-by-id and update-by-id adapters on the shared database. Each write method runs its
 * adapter for all the given objects inside one transaction, which rolls back if any statement
 * fails. allServerTimes() returns every row as a new list, in whatever order the table yields
 * them.
 */
package cn.com.garrivik.abdatabase.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import cn.com.garrivik.abdatabase.entity.ServerTime;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ServerTimeDao_Impl implements ServerTimeDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<ServerTime> __insertionAdapterOfServerTime;

  private final EntityDeletionOrUpdateAdapter<ServerTime> __deletionAdapterOfServerTime;

  private final EntityDeletionOrUpdateAdapter<ServerTime> __updateAdapterOfServerTime;

  public ServerTimeDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfServerTime = new EntityInsertionAdapter<ServerTime>(__db) {
      @Override
      public String createQuery() {
        // An id of 0 is sent as NULL through nullif so the key is assigned on insert. A nonzero id
        // is inserted as given and aborts on a duplicate.
        return "INSERT OR ABORT INTO `server_time` (`id`,`elapsed_realtime`,`server_timestamp`) VALUES (nullif(?, 0),?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ServerTime value) {
        stmt.bindLong(1, value.id);
        // Both longs are bound as they are, with no conversion and no null case, since the fields
        // are primitives.
        stmt.bindLong(2, value.elapsedRealtime);
        stmt.bindLong(3, value.serverTimestamp);
      }
    };
    this.__deletionAdapterOfServerTime = new EntityDeletionOrUpdateAdapter<ServerTime>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `server_time` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ServerTime value) {
        stmt.bindLong(1, value.id);
      }
    };
    this.__updateAdapterOfServerTime = new EntityDeletionOrUpdateAdapter<ServerTime>(__db) {
      @Override
      public String createQuery() {
        // SET id and WHERE id get the same value, so an update never moves a row to a new id, and
        // an unknown id updates nothing.
        return "UPDATE OR ABORT `server_time` SET `id` = ?,`elapsed_realtime` = ?,`server_timestamp` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ServerTime value) {
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.elapsedRealtime);
        stmt.bindLong(3, value.serverTimestamp);
        stmt.bindLong(4, value.id);
      }
    };
  }

  @Override
  public void insert(final ServerTime... serverTime) {
    // Throws if a suspending Room transaction is active, because this blocking transaction would
    // not join it.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // If one insert aborts, setTransactionSuccessful is never reached and endTransaction undoes
      // the whole batch.
      __insertionAdapterOfServerTime.insert(serverTime);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final ServerTime... serverTime) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Each object is deleted by its id alone; its two long fields play no part.
      __deletionAdapterOfServerTime.handleMultiple(serverTime);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final ServerTime... serverTime) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfServerTime.handleMultiple(serverTime);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<ServerTime> allServerTimes() {
    final String _sql = "SELECT `server_time`.`id` AS `id`, `server_time`.`elapsed_realtime` AS `elapsed_realtime`, `server_time`.`server_timestamp` AS `server_timestamp` from server_time";
    // No bind arguments, so the count is 0. The statement returns to Room's pool in the finally
    // block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are read by their position in the SELECT list
      final int _cursorIndexOfId = 0;
      final int _cursorIndexOfElapsedRealtime = 1;
      final int _cursorIndexOfServerTimestamp = 2;
      // An empty table yields an empty list, never null.
      final List<ServerTime> _result = new ArrayList<ServerTime>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ServerTime _item;
        _item = new ServerTime();
        final int _tmpId;
        // The id is read back with getInt, so it is held as an int even though it is written with
        // bindLong.
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.id = _tmpId;
        final long _tmpElapsedRealtime;
        // getLong keeps the full 64-bit value that bindLong stored.
        _tmpElapsedRealtime = _cursor.getLong(_cursorIndexOfElapsedRealtime);
        _item.elapsedRealtime = _tmpElapsedRealtime;
        final long _tmpServerTimestamp;
        _tmpServerTimestamp = _cursor.getLong(_cursorIndexOfServerTimestamp);
        _item.serverTimestamp = _tmpServerTimestamp;
        _result.add(_item);
      }
      return _result;
    } finally {
      // Runs even when reading a row throws, so the cursor and statement are always released.
      _cursor.close();
      _statement.release();
    }
  }

  // Empty because only int and long columns are mapped, and none of them needs a TypeConverter.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
