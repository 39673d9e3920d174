/*
 * Defines one device technology's handling of a Bluetooth GATT link: set-up after service
 * discovery, incoming changes, descriptor writes, and reads and writes of its characteristics.
 */
package com.quatalin.bluetoothcom.deviceType;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

import java.nio.ByteBuffer;

/**
 * File representing an interface for DeviceType
 */
public interface DeviceType {
    /**
     * The shown implementations return an action string when set-up succeeds and null when
     * something is missing.
     */
    String servicesDiscovered(BluetoothGatt gatt);

    void characteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic);

    boolean read(BluetoothGatt gatt);

    boolean send(BluetoothGatt gatt, ByteBuffer buffer);

    DeviceTypeName getDeviceTypeName();

    String descriptorWritten(BluetoothGatt gatt, BluetoothGattDescriptor descriptor);
}
