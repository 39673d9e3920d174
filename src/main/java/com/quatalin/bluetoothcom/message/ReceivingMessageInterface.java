package com.quatalin.bluetoothcom.message;

/**
 * A message received from the device, rebuilt paquet by paquet.
 */
public interface ReceivingMessageInterface {

    /**
     * Adds the next paquet to the message.
     */
    void addData(byte[] data);

    /**
     * @return true when the next paquet cannot belong to this message (message over, or too long
     * since its last paquet), so the next paquet starts a new one
     */
    boolean isDataOutDated();

    MessageStatus getStatus();

    /**
     * @return the acknowledgment, when the status is MESSAGE_ACKNOWLEDGMENT
     */
    Acknowledgment getCurrentAcknowledgment();

    /**
     * @return the frame received (from its start byte, transport headers and padding removed)
     */
    byte[] getCurrentData();
}
