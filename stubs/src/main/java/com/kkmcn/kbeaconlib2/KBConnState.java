// Stand-in for KKM's kbeaconlib2: only the members this app calls, doing the real work (see README).
package com.kkmcn.kbeaconlib2;

public enum KBConnState {
    Disconnected,
    Connecting,
    Connected,
    Disconnecting
}
