// Stand-in for KKM's kbeaconlib2: only the members this app calls, doing the real work (see README).
package com.kkmcn.kbeaconlib2.KBSensorHistoryData;

/**
 * Converts the beacon's clock (seconds since power-on) to epoch seconds: utcTime = mUtcOffset +
 * device seconds.
 */
public class KBSensorRecordsMgr {
    public long mUtcOffset;
}
