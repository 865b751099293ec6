/*
 * Stores and reads rows of the black_list table through Room, mapping each BlackList to the
 * columns id, role_id, package_name, app_name, icon_url and white_list. The constructor prepares
 * an insert, a delete by id, an update and a shared delete by role_id. Each write method runs its
 * statement inside a transaction that is marked successful only after the statement finishes, so
 * an exception rolls back the whole batch. Two reads rebuild BlackList objects from a cursor: one
 * returns every row, the other the rows for one role_id.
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

import cn.com.garrivik.abdatabase.entity.devicecontrol.BlackList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class BlackListDao_Impl implements BlackListDao {
  /**
   * Every write here runs in a transaction on this database, and every query and statement uses
   * its connection.
   */
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<BlackList> __insertionAdapterOfBlackList;

  private final EntityDeletionOrUpdateAdapter<BlackList> __deletionAdapterOfBlackList;

  private final EntityDeletionOrUpdateAdapter<BlackList> __updateAdapterOfBlackList;

  private final SharedSQLiteStatement __preparedStmtOfRemoveBlackListForKid;

  public BlackListDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Bind positions 1 to 6 follow the column list in the SQL and must move with it if a column is
    // added or reordered.
    this.__insertionAdapterOfBlackList = new EntityInsertionAdapter<BlackList>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) binds an id of 0 as NULL, so an object never given an id is inserted
        // without one. OR ABORT makes a constraint clash throw, which ends the enclosing
        // transaction unsuccessfully.
        return "INSERT OR ABORT INTO `black_list` (`id`,`role_id`,`package_name`,`app_name`,`icon_url`,`white_list`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BlackList value) {
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.roleId);
        // Nullable string fields are bound as SQL NULL, and the reads below turn that back into
        // null. id, roleId and whiteList are primitives bound as longs.
        if (value.packageName == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.packageName);
        }
        if (value.name == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.name);
        }
        if (value.iconUrl == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.iconUrl);
        }
        stmt.bindLong(6, value.whiteList);
      }
    };
    this.__deletionAdapterOfBlackList = new EntityDeletionOrUpdateAdapter<BlackList>(__db) {
      @Override
      public String createQuery() {
        // Rows are matched by id alone, so the other fields of the passed object do not affect
        // which row is removed.
        return "DELETE FROM `black_list` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BlackList value) {
        stmt.bindLong(1, value.id);
      }
    };
    this.__updateAdapterOfBlackList = new EntityDeletionOrUpdateAdapter<BlackList>(__db) {
      @Override
      public String createQuery() {
        // The same id value is written in SET and tested in WHERE, so an update rewrites the other
        // five columns of that row and cannot give it a new id.
        return "UPDATE OR ABORT `black_list` SET `id` = ?,`role_id` = ?,`package_name` = ?,`app_name` = ?,`icon_url` = ?,`white_list` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BlackList value) {
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.roleId);
        if (value.packageName == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.packageName);
        }
        if (value.name == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.name);
        }
        if (value.iconUrl == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.iconUrl);
        }
        stmt.bindLong(6, value.whiteList);
        // Position 7 is the WHERE id, bound from the same field as position 1.
        stmt.bindLong(7, value.id);
      }
    };
    // One compiled statement is reused across calls: acquire hands it out and release returns it.
    this.__preparedStmtOfRemoveBlackListForKid = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM black_list WHERE role_id = ?";
        return _query;
      }
    };
  }

  @Override
  public void insert(final BlackList... blackLists) {
    // Room check that rejects this blocking call when it is made inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // All passed objects are inserted in one transaction. If any insert throws,
      // setTransactionSuccessful is skipped and endTransaction rolls back the rows already
      // written.
      __insertionAdapterOfBlackList.insert(blackLists);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final BlackList... blackLists) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Runs the delete once per object; an id with no matching row deletes nothing and raises no
      // error.
      __deletionAdapterOfBlackList.handleMultiple(blackLists);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final BlackList... blackLists) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfBlackList.handleMultiple(blackLists);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void removeBlackListForKid(final int roleId) {
    __db.assertNotSuspendingTransaction();
    // The statement is bound before the transaction and released only after endTransaction, so no
    // other caller gets it while it is in use.
    final SupportSQLiteStatement _stmt = __preparedStmtOfRemoveBlackListForKid.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, roleId);
    __db.beginTransaction();
    try {
      // Deletes every row with this role_id; zero matches is not an error.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfRemoveBlackListForKid.release(_stmt);
    }
  }

  @Override
  public List<BlackList> allBlackListApps() {
    // Columns are listed in a fixed order so the loop below can read them by position instead of
    // by name: 0 id, 1 role_id, 2 package_name, 3 app_name, 4 icon_url, 5 white_list.
    final String _sql = "SELECT `black_list`.`id` AS `id`, `black_list`.`role_id` AS `role_id`, `black_list`.`package_name` AS `package_name`, `black_list`.`app_name` AS `app_name`, `black_list`.`icon_url` AS `icon_url`, `black_list`.`white_list` AS `white_list` from black_list";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // The list is sized from the row count, and an empty table yields an empty list rather than
      // null.
      final List<BlackList> _result = new ArrayList<BlackList>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final BlackList _item;
        _item = new BlackList();
        _item.id = _cursor.getInt(0);
        _item.roleId = _cursor.getInt(1);
        if (_cursor.isNull(2)) {
          _item.packageName = null;
        } else {
          _item.packageName = _cursor.getString(2);
        }
        if (_cursor.isNull(3)) {
          _item.name = null;
        } else {
          _item.name = _cursor.getString(3);
        }
        if (_cursor.isNull(4)) {
          _item.iconUrl = null;
        } else {
          _item.iconUrl = _cursor.getString(4);
        }
        _item.whiteList = _cursor.getInt(5);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the pooled query happen in finally, even if mapping a row
      // throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<BlackList> blackListForKid(final int roleId) {
    // SELECT * leaves the column order to the table, so the indexes are looked up by name below.
    // getColumnIndexOrThrow throws if a column is missing.
    final String _sql = "SELECT * FROM black_list WHERE role_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, roleId);
    __db.assertNotSuspendingTransaction();
    // The read runs in a transaction marked successful just before the list is returned. The inner
    // finally closes the cursor and releases the query before the outer finally calls
    // endTransaction.
    __db.beginTransaction();
    try {
      final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
      try {
        final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
        final int _cursorIndexOfRoleId = CursorUtil.getColumnIndexOrThrow(_cursor, "role_id");
        final int _cursorIndexOfPackageName = CursorUtil.getColumnIndexOrThrow(_cursor, "package_name");
        // The name field is stored in the app_name column.
        final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "app_name");
        final int _cursorIndexOfIconUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "icon_url");
        final int _cursorIndexOfWhiteList = CursorUtil.getColumnIndexOrThrow(_cursor, "white_list");
        final List<BlackList> _result = new ArrayList<BlackList>(_cursor.getCount());
        while(_cursor.moveToNext()) {
          final BlackList _item;
          _item = new BlackList();
          _item.id = _cursor.getInt(_cursorIndexOfId);
          _item.roleId = _cursor.getInt(_cursorIndexOfRoleId);
          if (_cursor.isNull(_cursorIndexOfPackageName)) {
            _item.packageName = null;
          } else {
            _item.packageName = _cursor.getString(_cursorIndexOfPackageName);
          }
          if (_cursor.isNull(_cursorIndexOfName)) {
            _item.name = null;
          } else {
            _item.name = _cursor.getString(_cursorIndexOfName);
          }
          if (_cursor.isNull(_cursorIndexOfIconUrl)) {
            _item.iconUrl = null;
          } else {
            _item.iconUrl = _cursor.getString(_cursorIndexOfIconUrl);
          }
          _item.whiteList = _cursor.getInt(_cursorIndexOfWhiteList);
          _result.add(_item);
        }
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        _cursor.close();
        _statement.release();
      }
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * No type converters are needed, since every field maps to an integer or string column.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
