/*
 * Gathers integer request and result codes, intent extra keys, stored-value keys and date
 * patterns, so that every class reading one uses the same literal. It has no state or methods.
 * Each member is a compile-time constant, so javac inlines the value into the classes that read
 * it, and those classes must be recompiled when a value changes.
 */
package com.talterio.thlogger;

public class AppConstants {

    /**
     * All request codes here are distinct, whether written in decimal or hex (0x10 is 16, 0x7f is
     * 127), so one result handler can tell them apart. Each stays under 65536, the 16-bit range
     * that fragment-started requests allow.
     */
    public static final int REQUEST_CODE_SLOT_DATA = 100;
    public static final int REQUEST_CODE_DEVICE_INFO = 0x10;
    public static final int REQUEST_CODE_ENABLE_BT = 1001;
    public static final int REQUEST_CODE_QUICK_SWITCH = 1002;
    public static final int REQUEST_CODE_ALARM_MODE = 1003;
    public static final int REQUEST_CODE_QR = 1004;
    public static final int REQUEST_CODE_MQTT_CONFIG_APP = 0x7f;
    public static final int REQUEST_CODE_FILTER_CONDITION = 0x80;
    public static final int REQUEST_CODE_PERMISSION = 0x78;
    public static final int REQUEST_CODE_PERMISSION_2 = 0x79;
    public static final int REQUEST_CODE_LOCATION_SETTINGS = 0x7a;
    public static final int REQUEST_CODE_OPEN_APP_SETTINGS_FILE = 0x82;
    public static final int REQUEST_CODE_OPEN_DEVICE_SETTINGS_FILE = 0x83;
    public static final int REQUEST_CODE_SELECT_CA = 0x8c;
    public static final int REQUEST_CODE_SELECT_CLIENT_KEY = 0x8d;
    public static final int REQUEST_CODE_SELECT_CLIENT_CERT = 0x8e;
    public static final int PERMISSION_REQUEST_CODE = 0x01;

    /**
     * Value 2 lies clear of Activity.RESULT_OK (-1), RESULT_CANCELED (0) and RESULT_FIRST_USER
     * (1), so it cannot be mistaken for a platform result.
     */
    public static final int RESULT_CONN_DISCONNECTED = 0x02;



    // Extra key
    public static final String EXTRA_KEY_FROM_ACTIVITY = "EXTRA_KEY_FROM_ACTIVITY";
    /**
     * Each extra key string equals its constant's name and differs from every other key, so two
     * extras in one Intent never overwrite each other.
     */
    public static final String EXTRA_KEY_SLOT_TYPE = "EXTRA_KEY_SLOT_TYPE";
    public static final String EXTRA_KEY_SLOT_DATA = "EXTRA_KEY_SLOT_DATA";
    public static final String EXTRA_KEY_PASSWORD = "EXTRA_KEY_PASSWORD";

    public static final String EXTRA_KEY_TRIGGER_TYPE = "EXTRA_KEY_TRIGGER_TYPE";
    public static final String EXTRA_KEY_TRIGGER_DATA = "EXTRA_KEY_TRIGGER_DATA";

    public static final String EXTRA_KEY_DEVICE = "EXTRA_KEY_DEVICE";
    public static final String EXTRA_KEY_RESPONSE_ORDER_TYPE = "EXTRA_KEY_RESPONSE_ORDER_TYPE";

    public static final String EXTRA_KEY_SCAN_SWITCH = "EXTRA_KEY_SCAN_SWITCH";
    public static final String EXTRA_KEY_FILTER_RSSI = "EXTRA_KEY_FILTER_RSSI";
    public static final String EXTRA_KEY_FILTER_NAME = "EXTRA_KEY_FILTER_NAME";
    public static final String EXTRA_KEY_DEVICE_TYPE = "EXTRA_KEY_DEVICE_TYPE";
    public static final String EXTRA_KEY_OTHER_DEVICE_INFO = "EXTRA_KEY_OTHER_DEVICE_INFO";
    public static final String EXTRA_KEY_SCAN_INTERVAL = "EXTRA_KEY_SCAN_INTERVAL";
    public static final String EXTRA_KEY_LOGIN_ENV = "EXTRA_KEY_LOGIN_ENV";
    public static final String EXTRA_KEY_LOGIN_ACCOUNT = "EXTRA_KEY_LOGIN_ACCOUNT";
    public static final String EXTRA_KEY_LOGIN_PASSWORD = "EXTRA_KEY_LOGIN_PASSWORD";
    public static final String EXTRA_KEY_SUPPORT_ACC = "EXTRA_KEY_SUPPORT_ACC";
    public static final String EXTRA_KEY_MQTT_CONFIG_DEVICE = "EXTRA_KEY_MQTT_CONFIG_DEVICE";
    public static final String EXTRA_KEY_MQTT_CONFIG_APP = "EXTRA_KEY_MQTT_CONFIG_APP";
    public static final String EXTRA_KEY_DEVICE_PUBLISH_TOPIC = "EXTRA_KEY_DEVICE_PUBLISH_TOPIC";
    public static final String EXTRA_KEY_DEVICE_SUBSCRIBE_TOPIC = "EXTRA_KEY_DEVICE_SUBSCRIBE_TOPIC";
    public static final String EXTRA_KEY_DEVICE_LWT_ENABLE = "EXTRA_KEY_DEVICE_LWT_ENABLE";
    public static final String EXTRA_KEY_DEVICE_LWT_TOPIC = "EXTRA_KEY_DEVICE_LWT_TOPIC";

