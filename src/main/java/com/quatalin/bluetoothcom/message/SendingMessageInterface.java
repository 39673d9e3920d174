package com.quatalin.bluetoothcom.message;

import java.nio.ByteBuffer;

/**
 * A message (one command frame) sent to the device, cut into paquets.
 */
public interface SendingMessageInterface {

    /**
     * @return the current paquet in a new array-backed buffer whose array is the paquet, or null
     * when there is nothing to send. Stamps the paquet time.
     */
    ByteBuffer getCurrentPaquet();

    /**
     * @return the time in ms of the last getCurrentPaquet call
     */
    long getPaquetTime();

    int getRetry();

    void setRetry(int retry);

    /**
     * @return the counter of the current paquet, from which the proxy checks the device's
     * acknowledgment
     */
    int getCurrentCounter();

    /**
     * @return true when the current paquet holds the last byte of the message
     */
    boolean isLastPaquet();

    /**
     * Goes to the next paquet.
     */
    void next();
}
