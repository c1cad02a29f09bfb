/*
 * Starts the app under Robolectric and checks the first screen, then the page that each tab opens.
 * Phone.screen returns a text dump whose first line names the title and the fragment being shown.
 */
package com.talterio.thlogger;

import static org.junit.Assert.assertTrue;

import com.talterio.stubs.host.Phone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private Phone phone;

    @After
    public void tearDown() {
        // Takes the activity through pause, stop and destroy, so nothing from it carries into the
        // next test.
        phone.controller.pause().stop().destroy();
    }

    @Test
    public void startsOnDeviceScanAndEachTabShowsItsPage() {
        phone = Phone.start();
        String screen = phone.screen();
        assertTrue(screen, screen.startsWith("Title: Device Scan | Page: ScanDeviceFragment"));
        assertTrue(screen, screen.contains("[Menu]") && screen.contains("[SCAN FOR DEVICES]"));
        // The tabs are tapped in this order, so the last pair brings the app back to Device Scan
        // after the other pages have been visited.
        String[][] tabs = {{"Barcode Scan", "ScanQRFragment"}, {"Auto Sync", "AutoSyncFragment"},
                {"Settings", "SettingsFragment"}, {"Device Scan", "ScanDeviceFragment"}};
        for (String[] tab : tabs) {
            phone.tap(tab[0]);
            screen = phone.screen();
            assertTrue(screen, screen.startsWith("Title: " + tab[0] + " | Page: " + tab[1]));
        }
    }
}
