/*
 * Lists the GATT services to search for characteristics, each holding a UUID that UUID.fromString
 * parses once when the enum loads, so a malformed string fails on the first use of the enum.
 */
package com.talterio.support.entity;

import java.io.Serializable;
import java.util.UUID;

public enum OrderServices implements Serializable {
    SERVICE_CUSTOM("0000AA00-0000-1000-8000-00805F9B34FB"),
    SERVICE_OTA("0000AB00-0000-1000-8000-00805F9B34FB"),
    SERVICE_DEVICE_INFO("0000180A-0000-1000-8000-00805F9B34FB"),
    SERVICE_BATTERY("0000180F-0000-1000-8000-00805F9B34FB"),
    ;

    private final UUID uuid;

    OrderServices(String uuid) {
        this.uuid = UUID.fromString(uuid);
    }

    public UUID getUuid() {
        return uuid;
    }
}
