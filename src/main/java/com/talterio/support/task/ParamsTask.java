/*
 * Builds command frames for OrderCHAR.CHAR_PARAMS and keeps the latest one in data, which assemble
 * returns. Every frame is 0xAA, a ParamsKeyEnum code, 0x00 for a read or 0x01 for a write, a
 * payload-length byte, then the payload. Each builder replaces data, so the last call before
 * assemble wins. The three set methods also store the same array in response.responseValue.
 */
package com.talterio.support.task;

import com.talterio.support.entity.OrderCHAR;
import com.talterio.support.entity.ParamsKeyEnum;
import com.dt.ble.lib.task.OrderTask;
import com.dt.ble.lib.utils.DTUtils;

public class ParamsTask extends OrderTask {

    public byte[] data;

    public ParamsTask() {
        super(OrderCHAR.CHAR_PARAMS, 2);
    }

    @Override
    public byte[] assemble() {
        return data;
    }


    public void getData(ParamsKeyEnum key) {
        createGetParamsData(key.getParamsKey());
    }

    public void setData(ParamsKeyEnum key) {
        createSetParamsData(key.getParamsKey());
    }

    private void createGetParamsData(int key) {
        data = new byte[]{(byte) 0xAA, (byte) key, (byte) 0x00, (byte) 0x00};
    }

    private void createSetParamsData(int key) {
        data = new byte[]{(byte) 0xAA, (byte) key, (byte) 0x01, (byte) 0x00};
    }



    public void setTHSampleInterval(int interval) {
        byte[] intervalBytes = DTUtils.toByteArray(interval, 2);
        data = new byte[]{(byte) 0xAA, (byte) ParamsKeyEnum.KEY_TH_SAMPLE_RATE.getParamsKey(),
                (byte) 0x01, (byte) 0x02, intervalBytes[0], intervalBytes[1]};
        response.responseValue = data;
    }

    public void setTHStoreInterval(int interval) {
        byte[] intervalBytes = DTUtils.toByteArray(interval, 2);
        data = new byte[]{(byte) 0xAA, (byte) ParamsKeyEnum.KEY_TH_STORE_INTERVAL.getParamsKey(),
                (byte) 0x01, (byte) 0x02, intervalBytes[0], intervalBytes[1]};
        response.responseValue = data;
    }

    /**
     * The length byte 0x05 counts two interval bytes, the advTX byte, and the fixed 0x00 and 0x01,
     * giving nine bytes in all. The (byte) cast keeps only advTX's low 8 bits, so -4 is sent as
     * 0xFC.
     */
    public void setAdvParams(int advInterval, int advTX) {
        byte[] advIntervalBytes = DTUtils.toByteArray(advInterval, 2);
        data = new byte[]{(byte) 0xAA, (byte) ParamsKeyEnum.KEY_ADV_PARAMS.getParamsKey(),
                (byte) 0x01, (byte) 0x05, advIntervalBytes[0], advIntervalBytes[1], (byte)advTX, (byte)0x00,(byte)0x01};
        response.responseValue = data;
    }


}
