package com.quatalin.bluetoothcom.helper;

import java.util.UUID;

/**
 * GATT UUIDs shared by the device types.
 */
public class UUIDHelper {

    // Terminal I/O (Tio) service; its characteristics are declared in TioDeviceType
    public static final UUID TIO_SERVICE_UUID = UUID.fromString("0000fefb-0000-1000-8000-00805f9b34fb");

    // RFduino service; its characteristics are declared in RFDuinoDeviceType
    public static final UUID RFDUINO_SERVICE_UUID = UUID.fromString("00002220-0000-1000-8000-00805f9b34fb");

    // Client Characteristic Configuration descriptor (notifications / indications)
    public static final UUID CCC_BITS_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
}
