package com.dt.ble.lib.callback;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

/**
 * What the BLE manager reports to the library: discovered services, completed writes and reads,
 * notifications/indications and disconnects (including failed connects).
 */
public interface DTResponseCallback {
    void onServicesDiscovered(BluetoothGatt gatt);

    void onCharacteristicWrite(BluetoothGattCharacteristic characteristic, byte[] value);

    void onCharacteristicRead(BluetoothGattCharacteristic characteristic, byte[] value);

    void onCharacteristicChanged(BluetoothGattCharacteristic characteristic, byte[] value);

    void onDeviceDisconnected(BluetoothDevice device, int status);
}
