// Stand-in for KKM's kbeaconlib2: only the members this app calls, doing the real work (see README).
package com.kkmcn.kbeaconlib2;

import android.os.Handler;
import android.os.Looper;

import com.kkmcn.kbeaconlib2.KBAdvPackage.KBAdvPacketSensor;
import com.kkmcn.kbeaconlib2.KBCfgPackage.KBCfgSensorBase;
import com.kkmcn.kbeaconlib2.KBCfgPackage.KBCfgTrigger;
import com.kkmcn.kbeaconlib2.KBSensorHistoryData.KBRecordHumidity;
import com.kkmcn.kbeaconlib2.KBSensorHistoryData.KBSensorRecordsMgr;
import com.kkmcn.kbeaconlib2.KBSensorHistoryData.ReadSensorInfoRsp;
import com.kkmcn.kbeaconlib2.KBSensorHistoryData.ReadSensorRecordRsp;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * A simulated KKM beacon: connection, config, record pages and the power-off command, each
 * answered on the main looper after a short delay.
 */
public class KBeacon {

    public interface ConnStateDelegate {
        void onConnStateChange(KBeacon beacon, KBConnState state, int nReason);
    }

    public interface ReadConfigCallback {
        void onReadComplete(boolean success, JSONObject readPara, KBException error);
    }

    public interface ReadSensorInfoCallback {
        void onReadComplete(boolean success, ReadSensorInfoRsp rspObject, KBException error);
    }

    public interface ReadSensorRecordCallback {
        void onReadComplete(boolean success, ReadSensorRecordRsp rspObject, KBException error);
    }

    public interface SendCommandCallback {
        void onCommandComplete(boolean success, KBException error);
    }

    private static final int REASON_NORMAL = 0;
    private static final int REASON_TIMEOUT = 1;
    private static final int REASON_LINK_LOST = 2;
    private static final long NO_MORE_RECORDS = 0xFFFFFFFFL;

    private final SimDevices.Device mDevice;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final KBSensorRecordsMgr mRecordsMgr = new KBSensorRecordsMgr();
    private KBConnState mState = KBConnState.Disconnected;
    private ConnStateDelegate mDelegate;
    private boolean mConfigLoaded;
    private KBCfgSensorBase mSensorCfg;

    KBeacon(SimDevices.Device device) {
        mDevice = device;
    }

    public String getMac() {
        return mDevice.mac;
    }

    /**
     * Always the fixed rssi of the simulated device, whereas the library reports the strength of
     * the latest advert received.
     */
    public int getRssi() {
        return mDevice.rssi;
    }

    /**
     * Type 1 is the sensor advert; the beacons advertise no other type.
     */
    public KBAdvPacketSensor getAdvPacketByType(int type) {
        // The packet is built anew on each call from the newest stored record, not taken from a
        // received advert as in the library; with no records it carries temperature 0.
        if (type != 1) return null;
        float temperature = 0;
        float humidity = 0;
        if (!mDevice.records.isEmpty()) {
            SimDevices.Record newest = mDevice.records.get(mDevice.records.size() - 1);
            temperature = newest.temp;
            humidity = newest.humidity;
        }
        return new KBAdvPacketSensor(temperature, mDevice.humidity ? humidity : null);
    }

    /**
     * Connecting at once; Connected after 500 ms when the device answers, else Disconnected once
     * timeoutMs has passed. The password is not checked (the beacons keep the default one).
     */
    public void connect(String password, int timeoutMs, ConnStateDelegate delegate) {
        mHandler.removeCallbacksAndMessages(null);
        mDelegate = delegate;
        setState(KBConnState.Connecting, REASON_NORMAL);
        if (mDevice.connectable && !mDevice.off) {
            mHandler.postDelayed(() -> {
                mConfigLoaded = true;
                setState(KBConnState.Connected, REASON_NORMAL);
            }, 500);
        } else {
            mHandler.postDelayed(() -> setState(KBConnState.Disconnected, REASON_TIMEOUT), timeoutMs);
        }
    }

    public void disconnect() {
        if (mState == KBConnState.Disconnected || mState == KBConnState.Disconnecting) return;
        mHandler.removeCallbacksAndMessages(null);
        setState(KBConnState.Disconnecting, REASON_NORMAL);
        mHandler.postDelayed(() -> setState(KBConnState.Disconnected, REASON_NORMAL), 100);
    }

    private void setState(KBConnState state, int reason) {
        mState = state;
        if (mDelegate != null) {
            mDelegate.onConnStateChange(this, state, reason);
        }
    }

