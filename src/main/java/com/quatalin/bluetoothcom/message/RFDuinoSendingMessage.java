package com.quatalin.bluetoothcom.message;

/**
 * A command frame sent to a RFDuino device, in paquets of 20 bytes at most (the last one is not
 * padded). Paquets are numbered from 1 (getCurrentCounter); the device acknowledges paquet n with
 * {0xA9, n, 0x00 if OK}.
 */
public class RFDuinoSendingMessage extends AbstractSendingMessage {

    /**
     * @param header the whole command frame, may be null
     */
    public RFDuinoSendingMessage(byte[] header) {
        super(header);
    }

    @Override
    boolean isLastPaquetPadded() {
        return false;
    }

    @Override
    int getFirstCounter() {
        return 1;
    }
}
