package com.dt.ble.lib;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dt.ble.lib.callback.DTResponseCallback;
import com.dt.ble.lib.task.OrderTask;
import com.dt.ble.lib.task.OrderTaskResponse;

import java.util.Arrays;
import java.util.LinkedList;

/**
 * Connects one DT device and sends its orders one at a time. A read order (assemble() gives null)
 * is answered by the value read, a written order by a notification the subclass accepts in
 * orderResponseValid. Every callback runs on the main thread.
 */
public abstract class DTBleLib implements DTResponseCallback {
    // How long an order waits for its answer before orderTimeout.
    private static final long ORDER_TIMEOUT = 3000;

    private Context mContext;
    private DTBleManager mDTBleManager;
    private Handler mHandler;
    private final LinkedList<OrderTask> mOrderQueue = new LinkedList<>();
    private OrderTask mCurrentTask;

    private final Runnable mTimeoutRunnable = () -> {
        orderTimeout(mCurrentTask.response);
        executeNextOrder();
    };

    public void init(Context context) {
        mContext = context;
        mHandler = new Handler(Looper.getMainLooper());
        mDTBleManager = getDTBleManager();
    }

    public abstract DTBleManager getDTBleManager();

    public void connDevice(String mac) {
        BluetoothManager bluetoothManager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothDevice device = bluetoothManager.getAdapter().getRemoteDevice(mac);
        mDTBleManager.connect(device).enqueue();
    }

    public boolean isConnDevice(String mac) {
        return mDTBleManager.isConnected() && mDTBleManager.getBluetoothDevice().getAddress().equalsIgnoreCase(mac);
    }

    public void disConnectBle() {
        mDTBleManager.disconnect().enqueue();
    }

    public void sendOrder(OrderTask... orderTasks) {
        if (isCHARNull()) {
            return;
        }
        mOrderQueue.addAll(Arrays.asList(orderTasks));
        if (mCurrentTask == null) {
            executeNextOrder();
        }
    }

    private void executeNextOrder() {
        mCurrentTask = mOrderQueue.poll();
        if (mCurrentTask == null) {
            orderFinish();
            return;
        }
        BluetoothGattCharacteristic characteristic = getCharacteristic(mCurrentTask.orderCHAR);
        byte[] data = mCurrentTask.assemble();
        if (data == null) {
            mDTBleManager.readCharacteristicValue(characteristic);
        } else {
            mDTBleManager.writeCharacteristicValue(characteristic, data);
        }
        mHandler.postDelayed(mTimeoutRunnable, ORDER_TIMEOUT);
    }

    /**
     * Ends the current order with value when it is its answer; the next order goes out after
     * orderResult, so orders sent from orderResult join the queue behind it.
     */
    private boolean orderResponse(BluetoothGattCharacteristic characteristic, byte[] value) {
        if (mCurrentTask == null || !orderResponseValid(characteristic, mCurrentTask)) {
            return false;
        }
        mHandler.removeCallbacks(mTimeoutRunnable);
        mCurrentTask.response.responseValue = value;
        orderResult(mCurrentTask.response);
        executeNextOrder();
        return true;
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt) {
        onDeviceConnected(gatt);
    }

    @Override
    public void onCharacteristicWrite(BluetoothGattCharacteristic characteristic, byte[] value) {
        // A written order is answered by a notification, not by the write itself.
    }

    @Override
    public void onCharacteristicRead(BluetoothGattCharacteristic characteristic, byte[] value) {
        orderResponse(characteristic, value);
    }

    @Override
    public void onCharacteristicChanged(BluetoothGattCharacteristic characteristic, byte[] value) {
        if (!orderResponse(characteristic, value)) {
            orderNotify(characteristic, value);
        }
    }

    @Override
    public void onDeviceDisconnected(BluetoothDevice device, int status) {
        mHandler.removeCallbacks(mTimeoutRunnable);
        mOrderQueue.clear();
        mCurrentTask = null;
        onDeviceDisconnected(device);
    }

    public abstract void onDeviceConnected(BluetoothGatt gatt);

    public abstract void onDeviceDisconnected(BluetoothDevice device);

    public abstract BluetoothGattCharacteristic getCharacteristic(Enum orderCHAR);

    /**
     * @return true when no characteristic is known; orders are then dropped
     */
    public abstract boolean isCHARNull();

    public abstract void orderFinish();

    public abstract void orderTimeout(OrderTaskResponse response);

    public abstract void orderResult(OrderTaskResponse response);

    public abstract boolean orderResponseValid(BluetoothGattCharacteristic characteristic, OrderTask orderTask);

    public abstract boolean orderNotify(BluetoothGattCharacteristic characteristic, byte[] responseValue);
}
