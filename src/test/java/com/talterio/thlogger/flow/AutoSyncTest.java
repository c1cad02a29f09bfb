/*
 * Drives the Auto Sync tab of a simulated phone and checks three things: the stages a round shows
 * on screen, the order and size of the uploads the stub server accepted, and that closing the app
 * stops a round. Each test starts the Phone through startRound(), which records how many readings
 * the shared server already holds, so sent() sees only this round's uploads. waitFor() polls the
 * rendered screen until a text appears. tearDown leaves the Auto Sync tab and clears the
 * device-file property that the failure test sets.
 */
package com.talterio.thlogger.flow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talterio.stubs.host.Phone;
import com.talterio.thlogger.utils.SPUtiles;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Auto Sync: a round scans, syncs each logger found in turn and counts down to the next round. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class AutoSyncTest {
    private Phone phone;
    /**
     * Index into Phone.server.readings() at the start of the round. The server list is static and
     * still holds the readings of earlier tests.
     */
    private int readingsBefore;

    @After
    public void tearDown() {
        // The closing test has already destroyed the activity, so there is nothing left to tap or
        // tear down.
        if (phone.activity.isDestroyed()) return;
        phone.act("tap:Device Scan");
        phone.controller.pause().stop().destroy();
        System.clearProperty("thlogger.devices");
    }

    private void startRound() {
        phone = Phone.start();
        readingsBefore = Phone.server.readings().size();
        phone.act("tap:Auto Sync");
    }

    private String waitFor(String text) {
        String screen = phone.screen();
        // Polls every half second of simulated time, at most 240 times. A text therefore has 120 s
        // to appear before the assertion fails with the last screen as its message.
        for (int i = 0; i < 240 && !screen.contains(text); i++) {
            phone.waitSecs(0.5);
            screen = phone.screen();
        }
        assertTrue(screen, screen.contains(text));
        return screen;
    }

    /** "serial:readingCount" of each reading the server accepted during the round. */
    private List<String> sent() {
        List<String> sent = new ArrayList<>();
        List<String> readings = Phone.server.readings();
        for (String body : readings.subList(readingsBefore, readings.size())) {
            JsonObject reading = JsonParser.parseString(body).getAsJsonObject();
            sent.add(reading.getAsJsonObject("device").get("serial").getAsString() + ":" + reading.get("readingCount"));
        }
        return sent;
    }

    @Test
    public void roundScansThenSyncsEachLoggerInTurnAndCountsDown() {
        // Only the DT logger C4:7F:51:90:86:01 and the KKM logger DD:33:0A:11:22:01 are this near.
        SPUtiles.setIntValue(RuntimeEnvironment.getApplication(), "SP_KEY_MIN_RSSI", -50);
        startRound();
        // At 24 s the round is still inside its 25 s scan window.
        phone.waitSecs(24);
        assertTrue(phone.screen().contains("Scanning for devices..."));
        waitFor("Syncing device 1 of 2...");
        waitFor("Syncing device 2 of 2...");
        String screen = waitFor("Next sync in");
        // Accepting 13 or 14 minutes lets the countdown pass however long the two syncs took.
        assertTrue(screen, screen.matches("(?s).*Next sync in 1[34] mins, \\d+ secs.*"));
        // The DT logger is synced first. The KKM logger's count of 240 is two values for each of
        // its 120 records.
        assertEquals(List.of("C47F51908601:40", "DD330A112201:240"), sent());
    }

    @Test
    public void failingLoggerIsToastedAndTheRoundGoesOn() throws IOException {
        // Two DT loggers; the first in the round's order refuses the app's unlock password.
        JsonArray devices = new JsonArray();
        // Keeps only the first two DT loggers from the stub device list, writes them to a temp
        // file and hands that file over through the thlogger.devices property.
        for (JsonElement device : JsonParser.parseReader(new FileReader("stubs/devices.json")).getAsJsonArray()) {
            if (device.getAsJsonObject().get("mac").getAsString().matches("C4:7F:51:90:86:0[12]")) devices.add(device);
        }
        devices.get(0).getAsJsonObject().addProperty("password", "123456");
        File file = File.createTempFile("devices", ".json");
        file.deleteOnExit();
        Files.writeString(file.toPath(), devices.toString());
        System.setProperty("thlogger.devices", file.getPath());
        startRound();
        waitFor("Syncing device 1 of 2...");
        String screen = waitFor("toast: C47F51908601:Connection to device failed");
        assertTrue(screen, screen.contains("Syncing device 2 of 2..."));
        waitFor("Next sync in");
        // Only the second logger's upload reaches the server, because the first one's sync failed.
        assertEquals(List.of("C47F51908602:120"), sent());
    }

    @Test
    public void closingTheAppDuringTheScanWindowEndsTheRound() {
        startRound();
        phone.waitSecs(15);
        phone.controller.pause().stop().destroy();
        // The 25 s scan window would have ended here and connected the first logger found.
        phone.waitSecs(15);
        assertTrue(phone.activity.mDTLogger == null && phone.activity.mKBeacon == null);
    }
}
