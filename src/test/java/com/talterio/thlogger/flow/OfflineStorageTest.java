/*
 * Checks that readings synced while the simulated network is off are kept in the Room table, then
 * uploaded and deleted once the network returns. start() opens the app and switches the network
 * off. syncOffline() syncs one logger from the scan list and dismisses the cloud error. dao() and
 * off() read or fill the table on a worker thread. readings() parses only the server bodies
 * received since start().
 */
package com.talterio.thlogger.flow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talterio.stubs.host.Phone;
import com.talterio.thlogger.activity.MainPageActivity;
import com.talterio.thlogger.room.StorageTHData;
import com.talterio.thlogger.room.StorageTHDataBase;
import com.talterio.thlogger.room.StorageTHDataDao;
import com.talterio.thlogger.utils.SPUtiles;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/** Offline storage: readings that find no network are kept in Room and uploaded when it returns. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class OfflineStorageTest {
    private Phone phone;
    /**
     * Count of server readings when the test began; readings() looks only at bodies after this
     * index.
     */
    private int readingsBefore;

    @Before
    public void setUp() throws ReflectiveOperationException {
        // The database singleton would outlive the application of an earlier test.
        Field instance = StorageTHDataBase.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @After
    public void tearDown() {
        phone.controller.pause().stop().destroy();
    }

    private void start() {
        phone = Phone.start();
        readingsBefore = Phone.server.readings().size();
        // The network is switched off right after start, before any sync can reach the server.
        phone.act("network:off");
    }

    /** With the network down, syncs this logger from the scan list and confirms the cloud error. */
    private void syncOffline(String serial) {
        phone.act("tap:SCAN FOR DEVICES");
        phone.waitSecs(3);
        phone.act("tap:" + serial);
        // Fifteen simulated seconds cover scanning, connecting, fetching and the failed upload
        // before the error dialog is checked.
        phone.waitSecs(15);
        String screen = phone.screen();
        assertTrue(screen, screen.contains("Connection to cloud failed"));
        phone.act("tap:OK");
    }

    private static StorageTHDataDao dao() {
        return StorageTHDataBase.getInstance(RuntimeEnvironment.getApplication()).getDao();
    }

    /** Room refuses the main thread: runs the call on another one. */
    private static <T> T off(Callable<T> call) throws Exception {
        // task.get() blocks the test until the call ends, and rethrows any exception the call
        // threw wrapped in an ExecutionException.
        FutureTask<T> task = new FutureTask<>(call);
        new Thread(task).start();
        return task.get();
    }

    private List<JsonObject> readings() {
        List<JsonObject> readings = new ArrayList<>();
        List<String> bodies = Phone.server.readings();
        for (String body : bodies.subList(readingsBefore, bodies.size())) {
            readings.add(JsonParser.parseString(body).getAsJsonObject());
        }
        return readings;
    }

    @Test
    public void readingsStoredOfflineAreUploadedWhenTheNetworkReturns() throws Exception {
        start();
        syncOffline("DD330A112201");
        // All 120 fetched records become rows, and with the network down none reaches the server.
        assertEquals(120, off(() -> dao().queryByMac("DD330A112201")).size());
        assertTrue(readings().isEmpty());
        phone.act("network:on");
        phone.waitSecs(5);
        List<JsonObject> readings = readings();
        assertEquals(1, readings.size());
        // After the network returns, the 120 rows go up as a single reading counting 240 values.
        assertEquals(240, readings.get(0).get("readingCount").getAsInt());
        // Each uploaded row has been deleted, so the table is empty.
        assertEquals(0, (int) off(() -> dao().queryCount()));
    }

    @Test
    public void rowsKeepTheirUnitAndOnlyTheNewestCarriesThePhonePosition() throws Exception {
        // A false temperature-unit preference makes each stored row carry unit 1.
        SPUtiles.setBooleanValue(RuntimeEnvironment.getApplication(), "SP_KEY_TEMP_UNIT", false);
        start();
        // Sets the activity's location fields directly, as if the phone had a fix at 52.5, 13.4
        // with accuracy 8.
        for (Object[] field : new Object[][]{{"mLatitude", 52.5}, {"mLongitude", 13.4}, {"mAccuracy", 8f}}) {
            Field f = MainPageActivity.class.getDeclaredField((String) field[0]);
            f.setAccessible(true);
            f.set(phone.activity, field[1]);
        }
        syncOffline("DD330A112202");
        List<StorageTHData> rows = off(() -> dao().queryByMac("DD330A112202"));
        assertEquals(30, rows.size());
        // Rows come back oldest first, so index 29 of 30 is the newest.
        StorageTHData newest = rows.get(29);
        for (StorageTHData row : rows) {
            assertEquals(1, row.unit);
            assertEquals(row == newest ? 1 : 0, row.isLast);
        }
        assertEquals(40.46, newest.temp, 0.01);
        assertEquals(52.5, newest.latitude, 1e-9);
        // The row just before the newest keeps latitude 0.
        assertEquals(0.0, rows.get(28).latitude, 1e-9);
        phone.act("network:on");
        phone.waitSecs(5);
        JsonObject reading = readings().get(0);
        JsonArray temps = reading.getAsJsonArray("sensors").get(0).getAsJsonObject().getAsJsonArray("values");
        // The upload gives 4.7 where the row holds 40.46, which matches (40.46 − 32) × 5 / 9.
        assertEquals(4.7, temps.get(29).getAsJsonObject().get("value").getAsDouble(), 0.01);
        // The newest row's position goes with each record of the last hour (6 of them).
        assertEquals(6, reading.getAsJsonArray("locations").size());
    }

    @Test
    public void rowsAreSentPerMacInBatchesOf500AndThenDeleted() throws Exception {
        start();
        List<StorageTHData> rows = new ArrayList<>();
        // Builds 1201 rows for the first MAC and 3 for the second, one minute apart from epoch
        // second 1700000000, with the time text formatted in UTC.
        for (int i = 0; i < 1204; i++) {
            StorageTHData row = new StorageTHData();
            row.mac = row.serial = i < 1201 ? "AA0000000001" : "AA0000000002";
            row.timestamp = 1700000000 + 60 * i;
            row.time = LocalDateTime.ofEpochSecond(row.timestamp, 0, ZoneOffset.UTC)
                    .format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
            row.temp = 20;
            rows.add(row);
        }
        // Rows are inserted after start() has turned the network off, so nothing is sent until it
        // is switched on.
        off(() -> {
            dao().insert(rows);
            return null;
        });
        phone.act("network:on");
        phone.waitSecs(10);
        List<String> sent = new ArrayList<>();
        for (JsonObject reading : readings()) {
            sent.add(reading.getAsJsonObject("device").get("serial").getAsString() + ":" + reading.get("readingCount"));
        }
        // The 1201 rows go up as 500, 500 and 201, then the second MAC's 3 follow, and afterwards
        // the table is empty.
        assertEquals(List.of("AA0000000001:500", "AA0000000001:500", "AA0000000001:201", "AA0000000002:3"), sent);
        assertEquals(0, (int) off(() -> dao().queryCount()));
    }
}
