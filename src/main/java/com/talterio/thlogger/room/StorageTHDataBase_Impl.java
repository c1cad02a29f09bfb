/*
 * Implements StorageTHDataBase for Room. createOpenHelper wires a RoomOpenHelper delegate that
 * creates the StorageTHData table in a new file, drops it on a destructive migration, and on every
 * open checks that the table's real schema equals the 18 columns the entity expects. Room calls
 * createOpenHelper and createInvalidationTracker while it builds the database; after that, onOpen
 * stores the open connection and starts change tracking. getDao creates one StorageTHDataDao_Impl
 * on demand, and clearAllTables empties the table and then compacts the file.
 */
package com.talterio.thlogger.room;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Room's implementation of StorageTHDataBase, written in the style Room 2.6.1 generates: it creates
 * and validates the StorageTHData table and hands out one StorageTHDataDao_Impl.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class StorageTHDataBase_Impl extends StorageTHDataBase {
  // Created on the first getDao call. It is volatile so that a thread which reads it as non-null
  // also sees the fully built DAO.
  private volatile StorageTHDataDao _storageTHDataDao;

  @Override
  @NonNull
  protected SupportSQLiteOpenHelper createOpenHelper(@NonNull final DatabaseConfiguration config) {
    // Version 1 here must equal the version in the @Database annotation. The first hash string
    // after the delegate is compared with the hash stored in room_master_table, so a schema change
    // that has no migration is detected.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(@NonNull final SupportSQLiteDatabase db) {
        // Column order matches StorageTHDataDao_Impl's statements.
        db.execSQL("CREATE TABLE IF NOT EXISTS `StorageTHData` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `mac` TEXT, `timestamp` INTEGER NOT NULL, `time` TEXT, `temp` REAL NOT NULL, `humidity` REAL NOT NULL, `serial` TEXT, `type` TEXT, `model` TEXT, `firmwareVersion` TEXT, `hardwareVersion` TEXT, `batteryPercent` INTEGER NOT NULL, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `accuracy` REAL NOT NULL, `unit` INTEGER NOT NULL, `supportHumidity` INTEGER NOT NULL, `isLast` INTEGER NOT NULL)");
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Stores the identity hash when the file is created. It must stay identical to the hash
        // passed to RoomOpenHelper, or the next open treats the file as having an unknown schema.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '9bc4cfd5a68926ecedc2a93f8dcc80df')");
      }

      @Override
      public void dropAllTables(@NonNull final SupportSQLiteDatabase db) {
        // Used for a destructive migration: only the entity table is dropped, and each registered
        // callback is told after the drop.
        db.execSQL("DROP TABLE IF EXISTS `StorageTHData`");
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onDestructiveMigration(db);
          }
        }
      }

      @Override
      public void onCreate(@NonNull final SupportSQLiteDatabase db) {
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(@NonNull final SupportSQLiteDatabase db) {
        // Stored before the invalidation tracker is set up, so the tracker and the callbacks work
        // on this same open connection.
        mDatabase = db;
        internalInitInvalidationTracker(db);
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onOpen(db);
          }
        }
      }

      @Override
      public void onPreMigrate(@NonNull final SupportSQLiteDatabase db) {
        // Runs before every migration step. The schema here declares no FTS table.
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public void onPostMigrate(@NonNull final SupportSQLiteDatabase db) {
      }

      @Override
      @NonNull
      public RoomOpenHelper.ValidationResult onValidateSchema(@NonNull final SupportSQLiteDatabase db) {
        // The capacity of 18 matches the 18 columns. Each Column gives the name, type affinity,
        // NOT NULL flag, position in the primary key (1 for id, 0 for all others) and default
        // value. These flags must mirror the CREATE TABLE statement exactly.
        final HashMap<String, TableInfo.Column> _columnsStorageTHData = new HashMap<String, TableInfo.Column>(18);
        _columnsStorageTHData.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStorageTHData.put("mac", new TableInfo.Column("mac", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStorageTHData.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStorageTHData.put("time", new TableInfo.Column("time", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStorageTHData.put("temp", new TableInfo.Column("temp", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStorageTHData.put("humidity", new TableInfo.Column("humidity", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStorageTHData.put("serial", new TableInfo.Column("serial", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStorageTHData.put("type", new TableInfo.Column("type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStorageTHData.put("model", new TableInfo.Column("model", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStorageTHData.put("firmwareVersion", new TableInfo.Column("firmwareVersion", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStorageTHData.put("hardwareVersion", new TableInfo.Column("hardwareVersion", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStorageTHData.put("batteryPercent", new TableInfo.Column("batteryPercent", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStorageTHData.put("latitude", new TableInfo.Column("latitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStorageTHData.put("longitude", new TableInfo.Column("longitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStorageTHData.put("accuracy", new TableInfo.Column("accuracy", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStorageTHData.put("unit", new TableInfo.Column("unit", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStorageTHData.put("supportHumidity", new TableInfo.Column("supportHumidity", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStorageTHData.put("isLast", new TableInfo.Column("isLast", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysStorageTHData = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesStorageTHData = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoStorageTHData = new TableInfo("StorageTHData", _columnsStorageTHData, _foreignKeysStorageTHData, _indicesStorageTHData);
        // Reads the file's live columns, foreign keys and indices. Any difference, for example a
        // nullable temp column, returns a failed result, and Room then refuses to open the
        // database and reports the Expected and Found text.
        final TableInfo _existingStorageTHData = TableInfo.read(db, "StorageTHData");
        if (!_infoStorageTHData.equals(_existingStorageTHData)) {
          return new RoomOpenHelper.ValidationResult(false, "StorageTHData(com.talterio.thlogger.room.StorageTHData).\n"
                  + " Expected:\n" + _infoStorageTHData + "\n"
                  + " Found:\n" + _existingStorageTHData);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "9bc4cfd5a68926ecedc2a93f8dcc80df", "e6fe37909fea0b92d6cba44b5e3e53ab");
    // The file name comes from the configuration, which is the name given to Room.databaseBuilder
    // in getInstance.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Only StorageTHData is tracked. There are no views or shadow tables, so both maps stay empty.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "StorageTHData");
  }

  @Override
  public void clearAllTables() {
    // Throws if called on the main thread, because the delete, the checkpoint and VACUUM all block
    // on disk work.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `StorageTHData`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // A full WAL checkpoint first moves the committed delete into the main file, so VACUUM can
      // shrink it.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite rejects VACUUM inside a transaction. When this runs inside an outer transaction,
      // the rows are deleted but the file is not compacted.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  @NonNull
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Lists the converter classes the DAO needs, so Room can check them against the converters
    // supplied to the builder.
    _typeConvertersMap.put(StorageTHDataDao.class, StorageTHDataDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  @NonNull
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  @NonNull
  public List<Migration> getAutoMigrations(@NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    // There are no auto-migrations, so both this list and the spec set are empty. Any schema
    // change beyond version 1 needs a manual migration or a destructive fallback.
    final List<Migration> _autoMigrations = new ArrayList<Migration>();
    return _autoMigrations;
  }

  @Override
  public StorageTHDataDao getDao() {
    // Double-checked locking: the unlocked read serves the usual case, and the second check under
    // the lock stops two threads from each creating a DAO.
    if (_storageTHDataDao != null) {
      return _storageTHDataDao;
    } else {
      synchronized(this) {
        if(_storageTHDataDao == null) {
          _storageTHDataDao = new StorageTHDataDao_Impl(this);
        }
        return _storageTHDataDao;
      }
    }
  }
}
