package com.quatalin.bluetoothcom.message;

import com.quatalin.bluetoothcom.nativeWrapper.NativeWrappers;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

/**
 * A message received from a Tio device in 20-byte paquets: either an acknowledgment
 * {0xA9, counter, 0x00 if OK} of the paquet being sent, or a frame cut in BT messages of 118 bytes,
 * each one preceded by a BT header {0x9A, message number}, i.e. 6 paquets a BT message (the last
 * paquet padded). The BT headers and the padding are removed; the frame checks are native.
 */
public class TioReceivingMessage implements ReceivingMessageInterface {

    private static final byte ACK_HEADER = (byte) 0xA9;

    /** 6 paquets of 20 bytes hold a BT message: BT header (2) + 118 bytes */
    private static final int PAQUETS_BY_BT_MSG = 6;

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
     * @param data the first paquet
     * @param sendingInProgress true when a message is being sent, so an acknowledgment is expected
     */
    public TioReceivingMessage(byte[] data, boolean sendingInProgress) {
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

    @Override
    public void addData(byte[] data) {
        lastPaquetTime = System.currentTimeMillis();

        if (data == null || outDated || status != MessageStatus.MESSAGE_INCOMPLETE)
            return;

        int offset = 0;

        // each BT message starts with its BT header
        if (paquetNb % PAQUETS_BY_BT_MSG == 0) {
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

            if (msgSize > MAX_MESSAGE_SIZE) {
                status = MessageStatus.MESSAGE_OVERLOADED;
                return;
            }
        }

        if (received.length < msgSize)
            return;

        // the bytes after the frame are the padding of the last paquet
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
