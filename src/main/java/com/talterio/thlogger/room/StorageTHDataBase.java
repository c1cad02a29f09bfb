/*
 * Gives the process a single Room database, stored in the file storage_th_data.db, for
 * StorageTHData rows, and hands out its StorageTHDataDao. getInstance builds the database on the
 * first call and returns that same instance afterwards.
 */
package com.talterio.thlogger.room;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

/**
 * The offline store of readings not yet uploaded, one instance per process.
 */
@Database(entities = StorageTHData.class, version = 1, exportSchema = false)
public abstract class StorageTHDataBase extends RoomDatabase {
    private static volatile StorageTHDataBase sInstance;

    public static StorageTHDataBase getInstance(Context context) {
        if (sInstance == null) {
            synchronized (StorageTHDataBase.class) {
                if (sInstance == null) {
                    // The application context is passed so that the process-wide instance holds no
                    // reference to the caller's activity or service.
                    sInstance = Room.databaseBuilder(context.getApplicationContext(),
                            StorageTHDataBase.class, "storage_th_data.db").build();
                }
            }
        }
        return sInstance;
    }

    public abstract StorageTHDataDao getDao();
}
