package com.quatalin.bluetoothcom;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattService;

import java.util.List;

/**
 * Events of the BTLeManager, all delivered on the main thread.
 */
public interface BTLeManagerCallback {

    /**
     * A device was found by the scan (once per scan result, so a device may come again).
     */
    void deviceDetected(BluetoothDevice device);

    void scanStarted();

    void scanStopped();

    /**
     * A paquet was received, in hexadecimal.
     */
    void dataAvailable(String s);

    /**
     * A paquet was sent, in hexadecimal.
     */
    void dataSent(String s);

    /**
     * The command of this id failed.
     */
    void deviceError(int cmId);

    void deviceDiscoveredServices(List<BluetoothGattService> gattServices);

    /**
     * The device is set up and ready for commands.
     */
    void deviceIsConnected();

    void deviceIsDisconnected();

    /**
     * Reply to a command: its id and the decoded reply (null for a reply with no command).
     */
    void commandCallback(int cmdIdInt, Object o);
}
