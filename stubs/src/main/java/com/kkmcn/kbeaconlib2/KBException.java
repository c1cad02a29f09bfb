// Stand-in for KKM's kbeaconlib2: only the members this app calls, doing the real work (see README).
package com.kkmcn.kbeaconlib2;

public class KBException extends Exception {
    public KBException(String message) {
        super(message);
    }
}
