/*
 * Drives the app through full syncs with simulated DT loggers. sync starts the phone, scans, taps
 * a logger's serial and returns the screen text after fixed waits. Each test then checks that
 * screen, the alarm lines read from the chart view, and each record against stubs/devices.json,
 * both as SyncDataFragment lists it and as it was posted to the stub server. Records are matched
 * through the load time, which is derived from the newest listed record.
 */
package com.talterio.thlogger.dt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talterio.stubs.host.Phone;
import com.talterio.support.DTSupport;
import com.talterio.thlogger.R;
import com.talterio.thlogger.entity.LoggerInfo;
import com.talterio.thlogger.fragment.SyncDataFragment;
import com.talterio.thlogger.utils.SPUtiles;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Locale;

/** DT loggers synced, uploaded and powered off from the sync page, as a user does it. */
@RunWith(RobolectricTestRunner.class)
public class DTLoggerSyncTest {
    private Phone phone;
    /**
     * Epoch seconds when the latest sync began. The derived load time must fall within the 10 s
     * that follow it.
     */
    private long startedAt;

    @After
    public void tearDown() {
        phone.controller.pause().stop().destroy();
    }

    private String sync(String serial) {
        startedAt = System.currentTimeMillis() / 1000;
        phone = Phone.start();
        phone.tap("SCAN FOR DEVICES");
        // The screen is read only after fixed waits: 8 s for the scan and 10 s for the sync.
        phone.waitSecs(8);
        phone.tap(serial);
        phone.waitSecs(10);
        return phone.screen();
    }

