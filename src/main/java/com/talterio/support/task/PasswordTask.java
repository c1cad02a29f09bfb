/*
 * Builds frames for OrderCHAR.CHAR_PASSWORD in ParamsTask's layout (0xAA, key, read/write flag,
 * length, payload) and keeps the latest in data for assemble. getData and setData produce an empty
 * payload for any key. setUnlock, enablePassword and setNewPassword fill in their own key and
 * payload, then store the same array in response.responseValue. Each call replaces the frame
 * before it.
 */
package com.talterio.support.task;

import com.talterio.support.entity.OrderCHAR;
import com.talterio.support.entity.ParamsKeyEnum;
import com.dt.ble.lib.task.OrderTask;

public class PasswordTask extends OrderTask {

    public byte[] data;

    public PasswordTask() {
        super(OrderCHAR.CHAR_PASSWORD, 2);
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




    /**
     * The frame is 4 plus the password length; for example, {1, 2, 3} gives AA E0 01 03 01 02 03.
     * The length byte is a cast, so it is exact only up to 255 bytes, and a null array throws.
     */
    public void setUnlock(byte[] password) {
        data = new byte[4 + password.length];
        data[0] = (byte) 0xAA;
        data[1] = (byte) ParamsKeyEnum.KEY_VERIFY_PASSWORD.getParamsKey();
        data[2] = (byte) 0x01;
        data[3] = (byte) password.length;
        for (int i = 0; i < password.length; i++) {
            data[i + 4] = password[i];
        }
        response.responseValue = data;
    }

    public void enablePassword(int enabled) {
        data = new byte[]{(byte) 0xAA, (byte) ParamsKeyEnum.KEY_ENABLE_PASSWORD.getParamsKey(),
                (byte) 0x01, (byte) 0x01, (byte) enabled};
        response.responseValue = data;
    }

    /**
     * String.getBytes() uses the platform default charset, so for non-ASCII text the byte count,
     * and so the length byte, can exceed the character count.
     */
    public void setNewPassword(String password) {
        byte[] passwordBytes = password.getBytes();
        data = new byte[4 + passwordBytes.length];
        data[0] = (byte) 0xAA;
        data[1] = (byte) ParamsKeyEnum.KEY_MODIFY_PASSWORD.getParamsKey();
        data[2] = (byte) 0x01;
        data[3] = (byte) passwordBytes.length;
        for (int i = 0; i < passwordBytes.length; i++) {
            data[i + 4] = passwordBytes[i];
        }
        response.responseValue = data;
    }


}
