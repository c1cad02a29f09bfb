/*
 * Process-wide singleton that joins the DT BLE library to the app. It supplies a DTBleConfig as
 * the manager and keeps a map of discovered characteristics. It turns connection changes and
 * order-task outcomes into ConnectStatusEvent or OrderTaskResponseEvent objects, each tagged with
 * an action string and posted on the default EventBus. init(Context) must come before
 * getDTBleManager, because the manager is built with the stored context.
 */
package com.talterio.support;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;

import com.talterio.support.entity.OrderCHAR;
import com.talterio.support.handler.DTCharacteristicHandler;
import com.dt.ble.lib.DTBleLib;
import com.dt.ble.lib.DTBleManager;
import com.dt.ble.lib.event.ConnectStatusEvent;
import com.dt.ble.lib.event.OrderTaskResponseEvent;
import com.dt.ble.lib.task.OrderTask;
import com.dt.ble.lib.task.OrderTaskResponse;

import java.util.HashMap;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;

public class DTSupport extends DTBleLib {
    /**
     * volatile so the double-checked lock in getInstance publishes a fully built instance.
     */
    private static volatile DTSupport INSTANCE = null;

    private Context mContext;
    private HashMap<OrderCHAR, BluetoothGattCharacteristic> mCharacteristicMap;
    private DTBleConfig mBleConfig;

    private DTSupport() {
    }

    public static DTSupport getInstance() {
        if (INSTANCE == null) {
            synchronized (DTSupport.class) {
                if (INSTANCE == null)
                    INSTANCE = new DTSupport();
            }
        }
        return INSTANCE;
    }

    /**
     * Initialize
     *
     * @param context context
     */
    @Override
    public void init(Context context) {
        // Stored before super.init runs, so any manager created from then on gets a non-null
        // context.
        this.mContext = context;
        super.init(context);
    }

    @Override
    public DTBleManager getDTBleManager() {
        // Each call builds a new DTBleConfig and replaces mBleConfig. This instance is passed in
        // as its response callback, so manager events come back to the overrides below.
        mBleConfig = new DTBleConfig(mContext, this);
        return mBleConfig;
    }


    @Override
    public void onDeviceConnected(BluetoothGatt gatt) {
        // The map is only filled here and stays null until a connection is made, so
        // getCharacteristic must not be used before that.
        mCharacteristicMap = new DTCharacteristicHandler().getCharacteristics(gatt);
        ConnectStatusEvent event = new ConnectStatusEvent();
        event.setAction("ACTION_DISCOVER_SUCCESS");
        EventBus.getDefault().post(event);
    }

    @Override
    public void onDeviceDisconnected(BluetoothDevice device) {
        ConnectStatusEvent event = new ConnectStatusEvent();
        event.setAction("ACTION_DISCONNECTED");
        EventBus.getDefault().post(event);
    }


    @Override
    public BluetoothGattCharacteristic getCharacteristic(Enum enumChar) {
        return mCharacteristicMap.get(enumChar);
    }

    @Override
    public boolean isCHARNull() {
        // An empty or missing map means discovery produced nothing usable. In that case the link
        // is dropped as a side effect before true is returned.
        if (mCharacteristicMap == null || mCharacteristicMap.isEmpty()) {
            disConnectBle();
            return true;
        }
        return false;
    }

    @Override
    public void orderFinish() {
        OrderTaskResponseEvent event = new OrderTaskResponseEvent();
        event.setAction("ACTION_ORDER_FINISH");
        EventBus.getDefault().post(event);
    }

    @Override
    public void orderTimeout(OrderTaskResponse response) {
        OrderTaskResponseEvent event = new OrderTaskResponseEvent();
        event.setAction("ACTION_ORDER_TIMEOUT");
        event.setResponse(response);
        EventBus.getDefault().post(event);
    }

    @Override
    public void orderResult(OrderTaskResponse response) {
        OrderTaskResponseEvent event = new OrderTaskResponseEvent();
        event.setAction("ACTION_ORDER_RESULT");
        event.setResponse(response);
        EventBus.getDefault().post(event);
    }

    @Override
    public boolean orderResponseValid(BluetoothGattCharacteristic characteristic, OrderTask orderTask) {
        // Casts the task's orderCHAR to OrderCHAR, so tasks must carry this module's enum. A
        // response counts only when its UUID matches the task's.
        return characteristic.getUuid().equals(((OrderCHAR) orderTask.orderCHAR).getUuid());
    }


    @Override
    public boolean orderNotify(BluetoothGattCharacteristic characteristic, byte[] responseValue) {
        // Only the disconnect, history and partial-history characteristics become
        // ACTION_CURRENT_DATA events. Any other UUID returns false and nothing is posted.
        OrderCHAR orderCHAR = null;
        UUID uuid = characteristic.getUuid();
        if (uuid.equals(OrderCHAR.CHAR_DISCONNECT.getUuid())) {
            orderCHAR = OrderCHAR.CHAR_DISCONNECT;
        }
        if (uuid.equals(OrderCHAR.CHAR_TH_HISTORY.getUuid())) {
            orderCHAR = OrderCHAR.CHAR_TH_HISTORY;
        }
        if (uuid.equals(OrderCHAR.CHAR_TH_HISTORY_PART.getUuid())) {
            orderCHAR = OrderCHAR.CHAR_TH_HISTORY_PART;
        }
        if (orderCHAR == null) {
            return false;
        }

        // Wraps the matched enum and the raw bytes in the same response shape that task results
        // use.
        OrderTaskResponse response = new OrderTaskResponse();
        response.orderCHAR = orderCHAR;
        response.responseValue = responseValue;
        OrderTaskResponseEvent event = new OrderTaskResponseEvent();
        event.setAction("ACTION_CURRENT_DATA");
        event.setResponse(response);
        EventBus.getDefault().post(event);
        return true;
    }

    /**
     * Does nothing until getDTBleManager has created the manager.
     */
    public void enableHistoryThNotify() {
        if (mBleConfig != null) {
            mBleConfig.enableHistoryTHNotify();
        }
    }

    public void disableHistoryThNotify() {
        if (mBleConfig != null) {
            mBleConfig.disableHistoryTHNotify();
        }
    }

}
