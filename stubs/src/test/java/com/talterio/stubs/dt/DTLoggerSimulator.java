// Stand-in for the DT temperature/humidity loggers of stubs/devices.json: simulated peripherals at the
// Bluetooth GATT level, served through the Robolectric shadow DTLoggerGattShadow (see README).
package com.talterio.stubs.dt;

import com.google.gson.Gson;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Entry point: call {@link #install()} before the app connects (it also loads lazily on the first
 * connect) and register {@link #SHADOWS} with Robolectric.
 */
public final class DTLoggerSimulator {
    /** Shadow classes to register: robolectric.properties shadows= or @Config(shadows = ...). */
    public static final Class<?>[] SHADOWS = {DTLoggerGattShadow.class};

    private static Map<String, Device> sDevices;

    private DTLoggerSimulator() {
    }

    /**
     * (Re)loads the "DT" devices of devices.json (system property thlogger.devices, default
     * stubs/devices.json), all powered on, record times counted from now.
     */
    public static synchronized void install() {
        Device[] all;
        try (Reader reader = new FileReader(System.getProperty("thlogger.devices", "stubs/devices.json"))) {
            all = new Gson().fromJson(reader, Device[].class);
        } catch (IOException e) {
            throw new IllegalStateException("cannot read the simulated devices file", e);
        }
        long now = System.currentTimeMillis() / 1000;
        Map<String, Device> devices = new HashMap<>();
        for (Device device : all) {
            if (!"DT".equals(device.kind)) {
                continue;
            }
            if (device.records == null) {
                device.records = new ArrayList<>();
            }
            device.records.sort(Comparator.comparingLong((Record record) -> record.ago).reversed());
            device.loadedAt = now;
            device.powerOnAge = (device.records.isEmpty() ? 0 : device.records.get(0).ago) + 60;
            devices.put(device.mac.toUpperCase(Locale.US), device);
        }
        sDevices = devices;
    }

    static synchronized Device find(String mac) {
        if (sDevices == null) {
            install();
        }
        return sDevices.get(mac.toUpperCase(Locale.US));
    }

    static final class Record {
        long ago;
        double temp;
        double humidity;
    }

    /** One DT logger: its devices.json entry and its power state. */
    static final class Device {
        String kind;
        String mac;
        boolean humidity;
        String model;
        String firmware;
        String hardware;
        int battery;
        int interval;
        Double triggerAbove;
        Double triggerBelow;
        String password;
        Boolean connectable;
        List<Record> records;

        transient long loadedAt;
        // counter value when the file was loaded: seconds since this device's power-on
        transient long powerOnAge;
        transient boolean off;

        boolean isConnectable() {
            return !off && !Boolean.FALSE.equals(connectable);
        }

        long counter() {
            return powerOnAge + System.currentTimeMillis() / 1000 - loadedAt;
        }

        void powerOff() {
            off = true;
            // A logger powered off no longer advertises either.
            com.kkmcn.kbeaconlib2.SimDevices.markOff(mac);
        }

        /** The 16 bytes the phone must send to unlock: the random AES/ECB-encrypted under the password padded with 0xFF. */
        byte[] unlockCode(byte[] random) {
            byte[] key = new byte[16];
            byte[] passwordBytes = password.getBytes();
            for (int i = 0; i < key.length; i++) {
                key[i] = i < passwordBytes.length ? passwordBytes[i] : (byte) 0xFF;
            }
            try {
                Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
                cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
                byte[] encrypted = cipher.doFinal(random);
                byte[] code = new byte[16];
                System.arraycopy(encrypted, 0, code, 0, 16);
                return code;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }

        /**
         * History indications, oldest records first: CC F1 00 [total] [index] [length] [records],
         * each record a 4-byte offset from power-on, signed 16-bit temperature tenths and, with
         * humidity, signed 16-bit humidity tenths; payloads of whole records up to maxPayload bytes.
         */
        List<byte[]> historyFrames(int maxPayload) {
            int recordSize = humidity ? 8 : 6;
            int perFrame = maxPayload / recordSize;
            int total = Math.max(1, (records.size() + perFrame - 1) / perFrame);
            List<byte[]> frames = new ArrayList<>();
            for (int index = 0; index < total; index++) {
                int count = Math.min(perFrame, records.size() - index * perFrame);
                byte[] frame = new byte[8 + count * recordSize];
                frame[0] = (byte) 0xCC;
                frame[1] = (byte) 0xF1;
                put(frame, 3, total, 2);
                put(frame, 5, index, 2);
                frame[7] = (byte) (count * recordSize);
                for (int i = 0; i < count; i++) {
                    Record record = records.get(index * perFrame + i);
                    int at = 8 + i * recordSize;
                    put(frame, at, powerOnAge - record.ago, 4);
                    put(frame, at + 4, Math.round(record.temp * 10), 2);
                    if (humidity) {
                        put(frame, at + 6, Math.round(record.humidity * 10), 2);
                    }
                }
                frames.add(frame);
            }
            return frames;
        }
    }

    /** Writes the lowest length bytes of value big-endian at offset. */
    static void put(byte[] bytes, int offset, long value, int length) {
        for (int i = 0; i < length; i++) {
            bytes[offset + i] = (byte) (value >> (8 * (length - 1 - i)));
        }
    }
}
