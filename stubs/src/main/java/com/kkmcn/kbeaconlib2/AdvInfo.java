// Stand-in for KKM's kbeaconlib2: only the members this app calls, doing the real work (see README).
package com.kkmcn.kbeaconlib2;

/**
 * Advertisement of a DT logger found by the scan; type is left 0 for the app to set.
 */
public class AdvInfo {
    public String serialNo;
    public String mac;
    public int rssi;
    public boolean supportHumidity;
    public String tripNo;
    public int type;
}
