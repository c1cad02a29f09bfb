/*
 * Pairs an action string with the OrderTaskResponse it concerns, so one object carries both; each
 * field starts null and changes only through its setter.
 */
package com.dt.ble.lib.event;

import com.dt.ble.lib.task.OrderTaskResponse;

public class OrderTaskResponseEvent {
    private String action;
    private OrderTaskResponse response;

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public OrderTaskResponse getResponse() {
        return response;
    }

    public void setResponse(OrderTaskResponse response) {
        this.response = response;
    }
}
