// Stand-in for the DT logger's side of a Bluetooth GATT link: a Robolectric shadow of BluetoothGatt
// that connects, discovers, reads, writes and notifies like the DT loggers of stubs/devices.json (see README).
package com.talterio.stubs.dt;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothStatusCodes;
import android.os.Handler;
import android.os.Looper;

import com.talterio.support.entity.OrderCHAR;
import com.talterio.support.entity.OrderServices;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import static android.bluetooth.BluetoothGattCharacteristic.PROPERTY_INDICATE;
import static android.bluetooth.BluetoothGattCharacteristic.PROPERTY_NOTIFY;
import static android.bluetooth.BluetoothGattCharacteristic.PROPERTY_READ;
import static android.bluetooth.BluetoothGattCharacteristic.PROPERTY_WRITE;

/**
 * One link to a simulated DT logger. Every answer is posted to the main looper. A known,
 * connectable device connects as soon as connectGatt gives the gatt its callback; a powered-off or
 * non-connectable one never answers, and the phone's stack gives up after 30 s (status 133). Other
 * addresses keep the stock shadow's behaviour.
 */
@Implements(BluetoothGatt.class)
public class DTLoggerGattShadow extends ShadowBluetoothGatt {
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805F9B34FB");
    private static final int GATT_ERROR = 133;
    private static final long CONNECT_FAIL_DELAY = 30000;
    private static final long POWER_OFF_DELAY = 500;

    @RealObject
    private BluetoothGatt realGatt;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private DTLoggerSimulator.Device device;
    private final List<BluetoothGattService> services = new ArrayList<>();
    private int mtu = 23;
    private byte[] random;
    private boolean unlocked;
    // counts history CCCD writes: a running transfer stops when it changes
    private int historyRun;

    @Override
    public void setGattCallback(BluetoothGattCallback callback) {
        super.setGattCallback(callback);
        device = DTLoggerSimulator.find(realGatt.getDevice().getAddress());
        if (device == null || callback == null) {
            return;
        }
        String address = realGatt.getDevice().getAddress();
        if (device.isConnectable()) {
            handler.post(() -> notifyConnection(address));
        } else {
            handler.postDelayed(() -> getGattCallback().onConnectionStateChange(realGatt, GATT_ERROR,
                    BluetoothProfile.STATE_DISCONNECTED), CONNECT_FAIL_DELAY);
        }
    }

    @Implementation
    @Override
    protected void disconnect() {
        if (device == null) {
            super.disconnect();
            return;
        }
        // Cancels a pending connect or answer; a live link reports its end.
        handler.removeCallbacksAndMessages(null);
        historyRun++;
        if (isConnected()) {
            String address = realGatt.getDevice().getAddress();
            handler.post(() -> notifyDisconnection(address));
        }
    }

    @Implementation
    @Override
    protected void close() {
        handler.removeCallbacksAndMessages(null);
        historyRun++;
        super.close();
    }

    @Implementation
    @Override
    protected boolean requestMtu(int mtu) {
        if (device == null) {
            return super.requestMtu(mtu);
        }
        // The agreed MTU is capped at 247 by this stub. On Android it is whatever the peripheral
        // accepts, up to 517.
        this.mtu = Math.min(mtu, 247);
        handler.post(() -> getGattCallback().onMtuChanged(realGatt, this.mtu, BluetoothGatt.GATT_SUCCESS));
        return true;
    }

    @Implementation
    @Override
    protected boolean discoverServices() {
        if (device == null) {
            return super.discoverServices();
        }
        services.clear();
        BluetoothGattService custom = service(OrderServices.SERVICE_CUSTOM);
        custom.addCharacteristic(characteristic(OrderCHAR.CHAR_PASSWORD, PROPERTY_WRITE | PROPERTY_NOTIFY));
        custom.addCharacteristic(characteristic(OrderCHAR.CHAR_DISCONNECT, PROPERTY_NOTIFY));
        custom.addCharacteristic(characteristic(OrderCHAR.CHAR_PARAMS, PROPERTY_WRITE | PROPERTY_NOTIFY));
        custom.addCharacteristic(characteristic(OrderCHAR.CHAR_TH_HISTORY, PROPERTY_INDICATE));
        custom.addCharacteristic(characteristic(OrderCHAR.CHAR_TH_HISTORY_PART, PROPERTY_INDICATE));
        BluetoothGattService deviceInfo = service(OrderServices.SERVICE_DEVICE_INFO);
        deviceInfo.addCharacteristic(characteristic(OrderCHAR.CHAR_MODEL_NUMBER, PROPERTY_READ));
        deviceInfo.addCharacteristic(characteristic(OrderCHAR.CHAR_FIRMWARE_REVISION, PROPERTY_READ));
        deviceInfo.addCharacteristic(characteristic(OrderCHAR.CHAR_HARDWARE_REVISION, PROPERTY_READ));
        service(OrderServices.SERVICE_BATTERY).addCharacteristic(characteristic(OrderCHAR.CHAR_BATTERY, PROPERTY_READ));
        handler.post(() -> getGattCallback().onServicesDiscovered(realGatt, BluetoothGatt.GATT_SUCCESS));
        return true;
    }

