/*
 * Stateless helpers for converting units and dates, sizing views, reading app and network status,
 * and mailing files. Each method works only from its arguments and the given Context; the one
 * shared value is the FileProvider authority used to turn files into content URIs.
 */
package com.talterio.thlogger.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.talterio.thlogger.BuildConfig;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class Utils {
    /**
     * getUriForFile throws IllegalArgumentException unless this matches the authority of a
     * FileProvider declared for the app.
     */
    private static final String FILE_PROVIDER_AUTHORITY = "com.talterio.thlogger.fileprovider";

    /**
     * Celsius to Fahrenheit, e.g. 25 gives 77.
     */
    public static float c2f(float celsius) {
        return celsius * 1.8f + 32;
    }

    /**
     * Fahrenheit to Celsius, e.g. 77 gives 25.
     */
    public static float f2c(float fahrenheit) {
        return (fahrenheit - 32) / 1.8f;
    }

    public static String calendar2strDate(Calendar calendar, String pattern) {
        // A new formatter is created on each call, because SimpleDateFormat holds mutable state
        // and must not be shared between threads.
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        // Formats in the calendar's own zone rather than the device's. For example, a UTC calendar
        // at 12:00 prints 12:00 even on a device set to UTC+8.
        format.setTimeZone(calendar.getTimeZone());
        return format.format(calendar.getTime());
    }

    public static int dip2px(Context context, float dpValue) {
        // Adding 0.5 before the cast rounds positive values to the nearest pixel: 10 dp at density
        // 2.75 gives 27.5, which becomes 28.
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * The installed versionName, or BuildConfig.VERSION_NAME when the package manager has none.
     */
    public static String getVersionInfo(Context context) {
        String versionName = null;
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return TextUtils.isEmpty(versionName) ? BuildConfig.VERSION_NAME : versionName;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = context.getSystemService(ConnectivityManager.class);
        Network network = manager.getActiveNetwork();
        // No active network counts as offline. Otherwise, the network must also report the
        // internet capability.
        if (network == null) {
            return false;
        }
        NetworkCapabilities capabilities = manager.getNetworkCapabilities(network);
        return capabilities != null && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
    }

    /**
     * Opens a chooser of mail apps with the files attached through the FileProvider: ACTION_SEND
     * for one file, ACTION_SEND_MULTIPLE for several.
     */
    public static void sendEmail(Context context, String address, String body, String subject, String chooserTitle, File... files) {
        ArrayList<Uri> uris = new ArrayList<>();
        for (File file : files) {
            uris.add(FileProvider.getUriForFile(context, FILE_PROVIDER_AUTHORITY, file));
        }
        // Several files go as a parcelable list under ACTION_SEND_MULTIPLE, and one file goes as a
        // single Uri under ACTION_SEND. The form of the stream extra must match the action.
        Intent intent = new Intent(uris.size() > 1 ? Intent.ACTION_SEND_MULTIPLE : Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{address});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        if (uris.size() > 1) {
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        } else {
            intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
        }
        // Lets the chosen mail app read the content URIs without holding a storage permission of
        // its own.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(intent, chooserTitle));
    }
}
