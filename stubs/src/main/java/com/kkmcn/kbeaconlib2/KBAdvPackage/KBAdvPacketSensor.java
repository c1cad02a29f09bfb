// Stand-in for KKM's kbeaconlib2: only the members this app calls, doing the real work (see README).
package com.kkmcn.kbeaconlib2.KBAdvPackage;

/**
 * Sensor advert: the newest reading; humidity is null on temperature-only beacons.
 */
public class KBAdvPacketSensor {
    private final Float mTemperature;
    private final Float mHumidity;

    public KBAdvPacketSensor(Float temperature, Float humidity) {
        mTemperature = temperature;
        mHumidity = humidity;
    }

    public Float getTemperature() {
        return mTemperature;
    }

    public Float getHumidity() {
        return mHumidity;
    }
}
