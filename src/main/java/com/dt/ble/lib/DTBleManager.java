package com.dt.ble.lib;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;

import no.nordicsemi.android.ble.BleManager;
import no.nordicsemi.android.ble.observer.ConnectionObserver;

/**
 * Nordic BleManager that observes its own connection. Subclasses pick the characteristics of the
 * discovered services, set them up once connected and receive completed writes and reads.
 */
public abstract class DTBleManager extends BleManager implements ConnectionObserver {

    public DTBleManager(Context context) {
        super(context);
        setConnectionObserver(this);
    }

    /**
     * @return true when the discovered services hold what the device needs
     */
    public abstract boolean checkServiceCharacteristicSupported(BluetoothGatt gatt);

    /**
     * Called once the services are supported, to enqueue the set-up requests.
     */
    public abstract void init();

    /**
     * A write of characteristic completed with rawValue.
     */
    public abstract void write(BluetoothGattCharacteristic characteristic, byte[] rawValue);

    /**
     * A read of characteristic completed with rawValue.
     */
    public abstract void read(BluetoothGattCharacteristic characteristic, byte[] rawValue);

    @Override
    protected boolean isRequiredServiceSupported(BluetoothGatt gatt) {
        return checkServiceCharacteristicSupported(gatt);
    }

    @Override
    protected void initialize() {
        init();
    }

    void writeCharacteristicValue(BluetoothGattCharacteristic characteristic, byte[] value) {
        writeCharacteristic(characteristic, value, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT)
                .with((device, data) -> write(characteristic, data.getValue()))
                .enqueue();
    }

    void readCharacteristicValue(BluetoothGattCharacteristic characteristic) {
        readCharacteristic(characteristic)
                .with((device, data) -> read(characteristic, data.getValue()))
                .enqueue();
    }
}
