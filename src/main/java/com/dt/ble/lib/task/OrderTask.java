package com.dt.ble.lib.task;

/**
 * One order for a characteristic. assemble() gives the bytes to write, or null when the order is a
 * read of the characteristic.
 */
public abstract class OrderTask {
    public Enum orderCHAR;
    public OrderTaskResponse response;

    public OrderTask(Enum orderCHAR, int responseType) {
        this.orderCHAR = orderCHAR;
        response = new OrderTaskResponse();
        response.orderCHAR = orderCHAR;
        response.responseType = responseType;
    }

    public abstract byte[] assemble();
}
