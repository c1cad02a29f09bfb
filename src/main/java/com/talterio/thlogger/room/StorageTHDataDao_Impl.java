/*
 * Implements StorageTHDataDao on one RoomDatabase. The constructor builds the insert, update and
 * delete statements once, and each write method reuses them inside its own transaction. Each read
 * method acquires a RoomSQLiteQuery, copies cursor rows into new StorageTHData objects, and closes
 * the cursor and releases the query in a finally block. query and queryFirstData read columns by
 * fixed position, which matches the alias order in their SELECT. queryByMac uses select * and so
 * looks up each column index by name. Every public DAO method first calls
 * assertNotSuspendingTransaction on the database.
 */
package com.talterio.thlogger.room;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class StorageTHDataDao_Impl implements StorageTHDataDao {
  // Every adapter, shared statement and query in this class runs through this single database
  // instance.
  private final RoomDatabase __db;

  // Both insert overloads share this adapter, so single and bulk inserts use the same INSERT OR
  // REPLACE statement and the same binding order.
  private final EntityInsertionAdapter<StorageTHData> __insertionAdapterOfStorageTHData;

  // Deletes by primary key only. Every other field of the passed bean is ignored.
  private final EntityDeletionOrUpdateAdapter<StorageTHData> __deletionAdapterOfStorageTHData;

  // Rewrites every column of the row whose id equals the bean's id.
  private final EntityDeletionOrUpdateAdapter<StorageTHData> __updateAdapterOfStorageTHData;

  // A SharedSQLiteStatement is compiled once and handed out through acquire. It must be given back
  // with release after each use so the next call can reuse it.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  private final SharedSQLiteStatement __preparedStmtOfDeleteByMac;

  // Only builds statement holders. No SQL runs until a DAO method is called.
  public StorageTHDataDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfStorageTHData = new EntityInsertionAdapter<StorageTHData>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, so SQLite assigns a fresh key. For example, a
        // new StorageTHData with id 0 becomes a new row. A bean with id 5 replaces the existing
        // row 5, or creates row 5 if it is absent.
        return "INSERT OR REPLACE INTO `StorageTHData` (`id`,`mac`,`timestamp`,`time`,`temp`,`humidity`,`serial`,`type`,`model`,`firmwareVersion`,`hardwareVersion`,`batteryPercent`,`latitude`,`longitude`,`accuracy`,`unit`,`supportHumidity`,`isLast`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, StorageTHData value) {
        // Bind indexes are 1-based and must follow the column list in createQuery exactly.
        // Reordering either side without the other puts values into the wrong columns.
        stmt.bindLong(1, value.id);
        // Each nullable String is bound with bindNull when absent, so a null field is stored as
        // SQL NULL and read back as null.
        if (value.mac == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.mac);
        }
        stmt.bindLong(3, value.timestamp);
        if (value.time == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.time);
        }
        // temp and humidity are float fields bound as doubles. They are narrowed back with
        // getFloat when read.
        stmt.bindDouble(5, value.temp);
        stmt.bindDouble(6, value.humidity);
        if (value.serial == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.serial);
        }
        if (value.type == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.type);
        }
        if (value.model == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.model);
        }
        if (value.firmwareVersion == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.firmwareVersion);
        }
        if (value.hardwareVersion == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.hardwareVersion);
        }
        // batteryPercent, unit, supportHumidity and isLast are ints bound with bindLong, and each
        // is read back with getInt.
        stmt.bindLong(12, value.batteryPercent);
        stmt.bindDouble(13, value.latitude);
        stmt.bindDouble(14, value.longitude);
        // The constructor default of -1 for accuracy is stored as -1.0 unless the caller changes
        // it.
        stmt.bindDouble(15, value.accuracy);
        stmt.bindLong(16, value.unit);
        stmt.bindLong(17, value.supportHumidity);
        stmt.bindLong(18, value.isLast);
      }
    };
    this.__deletionAdapterOfStorageTHData = new EntityDeletionOrUpdateAdapter<StorageTHData>(__db) {
      @Override
      public String createQuery() {
        // If no row has this id, the statement affects nothing and raises no error.
        return "DELETE FROM `StorageTHData` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, StorageTHData value) {
        stmt.bindLong(1, value.id);
      }
    };
    this.__updateAdapterOfStorageTHData = new EntityDeletionOrUpdateAdapter<StorageTHData>(__db) {
      @Override
      public String createQuery() {
        // UPDATE OR ABORT stops the statement on a constraint violation. Parameters 1 to 18 set
        // the columns, and parameter 19 selects the row.
        return "UPDATE OR ABORT `StorageTHData` SET `id` = ?,`mac` = ?,`timestamp` = ?,`time` = ?,`temp` = ?,`humidity` = ?,`serial` = ?,`type` = ?,`model` = ?,`firmwareVersion` = ?,`hardwareVersion` = ?,`batteryPercent` = ?,`latitude` = ?,`longitude` = ?,`accuracy` = ?,`unit` = ?,`supportHumidity` = ?,`isLast` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, StorageTHData value) {
        // The SET part reuses the same binding order as the insert adapter.
        stmt.bindLong(1, value.id);
        if (value.mac == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.mac);
        }
        stmt.bindLong(3, value.timestamp);
        if (value.time == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.time);
        }
        stmt.bindDouble(5, value.temp);
        stmt.bindDouble(6, value.humidity);
        if (value.serial == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.serial);
        }
        if (value.type == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.type);
        }
        if (value.model == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.model);
        }
        if (value.firmwareVersion == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.firmwareVersion);
        }
        if (value.hardwareVersion == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.hardwareVersion);
        }
        stmt.bindLong(12, value.batteryPercent);
        stmt.bindDouble(13, value.latitude);
        stmt.bindDouble(14, value.longitude);
        stmt.bindDouble(15, value.accuracy);
        stmt.bindLong(16, value.unit);
        stmt.bindLong(17, value.supportHumidity);
        stmt.bindLong(18, value.isLast);
        // Parameter 19 is the WHERE key. It receives the same id as parameter 1, so an update
        // never moves a row to another key.
        stmt.bindLong(19, value.id);
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The statement has no WHERE clause, so it empties the whole table.
        final String _query = "delete from StorageTHData";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByMac = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // A NULL bound here matches no row, so deleteByMac(null) deletes nothing.
        final String _query = "delete from StorageTHData where mac == ?";
        return _query;
      }
    };
  }

  // The transaction is committed only if setTransactionSuccessful runs. If insert throws,
  // endTransaction in finally rolls the write back.
  @Override
  public void insert(final StorageTHData bean) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfStorageTHData.insert(bean);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // The whole list is written in one transaction, so either every bean is stored or none is. An
  // empty list commits without writing rows.
  @Override
  public void insert(final List<StorageTHData> beans) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfStorageTHData.insert(beans);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Deletion is wrapped in a transaction like the inserts. An exception leaves the table
  // unchanged.
  @Override
  public void delete(final StorageTHData bean) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfStorageTHData.handle(bean);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // A bean whose id is not in the table updates no row and is not inserted.
  @Override
  public void update(final StorageTHData bean) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfStorageTHData.handle(bean);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // The statement is acquired before the transaction and released in finally after endTransaction.
  // It is therefore returned even when execution fails.
  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public void deleteByMac(final String mac) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByMac.acquire();
    if (mac == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, mac);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Releasing after each call lets the next deleteByMac reuse the compiled statement with a
      // fresh binding.
      __preparedStmtOfDeleteByMac.release(_stmt);
    }
  }

  // Returns every row in whatever order SQLite yields, because the SELECT has no ORDER BY.
  @Override
  public List<StorageTHData> query() {
    // The explicit aliases fix column positions 0 to 17. The cursor reads below depend on this
    // exact order: position 0 is id and position 17 is isLast.
    final String _sql = "select `StorageTHData`.`id` AS `id`, `StorageTHData`.`mac` AS `mac`, `StorageTHData`.`timestamp` AS `timestamp`, `StorageTHData`.`time` AS `time`, `StorageTHData`.`temp` AS `temp`, `StorageTHData`.`humidity` AS `humidity`, `StorageTHData`.`serial` AS `serial`, `StorageTHData`.`type` AS `type`, `StorageTHData`.`model` AS `model`, `StorageTHData`.`firmwareVersion` AS `firmwareVersion`, `StorageTHData`.`hardwareVersion` AS `hardwareVersion`, `StorageTHData`.`batteryPercent` AS `batteryPercent`, `StorageTHData`.`latitude` AS `latitude`, `StorageTHData`.`longitude` AS `longitude`, `StorageTHData`.`accuracy` AS `accuracy`, `StorageTHData`.`unit` AS `unit`, `StorageTHData`.`supportHumidity` AS `supportHumidity`, `StorageTHData`.`isLast` AS `isLast` from StorageTHData";
    // The second argument of acquire is the number of bound parameters, which is zero here.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // The false and null arguments make DBUtil.query return the cursor without copying it and
    // without a cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // The list is presized from the cursor's row count, so it does not need to grow during the
      // loop.
      final List<StorageTHData> _result = new ArrayList<StorageTHData>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final StorageTHData _item;
        _item = new StorageTHData();
        _item.id = _cursor.getInt(0);
        // String columns are checked with isNull first, so a stored NULL becomes a Java null
        // instead of being passed to getString.
        if (_cursor.isNull(1)) {
          _item.mac = null;
        } else {
          _item.mac = _cursor.getString(1);
        }
        _item.timestamp = _cursor.getInt(2);
        if (_cursor.isNull(3)) {
          _item.time = null;
        } else {
          _item.time = _cursor.getString(3);
        }
        // Float columns are read with getFloat to match the float fields, even though they were
        // bound as doubles.
        _item.temp = _cursor.getFloat(4);
        _item.humidity = _cursor.getFloat(5);
        if (_cursor.isNull(6)) {
          _item.serial = null;
        } else {
          _item.serial = _cursor.getString(6);
        }
        if (_cursor.isNull(7)) {
          _item.type = null;
        } else {
          _item.type = _cursor.getString(7);
        }
        if (_cursor.isNull(8)) {
          _item.model = null;
        } else {
          _item.model = _cursor.getString(8);
        }
        if (_cursor.isNull(9)) {
          _item.firmwareVersion = null;
        } else {
          _item.firmwareVersion = _cursor.getString(9);
        }
        if (_cursor.isNull(10)) {
          _item.hardwareVersion = null;
        } else {
          _item.hardwareVersion = _cursor.getString(10);
        }
        _item.batteryPercent = _cursor.getInt(11);
        _item.latitude = _cursor.getDouble(12);
        _item.longitude = _cursor.getDouble(13);
        _item.accuracy = _cursor.getFloat(14);
        _item.unit = _cursor.getInt(15);
        _item.supportHumidity = _cursor.getInt(16);
        _item.isLast = _cursor.getInt(17);
        _result.add(_item);
      }
      // An empty table yields an empty list, not null.
      return _result;
    } finally {
      // The cursor is closed and the query released in finally, including when mapping throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public StorageTHData queryFirstData() {
    final String _sql = "select `StorageTHData`.`id` AS `id`, `StorageTHData`.`mac` AS `mac`, `StorageTHData`.`timestamp` AS `timestamp`, `StorageTHData`.`time` AS `time`, `StorageTHData`.`temp` AS `temp`, `StorageTHData`.`humidity` AS `humidity`, `StorageTHData`.`serial` AS `serial`, `StorageTHData`.`type` AS `type`, `StorageTHData`.`model` AS `model`, `StorageTHData`.`firmwareVersion` AS `firmwareVersion`, `StorageTHData`.`hardwareVersion` AS `hardwareVersion`, `StorageTHData`.`batteryPercent` AS `batteryPercent`, `StorageTHData`.`latitude` AS `latitude`, `StorageTHData`.`longitude` AS `longitude`, `StorageTHData`.`accuracy` AS `accuracy`, `StorageTHData`.`unit` AS `unit`, `StorageTHData`.`supportHumidity` AS `supportHumidity`, `StorageTHData`.`isLast` AS `isLast` from StorageTHData order by timestamp asc limit 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final StorageTHData _result;
      // moveToFirst fails only when the cursor has no row, which happens when the table is empty.
      // In that case the method returns null.
      if(_cursor.moveToFirst()) {
        _result = new StorageTHData();
        _result.id = _cursor.getInt(0);
        if (_cursor.isNull(1)) {
          _result.mac = null;
        } else {
          _result.mac = _cursor.getString(1);
        }
        _result.timestamp = _cursor.getInt(2);
        if (_cursor.isNull(3)) {
          _result.time = null;
        } else {
          _result.time = _cursor.getString(3);
        }
        _result.temp = _cursor.getFloat(4);
        _result.humidity = _cursor.getFloat(5);
        if (_cursor.isNull(6)) {
          _result.serial = null;
        } else {
          _result.serial = _cursor.getString(6);
        }
        if (_cursor.isNull(7)) {
          _result.type = null;
        } else {
          _result.type = _cursor.getString(7);
        }
        if (_cursor.isNull(8)) {
          _result.model = null;
        } else {
          _result.model = _cursor.getString(8);
        }
        if (_cursor.isNull(9)) {
          _result.firmwareVersion = null;
        } else {
          _result.firmwareVersion = _cursor.getString(9);
        }
        if (_cursor.isNull(10)) {
          _result.hardwareVersion = null;
        } else {
          _result.hardwareVersion = _cursor.getString(10);
        }
        _result.batteryPercent = _cursor.getInt(11);
        _result.latitude = _cursor.getDouble(12);
        _result.longitude = _cursor.getDouble(13);
        _result.accuracy = _cursor.getFloat(14);
        _result.unit = _cursor.getInt(15);
        _result.supportHumidity = _cursor.getInt(16);
        _result.isLast = _cursor.getInt(17);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<StorageTHData> queryByMac(final String mac) {
    // select * leaves the column order to the table definition, so this method looks up column
    // indexes by name instead of by position.
    final String _sql = "select * from StorageTHData where mac == ? order by timestamp asc";
    // The 1 reserves one bind slot, for the mac placeholder.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null mac is bound as NULL, so the query matches nothing and returns an empty list.
    if (mac == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, mac);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // getColumnIndexOrThrow throws if a named column is missing from the result. A mismatch
      // between the table and these names therefore fails before any row is read.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfMac = CursorUtil.getColumnIndexOrThrow(_cursor, "mac");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
      final int _cursorIndexOfTemp = CursorUtil.getColumnIndexOrThrow(_cursor, "temp");
      final int _cursorIndexOfHumidity = CursorUtil.getColumnIndexOrThrow(_cursor, "humidity");
      final int _cursorIndexOfSerial = CursorUtil.getColumnIndexOrThrow(_cursor, "serial");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfModel = CursorUtil.getColumnIndexOrThrow(_cursor, "model");
      final int _cursorIndexOfFirmwareVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "firmwareVersion");
      final int _cursorIndexOfHardwareVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "hardwareVersion");
      final int _cursorIndexOfBatteryPercent = CursorUtil.getColumnIndexOrThrow(_cursor, "batteryPercent");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final int _cursorIndexOfAccuracy = CursorUtil.getColumnIndexOrThrow(_cursor, "accuracy");
      final int _cursorIndexOfUnit = CursorUtil.getColumnIndexOrThrow(_cursor, "unit");
      final int _cursorIndexOfSupportHumidity = CursorUtil.getColumnIndexOrThrow(_cursor, "supportHumidity");
      final int _cursorIndexOfIsLast = CursorUtil.getColumnIndexOrThrow(_cursor, "isLast");
      // The list is presized to the number of matching rows.
      final List<StorageTHData> _result = new ArrayList<StorageTHData>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final StorageTHData _item;
        _item = new StorageTHData();
        _item.id = _cursor.getInt(_cursorIndexOfId);
        if (_cursor.isNull(_cursorIndexOfMac)) {
          _item.mac = null;
        } else {
          _item.mac = _cursor.getString(_cursorIndexOfMac);
        }
        _item.timestamp = _cursor.getInt(_cursorIndexOfTimestamp);
        if (_cursor.isNull(_cursorIndexOfTime)) {
          _item.time = null;
        } else {
          _item.time = _cursor.getString(_cursorIndexOfTime);
        }
        _item.temp = _cursor.getFloat(_cursorIndexOfTemp);
        _item.humidity = _cursor.getFloat(_cursorIndexOfHumidity);
        if (_cursor.isNull(_cursorIndexOfSerial)) {
          _item.serial = null;
        } else {
          _item.serial = _cursor.getString(_cursorIndexOfSerial);
        }
        if (_cursor.isNull(_cursorIndexOfType)) {
          _item.type = null;
        } else {
          _item.type = _cursor.getString(_cursorIndexOfType);
        }
        if (_cursor.isNull(_cursorIndexOfModel)) {
          _item.model = null;
        } else {
          _item.model = _cursor.getString(_cursorIndexOfModel);
        }
        if (_cursor.isNull(_cursorIndexOfFirmwareVersion)) {
          _item.firmwareVersion = null;
        } else {
          _item.firmwareVersion = _cursor.getString(_cursorIndexOfFirmwareVersion);
        }
        if (_cursor.isNull(_cursorIndexOfHardwareVersion)) {
          _item.hardwareVersion = null;
        } else {
          _item.hardwareVersion = _cursor.getString(_cursorIndexOfHardwareVersion);
        }
        _item.batteryPercent = _cursor.getInt(_cursorIndexOfBatteryPercent);
        _item.latitude = _cursor.getDouble(_cursorIndexOfLatitude);
        _item.longitude = _cursor.getDouble(_cursorIndexOfLongitude);
        _item.accuracy = _cursor.getFloat(_cursorIndexOfAccuracy);
        _item.unit = _cursor.getInt(_cursorIndexOfUnit);
        _item.supportHumidity = _cursor.getInt(_cursorIndexOfSupportHumidity);
        // Every field is copied from its looked-up index, so the result does not depend on the
        // table's column order.
        _item.isLast = _cursor.getInt(_cursorIndexOfIsLast);
        _result.add(_item);
      }
      // Rows come back in the ORDER BY timestamp asc order. Rows with equal timestamps have no
      // fixed relative order.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int queryCount() {
    final String _sql = "select COUNT(*) from StorageTHData";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns an empty list: every entity field is a primitive or a String, so no type converters
  // are needed.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
