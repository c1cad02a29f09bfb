/*
 * Syncs KKM loggers from the scan list and checks the sync page, what the stub server received,
 * and the power-off command. sync() starts or reuses the Phone, resets readingsBefore, taps the
 * logger and waits through waitForEnd(). readingCounts() then reads only this test's uploads for
 * one serial. useDevice() replaces the simulated loggers with a single humidity logger whose
 * records the test chooses; it does this through a temp file named in the thlogger.devices
 * property, which tearDown clears. Long waits use the main looper's idleFor to advance simulated
 * time.
 */
package com.talterio.thlogger.kkm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talterio.stubs.host.Phone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Manual sync of a KKM logger from the scan list: fetch, list, upload and power off. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class KkmSyncTest {
    private Phone phone;
    private int readingsBefore;

    @After
    public void tearDown() {
        phone.controller.pause().stop().destroy();
        System.clearProperty("thlogger.devices");
    }

    /** Scans, taps the logger and waits until the sync has ended (or a dialog asks for OK). */
    private String sync(String serial) {
        // A second sync in the same test keeps the same app, so whatever the first sync stored
        // carries over.
        phone = phone == null ? Phone.start() : phone;
        readingsBefore = Phone.server.readings().size();
        phone.tap("SCAN FOR DEVICES");
        phone.waitSecs(2);
        phone.tap(serial);
        return waitForEnd();
    }

    private String waitForEnd() {
        String screen = phone.screen();
        // Waits up to 60 simulated seconds. The sync counts as over once the fetch button is back
        // or a dialog shows OK. If time runs out, the last screen is returned anyway, and the
        // caller's assertion fails on it.
        for (int i = 0; i < 60 && !screen.contains("[FETCH DEVICE DATA]") && !screen.contains("[OK]"); i++) {
            phone.waitSecs(1);
            screen = phone.screen();
        }
        return screen;
    }

    /** readingCount of each reading the server accepted for this serial during this test. */
    private List<Integer> readingCounts(String serial) {
        List<Integer> counts = new ArrayList<>();
        List<String> readings = Phone.server.readings();
        for (String body : readings.subList(readingsBefore, readings.size())) {
            JsonObject reading = JsonParser.parseString(body).getAsJsonObject();
            if (reading.getAsJsonObject("device").get("serial").getAsString().equals(serial)) {
                counts.add(reading.get("readingCount").getAsInt());
            }
        }
        return counts;
    }

    /** One KKM humidity logger DD:33:0A:11:22:09 with records a minute apart, humidity 150 at badAt. */
    private static void useDevice(int records, int badAt) throws IOException {
        StringBuilder json = new StringBuilder("[{\"kind\": \"KKM\", \"mac\": \"DD:33:0A:11:22:09\", \"rssi\": -40, "
                + "\"humidity\": true, \"model\": \"KBS3\", \"firmware\": \"v5.2\", \"hardware\": \"v1.1\", "
                + "\"battery\": 50, \"interval\": 60, \"records\": [");
        for (int i = 0; i < records; i++) {
            // Record i is 60 × (records − i) seconds old, so the first record is the oldest and
            // the last is one minute old. A badAt of -1 marks no record as bad.
            json.append(i > 0 ? "," : "").append("{\"ago\": ").append(60 * (records - i))
                    .append(", \"temp\": 20.5, \"humidity\": ").append(i == badAt ? 150 : 50).append('}');
        }
        File file = File.createTempFile("devices", ".json");
        file.deleteOnExit();
        Files.writeString(file.toPath(), json.append("]}]").toString());
        System.setProperty("thlogger.devices", file.getPath());
    }

    @Test
    public void syncShowsInfoRecordsAndUploadsOnlyOnce() {
        String screen = sync("DD330A112201");
        for (String text : new String[]{"Trip No.: TRIP0001", "Fetched: 120", "Uploaded: 120", "Firmware: v5.2",
                "Hardware: v1.1", "Battery: 87%", "Logging Interval: 600 secs", "[POWER OFF DEVICE]",
                "row: <thChartView> | Time | Temp | Humidity", "| 23.1°C | 48.8%\n"}) {
            assertTrue(text + "\n" + screen, screen.contains(text));
        }
        // The count of 240 is two values, temperature and humidity, for each of the 120 records.
        assertEquals(List.of(240), readingCounts("DD330A112201"));
        assertTrue(Phone.server.readings().get(readingsBefore).contains("\"type\":\"Humidity\""));
        phone.tap("FETCH DEVICE DATA");
        screen = waitForEnd();
        // A second fetch finds nothing newer than what was uploaded, so nothing is sent and the
        // server still holds one reading.
        assertTrue(screen, screen.contains("Fetched: 120") && screen.contains("Uploaded: 0"));
        assertEquals(List.of(240), readingCounts("DD330A112201"));
    }

    @Test
    public void onlyRecordsNewerThanTheLastUploadedAreSent() {
        phone = Phone.start();
        // The 20 newest records (240 s to 11,640 s old) are newer than this.
        KkmScanTest.setSp("DD:33:0A:11:22:01", (int) (System.currentTimeMillis() / 1000 - 11940));
        String screen = sync("DD330A112201");
        assertTrue(screen, screen.contains("Fetched: 120") && screen.contains("Uploaded: 20"));
        assertEquals(List.of(40), readingCounts("DD330A112201"));
    }

    @Test
    public void uploadGoesInBatchesOf500() throws IOException {
        useDevice(1201, -1);
        String screen = sync("DD330A112209");
        assertTrue(screen, screen.contains("Fetched: 1201") && screen.contains("Uploaded: 1201"));
        // The 1201 records go up in batches of 500, 500 and 201 records, and each batch counts two
        // values per record.
        assertEquals(List.of(1000, 1000, 402), readingCounts("DD330A112209"));
    }

    @Test
    public void rejectedUploadIsReportedAsCloudFailure() throws IOException {
        // The middle of three records has humidity 150, and the whole upload ends with nothing
        // accepted.
        useDevice(3, 1);
        String screen = sync("DD330A112209");
        assertTrue(screen, screen.contains("Connection to cloud failed") && screen.contains("Uploaded: 0"));
        assertEquals(List.of(), readingCounts("DD330A112209"));
        // Nothing was accepted, so the next fetch sends the same records again.
        phone.tap("OK");
        phone.tap("FETCH DEVICE DATA");
        screen = waitForEnd();
        assertTrue(screen, screen.contains("Connection to cloud failed"));
    }

    @Test
    public void loggerThatNeverAnswersGivesConnectionFailed() {
        phone = Phone.start();
        phone.tap("SCAN FOR DEVICES");
        phone.waitSecs(2);
        phone.tap("DD330A112203");
        // Four attempts of 20 s, 1 s apart.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(80));
        // Four attempts of 20 s with three 1 s gaps add up to 83 s, so the error is absent at 80 s
        // and shown by 85 s.
        assertFalse(phone.screen().contains("Connection to device failed"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        String screen = phone.screen();
        assertTrue(screen, screen.contains("Error\n  Connection to device failed\n  [OK]"));
        phone.tap("OK");
        // Tapping OK returns to the scan page.
        assertTrue(phone.screen().startsWith("Title: Device Scan | Page: ScanDeviceFragment"));
    }

    @Test
    public void powerOffSwitchesTheLoggerOff() {
        sync("DD330A112201");
        phone.tap("POWER OFF DEVICE");
        phone.waitSecs(2);
        String screen = phone.screen();
        assertTrue(screen, screen.contains("DEVICE OFF") && screen.contains("[Back]"));
        phone.tap("ivBack");
        phone.tap("SCAN FOR DEVICES");
        phone.waitSecs(3);
        screen = phone.screen();
        // After power off the logger no longer appears in a new scan, while its neighbour still
        // does.
        assertTrue(screen, screen.contains("row: DD330A112202") && !screen.contains("row: DD330A112201"));
    }

    @Test
    public void powerOffReconnectsAfterTheLinkWasDropped() {
        sync("DD330A112201");
        // The link is dropped 5 min after the upload.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(301));
        assertFalse(phone.activity.mKBeacon.isConnected());
        // Power off still succeeds after the dropped link, so the command connects again first.
        phone.tap("POWER OFF DEVICE");
        phone.waitSecs(2);
        assertTrue(phone.screen().contains("DEVICE OFF"));
    }
}
