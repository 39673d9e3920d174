package com.quatalin.bluetoothcom.message;

/**
 * A message received from a Tio device in 20-byte paquets: either an acknowledgment
 * {0xA9, counter, 0x00 if OK} of the paquet being sent, or a frame cut in BT messages of 118 bytes,
 * each one preceded by a BT header {0x9A, message number}, i.e. 6 paquets a BT message (the last
 * paquet padded). The BT headers and the padding are removed.
 */
public class TioReceivingMessage extends AbstractReceivingMessage {

    /** 6 paquets of 20 bytes hold a BT message: BT header (2) + 118 bytes */
    private static final int PAQUETS_BY_BT_MSG = 6;

    /**
     * @param data the first paquet
     * @param sendingInProgress true when a message is being sent, so an acknowledgment is expected
     */
    public TioReceivingMessage(byte[] data, boolean sendingInProgress) {
        super(data, sendingInProgress);
    }

    /** Each BT message starts with its BT header */
    @Override
    boolean mayStartWithHeader(int paquetNb) {
        return paquetNb % PAQUETS_BY_BT_MSG == 0;
    }

    @Override
    boolean isLastPaquetPadded() {
        return true;
    }
}
