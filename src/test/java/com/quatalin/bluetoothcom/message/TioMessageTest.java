package com.quatalin.bluetoothcom.message;

import com.quatalin.bluetoothcom.nativeWrapper.NativeWrappers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TioMessageTest {

    /** A frame as src/main/cpp/nemo_frame.h defines it: FA, counter, LEN, id, payload, CRC-16/CCITT-FALSE low byte first. */
    private static byte[] frame(int counter, int id, byte[] payload) {
        byte[] f = new byte[payload.length + 6];
        f[0] = (byte) 0xFA;
        f[1] = (byte) counter;
        f[2] = (byte) f.length;
        f[3] = (byte) id;
        System.arraycopy(payload, 0, f, 4, payload.length);
        int crc = 0xFFFF;
        for (int i = 0; i < f.length - 2; i++) {
            crc ^= (f[i] & 0xFF) << 8;
            for (int b = 0; b < 8; b++)
                crc = (crc & 0x8000) != 0 ? ((crc << 1) ^ 0x1021) & 0xFFFF : (crc << 1) & 0xFFFF;
        }
        f[f.length - 2] = (byte) crc;
        f[f.length - 1] = (byte) (crc >> 8);
        return f;
    }

    /** Sends the frame through TioSendingMessage's paquets and rebuilds it with TioReceivingMessage. */
    private static ReceivingMessageInterface sendAndReceive(byte[] frame) {
        TioSendingMessage sending = new TioSendingMessage(frame);
        ReceivingMessageInterface received = null;
        while (true) {
            ByteBuffer paquet = sending.getCurrentPaquet();
            assertEquals(20, paquet.array().length);
            if (received == null)
                received = new TioReceivingMessage(paquet.array(), false);
            else
                received.addData(paquet.array());
            if (sending.isLastPaquet())
                return received;
            sending.next();
        }
    }

    @Test
    public void aFrameLongerThanOneBlockIsSplitAndRebuilt() {
        byte[] payload = new byte[200];
        for (int i = 0; i < payload.length; i++)
            payload[i] = (byte) (i * 7);
        byte[] frame = frame(5, 13, payload);

        ReceivingMessageInterface received = sendAndReceive(frame);

        assertEquals(MessageStatus.MESSAGE_COMPLETE, received.getStatus());
        assertArrayEquals(frame, received.getCurrentData());
        assertTrue(received.isDataOutDated());
    }

    @Test
    public void damagedAndErrorFramesAreClassified() {
        byte[] damaged = frame(1, 13, new byte[]{1, 2, 3});
        damaged[5] ^= 0x10;
        assertEquals(MessageStatus.MESSAGE_CORRUPTED_DATA, sendAndReceive(damaged).getStatus());

        byte[] error = frame(1, 13 | 0x80, new byte[]{10});
        assertEquals(MessageStatus.MESSAGE_ERROR, sendAndReceive(error).getStatus());

        assertEquals(MessageStatus.MESSAGE_CORRUPTED_DATA, new TioReceivingMessage(new byte[]{0x11, 0, 0}, false).getStatus());
    }

    @Test
    public void acknowledgmentsCountOnlyWhileSending() {
        TioReceivingMessage ok = new TioReceivingMessage(new byte[]{(byte) 0xA9, 1, 0}, true);
        assertEquals(MessageStatus.MESSAGE_ACKNOWLEDGMENT, ok.getStatus());
        assertEquals(1, ok.getCurrentAcknowledgment().getCounter());
        assertTrue(ok.getCurrentAcknowledgment().isOK());
        assertFalse(new TioReceivingMessage(new byte[]{(byte) 0xA9, 1, 1}, true).getCurrentAcknowledgment().isOK());

        TioReceivingMessage stray = new TioReceivingMessage(new byte[]{(byte) 0xA9, 1, 0}, false);
        assertNull(stray.getCurrentAcknowledgment());
        assertTrue(stray.isDataOutDated());
    }

    @Test
    public void framingChecksAcceptAGoodFrameOnly() {
        byte[] good = frame(0x80, 3, new byte[]{4, 5});
        assertTrue(NativeWrappers.ComTools_CheckHeader(good));
        assertTrue(NativeWrappers.ComTools_CheckCrc(good));
        assertFalse(NativeWrappers.ComTools_CheckError(good));
        assertEquals(good.length, NativeWrappers.ComTools_GetMsgSize(good));

        assertFalse(NativeWrappers.ComTools_CheckCrc(Arrays.copyOf(good, good.length - 1)));
        byte[] badCounter = frame(0x81, 3, new byte[]{4, 5});
        assertFalse(NativeWrappers.ComTools_CheckHeader(badCounter));
        byte[] badCrc = good.clone();
        badCrc[good.length - 1] ^= 1;
        assertFalse(NativeWrappers.ComTools_CheckCrc(badCrc));
    }
}
