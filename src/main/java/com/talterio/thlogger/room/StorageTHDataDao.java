/*
 * Declares the database calls for the reading table: single and bulk writes, a full read, a read
 * of the oldest reading, reads and deletes filtered by mac, and a row count. Room implements these
 * in StorageTHDataDao_Impl.
 */
package com.talterio.thlogger.room;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

@Dao
public interface StorageTHDataDao
{
    @Delete
    void delete(StorageTHData bean);

    @Update
    void update(StorageTHData bean);

    /**
     * The REPLACE strategy overwrites an existing row with the same id instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(StorageTHData bean);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(List<StorageTHData> beans);

    @Query("select * from StorageTHData")
    List<StorageTHData> query();

    /**
     * Returns null when the table is empty. Among rows with equal timestamps, SQL does not fix
     * which one comes first.
     */
    @Query("select * from StorageTHData order by timestamp asc limit 1")
    StorageTHData queryFirstData();

    /**
     * A null mac matches no rows, because SQL equality with NULL is never true.
     */
    @Query("select * from StorageTHData where mac == :mac order by timestamp asc")
    List<StorageTHData> queryByMac(String mac);

    @Query("delete from StorageTHData")
    void deleteAll();

    @Query("delete from StorageTHData where mac == :mac")
    void deleteByMac(String mac);

    @Query("select COUNT(*) from StorageTHData")
    int queryCount();
}
