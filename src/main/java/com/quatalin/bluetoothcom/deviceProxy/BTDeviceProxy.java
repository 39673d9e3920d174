/*
 * Device link contract: queue commands for sending, feed in received bytes, start or stop the
 * timers, and shut down.
 */
package com.quatalin.bluetoothcom.deviceProxy;

import com.quatalin.bluetoothcom.command.Command;

public interface BTDeviceProxy {

    void sendBtCommand(Command cmd);

    void processDataReceived(byte[] data);

    boolean startTimers();

    void stopTimers();

    void abandon();

}
