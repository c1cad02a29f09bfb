/*
 * Exercises the Barcode Scan tab. The first scan goes through the app's camera rationale and the
 * system permission prompt. Each scanned code then either ends in an error dialog or opens a
 * Device Sync page that fetches and uploads the logger's records. scan() keeps one Phone per test
 * and grants the camera only on its first call.
 */
package com.talterio.thlogger.flow;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.talterio.stubs.host.Phone;
import com.talterio.thlogger.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Barcode Scan: camera permission, then a scanned code finds its logger and syncs it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class BarcodeScanTest {
    private Phone phone;

    @After
    public void tearDown() {
        phone.controller.pause().stop().destroy();
    }

    /** Opens the Barcode Scan tab (the first time allowing the camera after the app's rationale) and scans code. */
    private String scan(String code) {
        // Only the first call in a test starts the phone, so later scans skip the rationale and
        // permission steps already answered.
        if (phone == null) {
            phone = Phone.start();
            phone.act("tap:Barcode Scan");
            String screen = phone.screen();
            assertTrue(screen, screen.contains(phone.activity.getString(R.string.permission_camera_need_content)));
            phone.act("tap:OK");
            assertTrue(phone.screen().contains("system: allow android.permission.CAMERA?"));
            phone.act("tap:Allow");
        } else {
            phone.act("tap:Barcode Scan");
        }
        phone.act("qr:" + code);
        // One simulated second lets the scan result, the lookup or the dialog reach the screen.
        phone.waitSecs(1);
        return phone.screen();
    }

    @Test
    public void tripNumberIsLookedUpAndItsLoggerSynced() {
        int before = Phone.server.readings().size();
        String screen = scan("TRIP0001");
        // The server gave the serial: the filtered scan found that logger and connects it.
        assertTrue(screen, screen.startsWith("Title: Device Sync") && screen.contains("Mac ID: DD330A112201"));
        phone.waitSecs(10);
        screen = phone.screen();
        assertTrue(screen, screen.contains("Fetched: 120") && screen.contains("Uploaded: 120"));
        assertTrue(Phone.server.readings().get(before).contains("\"serial\":\"DD330A112201\""));
    }

    @Test
    public void sixteenCharactersAreATripNumberLongerCodesCarryTheMacAt4To15() {
        // A code of exactly 16 characters is looked up as a trip number, so even this MAC-like
        // code is reported as not found.
        String screen = scan("DD330A112201ABCD");
        assertTrue(screen, screen.contains("Trip number DD330A112201ABCD not found"));
        phone.act("tap:OK");
        // In a longer code, characters 4 to 15 must be the MAC. Here "ZZ" in positions 4 and 5
        // gives Mac ID error, while the next code yields C47F51908601.
        screen = scan("QR01ZZ330A112201X");
        assertTrue(screen, screen.contains("Mac ID error"));
        phone.act("tap:OK");
        screen = scan("QR01C47F51908601X");
        assertTrue(screen, screen.contains("Mac ID: C47F51908601"));
        phone.waitSecs(15);
        screen = phone.screen();
        assertTrue(screen, screen.contains("Fetched: 40") && screen.contains("Uploaded: 40"));
    }

    @Test
    public void loggerNotFoundIn30SecondsIsReported() {
        scan("QR01AABBCCDDEEFF0");
        // AABBCCDDEEFF matches no simulated logger. At 28 s the 30 s search is still running; by
        // 30 s it has given up and returned to Device Scan.
        phone.waitSecs(28);
        assertFalse(phone.screen().contains("The device is not scanned."));
        phone.waitSecs(2);
        String screen = phone.screen();
        assertTrue(screen, screen.startsWith("Title: Device Scan") && screen.contains("The device is not scanned."));
    }
}
