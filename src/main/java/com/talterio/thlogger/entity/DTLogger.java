/*
 * Serializable holder of one logger's settings and identity: sensor type, temperature limits,
 * battery percent, recording interval, MAC, model, initialisation time, and firmware and hardware
 * versions, all public and unchecked.
 */
package com.talterio.thlogger.entity;

import java.io.Serializable;

public class DTLogger implements Serializable {
    /**
     * 传感器类型
     */
    public int sensorType;
    /**
     * 温度上限
     */
    public float tempAbove;
    /**
     * 温度下限
     */
    public float tempBelow;
    /**
     * 电池百分比
     */
    public int battery;
    /**
     * 时间间隔
     */
    public int interval;
    /**
     * mac地址
     */
    public String mac;
    /**
     * logger 型号
     */
    public String model;
    /**
     * 初始化时间
     */
    public long initTimestamp;
    /**
     * 固件版本
     */
    public String firmwareVersion;
    /**
     * 硬件版本
     */
    public String hardwareVersion;

}
