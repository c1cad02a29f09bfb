// Stand-in for KKM's kbeaconlib2: only the members this app calls, doing the real work (see README).
package com.kkmcn.kbeaconlib2.KBCfgPackage;

public class KBCfgTrigger {
    private final int mTriggerPara;

    public KBCfgTrigger(int triggerPara) {
        mTriggerPara = triggerPara;
    }

    /**
     * Threshold of the trigger (°C for the temperature above/below triggers).
     */
    public int getTriggerPara() {
        return mTriggerPara;
    }
}
