package com.quatalin.bluetoothcom.exception;

/**
 * Thrown when the device has no Bluetooth Low Energy feature.
 */
public class BtLeNotSupportedException extends Exception {

    public BtLeNotSupportedException(String message) {
        super(message);
    }
}
