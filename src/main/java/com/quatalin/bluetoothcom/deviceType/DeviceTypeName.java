package com.quatalin.bluetoothcom.deviceType;

/**
 * File representing an enum for the DeviceName (Tio, RFDuino, ...)
 */
public enum DeviceTypeName {
    /**
     * Identifies the DeviceType in use, as returned by getDeviceTypeName.
     */
    RFDUINO,
    TIO
}
