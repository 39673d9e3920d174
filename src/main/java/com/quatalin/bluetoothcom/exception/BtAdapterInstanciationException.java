package com.quatalin.bluetoothcom.exception;

/**
 * Thrown when no Bluetooth adapter can be obtained from the BluetoothManager.
 */
public class BtAdapterInstanciationException extends Exception {

    public BtAdapterInstanciationException(String message) {
        super(message);
    }
}
