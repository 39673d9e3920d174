/*
 * Runs under Robolectric and covers three layers. First, frames built here with a CRC are cut into
 * paquets by TioSendingMessage and rebuilt by TioReceivingMessage, and their status is checked.
 * Second, the native framing checks are run on good and broken frames. Third, the Tio and RFDuino
 * proxies and the Tio device type are driven with every outgoing paquet captured in a queue and
 * every Bluetooth callback counted. Frames come from frame(), so a test that alters a byte after
 * building it makes the CRC wrong on purpose.
 */
package com.quatalin.bluetoothcom.message;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import com.quatalin.bluetoothcom.BluetoothLeService;
import com.quatalin.bluetoothcom.command.DefaultCommand;
import com.quatalin.bluetoothcom.deviceProxy.BTDeviceProxy;
import com.quatalin.bluetoothcom.deviceProxy.BTDeviceProxyDelegate;
import com.quatalin.bluetoothcom.deviceProxy.RFDuinoDeviceProxy;
import com.quatalin.bluetoothcom.deviceProxy.TioDeviceProxy;
import com.quatalin.bluetoothcom.deviceType.TioDeviceType;
import com.quatalin.bluetoothcom.helper.UUIDHelper;
import com.quatalin.bluetoothcom.nativeWrapper.NativeWrappers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TioMessageTest {

    /** A frame as src/main/cpp/nemo_frame.h defines it: FA, counter, LEN, id, payload, CRC-16/CCITT-FALSE low byte first. */
    private static byte[] frame(int counter, int id, byte[] payload) {
        // Six bytes are added around the payload: start byte, counter, length, id and two CRC
        // bytes. A 200-byte payload gives a 206-byte frame, and f[2] holds (byte) 206.
        byte[] f = new byte[payload.length + 6];
        f[0] = (byte) 0xFA;
        f[1] = (byte) counter;
        f[2] = (byte) f.length;
        f[3] = (byte) id;
        System.arraycopy(payload, 0, f, 4, payload.length);
        // The CRC runs over every byte but the last two. Each byte is xored into the high half,
        // then the value is shifted eight times, xoring 0x1021 when the top bit falls out, and
        // masked to 16 bits.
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
        // For a 206-byte frame, withBtHeaders makes two BT messages (118 + 88 bytes) plus two
        // 2-byte headers, 210 bytes in all. That is 11 paquets, and the last holds 10 data bytes
        // and 10 of padding.
        TioSendingMessage sending = new TioSendingMessage(frame);
        ReceivingMessageInterface received = null;
        while (true) {
            ByteBuffer paquet = sending.getCurrentPaquet();
            // Tio pads every paquet, the last included, so each array is exactly 20 bytes.
            assertEquals(20, paquet.array().length);
            // The first paquet builds the receiver with sendingInProgress false, so a leading 0xA9
            // would not be read as an acknowledgment.
            if (received == null)
                received = new TioReceivingMessage(paquet.array(), false);
            else
                received.addData(paquet.array());
            // isLastPaquet is checked after the paquet is handed over and before next(), so the
            // paquet holding the frame's last byte is still delivered.
            if (sending.isLastPaquet())
                return received;
            sending.next();
        }
    }

    @Test
    public void aFrameLongerThanOneBlockIsSplitAndRebuilt() {
        // The second BT header of this frame sits at byte 120, the start of paquet 6. The receiver
        // must strip it there, where mayStartWithHeader(6) is true.
        byte[] payload = new byte[200];
        for (int i = 0; i < payload.length; i++)
            payload[i] = (byte) (i * 7);
        byte[] frame = frame(5, 13, payload);

        ReceivingMessageInterface received = sendAndReceive(frame);

        assertEquals(MessageStatus.MESSAGE_COMPLETE, received.getStatus());
        assertArrayEquals(frame, received.getCurrentData());
        // A complete message reports itself outdated, so the following paquet would start a new
        // message.
        assertTrue(received.isDataOutDated());
    }

    @Test
    public void damagedAndErrorFramesAreClassified() {
        byte[] damaged = frame(1, 13, new byte[]{1, 2, 3});
        // Byte 5 lies in the payload. Flipping a bit after the CRC was computed leaves the header
        // intact but makes the CRC check fail.
        damaged[5] ^= 0x10;
        assertEquals(MessageStatus.MESSAGE_CORRUPTED_DATA, sendAndReceive(damaged).getStatus());

        // Setting the id's high bit still yields a valid CRC, because frame() computes it over the
        // changed id; the receiver reports the frame as an error reply, not as corrupted.
        byte[] error = frame(1, 13 | 0x80, new byte[]{10});
        assertEquals(MessageStatus.MESSAGE_ERROR, sendAndReceive(error).getStatus());

        // A paquet whose first byte is none of 0xFA, 0x9A or 0xA9 is classified as corrupted at
        // once.
        assertEquals(MessageStatus.MESSAGE_CORRUPTED_DATA, new TioReceivingMessage(new byte[]{0x11, 0, 0}, false).getStatus());
    }

    @Test
    public void acknowledgmentsCountOnlyWhileSending() {
        TioReceivingMessage ok = new TioReceivingMessage(new byte[]{(byte) 0xA9, 1, 0}, true);
        assertEquals(MessageStatus.MESSAGE_ACKNOWLEDGMENT, ok.getStatus());
        // getCounter returns a char; assertEquals widens it, so it compares as the number 1.
        assertEquals(1, ok.getCurrentAcknowledgment().getCounter());
        assertTrue(ok.getCurrentAcknowledgment().isOK());
        // A nonzero third byte marks the acknowledged paquet as not received correctly.
        assertFalse(new TioReceivingMessage(new byte[]{(byte) 0xA9, 1, 1}, true).getCurrentAcknowledgment().isOK());

        // The same bytes with no sending in progress give no acknowledgment, and the message is
        // already outdated, so the next paquet is not appended to it.
        TioReceivingMessage stray = new TioReceivingMessage(new byte[]{(byte) 0xA9, 1, 0}, false);
        assertNull(stray.getCurrentAcknowledgment());
        assertTrue(stray.isDataOutDated());
    }

    @Test
    public void framingChecksAcceptAGoodFrameOnly() {
        // CheckHeader accepts counter 0x80 here and rejects 0x81, as the badCounter case below
        // asserts; both frames have a correct CRC, so only the header check tells them apart.
        byte[] good = frame(0x80, 3, new byte[]{4, 5});
        assertTrue(NativeWrappers.ComTools_CheckHeader(good));
        assertTrue(NativeWrappers.ComTools_CheckCrc(good));
        assertFalse(NativeWrappers.ComTools_CheckError(good));
        // GetMsgSize gives the whole frame length, the value frame() wrote into byte 2.
        assertEquals(good.length, NativeWrappers.ComTools_GetMsgSize(good));

        assertFalse(NativeWrappers.ComTools_CheckCrc(Arrays.copyOf(good, good.length - 1)));
        byte[] badCounter = frame(0x81, 3, new byte[]{4, 5});
        assertFalse(NativeWrappers.ComTools_CheckHeader(badCounter));
        byte[] badCrc = good.clone();
        badCrc[good.length - 1] ^= 1;
        assertFalse(NativeWrappers.ComTools_CheckCrc(badCrc));
    }

    /** A proxy whose paquets go to `sent` instead of a device, and which waits for no reply within the test. */
    private static BTDeviceProxy proxy(boolean tio, BlockingQueue<byte[]> sent) {
        // send records a clone of the buffer's array, so later writes to that array cannot change
        // what the assertions compare.
        BluetoothLeService service = new BluetoothLeService() {
            @Override
            public synchronized boolean send(ByteBuffer buffer) {
                return sent.add(buffer.array().clone());
            }
        };
        BTDeviceProxyDelegate delegate = new BTDeviceProxyDelegate() {
            public void retourCommand(int cm_id, Object data) {}
            public void retourError(int cm_id, int error_code) {}
            public void deviceError(int cm_id) {}
            public BluetoothLeService getBtService() {
                return service;
            }
        };
        // analyseMessage is overridden with an empty body, so nothing the proxies receive goes
        // through their own analysis.
        return tio ? new TioDeviceProxy(delegate) {
            public void analyseMessage() {}
        } : new RFDuinoDeviceProxy(delegate) {
            public void analyseMessage() {}
        };
    }

    /** A GET_STATUS command whose frame carries `payload` bytes, with a timeout beyond the test. */
    private static DefaultCommand command(int payload) {
        return new DefaultCommand(13) {
            @Override
            public void setTimeoutForCommandId(int cmId) {
                // 600000 ms is ten minutes, far longer than any wait in these tests.
                timeout = 600000;
            }

            public byte[] getCommandHeader() {
                return frame(counter, 13, new byte[payload]);
            }
        };
    }

    private static byte[] next(BlockingQueue<byte[]> sent) throws InterruptedException {
        // poll waits up to ten seconds; a null result means the proxy sent nothing in that time,
        // and the test fails with the message.
        byte[] paquet = sent.poll(10, TimeUnit.SECONDS);
        assertNotNull("no paquet sent", paquet);
        return paquet;
    }

    @Test
    public void aPaquetLeftUnacknowledgedIsSentAgain() throws InterruptedException {
        BlockingQueue<byte[]> sent = new LinkedBlockingQueue<>();
        BTDeviceProxy tio = proxy(true, sent);
        try {
            // A 24-byte payload makes a 30-byte frame, 32 bytes with its BT header, which is two
            // Tio paquets.
            tio.sendBtCommand(command(24));
            // Before the frame's paquets, the proxy sends one single 0xFF byte.
            assertArrayEquals(new byte[]{(byte) 0xFF}, next(sent));
            byte[] first = next(sent);
            // Tio acknowledges paquet n with counter n + 1, so {0xA9, 1, 0} accepts paquet 0. It
            // is padded to 20 bytes like a device paquet, and the proxy moves on to the second
            // paquet.
            tio.processDataReceived(Arrays.copyOf(new byte[]{(byte) 0xA9, 1, 0}, 20));
            byte[] second = next(sent);
            // its check resends the second paquet once, the resend's check then drops the message and the command starts again
            assertArrayEquals(second, next(sent));
            // The restarted command begins directly with the first paquet; no 0xFF byte is sent
            // before it this time.
            assertArrayEquals(first, next(sent));
        } finally {
            // abandon runs even when an assertion fails, so the Tio proxy is let go before the
            // same queue is used for the RFDuino proxy.
            tio.abandon();
        }

        BTDeviceProxy rfduino = proxy(false, sent);
        try {
            // A 4-byte payload makes a 10-byte frame, one unpadded RFDuino paquet. With no
            // acknowledgment at all, that same paquet is sent three times in a row.
            rfduino.sendBtCommand(command(4));
            byte[] paquet = next(sent);
            assertArrayEquals(paquet, next(sent));
            assertArrayEquals(paquet, next(sent));
        } finally {
            rfduino.abandon();
        }
    }

    private static BluetoothGattCharacteristic characteristic(BluetoothGattService service, String uuid, int properties) {
        // Each characteristic gets a writable CCC_BITS_UUID descriptor and is added to the
        // service.
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(UUID.fromString(uuid), properties, 0);
        c.addDescriptor(new BluetoothGattDescriptor(UUIDHelper.CCC_BITS_UUID, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(c);
        return c;
    }

    @Test
    public void theModuleIsSetUpOnceAndOnlyALongMessageIsAcknowledged() {
        BluetoothGatt gatt = ShadowBluetoothGatt.newInstance(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("C0:FF:EE:00:00:02"));
        // One-element arrays let the anonymous callback increment counts that the test reads
        // afterwards.
        int[] descriptorWrites = {0}, acks = {0};
        shadowOf(gatt).setGattCallback(new BluetoothGattCallback() {
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
                descriptorWrites[0]++;
            }

            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                acks[0]++;
            }
        });
        BluetoothGattService service = new BluetoothGattService(UUIDHelper.TIO_SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic tx = characteristic(service, "00000002-0000-1000-8000-008025000000", BluetoothGattCharacteristic.PROPERTY_NOTIFY);
        BluetoothGattCharacteristic credits = characteristic(service, "00000004-0000-1000-8000-008025000000", BluetoothGattCharacteristic.PROPERTY_INDICATE);
        TioDeviceType type = new TioDeviceType();
        type.setTxCharacteristic(tx);
        type.setRxCharacteristic(characteristic(service, "00000001-0000-1000-8000-008025000000", BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE));

        // the first credits set the module up; more credits during a transfer leave it alone
        credits.setValue(new byte[]{32});
        type.characteristicChanged(gatt, credits);
        type.characteristicChanged(gatt, credits);
        // Two credit notifications led to one descriptor write, so the second one left the module
        // as it was.
        assertEquals(1, descriptorWrites[0]);

        // a 130-byte reply is acknowledged after its first paquet, the short ones that follow are not
        byte[] reply = frame(2, 12, new byte[16]);
        // The first frame is 130 bytes, two BT messages and 134 bytes, so 7 padded paquets. Each
        // reply is 22 bytes, 24 with its header, so 2 paquets.
        for (byte[] frame : new byte[][]{frame(1, 3, new byte[124]), reply, reply, reply}) {
            TioSendingMessage paquets = new TioSendingMessage(frame);
            // more is computed before the paquet is sent, so the last paquet still goes out and
            // the loop ends on the following check.
            for (boolean more = true; more; paquets.next()) {
                more = !paquets.isLastPaquet();
                tx.setValue(paquets.getCurrentPaquet().array());
                type.characteristicChanged(gatt, tx);
            }
        }
        // Across all four frames, exactly one characteristic write, that is one acknowledgment,
        // was made.
        assertEquals(1, acks[0]);
    }
}
