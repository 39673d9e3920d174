package com.quatalin.bluetoothcom.message;

import java.nio.ByteBuffer;

/**
 * A message sent to a device in paquets of 20 bytes at most. The subclasses give the data, whether
 * the last paquet is padded with 0x00 and the counter of the first paquet.
 */
abstract class AbstractSendingMessage implements SendingMessageInterface {

    private static final int BLE_MSG_SIZE = 20;

    /** The bytes to send, null if there are none */
    private final byte[] data;

    private int paquetIndex = 0;

    private int retry = 0;

    private long paquetTime = 0;

    AbstractSendingMessage(byte[] data) {
        this.data = data;
    }

    /**
     * @return true when the last paquet is padded to 20 bytes with 0x00
     */
    abstract boolean isLastPaquetPadded();

    /**
     * @return the counter of the first paquet
     */
    abstract int getFirstCounter();

    @Override
    public ByteBuffer getCurrentPaquet() {
        int start = paquetIndex * BLE_MSG_SIZE;

        if (data == null || start >= data.length)
            return null;

        int length = Math.min(BLE_MSG_SIZE, data.length - start);
        byte[] paquet = new byte[isLastPaquetPadded() ? BLE_MSG_SIZE : length];
        System.arraycopy(data, start, paquet, 0, length);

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
        return paquetIndex + getFirstCounter();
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
        return String.format("%s paquet %d/%d, retry %d", getClass().getSimpleName(), paquetIndex + 1, paquetNb, retry);
    }
}
