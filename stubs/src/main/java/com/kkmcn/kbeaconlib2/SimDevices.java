// Stand-in for KKM's kbeaconlib2: only the members this app calls, doing the real work (see README).
package com.kkmcn.kbeaconlib2;

import com.google.gson.Gson;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.Arrays;
import java.util.List;

/**
 * The simulated devices of stubs/devices.json (path: system property thlogger.devices), loaded
 * once per beacon manager; "now" is the load time.
 */
public class SimDevices {

    static class Record {
        long ago;
        float temp;
        float humidity;
    }

    static class Device {
        String kind;
        String mac;
        int rssi;
        boolean humidity;
        String model;
        String firmware;
        String hardware;
        int battery;
        int interval;
        Integer triggerAbove;
        Integer triggerBelow;
        boolean connectable = true;
        List<Record> records;
        transient boolean off;
        /**
         * Device clock (seconds since its power-on) at load time: the oldest record's age + 60.
         */
        transient long counter;
        transient long loadTime;

        long deviceSeconds() {
            return counter + UTCTime.getUTCTimeSeconds() - loadTime;
        }
    }

    private static List<Device> sDevices;

    static synchronized List<Device> all() {
        if (sDevices == null) {
            try (Reader reader = new FileReader(System.getProperty("thlogger.devices", "stubs/devices.json"))) {
                sDevices = Arrays.asList(new Gson().fromJson(reader, Device[].class));
            } catch (IOException e) {
                throw new IllegalStateException("Cannot read the simulated devices", e);
            }
            long now = UTCTime.getUTCTimeSeconds();
            for (Device device : sDevices) {
                // Oldest first, the order the beacon stores and pages them in.
                device.records.sort((a, b) -> Long.compare(b.ago, a.ago));
                device.counter = (device.records.isEmpty() ? 0 : device.records.get(0).ago) + 60;
                device.loadTime = now;
            }
        }
        return sDevices;
    }

    static synchronized void reset() {
        sDevices = null;
    }

    /**
     * A device switched off (e.g. by the DT simulator's close frame) is no longer advertised.
     */
    public static synchronized void markOff(String mac) {
        for (Device device : all()) {
            if (device.mac.equalsIgnoreCase(mac)) {
                device.off = true;
            }
        }
    }
}