    public static final String EXTRA_KEY_LOGGER_INFO = "EXTRA_KEY_LOGGER_INFO";

    public static final String EXTRA_KEY_SELECTED_DEVICE_MAC = "EXTRA_KEY_SELECTED_DEVICE_MAC";
    public static final String EXTRA_KEY_SELECTED_DEVICE_NAME = "EXTRA_KEY_SELECTED_DEVICE_NAME";
    public static final String EXTRA_KEY_SELECTED_DEVICE_TYPE = "EXTRA_KEY_SELECTED_DEVICE_TYPE";

    // Extra key for bxp_button
    public static final String EXTRA_KEY_BXP_BUTTON_INFO = "EXTRA_KEY_BXP_BUTTON_INFO";

    // Extra key for deleting the list of devices
    public static final String EXTRA_DELETE_DEVICE_ID = "EXTRA_DELETE_DEVICE_ID";

    // Extra key for mac address
    public static final String EXTRA_KEY_MAC = "EXTRA_KEY_MAC";

    // SP key
    public static final String SP_KEY_MAX_SIZE = "SP_KEY_MAX_SIZE";
    /**
     * Values are found only by these exact strings, so changing one leaves anything saved under
     * the old string unreadable.
     */
    public static final String SP_KEY_MIN_RSSI = "SP_KEY_MIN_RSSI";
    public static final String SP_KEY_SAVED_PASSWORD = "SP_KEY_SAVED_PASSWORD";
    public static final String SP_KEY_MQTT_CONFIG_APP = "SP_KEY_MQTT_CONFIG_APP";
    public static final String SP_KEY_TEMP_UNIT = "SP_KEY_TEMP_UNIT";
    public static final String SP_KEY_PASSWORD = "SP_KEY_PASSWORD";
    public static final String SP_KEY_POWER_OFF = "SP_KEY_POWER_OFF";
    public static final String SP_KEY_AUTO_SYNC_INTERVAL = "SP_KEY_AUTO_SYNC_INTERVAL";
    public static final String SP_KEY_SCAN_WINDOW = "SP_KEY_SCAN_WINDOW";




    public final static String SP_NAME = "sp_name_dt_logger";


    // date formats
    public static final String PATTERN_YYYY_MM_DD_HH_MM_SS = "dd/MM/yyyy HH:mm:ss";
    /**
     * In these patterns MM is the month and mm the minute, and HH is the hour in 24-hour form, 00
     * to 23.
     */
    public static final String PATTERN_YYYY_MM_DD = "yyyy-MM-dd";

    public static final String PATTERN_YYYY_MM_DD_T_HH_MM_SS = "yyyy-MM-dd HH:mm:ss";
    /**
     * The quoted 'T' and 'Z' are literal text, not a zone field, so the output is UTC only if the
     * formatter's time zone is set to UTC.
     */
    public static final String PATTERN_YYYY_MM_DD_T_HH_MM_SS_Z = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";


    public static final String PATTERN_YYYY_MM_DD_HH_MM = "yyyy-MM-dd HH:mm";

    public static final String PATTERN_HH_MM = "HH:mm";
    /**
     * Month and day only, with no year; the next pattern differs only in using a hyphen instead of
     * a slash.
     */
    public static final String PATTERN_MM_DD = "MM/dd";
    public static final String PATTERN_MM_DD_2 = "MM-dd";

    public static final String SP_KEY_DEVICE_ADDRESS = "sp_key_device_address";



}
