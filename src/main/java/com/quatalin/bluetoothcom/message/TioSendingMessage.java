package com.quatalin.bluetoothcom.message;

/**
 * A command frame sent to a Tio device. The frame is cut in BT messages of 118 bytes, each one
 * preceded by the BT header {0x9A, message number} (1 for the first), so a BT message takes 120
 * bytes; these are sent in 20-byte paquets, the last one padded with 0x00.
 * Paquets are numbered from 0 (getCurrentCounter); the device acknowledges paquet n with
 * {0xA9, n + 1, 0x00 if OK}, which for the first paquet is the number of its BT header.
 */
public class TioSendingMessage extends AbstractSendingMessage {

    private static final int BT_HEADER_SIZE = 2;
    private static final int BT_MSG_SIZE = 118;
    private static final byte BT_HEADER = (byte) 0x9A;

    /**
     * @param header the whole command frame, may be null
     */
    public TioSendingMessage(byte[] header) {
        super(withBtHeaders(header));
    }

    /**
     * @return the frame with its BT headers, null if there is no frame
     */
    private static byte[] withBtHeaders(byte[] header) {
        if (header == null)
            return null;

        int btMsgNb = (header.length + BT_MSG_SIZE - 1) / BT_MSG_SIZE;
        byte[] data = new byte[header.length + btMsgNb * BT_HEADER_SIZE];

        for (int i = 0; i < btMsgNb; i++) {
            int from = i * BT_MSG_SIZE;
            int to = i * (BT_MSG_SIZE + BT_HEADER_SIZE);

            data[to] = BT_HEADER;
            data[to + 1] = (byte) (i + 1);
            System.arraycopy(header, from, data, to + BT_HEADER_SIZE, Math.min(BT_MSG_SIZE, header.length - from));
        }
        return data;
    }

    @Override
    boolean isLastPaquetPadded() {
        return true;
    }

    @Override
    int getFirstCounter() {
        return 0;
    }
}
