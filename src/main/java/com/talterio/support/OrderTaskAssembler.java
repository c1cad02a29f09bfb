/*
 * Static factory of device commands: each method builds one task object, configures it and returns
 * it as an OrderTask. Setting reads call ParamsTask.getData with a ParamsKeyEnum key, plain
 * commands call setData with a key, and valued settings call a typed setter. Password-related
 * commands go through PasswordTask instead. setUnLock is the only path with computation: it
 * derives a 16-byte key from the password text and AES-encrypts the given random bytes with it. It
 * then wraps the 16-byte result in an unlock task, or returns null if encryption fails.
 */
package com.talterio.support;

import com.talterio.support.entity.ParamsKeyEnum;
import com.talterio.support.task.GetBatteryTask;
import com.talterio.support.task.GetFirmwareRevisionTask;
import com.talterio.support.task.GetHardwareRevisionTask;
import com.talterio.support.task.GetManufacturerNameTask;
import com.talterio.support.task.GetModelNumberTask;
import com.talterio.support.task.GetSerialNumberTask;
import com.talterio.support.task.GetSoftwareRevisionTask;
import com.talterio.support.task.ParamsTask;
import com.talterio.support.task.PasswordTask;
import com.dt.ble.lib.task.OrderTask;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 描述：指令集合
 */
public class OrderTaskAssembler {
    // Manufacturer Name
    public static OrderTask getManufacturer() {
        // Each device-information read has its own task class rather than a ParamsTask key.
        return new GetManufacturerNameTask();
    }

    // Battery
    public static OrderTask getBattery() {
        return new GetBatteryTask();
    }

    // Model Number
    public static OrderTask getDeviceModel() {
        return new GetModelNumberTask();
    }

    // Serial Number
    public static OrderTask getProductDate() {
        return new GetSerialNumberTask();
    }

    // Hardware Revision
    public static OrderTask getHardwareVersion() {
        return new GetHardwareRevisionTask();
    }

    // Firmware Revision
    public static OrderTask getFirmwareVersion() {
        return new GetFirmwareRevisionTask();
    }

    // Software Revision
    public static OrderTask getSoftwareVersion() {
        return new GetSoftwareRevisionTask();
    }

    // Device Mac
    public static OrderTask getDeviceMac() {
        // A read-type ParamsTask: getData only selects the key, and the value comes back in the
        // device's response.
        ParamsTask orderTask = new ParamsTask();
        orderTask.getData(ParamsKeyEnum.KEY_DEVICE_MAC);
        return orderTask;
    }

    // Sensor Type
    public static OrderTask getSensorType() {
        ParamsTask orderTask = new ParamsTask();
        orderTask.getData(ParamsKeyEnum.KEY_SENSOR_TYPE);
        return orderTask;
    }

    // 设置设备密码
    public static OrderTask setNewPassword(String newPassword) {
        PasswordTask orderTask = new PasswordTask();
        orderTask.setNewPassword(newPassword);
        return orderTask;
    }

    // 关闭设备
    public static OrderTask setClose() {
        // setData with only a key sends a command that carries no value; reset and history
        // clearing work the same way.
        ParamsTask orderTask = new ParamsTask();
        orderTask.setData(ParamsKeyEnum.KEY_CLOSE);
        return orderTask;
    }

    // 恢复出厂设置
    public static OrderTask reset() {
        ParamsTask orderTask = new ParamsTask();
        orderTask.setData(ParamsKeyEnum.KEY_RESET);
        return orderTask;
    }

    // Temp/Humi Sampling Rate
    public static OrderTask getTHSampleRate() {
        ParamsTask orderTask = new ParamsTask();
        orderTask.getData(ParamsKeyEnum.KEY_TH_SAMPLE_RATE);
        return orderTask;
    }

    // Temp/Humi Sampling Interval
    public static OrderTask setTHSampleInterval(int time) {
        // The interval goes into the task without any range check here.
        ParamsTask orderTask = new ParamsTask();
        orderTask.setTHSampleInterval(time);
        return orderTask;
    }

    // Temp/Humi Storing Interval
    public static OrderTask getTHStoreInterval() {
        ParamsTask orderTask = new ParamsTask();
        orderTask.getData(ParamsKeyEnum.KEY_TH_STORE_INTERVAL);
        return orderTask;
    }

    // Temp/Humi Storing Interval
    public static OrderTask setTHStoreInterval(int time) {
        ParamsTask orderTask = new ParamsTask();
        orderTask.setTHStoreInterval(time);
        return orderTask;
    }

    // 广播参数 Read
    public static OrderTask getAdvParams() {
        ParamsTask orderTask = new ParamsTask();
        orderTask.getData(ParamsKeyEnum.KEY_ADV_PARAMS);
        return orderTask;
    }

    // 温度超阈值触发设置 Read
    public static OrderTask getTriggerParams() {
        ParamsTask orderTask = new ParamsTask();
        orderTask.getData(ParamsKeyEnum.KEY_TEMP_TRIGGER_PARAMS);
        return orderTask;
    }

