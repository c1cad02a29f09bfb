/*
 * Serializable record of one reading: temperature, humidity, the logger's int timestamp, and the
 * reading and upload dates kept as strings.
 */
package com.talterio.thlogger.entity;

import java.io.Serializable;

public class LoggerInfo implements Serializable {
    /**
     * 温度
     */
    public float temp;
    /**
     * 湿度
     */
    public float humidity;

    /**
     * logger时间戳
     */
    public int timestamp;

    /**
     * logger读取时间
     */
    public String readingDate;
    /**
     * 上传时间
     */
    public String uploadDate;

}
