/*
 * Binds an OrderTask to OrderCHAR.CHAR_SOFTWARE_REVISION; assemble returns the public data field,
 * which stays null unless a caller sets it.
 */
package com.talterio.support.task;

import com.talterio.support.entity.OrderCHAR;
import com.dt.ble.lib.task.OrderTask;

public class GetSoftwareRevisionTask extends OrderTask {

    public byte[] data;

    public GetSoftwareRevisionTask() {
        super(OrderCHAR.CHAR_SOFTWARE_REVISION, 0);
    }

    @Override
    public byte[] assemble() {
        return data;
    }

}
