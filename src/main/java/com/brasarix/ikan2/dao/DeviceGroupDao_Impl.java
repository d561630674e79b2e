/*
 * Stores device groups in the deviceGroupBean table through a Room database, where each group
 * holds an account, a name and four device id slots. The constructor prepares one reusable adapter
 * or shared statement per write operation. Each write method runs its statement inside a
 * transaction that is committed only when the statement returns normally. selectAll runs a one-off
 * query and copies each cursor row into a new bean. Each DAO method asserts it is not inside a
 * suspending transaction before it touches the database.
 */
package com.brasarix.ikan2.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.brasarix.ikan2.zjviewer.bean.DeviceGroupBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class DeviceGroupDao_Impl implements DeviceGroupDao {
  // Database that supplies the connection and transactions for every method; each adapter and
  // statement below is bound to it.
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<DeviceGroupBean> __insertionAdapterOfDeviceGroupBean;

  private final EntityDeletionOrUpdateAdapter<DeviceGroupBean> __deletionAdapterOfDeviceGroupBean;

  private final EntityDeletionOrUpdateAdapter<DeviceGroupBean> __updateAdapterOfDeviceGroupBean;

  private final SharedSQLiteStatement __preparedStmtOfDeleteByDeviceId;

  public DeviceGroupDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDeviceGroupBean = new EntityInsertionAdapter<DeviceGroupBean>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns a groupId of 0 into SQL NULL, so a bean with groupId 0 does not store
        // the literal 0, while groupId 5 stores 5. OR ABORT makes a constraint conflict throw and
        // undo this statement.
        return "INSERT OR ABORT INTO `deviceGroupBean` (`groupId`,`account`,`groupName`,`deviceId1`,`deviceId2`,`deviceId3`,`deviceId4`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DeviceGroupBean value) {
        // Parameter positions 1 to 7 must follow the column order in the query above.
        stmt.bindLong(1, value.groupId);
        // A null string field is bound as SQL NULL instead of going through bindString; the same
        // pattern repeats for every nullable column.
        if (value.account == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.account);
        }
        if (value.groupName == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.groupName);
        }
        if (value.deviceId1 == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.deviceId1);
        }
        if (value.deviceId2 == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.deviceId2);
        }
        if (value.deviceId3 == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.deviceId3);
        }
        if (value.deviceId4 == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.deviceId4);
        }
      }
    };
    this.__deletionAdapterOfDeviceGroupBean = new EntityDeletionOrUpdateAdapter<DeviceGroupBean>(__db) {
      @Override
      public String createQuery() {
        // Rows are matched by groupId alone, so the bean's other fields do not affect which row is
        // deleted.
        return "DELETE FROM `deviceGroupBean` WHERE `groupId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DeviceGroupBean value) {
        stmt.bindLong(1, value.groupId);
      }
    };
    this.__updateAdapterOfDeviceGroupBean = new EntityDeletionOrUpdateAdapter<DeviceGroupBean>(__db) {
      @Override
      public String createQuery() {
        // All seven columns are overwritten from the bean, including groupId. A bean whose groupId
        // matches no row changes nothing.
        return "UPDATE OR ABORT `deviceGroupBean` SET `groupId` = ?,`account` = ?,`groupName` = ?,`deviceId1` = ?,`deviceId2` = ?,`deviceId3` = ?,`deviceId4` = ? WHERE `groupId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DeviceGroupBean value) {
        stmt.bindLong(1, value.groupId);
        if (value.account == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.account);
        }
        if (value.groupName == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.groupName);
        }
        if (value.deviceId1 == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.deviceId1);
        }
        if (value.deviceId2 == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.deviceId2);
        }
        if (value.deviceId3 == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.deviceId3);
        }
        if (value.deviceId4 == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.deviceId4);
        }
        // Parameter 8 is the WHERE key; binding the same groupId as parameter 1 leaves the row's
        // key unchanged.
        stmt.bindLong(8, value.groupId);
      }
    };
    this.__preparedStmtOfDeleteByDeviceId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // One id is compared with all four slots, so a group that holds the device in any slot is
        // deleted whole rather than having that slot cleared. A null id matches nothing, because
        // comparing with NULL is never true in SQL.
        final String _query = "DELETE FROM deviceGroupBean WHERE deviceId1=? OR deviceId2=? OR deviceId3=? OR deviceId4=?";
        return _query;
      }
    };
  }

  @Override
  public void addDevice(DeviceGroupBean... groups) {
    __db.assertNotSuspendingTransaction();
    // The commit happens only when setTransactionSuccessful is reached. If the insert throws,
    // endTransaction in the finally block rolls back, so passing three groups where the third
    // conflicts leaves none of them stored.
    __db.beginTransaction();
    try {
      // Inserts the groups in array order; an empty argument list inserts nothing.
      __insertionAdapterOfDeviceGroupBean.insert(groups);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(DeviceGroupBean group) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle returns the count of deleted rows, which is discarded here, so a missing group is
      // not reported.
      __deletionAdapterOfDeviceGroupBean.handle(group);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(DeviceGroupBean group) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfDeviceGroupBean.handle(group);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteByDeviceId(String deviceUuid) {
    __db.assertNotSuspendingTransaction();
    // The shared statement is reused across calls, so it must be released in the finally block
    // below.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByDeviceId.acquire();
    // The same id fills all four placeholders, one per device slot.
    int _argIndex = 1;
    if (deviceUuid == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, deviceUuid);
    }
    _argIndex = 2;
    if (deviceUuid == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, deviceUuid);
    }
    _argIndex = 3;
    if (deviceUuid == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, deviceUuid);
    }
    _argIndex = 4;
    if (deviceUuid == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, deviceUuid);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByDeviceId.release(_stmt);
    }
  }

  @Override
  public List<DeviceGroupBean> selectAll(String account) {
    // Groups come back with the highest groupId first; for example, stored ids 3, 7, 5 return as
    // 7, 5, 3. A null account returns an empty list because account=NULL is never true.
    final String _sql = "SELECT * FROM deviceGroupBean WHERE account=? ORDER BY groupId DESC";
    // The query object comes from a pool sized for one argument and is handed back in the finally
    // block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (account == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, account);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are looked up by name once, before the loop. A missing column throws
      // instead of reading the wrong data.
      final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
      final int _cursorIndexOfAccount = CursorUtil.getColumnIndexOrThrow(_cursor, "account");
      final int _cursorIndexOfGroupName = CursorUtil.getColumnIndexOrThrow(_cursor, "groupName");
      final int _cursorIndexOfDeviceId1 = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceId1");
      final int _cursorIndexOfDeviceId2 = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceId2");
      final int _cursorIndexOfDeviceId3 = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceId3");
      final int _cursorIndexOfDeviceId4 = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceId4");
      // The list is presized to the row count; with no matching rows it stays empty and is never
      // null.
      final List<DeviceGroupBean> _result = new ArrayList<DeviceGroupBean>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final DeviceGroupBean _item;
        _item = new DeviceGroupBean();
        _item.groupId = _cursor.getInt(_cursorIndexOfGroupId);
        if (_cursor.isNull(_cursorIndexOfAccount)) {
          _item.account = null;
        } else {
          _item.account = _cursor.getString(_cursorIndexOfAccount);
        }
        if (_cursor.isNull(_cursorIndexOfGroupName)) {
          _item.groupName = null;
        } else {
          _item.groupName = _cursor.getString(_cursorIndexOfGroupName);
        }
        if (_cursor.isNull(_cursorIndexOfDeviceId1)) {
          _item.deviceId1 = null;
        } else {
          _item.deviceId1 = _cursor.getString(_cursorIndexOfDeviceId1);
        }
        if (_cursor.isNull(_cursorIndexOfDeviceId2)) {
          _item.deviceId2 = null;
        } else {
          _item.deviceId2 = _cursor.getString(_cursorIndexOfDeviceId2);
        }
        if (_cursor.isNull(_cursorIndexOfDeviceId3)) {
          _item.deviceId3 = null;
        } else {
          _item.deviceId3 = _cursor.getString(_cursorIndexOfDeviceId3);
        }
        if (_cursor.isNull(_cursorIndexOfDeviceId4)) {
          _item.deviceId4 = null;
        } else {
          _item.deviceId4 = _cursor.getString(_cursorIndexOfDeviceId4);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the query released even if mapping a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  // This DAO needs no type converters, so the list is always empty.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
