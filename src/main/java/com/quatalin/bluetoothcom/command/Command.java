/*
 * Contract for a queued Bluetooth command: id, send counter, timeout, trying count and the header
 * bytes to transmit.
 */
package com.quatalin.bluetoothcom.command;

/**
 *         Classe contenant une commande BT.
 */
public interface Command {

    int getCmId();

    void setCounter(char counter);

    char getCounter();

    int getTimeout();

    void setTimeoutForCommandId(int cmId);

    int getTrying();

    void setTrying(int trying);

    byte[] getCommandHeader();

}
