// Stand-in for KKM's kbeaconlib2: only the members this app calls, doing the real work (see README).
package com.kkmcn.kbeaconlib2.KBCfgPackage;

public class KBCfgSensorBase {
    private final Integer mLogInterval;

    public KBCfgSensorBase(Integer logInterval) {
        mLogInterval = logInterval;
    }

    /**
     * Seconds between two logged records.
     */
    public Integer getLogInterval() {
        return mLogInterval;
    }
}
