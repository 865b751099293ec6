/*
 * Stores and reads NetworkLog records in the network_log table through the given RoomDatabase; the
 * start_at and end_at columns hold the object's start and end fields. Three adapters built in the
 * constructor carry out insert, delete by id and update by id. Each write method sends its whole
 * varargs batch through one adapter inside one transaction, so the batch commits or rolls back as
 * a unit. allNetworkLogs reads every row positionally, in the column order its SELECT lists.
 */
package cn.com.garrivik.abdatabase.dao.log;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import cn.com.garrivik.abdatabase.entity.log.NetworkLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings("unchecked")
public final class NetworkLogDao_Impl implements NetworkLogDao {
  /**
   * This one handle is shared by the adapters and the query, and every transaction and cursor here
   * is opened through it.
   */
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<NetworkLog> __insertionAdapterOfNetworkLog;

  private final EntityDeletionOrUpdateAdapter<NetworkLog> __deletionAdapterOfNetworkLog;

  private final EntityDeletionOrUpdateAdapter<NetworkLog> __updateAdapterOfNetworkLog;

  public NetworkLogDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfNetworkLog = new EntityInsertionAdapter<NetworkLog>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `network_log` (`id`,`network_quota_id`,`role_id`,`source`,`start_at`,`end_at`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, NetworkLog value) {
        stmt.bindLong(1, value.id);
        // networkQuotaId is a primitive and is always bound. Only roleId, in slot 3, can become
        // NULL.
        stmt.bindLong(2, value.networkQuotaId);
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
    this.__deletionAdapterOfNetworkLog = new EntityDeletionOrUpdateAdapter<NetworkLog>(__db) {
      @Override
      public String createQuery() {
        // Deletion matches on id alone, so the other fields of the passed NetworkLog are ignored.
        return "DELETE FROM `network_log` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, NetworkLog value) {
        stmt.bindLong(1, value.id);
      }
    };
    this.__updateAdapterOfNetworkLog = new EntityDeletionOrUpdateAdapter<NetworkLog>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `network_log` SET `id` = ?,`network_quota_id` = ?,`role_id` = ?,`source` = ?,`start_at` = ?,`end_at` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, NetworkLog value) {
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.networkQuotaId);
        if (value.roleId == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.roleId);
        }
        stmt.bindLong(4, value.source);
        stmt.bindLong(5, value.start);
        stmt.bindLong(6, value.end);
        // The id is bound twice: slot 1 sets the column and slot 7 selects the row to rewrite.
        stmt.bindLong(7, value.id);
      }
    };
  }

  @Override
  public void insert(NetworkLog... logs) {
    // Room's guard that throws if this blocking method is called from inside a suspending
    // transaction.
    __db.assertNotSuspendingTransaction();
    // With an empty array the transaction still opens and commits, but nothing is written.
    __db.beginTransaction();
    try {
      __insertionAdapterOfNetworkLog.insert(logs);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(NetworkLog... logs) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The DELETE runs once per entity. An id with no matching row affects zero rows, and that
      // count is dropped.
      __deletionAdapterOfNetworkLog.handleMultiple(logs);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(NetworkLog... logs) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // OR ABORT in the update text makes a constraint failure throw here, which skips
      // setTransactionSuccessful and rolls back every update in the batch.
      __updateAdapterOfNetworkLog.handleMultiple(logs);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<NetworkLog> allNetworkLogs() {
    final String _sql = "SELECT `network_log`.`id` AS `id`, `network_log`.`network_quota_id` AS `network_quota_id`, `network_log`.`role_id` AS `role_id`, `network_log`.`source` AS `source`, `network_log`.`start_at` AS `start_at`, `network_log`.`end_at` AS `end_at` from network_log";
    // A pooled query object with zero parameters, which must be given back through release() in
    // the finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // false means the cursor is not copied into memory first; null means no cancellation signal is
    // passed.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // The list is sized from the row count, so an empty table gives an empty list, not null.
      final List<NetworkLog> _result = new ArrayList<NetworkLog>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final NetworkLog _item;
        _item = new NetworkLog();
        _item.id = _cursor.getInt(0);
        // Positions match the SELECT: 0 id, 1 network_quota_id, 2 role_id, 3 source, 4 start_at, 5
        // end_at.
        _item.networkQuotaId = _cursor.getInt(1);
        if (_cursor.isNull(2)) {
          _item.roleId = null;
        } else {
          _item.roleId = _cursor.getString(2);
        }
        _item.source = _cursor.getInt(3);
        // start and end are read with getLong, matching the longs they were bound as.
        _item.start = _cursor.getLong(4);
        _item.end = _cursor.getLong(5);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed before the query object returns to the pool, whether or not mapping
      // threw.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Empty because none of these columns needs a Room type converter.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
