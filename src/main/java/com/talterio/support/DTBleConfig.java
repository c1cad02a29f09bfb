/*
 * Adapts the DT BLE manager to one sensor's GATT layout. When a device connects, it looks up and
 * caches the characteristics of either a custom service or an OTA service. init then requests a
 * 247-byte MTU and, in custom mode, turns on notifications before reporting discovery. All results
 * leave through the DTResponseCallback given at construction: notification and indication
 * payloads, password writes, reads and disconnects. A null paramsCharacteristic is the shared flag
 * that tells init which mode the check chose, so checkServiceCharacteristicSupported must run
 * before init.
 */
package com.talterio.support;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;

import com.talterio.support.entity.OrderCHAR;
import com.talterio.support.entity.OrderServices;
import com.dt.ble.lib.DTBleManager;
import com.dt.ble.lib.callback.DTResponseCallback;

final class DTBleConfig extends DTBleManager {
    /**
     * Receives every event this manager forwards; it is only assigned in the constructor.
     */
    private DTResponseCallback mDTResponseCallback;

    /**
     * Kept from the service check so init and enableParamNotify can pass it to
     * onServicesDiscovered.
     */
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic paramsCharacteristic;
    private BluetoothGattCharacteristic disconnectedCharacteristic;
    private BluetoothGattCharacteristic historyTHCharacteristic;
    private BluetoothGattCharacteristic unreadTHCharacteristic;
    private BluetoothGattCharacteristic otaDataCharacteristic;
    private BluetoothGattCharacteristic passwordCharacteristic;

    public DTBleConfig(final Context context, DTResponseCallback dtResponseCallback) {
        super(context);
        this.mDTResponseCallback = dtResponseCallback;
    }

    /**
     * The custom service takes priority when both services are present. It is accepted only if all
     * five of its characteristics exist, and in that case otaDataCharacteristic is left untouched.
     * With only the OTA service present, support depends only on the OTA data characteristic.
     */
    @Override
    public boolean checkServiceCharacteristicSupported(BluetoothGatt gatt) {
        BluetoothGattService customService = gatt.getService(OrderServices.SERVICE_CUSTOM.getUuid());
        BluetoothGattService otaService = gatt.getService(OrderServices.SERVICE_OTA.getUuid());
        // Stored before the checks, so it is set even when the method returns false.
        this.gatt = gatt;
        if (customService != null) {
            passwordCharacteristic = customService.getCharacteristic(OrderCHAR.CHAR_PASSWORD.getUuid());
            disconnectedCharacteristic = customService.getCharacteristic(OrderCHAR.CHAR_DISCONNECT.getUuid());
            paramsCharacteristic = customService.getCharacteristic(OrderCHAR.CHAR_PARAMS.getUuid());
            historyTHCharacteristic = customService.getCharacteristic(OrderCHAR.CHAR_TH_HISTORY.getUuid());
            unreadTHCharacteristic = customService.getCharacteristic(OrderCHAR.CHAR_TH_HISTORY_PART.getUuid());
            if (passwordCharacteristic == null
                    || disconnectedCharacteristic == null
                    || unreadTHCharacteristic == null
                    || historyTHCharacteristic == null
                    || paramsCharacteristic == null) {
                return false;
            }
        } else if (otaService != null) {
            // Cleared to mark OTA mode for init. Without this, a value cached from an earlier
            // custom-service connection on the same instance could send init down the notification
            // path.
            paramsCharacteristic = null;
            otaDataCharacteristic = otaService.getCharacteristic(OrderCHAR.CHAR_OTA_DATA.getUuid());
            return otaDataCharacteristic != null;
        } else {
            return false;
        }
        return true;
    }

    @Override
    public void init() {
        // OTA mode has no notifications to enable, so discovery is reported as soon as the MTU
        // request completes.
        if (paramsCharacteristic == null) {
            requestMtu(247).then(device -> mDTResponseCallback.onServicesDiscovered(gatt)).enqueue();
            return;
        }
        // In custom mode the param notification is enabled last, because its completion is what
        // reports discovery; the password and disconnect subscriptions are enqueued ahead of it.
        requestMtu(247).then(device -> {
            enablePasswordNotify();
            enableDisconnectedNotify();
            enableParamNotify();
        }).enqueue();
    }

