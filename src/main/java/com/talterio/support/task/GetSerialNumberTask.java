/*
 * Binds an OrderTask to OrderCHAR.CHAR_SERIAL_NUMBER; assemble hands back the public data field,
 * null until someone assigns it.
 */
package com.talterio.support.task;

import com.talterio.support.entity.OrderCHAR;
import com.dt.ble.lib.task.OrderTask;

public class GetSerialNumberTask extends OrderTask {

    public byte[] data;

    public GetSerialNumberTask() {
        super(OrderCHAR.CHAR_SERIAL_NUMBER, 0);
    }

    @Override
    public byte[] assemble() {
        return data;
    }

}
