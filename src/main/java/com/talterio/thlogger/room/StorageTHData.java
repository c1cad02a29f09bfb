/*
 * Defines one stored reading as a Room table row. Each row holds device details, a position,
 * temperature and humidity values, battery level and three integer flags. Its key is assigned by
 * the database.
 */
package com.talterio.thlogger.room;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity
public class StorageTHData
{
    /**
     * An id of 0 on insert makes the database pick a new key, because the insert statement binds
     * it through nullif(?, 0).
     */
    @PrimaryKey(autoGenerate = true)
    public int id;

    @ColumnInfo
    public String mac;

    @ColumnInfo
    public double latitude;

    @ColumnInfo
    public double longitude;

    @ColumnInfo
    public float accuracy;

    @ColumnInfo
    public int timestamp;
    @ColumnInfo
    public String time;

    @ColumnInfo
    public float temp;
    @ColumnInfo
    public float humidity;
    @ColumnInfo
    public String serial;
    @ColumnInfo
    public String type;
    @ColumnInfo
    public String model;
    @ColumnInfo
    public String firmwareVersion;
    @ColumnInfo
    public String hardwareVersion;
    @ColumnInfo
    public int batteryPercent;
    @ColumnInfo
    public int unit;
    @ColumnInfo
    public int supportHumidity;
    @ColumnInfo
    public int isLast;

    /**
     * A new row starts with accuracy -1, and with latitude, longitude, unit, supportHumidity and
     * isLast all at 0.
     */
    public StorageTHData()
    {
        this.latitude = 0;
        this.longitude = 0;
        this.accuracy = (float) -1;
        this.unit = 0;
        this.supportHumidity = 0;
        this.isLast = 0;
    }
}
