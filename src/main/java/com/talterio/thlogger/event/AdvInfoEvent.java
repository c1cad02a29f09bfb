/*
 * EventBus message wrapping one scanned advertisement; ScanDeviceFragment posts it when a device
 * is chosen.
 */
package com.talterio.thlogger.event;

import com.kkmcn.kbeaconlib2.AdvInfo;

public class AdvInfoEvent {
    private AdvInfo advInfo;

    public AdvInfoEvent(AdvInfo advInfo) {
        this.advInfo = advInfo;
    }

    public AdvInfo getAdvInfo() {
        return advInfo;
    }
}
