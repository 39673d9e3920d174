package com.quatalin.bluetoothcom.message;

import java.nio.ByteBuffer;

/**
 * A command frame sent to a RFDuino device, in paquets of 20 bytes at most (the last one is not
 * padded). Paquets are numbered from 1 (getCurrentCounter); the device acknowledges paquet n with
 * {0xA9, n, 0x00 if OK}.
 */
public class RFDuinoSendingMessage implements SendingMessageInterface {

    private static final int BLE_MSG_SIZE = 20;

    /** The frame, null if there is none */
    private final byte[] data;

    private int paquetIndex = 0;

    private int retry = 0;

    private long paquetTime = 0;

    /**
     * @param header the whole command frame, may be null
     */
    public RFDuinoSendingMessage(byte[] header) {
        data = header;
    }

    @Override
    public ByteBuffer getCurrentPaquet() {
        int start = paquetIndex * BLE_MSG_SIZE;

        if (data == null || start >= data.length)
            return null;

        byte[] paquet = new byte[Math.min(BLE_MSG_SIZE, data.length - start)];
        System.arraycopy(data, start, paquet, 0, paquet.length);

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
        return paquetIndex + 1;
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
        return String.format("RFDuinoSendingMessage paquet %d/%d, retry %d", paquetIndex + 1, paquetNb, retry);
    }
}