    /**
     * Only writes to the password characteristic are passed on; writes to any other characteristic
     * produce no callback.
     */
    @Override
    public void write(BluetoothGattCharacteristic characteristic, byte[] rawValue) {
        if (characteristic.getUuid().equals(OrderCHAR.CHAR_PASSWORD.getUuid())) {
            mDTResponseCallback.onCharacteristicWrite(characteristic, rawValue);
        }
    }

    @Override
    public void read(BluetoothGattCharacteristic characteristic, byte[] rawValue) {
        mDTResponseCallback.onCharacteristicRead(characteristic, rawValue);
    }

    /**
     * A failed connection is reported as a disconnect with the same status, so the callback
     * handles both through one path.
     */
    @Override
    public void onDeviceFailedToConnect(final BluetoothDevice device, int status) {
        mDTResponseCallback.onDeviceDisconnected(device, status);
    }

    @Override
    public void onDeviceDisconnected(final BluetoothDevice device, int status) {
        mDTResponseCallback.onDeviceDisconnected(device, status);
    }

    /**
     * The handler is registered before notifications are enabled, so a notification arriving right
     * after subscription already has a receiver.
     */
    public void enablePasswordNotify() {
        setNotificationCallback(passwordCharacteristic).with((device, data) -> {
            final byte[] rawResponseValue = data.getValue();
            mDTResponseCallback.onCharacteristicChanged(passwordCharacteristic, rawResponseValue);
        });
        enableNotifications(passwordCharacteristic).enqueue();
    }

    public void disablePasswordNotify() {
        disableNotifications(passwordCharacteristic).enqueue();
    }

    public void enableDisconnectedNotify() {
        setNotificationCallback(disconnectedCharacteristic).with((device, data) -> {
            final byte[] rawResponseValue = data.getValue();
            mDTResponseCallback.onCharacteristicChanged(disconnectedCharacteristic, rawResponseValue);
        });
        enableNotifications(disconnectedCharacteristic).enqueue();
    }

    public void enableParamNotify() {
        setNotificationCallback(paramsCharacteristic).with((device, data) -> {
            final byte[] rawResponseValue = data.getValue();
            mDTResponseCallback.onCharacteristicChanged(paramsCharacteristic, rawResponseValue);
        });
        // done runs once the enable request has completed, so onServicesDiscovered in custom mode
        // comes after the param subscription is in place.
        enableNotifications(paramsCharacteristic).done(device -> {
            mDTResponseCallback.onServicesDiscovered(gatt);
        }).enqueue();
    }

    public void disableParamNotify() {
        disableNotifications(paramsCharacteristic).enqueue();
    }

    /**
     * History and unread data use indications rather than notifications, and init does not enable
     * them; a caller has to enable them after discovery.
     */
    public void enableHistoryTHNotify() {
        setIndicationCallback(historyTHCharacteristic).with((device, data) -> {
            final byte[] rawResponseValue = data.getValue();
            mDTResponseCallback.onCharacteristicChanged(historyTHCharacteristic, rawResponseValue);
        });
        enableIndications(historyTHCharacteristic).enqueue();
    }

    public void disableHistoryTHNotify() {
        disableIndications(historyTHCharacteristic).enqueue();
    }

    public void enableUnreadTHNotify() {
        setIndicationCallback(unreadTHCharacteristic).with((device, data) -> {
            final byte[] rawResponseValue = data.getValue();
            mDTResponseCallback.onCharacteristicChanged(unreadTHCharacteristic, rawResponseValue);
        });
        enableIndications(unreadTHCharacteristic).enqueue();
    }

    public void disableUnreadTHNotify() {
        disableIndications(unreadTHCharacteristic).enqueue();
    }

    /**
     * Connection states other than failure and disconnect trigger no action here.
     */
    @Override
    public void onDeviceConnecting(BluetoothDevice device) {

    }

    @Override
    public void onDeviceConnected(BluetoothDevice device) {

    }

    @Override
    public void onDeviceReady(BluetoothDevice device) {

    }

    @Override
    public void onDeviceDisconnecting(BluetoothDevice device) {

    }


}
