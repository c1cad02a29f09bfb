/*
 * Binds an OrderTask to OrderCHAR.CHAR_MANUFACTURER_NAME; assemble returns the public data field,
 * which stays null unless a caller sets it.
 */
package com.talterio.support.task;

import com.talterio.support.entity.OrderCHAR;
import com.dt.ble.lib.task.OrderTask;

public class GetManufacturerNameTask extends OrderTask {

    public byte[] data;

    public GetManufacturerNameTask() {
        super(OrderCHAR.CHAR_MANUFACTURER_NAME, 0);
    }

    @Override
    public byte[] assemble() {
        return data;
    }

}
