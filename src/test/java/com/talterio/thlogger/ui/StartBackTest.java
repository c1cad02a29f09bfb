/*
 * Checks start-up and back-key handling under Robolectric: the dialog shown when location is off
 * and the check made again on return from the location settings, and the back-key order of closing
 * the drawer, dropping a beacon link for the scan list, then asking before exit.
 */
package com.talterio.thlogger.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;

import com.talterio.stubs.host.Phone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartBackTest {
    private Phone phone;

    @After
    public void tearDown() {
        phone.controller.pause().stop().destroy();
    }

    @Test
    public void gpsOffDialogOpensLocationSettingsAndReturnChecksAgain() {
        // The property is set only around Phone.start and cleared in finally, so later tests start
        // without it.
        System.setProperty("location", "off");
        try {
            phone = Phone.start();
        } finally {
            System.clearProperty("location");
        }
        assertTrue(phone.screen().contains("Please open GPS"));
        phone.act("tap:OK");
        String screen = phone.screen();
        assertTrue(screen, screen.contains("started: Intent { act=android.settings.LOCATION_SOURCE_SETTINGS }")
                && !screen.contains("Please open GPS"));
        // Back from the location settings with location still off: the dialog comes again.
        shadowOf(phone.activity).receiveResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), Activity.RESULT_CANCELED, null);
        // The short wait lets the app react to the returned result before the screen is read.
        phone.waitSecs(0.5);
        assertTrue(phone.screen().contains("Please open GPS"));
    }

    @Test
    public void backClosesDrawerDropsLinkToScanListThenAsksBeforeExit() {
        phone = Phone.start();
        phone.act("tap:ivDrawer");
        phone.act("back");
        // Back first closes the drawer: its v1.2.0 text is gone.
        assertFalse(phone.screen().contains("v1.2.0"));
        for (String action : "tap:SCAN FOR DEVICES;wait:6;tap:DD330A112201;wait:15".split(";")) {
            phone.act(action);
        }
        assertTrue(phone.screen().contains("Uploaded: 120") && phone.activity.mKBeacon.isConnected());
        phone.act("back");
        String screen = phone.screen();
        // With a beacon connected, back returns to the scan list and drops the link.
        assertTrue(screen, screen.startsWith("Title: Device Scan | Page: ScanDeviceFragment") && !phone.activity.mKBeacon.isConnected());
        phone.act("back");
        screen = phone.screen();
        // The next back only asks; the app is not finished until OK is tapped.
        assertTrue(screen, screen.contains("Are you sure you want to exit the app?") && !screen.contains("(app finished)"));
        phone.act("tap:OK");
        assertTrue(phone.activity.isFinishing());
    }

    @Test
    public void backAfterPowerOffReturnsToScanList() {
        phone = Phone.start();
        for (String action : "tap:SCAN FOR DEVICES;wait:6;tap:DD330A112201;wait:15;tap:POWER OFF DEVICE;wait:5;back".split(";")) {
            phone.act(action);
        }
        String screen = phone.screen();
        // Once the beacon is powered off, back still leads to the scan list and no exit question.
        assertTrue(screen, screen.startsWith("Title: Device Scan | Page: ScanDeviceFragment") && !screen.contains("exit"));
    }
}
