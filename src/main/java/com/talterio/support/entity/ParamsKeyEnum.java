/*
 * Maps each named parameter to the one-byte code that ParamsTask and PasswordTask put in the
 * second byte of a command frame, and maps a code back to its constant. Each constant keeps its
 * code in an int set by the constructor, getParamsKey exposes it, and fromParamKey searches the
 * constants for a code.
 */
package com.talterio.support.entity;

import java.io.Serializable;

public enum ParamsKeyEnum implements Serializable {
    // 密码相关
    KEY_AES_RANDOM(0xE4),
    KEY_VERIFY_PASSWORD(0xE0),
    KEY_MODIFY_PASSWORD(0xE1),
    KEY_ENABLE_PASSWORD(0xE2),
    KEY_TH_SAMPLE_RATE(0x91),
    KEY_TH_STORE_INTERVAL(0x90),
    KEY_ADV_PARAMS(0x97),
    KEY_CLEAR_HISTORY_TH(0x92),
    KEY_TH_EARLIEST_100(0xD0),
    KEY_TH_UNREAD(0xD1),
    KEY_COUNTER(0x95),
    KEY_CLOSE(0x96),
    KEY_SENSOR_TYPE(0x94),
    KEY_DEVICE_MAC(0x98),
    KEY_RESET(0x99),
    KEY_HISTORY_SUM(0x9A),
    KEY_HISTORY_READ(0x9B),
    KEY_HISTORY_UNREAD(0x9C),
    KEY_HISTORY_UNREAD_DATA(0x9D),
    KEY_HISTORY_BTN_LOG_INFO(0x9E),
    KEY_HISTORY_BTN_LOG_DATA(0x9F),


    KEY_TEMP_TRIGGER_PARAMS(0xA0),
    KEY_TEMP_TRIGGER_SWITCH(0xA2),
    KEY_TEMP_TRIGGER_HIGH_ENABLE(0xB0),
    KEY_TEMP_TRIGGER_LOW_ENABLE(0xB1),
    KEY_TEMP_TRIGGER_HIGH_PARAMS(0xB2),
    KEY_TEMP_TRIGGER_LOW_PARAMS(0xB3),

    KEY_RESPONSE_DATA(0xA3),
    KEY_CONNECTION_TIMEOUT(0xA5),
    KEY_LED_REMINDER(0xA6),





    ;

    private final int paramsKey;
    ParamsKeyEnum(int paramsKey) {
        this.paramsKey = paramsKey;
    }

    public int getParamsKey() {
        return paramsKey;
    }

    /**
     * Scans values() in declaration order; since no two constants share a code, at most one
     * matches. Anything else returns null, including a sign-extended byte such as -32 for 0xE0, so
     * pass an unsigned 0–255 value and check for null.
     */
    public static ParamsKeyEnum fromParamKey(int paramsKey) {
        for (ParamsKeyEnum key : ParamsKeyEnum.values()) {
            if (key.getParamsKey() == paramsKey) {
                return key;
            }
        }
        return null;
    }
}