    private BluetoothGattService service(OrderServices orderServices) {
        BluetoothGattService service = new BluetoothGattService(orderServices.getUuid(),
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        services.add(service);
        return service;
    }

    private static BluetoothGattCharacteristic characteristic(OrderCHAR orderCHAR, int properties) {
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(orderCHAR.getUuid(), properties,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        if ((properties & (PROPERTY_NOTIFY | PROPERTY_INDICATE)) != 0) {
            characteristic.addDescriptor(new BluetoothGattDescriptor(CCCD,
                    BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        }
        return characteristic;
    }

    @Implementation
    @Override
    protected List<BluetoothGattService> getServices() {
        return device == null ? super.getServices() : new ArrayList<>(services);
    }

    @Implementation
    @Override
    protected BluetoothGattService getService(UUID uuid) {
        if (device == null) {
            return super.getService(uuid);
        }
        for (BluetoothGattService service : services) {
            if (service.getUuid().equals(uuid)) {
                return service;
            }
        }
        return null;
    }

    @Implementation
    @Override
    protected boolean setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enable) {
        // For a simulated logger this returns true and records nothing. Notifications here depend
        // only on the CCCD value written. On Android, onCharacteristicChanged reaches the app only
        // once setCharacteristicNotification has also enabled it locally.
        return device != null || super.setCharacteristicNotification(characteristic, enable);
    }

    /** The first CCCD byte of characteristic: 0 off, 1 notifications, 2 indications. */
    private static int cccd(BluetoothGattCharacteristic characteristic) {
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CCCD);
        byte[] value = descriptor == null ? null : descriptor.getValue();
        return value == null || value.length == 0 ? 0 : value[0];
    }

    @Implementation
    @Override
    protected int writeDescriptor(BluetoothGattDescriptor descriptor, byte[] value) {
        if (device == null) {
            return super.writeDescriptor(descriptor, value);
        }
        // Unlike Android's BluetoothGatt, this stub never refuses a request while an earlier one
        // is unanswered. Android reports ERROR_GATT_WRITE_REQUEST_BUSY for a second write, and
        // false for a second read. Here every write and read is accepted and its callback queued
        // in order.
        descriptor.setValue(value);
        handler.post(() -> getGattCallback().onDescriptorWrite(realGatt, descriptor, BluetoothGatt.GATT_SUCCESS));
        BluetoothGattCharacteristic characteristic = descriptor.getCharacteristic();
        if (characteristic.getUuid().equals(OrderCHAR.CHAR_TH_HISTORY.getUuid())) {
            int run = ++historyRun;
            // Only 02-00 enables indications (Nordic's disable writes 01-00 on SDK 33+).
            if (cccd(characteristic) == 2 && unlocked) {
                List<byte[]> frames = device.historyFrames(Math.min(240, mtu - 3 - 8));
                handler.post(() -> sendHistory(run, characteristic, frames, 0));
            }
        }
        return BluetoothStatusCodes.SUCCESS;
    }

    /** Sends one history indication, and the next one once this one is delivered. */
    private void sendHistory(int run, BluetoothGattCharacteristic characteristic, List<byte[]> frames, int index) {
        if (run != historyRun) {
            return;
        }
        getGattCallback().onCharacteristicChanged(realGatt, characteristic, frames.get(index));
        if (index + 1 < frames.size()) {
            handler.post(() -> sendHistory(run, characteristic, frames, index + 1));
        }
    }

    @Implementation
    @Override
    protected boolean readCharacteristic(BluetoothGattCharacteristic characteristic) {
        if (device == null) {
            return super.readCharacteristic(characteristic);
        }
        UUID uuid = characteristic.getUuid();
        byte[] value = null;
        if (uuid.equals(OrderCHAR.CHAR_MODEL_NUMBER.getUuid())) {
            value = device.model.getBytes();
        } else if (uuid.equals(OrderCHAR.CHAR_FIRMWARE_REVISION.getUuid())) {
            value = device.firmware.getBytes();
        } else if (uuid.equals(OrderCHAR.CHAR_HARDWARE_REVISION.getUuid())) {
            value = device.hardware.getBytes();
        } else if (uuid.equals(OrderCHAR.CHAR_BATTERY.getUuid())) {
            value = new byte[]{(byte) device.battery};
        }
        // A read of a characteristic this stub has no value for returns false and gives no
        // callback. On Android the read goes to the peripheral, and its answer, or its error
        // status, comes back in onCharacteristicRead.
        if (value == null || (characteristic.getProperties() & PROPERTY_READ) == 0) {
            return false;
        }
        byte[] readValue = value;
        handler.post(() -> getGattCallback().onCharacteristicRead(realGatt, characteristic, readValue,
                BluetoothGatt.GATT_SUCCESS));
        return true;
    }

    @Implementation
    @Override
    protected int writeCharacteristic(BluetoothGattCharacteristic characteristic, byte[] value, int writeType) {
        if (device == null) {
            return super.writeCharacteristic(characteristic, value, writeType);
        }
        if ((characteristic.getProperties() & PROPERTY_WRITE) == 0) {
            return BluetoothStatusCodes.ERROR_GATT_WRITE_NOT_ALLOWED;
        }
        handler.post(() -> getGattCallback().onCharacteristicWrite(realGatt, characteristic, BluetoothGatt.GATT_SUCCESS));
        byte[] answer = answer(characteristic.getUuid(), value);
        if (answer != null && cccd(characteristic) != 0) {
            handler.post(() -> getGattCallback().onCharacteristicChanged(realGatt, characteristic, answer));
        }
        return BluetoothStatusCodes.SUCCESS;
    }

    /**
     * The notification answering an order frame AA [key] [0 read / 1 set] [length] [data], or null:
     * BB [key] [0 / 1] [length] [data]. Until unlocked only the password characteristic answers.
     */
    private byte[] answer(UUID uuid, byte[] frame) {
        if (frame.length < 4 || (frame[0] & 0xFF) != 0xAA) {
            return null;
        }
        int key = frame[1] & 0xFF;
        int type = frame[2];
        if (uuid.equals(OrderCHAR.CHAR_PASSWORD.getUuid())) {
            if (key == 0xE4 && type == 0) {
                random = new byte[16];
                new SecureRandom().nextBytes(random);
                return reply(key, type, random);
            }
            if (key == 0xE0 && type == 1) {
                unlocked = random != null
                        && Arrays.equals(Arrays.copyOfRange(frame, 4, frame.length), device.unlockCode(random));
                return reply(key, type, new byte[]{(byte) (unlocked ? 0xAA : 0x00)});
            }
            return null;
        }
        if (!uuid.equals(OrderCHAR.CHAR_PARAMS.getUuid()) || !unlocked) {
            return null;
        }
        if (type == 1) {
            if (key != 0x96) {
                return null;
            }
            // Close: the device answers, drops the link shortly after and stays off.
            device.powerOff();
            String address = realGatt.getDevice().getAddress();
            handler.postDelayed(() -> notifyDisconnection(address), POWER_OFF_DELAY);
            return reply(key, type, new byte[]{(byte) 0xAA});
        }
        byte[] data;
        switch (key) {
            case 0x90:
                data = new byte[2];
                DTLoggerSimulator.put(data, 0, device.interval, 2);
                return reply(key, type, data);
            case 0xB0:
                return reply(key, type, new byte[]{(byte) (device.triggerAbove != null ? 1 : 0)});
            case 0xB1:
                return reply(key, type, new byte[]{(byte) (device.triggerBelow != null ? 1 : 0)});
            case 0xB2:
            case 0xB3:
                Double trigger = key == 0xB2 ? device.triggerAbove : device.triggerBelow;
                data = new byte[2];
                DTLoggerSimulator.put(data, 0, trigger == null ? 0 : Math.round(trigger * 10), 2);
                return reply(key, type, data);
            case 0x95:
                data = new byte[4];
                DTLoggerSimulator.put(data, 0, device.counter(), 4);
                return reply(key, type, data);
            default:
                return null;
        }
    }

    private static byte[] reply(int key, int type, byte[] data) {
        byte[] frame = new byte[4 + data.length];
        frame[0] = (byte) 0xBB;
        frame[1] = (byte) key;
        frame[2] = (byte) type;
        frame[3] = (byte) data.length;
        System.arraycopy(data, 0, frame, 4, data.length);
        return frame;
    }
}
