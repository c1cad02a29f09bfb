/*
 * Request body for uploading readings: a device block, GPS locations and a list of sensors, each
 * carrying timed values. Gson names the JSON keys after the fields, except lon, which is written
 * under long because that word is a Java keyword. type, payload and sensors start with defaults,
 * while device and locations start null until set.
 */
package com.talterio.thlogger.entity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class SensorLoggerReq {
    public DeviceInfo device;
    // device info
    public static class DeviceInfo {
        public String type = "KL";
        // 生产序列号
        public String serial;
        // 型号
        public String model;
        public String firmwareVersion;
        public String hardwareVersion;
        // 百分比
        public int batteryPercent;
    }


    // 读取的数量
    public int readingCount;

    public static class Location {
        public String type = "GPS";
        public float accuracy;
        public double lat;
        @SerializedName("long")
        public double lon;
        public String time;
    }

    public List<Location> locations;

    public static class Payload {
        public String type = "Reading";
        public int version = 1;
    }

    public Payload payload = new Payload();


    public static class Sensors {
        public String type; //Sensor type
        public List<Logger> values;
        public int slot; // Device's internal sensor slot
        public String unit;

        public static class Logger {
            public float value;
            // Tracker时间
            public String time;
        }
    }

    /**
     * Starts empty so sensor entries can be appended without a null check.
     */
    public List<Sensors> sensors = new ArrayList<>();


}