    public boolean isConnected() {
        return mState == KBConnState.Connected;
    }

    public String version() {
        return mDevice.firmware;
    }

    public String hardwareVersion() {
        return mDevice.hardware;
    }

    public String model() {
        return mDevice.model;
    }

    public int getBatteryPercent() {
        return mDevice.battery;
    }

    public void readSensorConfig(int sensorType, ReadConfigCallback callback) {
        if (!isConnected()) {
            mHandler.post(() -> callback.onReadComplete(false, null, new KBException("Not connected")));
            return;
        }
        mHandler.postDelayed(() -> {
            Map<String, Object> para = new HashMap<>();
            para.put("sensorType", sensorType);
            para.put("logInterval", mDevice.interval);
            mSensorCfg = new KBCfgSensorBase(mDevice.interval);
            callback.onReadComplete(true, new JSONObject(para), null);
        }, 100);
    }

    /**
     * The config read by readSensorConfig, null before.
     */
    public KBCfgSensorBase getSensorCfg(int sensorType) {
        // sensorType is ignored: whatever readSensorConfig read last is returned, while the
        // library keeps a config per sensor type.
        return mSensorCfg;
    }

    /**
     * Type 8: temperature above, type 9: temperature below; known once connected.
     */
    public KBCfgTrigger getTriggerCfg(int type) {
        Integer para = !mConfigLoaded ? null : type == 8 ? mDevice.triggerAbove : type == 9 ? mDevice.triggerBelow : null;
        return para == null ? null : new KBCfgTrigger(para);
    }

    public KBSensorRecordsMgr getSensorRecordsMgr() {
        return mRecordsMgr;
    }

    /**
     * Reads the record count and the beacon clock, which sets the records manager's UTC offset.
     */
    public void readSensorDataInfo(int sensorType, ReadSensorInfoCallback callback) {
        if (!isConnected()) {
            mHandler.post(() -> callback.onReadComplete(false, null, new KBException("Not connected")));
            return;
        }
        mHandler.postDelayed(() -> {
            mRecordsMgr.mUtcOffset = UTCTime.getUTCTimeSeconds() - mDevice.deviceSeconds();
            ReadSensorInfoRsp rsp = new ReadSensorInfoRsp();
            rsp.totalRecordNumber = mDevice.records.size();
            callback.onReadComplete(true, rsp, null);
        }, 100);
    }

    /**
     * Up to maxCount records, oldest first, from startIndex.
     */
    public void readSensorRecord(int sensorType, long startIndex, int readOption, int maxCount,
                                 ReadSensorRecordCallback callback) {
        if (!isConnected()) {
            mHandler.post(() -> callback.onReadComplete(false, null, new KBException("Not connected")));
            return;
        }
        // sensorType and readOption are ignored, so pages always come oldest first from the
        // in-memory records; the library passes both to the beacon.
        mHandler.postDelayed(() -> {
            int size = mDevice.records.size();
            int start = (int) Math.min(startIndex, size);
            int end = Math.min(start + maxCount, size);
            ReadSensorRecordRsp rsp = new ReadSensorRecordRsp();
            rsp.readDataRspList = new ArrayList<>();
            for (SimDevices.Record stored : mDevice.records.subList(start, end)) {
                KBRecordHumidity record = new KBRecordHumidity();
                record.utcTime = mRecordsMgr.mUtcOffset + mDevice.counter - stored.ago;
                record.temperature = stored.temp;
                record.humidity = mDevice.humidity ? stored.humidity : 0;
                rsp.readDataRspList.add(record);
            }
            rsp.readDataNextPos = end < size ? end : NO_MORE_RECORDS;
            callback.onReadComplete(true, rsp, null);
        }, 150);
    }

    /**
     * Only {"msg":"admin","stype":"pwroff"} is known: the beacon switches off and the link drops
     * 500 ms after the answer.
     */
    public void sendCommand(JSONObject command, SendCommandCallback callback) {
        boolean powerOff = "admin".equals(command.optString("msg")) && "pwroff".equals(command.optString("stype"));
        if (!isConnected() || !powerOff) {
            mHandler.post(() -> callback.onCommandComplete(false, new KBException(isConnected() ? "Unknown command" : "Not connected")));
            return;
        }
        mHandler.postDelayed(() -> {
            mDevice.off = true;
            callback.onCommandComplete(true, null);
            mHandler.postDelayed(() -> setState(KBConnState.Disconnected, REASON_LINK_LOST), 500);
        }, 100);
    }
}
