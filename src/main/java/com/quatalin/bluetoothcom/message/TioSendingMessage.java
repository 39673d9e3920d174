package com.quatalin.bluetoothcom.message;

import java.nio.ByteBuffer;

/**
 * A command frame sent to a Tio device. The frame is cut in BT messages of 118 bytes, each one
 * preceded by the BT header {0x9A, message number} (1 for the first), so a BT message takes 120
 * bytes; these are sent in 20-byte paquets, the last one padded with 0x00.
 * Paquets are numbered from 0 (getCurrentCounter); the device acknowledges paquet n with
 * {0xA9, n + 1, 0x00 if OK}, which for the first paquet is the number of its BT header.
 */
public class TioSendingMessage implements SendingMessageInterface {

    private static final int BT_HEADER_SIZE = 2;
    private static final int BLE_MSG_SIZE = 20;
    private static final int BT_MSG_SIZE = 118;
    private static final byte BT_HEADER = (byte) 0x9A;

    /** The frame with its BT headers, null if there is no frame */
    private final byte[] data;

    private int paquetIndex = 0;

    private int retry = 0;

    private long paquetTime = 0;

    /**
     * @param header the whole command frame, may be null
     */
    public TioSendingMessage(byte[] header) {
        if (header == null) {
            data = null;
            return;
        }

        int btMsgNb = (header.length + BT_MSG_SIZE - 1) / BT_MSG_SIZE;
        data = new byte[header.length + btMsgNb * BT_HEADER_SIZE];

        for (int i = 0; i < btMsgNb; i++) {
            int from = i * BT_MSG_SIZE;
            int to = i * (BT_MSG_SIZE + BT_HEADER_SIZE);

            data[to] = BT_HEADER;
            data[to + 1] = (byte) (i + 1);
            System.arraycopy(header, from, data, to + BT_HEADER_SIZE, Math.min(BT_MSG_SIZE, header.length - from));
        }
    }

    @Override
    public ByteBuffer getCurrentPaquet() {
        int start = paquetIndex * BLE_MSG_SIZE;

        if (data == null || start >= data.length)
            return null;

        byte[] paquet = new byte[BLE_MSG_SIZE];
        System.arraycopy(data, start, paquet, 0, Math.min(BLE_MSG_SIZE, data.length - start));

        paquetTime = System.currentTimeMillis();
        return ByteBuffer.wrap(paquet);
    }

    @Override
    public long getPaquetTime() {
        return paquetTime;
    }

    @Override
    public int getRetry() {
        return retry;
    }

    @Override
    public void setRetry(int retry) {
        this.retry = retry;
    }

    @Override
    public int getCurrentCounter() {
        return paquetIndex;
    }

    @Override
    public boolean isLastPaquet() {
        return data == null || (paquetIndex + 1) * BLE_MSG_SIZE >= data.length;
    }

    @Override
    public void next() {
        paquetIndex++;
    }

    @Override
    public String toString() {
        int paquetNb = data == null ? 0 : (data.length + BLE_MSG_SIZE - 1) / BLE_MSG_SIZE;
        return String.format("TioSendingMessage paquet %d/%d, retry %d", paquetIndex + 1, paquetNb, retry);
    }
}
