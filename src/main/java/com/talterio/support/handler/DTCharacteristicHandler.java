/*
 * Maps each OrderCHAR to the characteristic that a discovered GATT exposes under any OrderServices
 * entry, by trying every characteristic UUID in every service that is present.
 */
package com.talterio.support.handler;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import com.talterio.support.entity.OrderCHAR;
import com.talterio.support.entity.OrderServices;

import java.util.HashMap;

public class DTCharacteristicHandler {
    /**
     * Every OrderCHAR found in the OrderServices of the discovered gatt.
     */
    public HashMap<OrderCHAR, BluetoothGattCharacteristic> getCharacteristics(BluetoothGatt gatt) {
        HashMap<OrderCHAR, BluetoothGattCharacteristic> characteristicMap = new HashMap<>();
        for (OrderServices orderServices : OrderServices.values()) {
            BluetoothGattService service = gatt.getService(orderServices.getUuid());
            // A service the device lacks is skipped, so the map can be partial or empty.
            if (service == null) {
                continue;
            }
            for (OrderCHAR orderCHAR : OrderCHAR.values()) {
                BluetoothGattCharacteristic characteristic = service.getCharacteristic(orderCHAR.getUuid());
                // When two services hold the same characteristic UUID, put replaces the entry, so
                // the service later in OrderServices order wins.
                if (characteristic != null) {
                    characteristicMap.put(orderCHAR, characteristic);
                }
            }
        }
        return characteristicMap;
    }
}