    // 高温报警使能 Read
    public static OrderTask getTempHighEnable() {
        ParamsTask orderTask = new ParamsTask();
        orderTask.getData(ParamsKeyEnum.KEY_TEMP_TRIGGER_HIGH_ENABLE);
        return orderTask;
    }

    // 低温报警使能 Read
    public static OrderTask getTempLowEnable() {
        ParamsTask orderTask = new ParamsTask();
        orderTask.getData(ParamsKeyEnum.KEY_TEMP_TRIGGER_LOW_ENABLE);
        return orderTask;
    }

    // 高温报警阈值和持续时间 Read
    public static OrderTask getTempHighParams() {
        ParamsTask orderTask = new ParamsTask();
        orderTask.getData(ParamsKeyEnum.KEY_TEMP_TRIGGER_HIGH_PARAMS);
        return orderTask;
    }

    // 低温报警阈值和持续时间 Read
    public static OrderTask getTempLowParams() {
        ParamsTask orderTask = new ParamsTask();
        orderTask.getData(ParamsKeyEnum.KEY_TEMP_TRIGGER_LOW_PARAMS);
        return orderTask;
    }

    // 蓝牙广播参数 Write
    public static OrderTask setAdvParams(int txPower, int interval) {
        ParamsTask orderTask = new ParamsTask();
        // The arguments are handed to the task in reverse order, interval first, while callers of
        // this method pass txPower first.
        orderTask.setAdvParams(interval, txPower);
        return orderTask;
    }

    // 清除设备历史数据
    public static OrderTask clearHistoryTHData() {
        ParamsTask orderTask = new ParamsTask();
        orderTask.setData(ParamsKeyEnum.KEY_CLEAR_HISTORY_TH);
        return orderTask;
    }

    // 温湿度计数器
    public static OrderTask getCounter() {
        ParamsTask orderTask = new ParamsTask();
        orderTask.getData(ParamsKeyEnum.KEY_COUNTER);
        return orderTask;
    }

    // Get Password Check Random
    public static OrderTask getAESRandom() {
        // Read through PasswordTask rather than ParamsTask, like the other password-check keys.
        PasswordTask orderTask = new PasswordTask();
        orderTask.getData(ParamsKeyEnum.KEY_AES_RANDOM);
        return orderTask;
    }

    // 密码校验使能
    public static OrderTask getEnablePassword() {
        PasswordTask orderTask = new PasswordTask();
        orderTask.getData(ParamsKeyEnum.KEY_ENABLE_PASSWORD);
        return orderTask;
    }

    // 密码校验使能 Write
    public static OrderTask enablePassword(int enable) {
        // The enable flag is passed on as an int, with no range check here.
        PasswordTask orderTask = new PasswordTask();
        orderTask.enablePassword(enable);
        return orderTask;
    }

    // 设置设备解锁
    public static OrderTask setUnLock(String password, byte[] random) {
        // getBytes uses the platform default charset, so a non-ASCII password gives
        // charset-dependent key bytes.
        byte[] pwdBytes = password.getBytes();
        // The key buffer is a static field, so every call shares it and it keeps the last derived
        // key afterwards.
        passwordBytes = new byte[16];
        // pad the password to a 16-byte AES key with 0xFF
        for (int i = 0; i < passwordBytes.length; i++) {
            // Worked example: password "1234" gives bytes 0-3 from the text and bytes 4-15 set to
            // 0xFF. A password longer than 16 bytes keeps only its first 16.
            if (i < pwdBytes.length) {
                passwordBytes[i] = pwdBytes[i];
            } else {
                passwordBytes[i] = (byte) 255;
            }
        }
        // The 16-byte buffer makes this an AES-128 key.
        byte[] passwordEncrypt = encrypt(random, passwordBytes);
        // A null result means encryption threw, and the caller then gets null instead of a task,
        // so the return value must be checked before use.
        if (passwordEncrypt != null) {
            PasswordTask orderTask = new PasswordTask();
            orderTask.setUnlock(passwordEncrypt);
            return orderTask;
        }
        return null;
    }

    private static byte[] passwordBytes;

    /**
     * Encrypts sSrc with sKey and returns exactly 16 bytes; any exception is printed and turned
     * into null. sKey must be a valid AES key length (16, 24 or 32 bytes), otherwise init throws
     * and null is returned.
     */
    public static byte[] encrypt(byte[] sSrc, byte[] sKey) {
        try {
            SecretKeySpec skeySpec = new SecretKeySpec(sKey, "AES");
            // Plain "AES" leaves the mode and padding to the provider's default.
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec); // 初始化
            sSrc = cipher.doFinal(sSrc);
            // copyOf cuts longer ciphertext to its first 16 bytes and zero-fills shorter output.
            // If padding makes a 16-byte input encrypt to 32 bytes, only the first block is kept.
            sSrc = Arrays.copyOf(sSrc, 16);
            return sSrc; // 加密
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
