// Stand-in for KKM's kbeaconlib2: only the members this app calls, doing the real work (see README).
package com.kkmcn.kbeaconlib2;

public class UTCTime {
    public static long getUTCTimeSeconds() {
        return System.currentTimeMillis() / 1000;
    }
}