    private List<LoggerInfo> shown() {
        for (Fragment fragment : phone.activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof SyncDataFragment) return ((SyncDataFragment) fragment).mLoggerList;
        }
        throw new AssertionError("no sync page");
    }

    private String chartLines() throws ReflectiveOperationException {
        Object chart = phone.activity.findViewById(R.id.thChartView);
        // These are private fields of the chart view. They are read by reflection and joined as
        // above/below.
        Field above = chart.getClass().getDeclaredField("tempAbove");
        Field below = chart.getClass().getDeclaredField("tempBelow");
        above.setAccessible(true);
        below.setAccessible(true);
        return above.get(chart) + "/" + below.get(chart);
    }

    /** Each record of mac in devices.json is shown and uploaded with its values at (load time - ago). */
    private void assertRecordsShownAndUploaded(String mac) throws IOException {
        JsonObject device = null;
        for (JsonElement element : JsonParser.parseReader(new FileReader("stubs/devices.json")).getAsJsonArray()) {
            if (mac.equals(element.getAsJsonObject().get("mac").getAsString())) device = element.getAsJsonObject();
        }
        JsonArray sensors = null;
        // If several readings were posted for this logger, the last one wins. The serial here is
        // the MAC without its colons.
        for (String body : Phone.server.readings()) {
            JsonObject reading = JsonParser.parseString(body).getAsJsonObject();
            if (reading.getAsJsonObject("device").get("serial").getAsString().equals(mac.replace(":", ""))) {
                sensors = reading.getAsJsonArray("sensors");
            }
        }
        JsonArray records = device.getAsJsonArray("records");
        List<LoggerInfo> shown = shown();
        int n = records.size();
        // devices.json gives each record as its age in seconds at load time. The newest listed
        // timestamp plus the last record's age recovers that load time. For example, a newest
        // timestamp of 1000 with age 60 gives 1060, and a record of age 660 must then show 400.
        long loadedAt = shown.get(0).timestamp + records.get(n - 1).getAsJsonObject().get("ago").getAsLong();
        assertTrue(loadedAt + " " + startedAt, loadedAt >= startedAt && loadedAt <= startedAt + 10);
        DateTimeFormatter format = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
        StringBuilder expected = new StringBuilder();
        StringBuilder actual = new StringBuilder();
        for (int i = 0; i < n; i++) {
            JsonObject record = records.get(i).getAsJsonObject();
            long time = loadedAt - record.get("ago").getAsLong();
            // Without humidity in the JSON, the list must show 0.0 and the upload must have no
            // second sensor, which String.format prints as null.
            String humidity = record.has("humidity") ? record.get("humidity").getAsString() : null;
            expected.append(String.format(Locale.US, "%s %s %d | %s %s %s\n", record.get("temp").getAsString(),
                    humidity == null ? "0.0" : humidity, time, record.get("temp").getAsString(), humidity,
                    format.format(LocalDateTime.ofEpochSecond(time, 0, ZoneOffset.UTC))));
            // The list runs newest first, while the records and uploaded values run oldest first,
            // so the index is reversed.
            LoggerInfo info = shown.get(n - 1 - i);
            JsonObject temp = sensors.get(0).getAsJsonObject().getAsJsonArray("values").get(i).getAsJsonObject();
            // Listed values are formatted to one decimal so they compare with the JSON text.
            // Uploaded times must equal the record time in UTC.
            actual.append(String.format(Locale.US, "%.1f %.1f %d | %s %s %s\n", info.temp, info.humidity, info.timestamp,
                    temp.get("value").getAsString(), sensors.size() < 2 ? null
                            : sensors.get(1).getAsJsonObject().getAsJsonArray("values").get(i).getAsJsonObject().get("value").getAsString(),
                    temp.get("time").getAsString()));
        }
        assertEquals(expected.toString(), actual.toString());
    }

    @Test
    public void syncsTemperatureOnly40986LoggerWithItsAlarmLines() throws Exception {
        String screen = sync("C47F51908601");
        assertTrue(screen, screen.contains("Fetched: 40\n  Uploaded: 40\n  Firmware: V1.2.0\n  Hardware: V1.0\n"
                + "  Battery: 92%\n  Logging Interval: 300 secs\n  [POWER OFF DEVICE]\n  row: <thChartView> | Time | Temp\n"));
        assertEquals("8.0/2.0", chartLines());
        assertRecordsShownAndUploaded("C4:7F:51:90:86:01");
    }

    @Test
    public void syncsTemperatureAndHumidityLoggerWithoutAlarmLines() throws Exception {
        String screen = sync("C47F51908602");
        assertTrue(screen, screen.contains("Fetched: 60\n  Uploaded: 60\n  Firmware: V1.1.3\n  Hardware: V1.0\n"
                + "  Battery: 78%\n  Logging Interval: 600 secs\n  [POWER OFF DEVICE]\n  row: <thChartView> | Time | Temp | Humidity\n"));
        // For the logger without alarm lines, the chart must hold 1000.0 above and -50.0 below.
        assertEquals("1000.0/-50.0", chartLines());
        assertRecordsShownAndUploaded("C4:7F:51:90:86:02");
    }

    @Test
    public void powerOffReconnectsADroppedLinkAndEndsInDeviceOff() {
        sync("C47F51908602");
        // The link is dropped before POWER OFF is tapped. The test checks only the end state: the
        // fetch button and DEVICE OFF are shown, and no link is left.
        DTSupport.getInstance().disConnectBle();
        phone.waitSecs(2);
        assertFalse(DTSupport.getInstance().isConnDevice("C4:7F:51:90:86:02"));
        phone.tap("POWER OFF DEVICE");
        phone.waitSecs(5);
        String screen = phone.screen();
        assertTrue(screen, screen.contains("  FETCH DEVICE DATA\n") && screen.contains("  DEVICE OFF\n"));
        assertFalse(DTSupport.getInstance().isConnDevice("C4:7F:51:90:86:02"));
    }

    @Test
    public void aWrongPasswordEndsInConnectionFailed() {
        String screen = sync("C47F51908603");
        // The failed connection must return the app to the scan page, with the error dialog open
        // and no link kept.
        assertTrue(screen, screen.startsWith("Title: Device Scan | Page: ScanDeviceFragment"));
        assertTrue(screen, screen.contains("  Error\n  Connection to device failed\n  [OK]\n"));
        assertFalse(DTSupport.getInstance().isConnDevice("C4:7F:51:90:86:03"));
    }

    @Test
    public void theCounterStartTimeIsKeptUnder3sAndReplacedFrom3s() {
        sync("C47F51908601");
        String key = "C4:7F:51:90:86:01utcOffset";
        long start = SPUtiles.getLongValue(phone.activity, key, 0);
        int newest = shown().get(0).timestamp;
        // Each pair is {shift applied to the stored start, shift expected after a fetch}. A 2 s
        // shift either way is kept and moves the newest record's time by the same 2 s. A 3 s shift
        // either way is replaced by the original start. Every case shifts from start, not from the
        // previous case.
        long[][] cases = {{2, 2}, {3, 0}, {-2, -2}, {-3, 0}};
        for (long[] c : cases) {
            SPUtiles.setLongValue(phone.activity, key, start + c[0]);
            phone.tap("FETCH DEVICE DATA");
            phone.waitSecs(5);
            assertEquals(start + c[1], SPUtiles.getLongValue(phone.activity, key, 0));
            assertEquals(newest + c[1], shown().get(0).timestamp);
        }
    }
}
