package com.quatalin.bluetoothcom.message;

/**
 * A message received from a RFDuino device in paquets of 20 bytes at most: either an
 * acknowledgment {0xA9, counter, 0x00 if OK} of the paquet being sent, or a frame sent as it is
 * (no padding).
 */
public class RFDuinoReceivingMessage extends AbstractReceivingMessage {

    /**
     * @param data the first paquet
     * @param sendingInProgress true when a message is being sent, so an acknowledgment is expected
     */
    public RFDuinoReceivingMessage(byte[] data, boolean sendingInProgress) {
        super(data, sendingInProgress);
    }

    /** Only the first paquet may start with a header */
    @Override
    boolean mayStartWithHeader(int paquetNb) {
        return paquetNb == 0;
    }

    /** Bytes beyond the frame mean MESSAGE_OVERLOADED */
    @Override
    boolean isLastPaquetPadded() {
        return false;
    }
}
