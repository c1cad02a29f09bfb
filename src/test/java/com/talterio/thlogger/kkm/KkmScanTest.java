/*
 * Tests the device scan page against the simulated loggers. It covers the sort order by signal,
 * the list-size setting, the per-logger trip-number cache in shared preferences, and the toasts
 * shown when Bluetooth or the location permission is missing. Settings are written with setSp()
 * before Phone.start(), so the app reads them when it opens. scan() taps the scan button and
 * returns the screen after the given simulated time.
 */
package com.talterio.thlogger.kkm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import com.talterio.stubs.host.Phone;
import com.talterio.thlogger.AppConstants;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The device scan page: the list of simulated loggers, its settings, trip numbers and toasts. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class KkmScanTest {
    private Phone phone;

    @After
    public void tearDown() {
        phone.controller.pause().stop().destroy();
    }

    /**
     * Integers are stored with putInt and any other value is cast to String. commit() writes
     * synchronously, so the value is in place before the next line. KkmSyncTest uses this helper
     * too.
     */
    static void setSp(String key, Object value) {
        Context app = RuntimeEnvironment.getApplication();
        if (value instanceof Integer) {
            app.getSharedPreferences(AppConstants.SP_NAME, 0).edit().putInt(key, (Integer) value).commit();
        } else {
            app.getSharedPreferences(AppConstants.SP_NAME, 0).edit().putString(key, (String) value).commit();
        }
    }

    private String scan(double secs) {
        phone.tap("SCAN FOR DEVICES");
        phone.waitSecs(secs);
        return phone.screen();
    }

    @Test
    public void scanListsLoggersStrongestFirstWithTripNumbers() {
        phone = Phone.start();
        String screen = scan(6);
        // Rows are ordered strongest signal first. DD330A112202 has no trip number, so its row
        // shows only the signal.
        assertTrue(screen, screen.contains("  row: DD330A112201 | TRIP0001 | -45 dBm\n"
                + "  row: C47F51908601 | TRIP0004 | -48 dBm\n"
                + "  row: DD330A112202 | -52 dBm\n"
                + "  row: C47F51908602 | TRIP0005 | -60 dBm\n"
                + "  row: DD330A112203 | TRIP0003 | -71 dBm\n"
                + "  row: C47F51908603 | TRIP0006 | -78 dBm\n  [Device"));
    }

    @Test
    public void maxListSizeKeepsTheStrongest() {
        setSp("SP_KEY_MAX_SIZE", 4);
        phone = Phone.start();
        String screen = scan(3);
        // With a limit of 4, the list stops at the fourth strongest logger, the one at -60 dBm,
        // and the split counts exactly four rows.
        assertTrue(screen, screen.contains("-60 dBm\n  [Device"));
        assertEquals(screen, 4, screen.split("row: ").length - 1);
    }

    @Test
    public void tripNumberCacheIsUsedForOneDayThenRefreshed() {
        long now = System.currentTimeMillis() / 1000;
        // Cache entries have the form "<epoch seconds>,<trip>" and are keyed by serial. One is an
        // hour old; the other is a day and a minute old.
        setSp("DD330A112201", (now - 3600) + ",CACHED1");
        setSp("C47F51908601", (now - 24 * 3600 - 60) + ",OLD4");
        // An empty trip number from the server is cached as "<time>,".
        setSp("DD330A112202", (now - 3600) + ",");
        phone = Phone.start();
        String screen = scan(6);
        assertTrue(screen, screen.contains("row: DD330A112202 | -52 dBm"));
        assertTrue(screen, screen.contains("row: DD330A112201 | CACHED1 | -45 dBm"));
        // The stale entry was replaced by the server's TRIP0004 with a fresh time, while the
        // hour-old CACHED1 was used as it was.
        assertTrue(screen, screen.contains("row: C47F51908601 | TRIP0004 | -48 dBm"));
        String cached = RuntimeEnvironment.getApplication().getSharedPreferences(AppConstants.SP_NAME, 0)
                .getString("C47F51908601", "");
        assertTrue(cached, cached.endsWith(",TRIP0004") && Long.parseLong(cached.split(",")[0]) >= now);
    }

    @Test
    public void scanToastsWhenBluetoothOffOrPermissionMissing() {
        phone = Phone.start();
        phone.screen();
        // With Bluetooth off, scanning must give a toast and leave the scan button in place. With
        // Bluetooth on again, a denied fine location permission gives its own toast.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        String screen = scan(1);
        assertTrue(screen, screen.contains("toast: BLE function is not enabled") && screen.contains("[SCAN FOR DEVICES]"));
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        screen = scan(1);
        assertTrue(screen, screen.contains("toast: BLE scanning has no location permission"));
    }
}
