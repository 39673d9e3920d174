/*
 * Bound service holding at most one GATT connection, together with the device type that speaks the
 * device's protocol. connect opens the link. On connection the callback discovers services and
 * tries the candidate types in order, and the chosen type drives its own setup through descriptor
 * writes whose resulting actions are broadcast. Notifications on the type's data characteristic
 * are broadcast as data, and send writes through the current type and broadcasts a copy of what
 * was sent. Unbinding, a disconnection event or a new connect all close the link, clearing both
 * the GATT handle and the type.
 */
package com.quatalin.bluetoothcom;

import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.quatalin.bluetoothcom.deviceType.DeviceType;
import com.quatalin.bluetoothcom.deviceType.RFDuinoDeviceType;
import com.quatalin.bluetoothcom.deviceType.TioDeviceType;
import com.quatalin.bluetoothcom.helper.ConfigurationApp;

import java.nio.ByteBuffer;
import java.util.List;

/**
 * Bound service holding the GATT connection with one device. The device type (Tio, RFDuino) is
 * detected when the services are discovered, and sets the device up; the connection is reported
 * (ACTION_GATT_CONNECTED) when the device type has finished its setup. Every event is broadcast.
 */
public class BluetoothLeService extends Service {
    private static final String TAG = BluetoothLeService.class.getSimpleName();

    // Actions returned by the device types
    public static final String ACTION_GATT_CONNECTED = "com.quatalin.bluetooth.ACTION_GATT_CONNECTED";
    public static final String ACTION_GATT_SERVICES_DISCOVERED = "com.quatalin.bluetooth.ACTION_GATT_SERVICES_DISCOVERED";

    public static final String ACTION_GATT_DISCONNECTED = "com.quatalin.bluetooth.ACTION_GATT_DISCONNECTED";
    public static final String ACTION_DATA_AVAILABLE = "com.quatalin.bluetooth.ACTION_DATA_AVAILABLE";
    public static final String ACTION_DATA_SENT = "com.quatalin.bluetooth.ACTION_DATA_SENT";
    public static final String EXTRA_DATA = "com.quatalin.bluetooth.EXTRA_DATA";

    private final IBinder binder = new LocalBinder();

    private BluetoothGatt bluetoothGatt;

    private DeviceType deviceType;

    public class LocalBinder extends Binder {
        public BluetoothLeService getService() {
            return BluetoothLeService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // The GATT link is closed when the clients unbind, so a device stays connected only while
        // the service is bound.
        close();
        return super.onUnbind(intent);
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                // connected is broadcast by the device type, once its setup is done
                ConfigurationApp.myLogD(TAG, "Connected to GATT server, discovering services");
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                ConfigurationApp.myLogD(TAG, "Disconnected from GATT server");
                // The type is cleared before the broadcast, so send returns false from this point
                // on. close then releases the handle.
                deviceType = null;
                broadcastUpdate(ACTION_GATT_DISCONNECTED);
                close();
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status != BluetoothGatt.GATT_SUCCESS) {
                ConfigurationApp.myLogE(TAG, "onServicesDiscovered received: " + status);
                return;
            }

            // The device type is set before its setup, whose GATT callbacks may come at once
            DeviceType[] candidates = { new TioDeviceType(), new RFDuinoDeviceType() };
            for (DeviceType candidate : candidates) {
                // The first candidate whose servicesDiscovered returns an action is kept and that
                // action is broadcast, so candidate order decides which type wins when several
                // could match.
                deviceType = candidate;
                String action = candidate.servicesDiscovered(gatt);
                if (action != null) {
                    broadcastUpdate(action);
                    return;
                }
            }

            // When no candidate matched, the type is cleared and the link dropped. The resulting
            // disconnection is reported through onConnectionStateChange.
            ConfigurationApp.myLogE(TAG, "Unknown device type");
            deviceType = null;
            gatt.disconnect();
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            // The field is read once so that the null check and the call use the same type, even
            // if close clears the field in between.
            DeviceType type = deviceType;
            if (type == null)
                return;

            String action = type.descriptorWritten(gatt, descriptor);
            if (action != null)
                broadcastUpdate(action);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            DeviceType type = deviceType;
            if (type == null)
                return;

            // copied now: the characteristic value is overwritten by the next notification
            byte[] value = characteristic.getValue();
            byte[] data = value == null ? null : value.clone();

            // The type sees every notification first. Only notifications on its data
            // characteristic, matched by UUID, are broadcast as data.
            type.characteristicChanged(gatt, characteristic);

            BluetoothGattCharacteristic dataCharacteristic = getDataCharacteristic(type);
            if (data != null && dataCharacteristic != null && dataCharacteristic.getUuid().equals(characteristic.getUuid())) {
                broadcastUpdate(ACTION_DATA_AVAILABLE, data);
            }
        }
    };

    /**
     * @return the characteristic on which the device sends its data
     */
    private static BluetoothGattCharacteristic getDataCharacteristic(DeviceType type) {
        // Only these two types are handled. Any other type yields null, so its notifications are
        // never broadcast as data.
        if (type instanceof TioDeviceType)
            return ((TioDeviceType) type).getTxCharacteristic();
        if (type instanceof RFDuinoDeviceType)
            return ((RFDuinoDeviceType) type).getReceiveCharacteristic();
        return null;
    }

    private void broadcastUpdate(String action) {
        sendBroadcast(new Intent(action));
    }

    private void broadcastUpdate(String action, byte[] data) {
        Intent intent = new Intent(action);
        intent.putExtra(EXTRA_DATA, data);
        sendBroadcast(intent);
    }

    /**
     * Connects to the GATT server of the device; a previous connection is closed.
     */
    public boolean connect(BluetoothDevice device) {
        if (device == null)
            return false;

        // Closing first means connecting to a new device drops the old link and its type.
        close();

        bluetoothGatt = device.connectGatt(this, false, gattCallback);
        // Returns false when the device is null or connectGatt gives no handle.
        return bluetoothGatt != null;
    }

    public void disconnect() {
        if (bluetoothGatt != null)
            bluetoothGatt.disconnect();
    }

    public void close() {
        if (bluetoothGatt == null)
            return;

        bluetoothGatt.close();
        bluetoothGatt = null;
        deviceType = null;
    }

    /**
     * Sends the buffer through the device type, as it is.
     */
    public synchronized boolean send(ByteBuffer buffer) {
        // The method is synchronized, so sends do not interleave. Both fields are read once so
        // that the check and the call use the same pair.
        DeviceType type = deviceType;
        BluetoothGatt gatt = bluetoothGatt;

        if (type == null || gatt == null)
            return false;

        boolean sent = type.send(gatt, buffer);
        if (sent)
            broadcastUpdate(ACTION_DATA_SENT, buffer.array().clone());

        return sent;
    }

    public List<BluetoothGattService> getSupportedGattServices() {
        // Returns null while no connection is open.
        return bluetoothGatt == null ? null : bluetoothGatt.getServices();
    }

    public DeviceType getDeviceType() {
        return deviceType;
    }
}
