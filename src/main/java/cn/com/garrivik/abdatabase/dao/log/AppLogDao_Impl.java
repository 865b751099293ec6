/*
 * Stores and reads AppLog records in the app_log table through the given RoomDatabase. The
 * constructor builds three statement adapters: one for insert, one for delete by id and one for
 * update by id. Each write method runs its whole varargs batch through one adapter inside a single
 * transaction, so a failure on any item rolls back the entire batch. allAppLogs maps every row
 * onto a new AppLog, reading columns by their position in its SELECT.
 */
package cn.com.garrivik.abdatabase.dao.log;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import cn.com.garrivik.abdatabase.entity.log.AppLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings("unchecked")
public final class AppLogDao_Impl implements AppLogDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<AppLog> __insertionAdapterOfAppLog;

  private final EntityDeletionOrUpdateAdapter<AppLog> __deletionAdapterOfAppLog;

  private final EntityDeletionOrUpdateAdapter<AppLog> __updateAdapterOfAppLog;

  public AppLogDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Each adapter pairs one SQL text with a bind method that copies the entity's fields into the
    // ? slots in order, and the adapter runs that statement for every entity it is given.
    this.__insertionAdapterOfAppLog = new EntityInsertionAdapter<AppLog>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint violation throw, so insert() never reaches
        // setTransactionSuccessful and the whole batch is rolled back.
        return "INSERT OR ABORT INTO `app_log` (`id`,`role_id`,`source`,`date`,`start`,`end`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AppLog value) {
        stmt.bindLong(1, value.id);
        // roleId is the only field that can be null, and a null value is stored as SQL NULL.
        if (value.roleId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.roleId);
        }
        stmt.bindLong(3, value.source);
        stmt.bindLong(4, value.date);
        stmt.bindLong(5, value.start);
        stmt.bindLong(6, value.end);
      }
    };
    this.__deletionAdapterOfAppLog = new EntityDeletionOrUpdateAdapter<AppLog>(__db) {
      @Override
      public String createQuery() {
        // Only id is bound, so an AppLog whose id matches no row deletes nothing and raises no
        // error.
        return "DELETE FROM `app_log` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AppLog value) {
        stmt.bindLong(1, value.id);
      }
    };
    this.__updateAdapterOfAppLog = new EntityDeletionOrUpdateAdapter<AppLog>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `app_log` SET `id` = ?,`role_id` = ?,`source` = ?,`date` = ?,`start` = ?,`end` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AppLog value) {
        stmt.bindLong(1, value.id);
        if (value.roleId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.roleId);
        }
        stmt.bindLong(3, value.source);
        stmt.bindLong(4, value.date);
        stmt.bindLong(5, value.start);
        stmt.bindLong(6, value.end);
        // Slot 7 feeds the WHERE clause. The row is found by the entity's id, and all six columns,
        // including id, are then rewritten from its fields.
        stmt.bindLong(7, value.id);
      }
    };
  }

  @Override
  public void insert(AppLog... appLogs) {
    __db.assertNotSuspendingTransaction();
    // The transaction spans the whole array: either every AppLog is written, or endTransaction in
    // finally rolls back all of them.
    __db.beginTransaction();
    try {
      __insertionAdapterOfAppLog.insert(appLogs);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(AppLog... appLogs) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handleMultiple runs the DELETE once per entity, and the affected-row count it returns is
      // discarded here.
      __deletionAdapterOfAppLog.handleMultiple(appLogs);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(AppLog... appLogs) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfAppLog.handleMultiple(appLogs);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<AppLog> allAppLogs() {
    // The columns are listed explicitly, which fixes positions 0 to 5 for the index-based reads
    // below.
    final String _sql = "SELECT `app_log`.`id` AS `id`, `app_log`.`role_id` AS `role_id`, `app_log`.`source` AS `source`, `app_log`.`date` AS `date`, `app_log`.`start` AS `start`, `app_log`.`end` AS `end` from app_log";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<AppLog> _result = new ArrayList<AppLog>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final AppLog _item;
        _item = new AppLog();
        // Indices follow the SELECT order: 0 id, 1 role_id, 2 source, 3 date, 4 start, 5 end. date
        // is read as a long; start and end are read as ints.
        _item.id = _cursor.getInt(0);
        if (_cursor.isNull(1)) {
          _item.roleId = null;
        } else {
          _item.roleId = _cursor.getString(1);
        }
        _item.source = _cursor.getInt(2);
        _item.date = _cursor.getLong(3);
        _item.start = _cursor.getInt(4);
        _item.end = _cursor.getInt(5);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed before the pooled query is released, on success and on exception
      // alike.
      _cursor.close();
      _statement.release();
    }
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
