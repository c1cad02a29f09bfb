package com.dt.ble.lib.task;

public class OrderTaskResponse {
    public Enum orderCHAR;
    // 0: answered by a read of the characteristic, 2: written and answered by a notification
    public int responseType;
    public byte[] responseValue;
}
