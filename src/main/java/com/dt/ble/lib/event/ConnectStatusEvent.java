/*
 * Carries one connection-status action string, which stays null until setAction is called.
 */
package com.dt.ble.lib.event;

public class ConnectStatusEvent {
    private String action;

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }
}
