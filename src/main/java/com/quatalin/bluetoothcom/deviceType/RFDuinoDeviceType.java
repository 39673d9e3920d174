/*
 * Finds the RFduino GATT service and caches its receive and send characteristics, then turns on
 * notifications for the receive one. read and send only work on those cached characteristics, so
 * servicesDiscovered must succeed first, or the setters must fill them in; until then both return
 * false. send writes the buffer's bytes as one write without response. Notification changes and
 * descriptor writes need nothing more here, so those callbacks do nothing and return no action.
 */
package com.quatalin.bluetoothcom.deviceType;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import com.quatalin.bluetoothcom.helper.ConfigurationApp;
import com.quatalin.bluetoothcom.helper.UUIDHelper;

import java.nio.ByteBuffer;
import java.util.UUID;

/**
 * File representing a DeviceType for the RF Duino technology
 */
public class RFDuinoDeviceType implements DeviceType {
    private static final String TAG = RFDuinoDeviceType.class.getSimpleName();

    // Receive characteristic UUID
    static final UUID UUID_RECEIVE = UUID.fromString("00002221-0000-1000-8000-00805f9b34fb");

    // Send characteristic UUID
    static final UUID UUID_SEND = UUID.fromString("00002222-0000-1000-8000-00805f9b34fb");

    //receive characteristic (= reads)
    private BluetoothGattCharacteristic mReceiveCharacteristic;

    //send characteristic (= writes)
    private BluetoothGattCharacteristic mSendCharacteristic;

    @Override
    public String servicesDiscovered(BluetoothGatt gatt) {
        // RFduino service
        BluetoothGattService rfduinoService = gatt.getService(UUIDHelper.RFDUINO_SERVICE_UUID);

        // A null return reports a failed set-up. Fields cached before the failing step stay set:
        // if only the send characteristic is missing, read still works but send returns false.
        if (rfduinoService == null) {
            ConfigurationApp.myLogE(TAG, "RFduino Service not found");
            return null;
        }

        // RFduino receive characteristic
        mReceiveCharacteristic = rfduinoService.getCharacteristic(UUID_RECEIVE);

        if (mReceiveCharacteristic == null) {
            ConfigurationApp.myLogE(TAG, "RFduino receive characteristic not found!");
            return null;
        }

        // notification setup
        BluetoothGattDescriptor receiveConfigDescriptor =
                mReceiveCharacteristic.getDescriptor(UUIDHelper.CCC_BITS_UUID);

        if (receiveConfigDescriptor == null) {
            ConfigurationApp.myLogE(TAG, "RFduino receive config descriptor not found!");
            return null;
        }

        // Notifications need both steps: the local flag lets Android deliver changes, and writing
        // the CCC descriptor asks the device to send them. The descriptor write is asynchronous,
        // and its boolean result is ignored.
        gatt.setCharacteristicNotification(mReceiveCharacteristic, true);
        receiveConfigDescriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        gatt.writeDescriptor(receiveConfigDescriptor);

        // RFduino send characteristic
        mSendCharacteristic = rfduinoService.getCharacteristic(UUID_SEND);

        if (mSendCharacteristic == null) {
            ConfigurationApp.myLogE(TAG, "RFduino send characteristic not found !!!");
            return null;
        }

        // The connected action is returned without waiting for the descriptor write to finish,
        // which is why descriptorWritten has nothing left to do.
        return "com.quatalin.bluetooth.ACTION_GATT_CONNECTED";
    }

    @Override
    public void characteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        //nothing to do for Rfduino
    }

    @Override
    public String descriptorWritten(BluetoothGatt gatt, BluetoothGattDescriptor descriptor) {
        //nothing to do for Rfduino
        return null;
    }

    @Override
    public boolean read(BluetoothGatt gatt) {
        if (gatt == null) {
            ConfigurationApp.myLogE(TAG, "BluetoothGatt not initialized");
            return false;
        }

        if (mReceiveCharacteristic == null) {
            ConfigurationApp.myLogE(TAG, "Receive characteristic not found");
            return false;
        }

        // True only means the read was started; the value arrives later through the GATT callback.
        return gatt.readCharacteristic(mReceiveCharacteristic);
    }

    @Override
    public boolean send(BluetoothGatt gatt, ByteBuffer dataBuffer) {
        if (dataBuffer == null) {
            ConfigurationApp.myLogE(TAG, "DataBuffer null");
            return false;
        }

        // array() returns the whole backing array, whatever the buffer's position and limit, so
        // ByteBuffer.wrap(new byte[]{1, 2, 3}) sends exactly three bytes. A direct or read-only
        // buffer makes array() throw.
        byte[] data = dataBuffer.array();

        if (gatt == null) {
            ConfigurationApp.myLogE(TAG, "BluetoothGatt not initialized");
            return false;
        }

        if (mSendCharacteristic == null) {
            ConfigurationApp.myLogE(TAG, "Send characteristic not found");
            return false;
        }

        mSendCharacteristic.setValue(data);
        // Without response, the device sends no confirmation; true from writeCharacteristic only
        // means Android queued the write.
        mSendCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);

        return gatt.writeCharacteristic(mSendCharacteristic);
    }

    @Override
    public DeviceTypeName getDeviceTypeName() {
        return DeviceTypeName.RFDUINO;
    }

    // Getter and Setter
    public BluetoothGattCharacteristic getReceiveCharacteristic() {
        return mReceiveCharacteristic;
    }

    /**
     * The setters replace the cached characteristics directly, which changes what read and send
     * use without going through servicesDiscovered.
     */
    public void setReceiveCharacteristic(BluetoothGattCharacteristic mReceiveCharacteristic) {
        this.mReceiveCharacteristic = mReceiveCharacteristic;
    }

    public BluetoothGattCharacteristic getSendCharacteristic() {
        return mSendCharacteristic;
    }

    public void setSendCharacteristic(BluetoothGattCharacteristic mSendCharacteristic) {
        this.mSendCharacteristic = mSendCharacteristic;
    }
}
