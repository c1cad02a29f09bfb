/*
 * Wraps one app-private SharedPreferences file in typed get and set pairs. Every call looks the
 * file up by the same name, so all callers see the same stored values.
 */
package com.talterio.thlogger.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.talterio.thlogger.AppConstants;

/**
 * Reads and writes the app's preferences file AppConstants.SP_NAME.
 */
public class SPUtiles {

    private static SharedPreferences getSp(Context context) {
        return context.getSharedPreferences(AppConstants.SP_NAME, Context.MODE_PRIVATE);
    }

    public static int getIntValue(Context context, String key, int defValue) {
        // A missing key returns defValue. A key stored with a different type makes the platform
        // getter throw ClassCastException.
        return getSp(context).getInt(key, defValue);
    }

    public static void setIntValue(Context context, String key, int value) {
        // apply updates the in-memory values at once, so a get that follows sees the new value.
        // The write to disk then happens in the background, and a failure there is not reported.
        getSp(context).edit().putInt(key, value).apply();
    }

    public static long getLongValue(Context context, String key, long defValue) {
        return getSp(context).getLong(key, defValue);
    }

    public static void setLongValue(Context context, String key, long value) {
        getSp(context).edit().putLong(key, value).apply();
    }

    public static String getStringValue(Context context, String key, String defValue) {
        return getSp(context).getString(key, defValue);
    }

    public static void setStringValue(Context context, String key, String value) {
        getSp(context).edit().putString(key, value).apply();
    }

    public static boolean getBooleanValue(Context context, String key, boolean defValue) {
        return getSp(context).getBoolean(key, defValue);
    }

    public static void setBooleanValue(Context context, String key, boolean value) {
        getSp(context).edit().putBoolean(key, value).apply();
    }
}
