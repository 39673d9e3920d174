package com.quatalin.bluetoothcom.message;

import com.quatalin.bluetoothcom.nativeWrapper.NativeWrappers;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

/**
 * A message received from a device in paquets: either an acknowledgment {0xA9, counter, 0x00 if OK}
 * of the paquet being sent, or a frame. The subclasses say where the transport headers are and
 * whether the last paquet is padded; the frame checks are native.
 */
abstract class AbstractReceivingMessage implements ReceivingMessageInterface {

    private static final byte ACK_HEADER = (byte) 0xA9;

    /** Offset of the frame size byte in the frame */
    private static final int SIZE_OFFSET = 2;

    /** The frame size is held in one byte */
    private static final int MAX_MESSAGE_SIZE = 255;

    /** A longer silence between 2 paquets ends the message */
    private static final long MAX_PAQUET_INTERVAL = 500;

    private final ByteArrayOutputStream frame = new ByteArrayOutputStream();

    private int paquetNb = 0;

    private int msgSize = -1;

    private long lastPaquetTime;

    private boolean outDated = false;

    private MessageStatus status = MessageStatus.MESSAGE_INCOMPLETE;

    private Acknowledgment currentAcknowledgment = null;

    private byte[] currentData = null;

    /**
     * Reads the first paquet, so the hooks are called before the subclass is initialised: they
     * must not use its fields.
     *
     * @param data the first paquet
     * @param sendingInProgress true when a message is being sent, so an acknowledgment is expected
     */
    AbstractReceivingMessage(byte[] data, boolean sendingInProgress) {
        if (data != null && data.length > 1 && data[0] == ACK_HEADER) {
            lastPaquetTime = System.currentTimeMillis();
            if (sendingInProgress) {
                currentAcknowledgment = new Acknowledgment((char) (data[1] & 0xFF), data.length < 3 || data[2] == 0);
                status = MessageStatus.MESSAGE_ACKNOWLEDGMENT;
            } else {
                // nothing is being sent: this acknowledgment is dropped with the next paquet
                outDated = true;
            }
            return;
        }

        addData(data);
    }

    /**
     * @return true when the paquet of this number (from 0) starts with a transport header (then
     * dropped) or the frame start; any other start means MESSAGE_CORRUPTED_DATA
     */
    abstract boolean mayStartWithHeader(int paquetNb);

    /**
     * @return true when the bytes after the frame are padding (dropped), false when they mean
     * MESSAGE_OVERLOADED
     */
    abstract boolean isLastPaquetPadded();

    @Override
    public void addData(byte[] data) {
        lastPaquetTime = System.currentTimeMillis();

        if (data == null || outDated || status != MessageStatus.MESSAGE_INCOMPLETE)
            return;

        int offset = 0;

        if (mayStartWithHeader(paquetNb)) {
            offset = NativeWrappers.ComTools_GetHeaderOffsetSize(data);

            if (offset < 0 || offset > data.length) {
                status = MessageStatus.MESSAGE_CORRUPTED_DATA;
                return;
            }
        }

        paquetNb++;
        frame.write(data, offset, data.length - offset);

        checkMessage();
    }

    /**
     * Sets the status from the frame received so far.
     */
    private void checkMessage() {
        byte[] received = frame.toByteArray();

        if (msgSize < 0) {
            if (received.length <= SIZE_OFFSET)
                return;

            msgSize = NativeWrappers.ComTools_GetMsgSize(received);

            if (msgSize < 0) {
                status = MessageStatus.MESSAGE_CORRUPTED_DATA;
                return;
            }
        }

        if (msgSize > MAX_MESSAGE_SIZE || (received.length > msgSize && !isLastPaquetPadded())) {
            status = MessageStatus.MESSAGE_OVERLOADED;
            return;
        }

        if (received.length < msgSize)
            return;

        currentData = Arrays.copyOf(received, msgSize);

        if (!NativeWrappers.ComTools_CheckHeader(currentData) || !NativeWrappers.ComTools_CheckCrc(currentData))
            status = MessageStatus.MESSAGE_CORRUPTED_DATA;
        else if (NativeWrappers.ComTools_CheckError(currentData))
            status = MessageStatus.MESSAGE_ERROR;
        else
            status = MessageStatus.MESSAGE_COMPLETE;
    }

    @Override
    public boolean isDataOutDated() {
        return outDated || status != MessageStatus.MESSAGE_INCOMPLETE
                || System.currentTimeMillis() - lastPaquetTime > MAX_PAQUET_INTERVAL;
    }

    @Override
    public MessageStatus getStatus() {
        return status;
    }

    @Override
    public Acknowledgment getCurrentAcknowledgment() {
        return currentAcknowledgment;
    }

    @Override
    public byte[] getCurrentData() {
        return currentData != null ? currentData : frame.toByteArray();
    }
}
