// Stand-in for KKM's kbeaconlib2: only the members this app calls, doing the real work (see README).
package com.kkmcn.kbeaconlib2.KBSensorHistoryData;

/**
 * Temperature/humidity record; humidity is 0 on temperature-only beacons.
 */
public class KBRecordHumidity extends KBRecordBase {
    public float temperature;
    public float humidity;
}
