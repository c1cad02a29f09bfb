// Stand-in for KKM's kbeaconlib2: only the members this app calls, doing the real work (see README).
package com.kkmcn.kbeaconlib2.KBSensorHistoryData;

import java.util.List;

public class ReadSensorRecordRsp {
    public List<KBRecordBase> readDataRspList;
    /**
     * Index of the next record to read, 0xFFFFFFFFL after the last page.
     */
    public long readDataNextPos;
}
