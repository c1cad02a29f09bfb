// Stand-in for KKM's kbeaconlib2: only the members this app calls, doing the real work (see README).
package com.kkmcn.kbeaconlib2.KBSensorHistoryData;

public class KBSensorReadOption {
    /**
     * Oldest record first, from the given index on.
     */
    public static final int NormalOrder = 0;
}
