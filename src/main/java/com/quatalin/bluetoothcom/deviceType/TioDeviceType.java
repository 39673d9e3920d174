package com.quatalin.bluetoothcom.deviceType;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import com.quatalin.bluetoothcom.helper.UUIDHelper;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.UUID;

/**
 * File representing a DeviceType for the Tio technology
 */
public class TioDeviceType implements DeviceType {
    private static final String TAG = RFDuinoDeviceType.class.getSimpleName();

    private static final int BT_HEADER_SIZE = 2;
    /**
     * Every TI packet is 20 bytes, in both directions.
     */
    private static final int BLE_MSG_SIZE = 20;
    /**
     * 120 is BT_MSG_SIZE plus BT_HEADER_SIZE (118 + 2).
     */
    private static final int MAX_RECEIVING_SIZE = 120;
    private static final int BT_MSG_SIZE = 118;

    // RX characteristic UUID
    static final UUID UART_RX_UUID = UUID.fromString("00000001-0000-1000-8000-008025000000");

    // RX credits characteristic UUID
    static final UUID UART_RX_CREDITS_UUID = UUID.fromString("00000003-0000-1000-8000-008025000000");

    // TX characteristic UUID
    static final UUID UART_TX_UUID = UUID.fromString("00000002-0000-1000-8000-008025000000");

    // TX credits characteristic UUID
    static final UUID UART_TX_CREDITS_UUID = UUID.fromString("00000004-0000-1000-8000-008025000000");

    //RX characteristic (= writes)
    private BluetoothGattCharacteristic mRxCharacteristic;

    //RX credits characteristic (= writes)
    private BluetoothGattCharacteristic mRxCreditsCharacteristic;

    //TX characteristic (= reads)
    private BluetoothGattCharacteristic mTxCharacteristic;

    //TX credits characteristic
    private BluetoothGattCharacteristic mTxCreditsCharacteristic;

    private int paquetCounter = 0;

    /**
     * Byte 1 of the last first packet, echoed back in the acknowledgment.
     */
    private int messageCounter = 0;
    
    /**
     * Declared message length from byte 4 of a first packet when that length exceeds
     * BT_MSG_SIZE; a first packet declaring a shorter message clears it.
     */
    private int finalSize = 0;

    /**
     * Bytes counted so far in a multi-packet message, reset to 0 once the count reaches finalSize.
     */
    private int currentSize = 0;

    /**
     * Setup is chained through callbacks. This method enables TX credit indications; the credits
     * indication then enables TX notifications, and that descriptor write leads to the RX credits
     * write that reports connected. So this returns the services-discovered action, not connected,
     * and null if any piece is missing.
     */
    @Override
    public String servicesDiscovered(BluetoothGatt gatt) {
        BluetoothGattService tioService = gatt.getService(UUIDHelper.TIO_SERVICE_UUID);

        if (tioService == null) {
            return null;
        }

        //setup TX characteristic
        mTxCharacteristic = tioService.getCharacteristic(UART_TX_UUID);

        if (mTxCharacteristic == null) {
            return null;
        }

        gatt.setCharacteristicNotification(mTxCharacteristic, true);
        mTxCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);

        //setup TX credits characteristic
        mTxCreditsCharacteristic = tioService.getCharacteristic(UART_TX_CREDITS_UUID);

        if (mTxCreditsCharacteristic == null) {
            return null;
        }

        // If local notification cannot be enabled, the credits descriptor is not written and setup
        // continues without it.
        if (gatt.setCharacteristicNotification(mTxCreditsCharacteristic, true)) {
            mTxCreditsCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);

            BluetoothGattDescriptor descriptor = mTxCreditsCharacteristic.getDescriptor(UUIDHelper.CCC_BITS_UUID);

            if (descriptor == null) {
                return null;
            }

            descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
            gatt.writeDescriptor(descriptor);
        }

        //setup RX characteristic
        mRxCharacteristic = tioService.getCharacteristic(UART_RX_UUID);

        if (mRxCharacteristic == null) {
            return null;
        }

        // Writes to the device go to RX without response.
        mRxCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);

        //setup RX credits characteristic
        mRxCreditsCharacteristic = tioService.getCharacteristic(UART_RX_CREDITS_UUID);

        if (mRxCreditsCharacteristic == null) {
            return null;
        }

        return "com.quatalin.bluetooth.ACTION_GATT_SERVICES_DISCOVERED";
    }

    @Override
    public void characteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        if (gatt == null || characteristic == null)
            return;

        // Android runs one GATT operation at a time, so the TX descriptor write waits for the
        // credits indication instead of following the first descriptor write directly. Only the
        // first indication does it: later ones, during the transfer, leave the set-up alone.
        if (characteristic.getUuid().equals(UART_TX_CREDITS_UUID)) {
            //enable notifications on the TX characteristic

            if (mTxCharacteristic == null) { return; }

            BluetoothGattDescriptor descriptor = mTxCharacteristic.getDescriptor(UUIDHelper.CCC_BITS_UUID);

            if (descriptor == null || Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE))
                return;

            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            gatt.writeDescriptor(descriptor);
        } else if (characteristic.getUuid().equals(UART_TX_UUID)) {
            //if should send an acknowledement
            if (shouldSendAcknowledgment(characteristic.getValue())) {
                // The ack frame is 0xA9 followed by the message counter, and send pads it to 20
                // bytes. The counter is cleared after each ack.
                send(gatt, ByteBuffer.wrap(new byte[] { (byte)0xA9, (byte)messageCounter }));
                messageCounter = 0;
            }
        }
    }

    /**
     * Return if an acknowledgement should be send to TI devices
     *
     * @param data the paquet received in the notification callback
     */
    private boolean shouldSendAcknowledgment(byte[] data) {
        // Not a TI paquet if the size is different from 20
        if (data.length != 20) {
            // Packets of any other length leave all counters unchanged.
            return false;
        }

        // Tio first paquet detection
        if (data[0] == (byte)0x9A) {
            // The byte is sign-extended here and cast back to a byte when echoed, so values above
            // 0x7F round-trip.
            messageCounter = data[1];
            // Get the size
            if (data[2] == (byte)0xFA) {
                if ((data[4] & 0xFF) > BT_MSG_SIZE) {
                    finalSize = data[4]&0xFF;
                    currentSize = 0;
                } else {
                    finalSize = 0;
                }
            }
        }

        // Multi-paquet message detection
        if (finalSize > BT_MSG_SIZE) {
            // A first packet on a block boundary counts as a whole BT_MSG_SIZE block; every other
            // packet counts as 20 bytes. With finalSize 200, the first packet gives 118 and an ack
            // (118 % 118 == 0 and 118 < 200). The count then runs 138, 158, 178, 198, 218; 218
            // reaches 200, so it resets to 0.
            if (data[0] == (byte)0x9A && currentSize % BT_MSG_SIZE == 0) {
                currentSize += BT_MSG_SIZE;
            } else {
                currentSize += BLE_MSG_SIZE;
            }

            // multi-paquet message and next full paquet : need acknowledgment
            if (currentSize % BT_MSG_SIZE == 0 && currentSize < finalSize) {
                return true;
            } else if (currentSize >= finalSize) {
                currentSize = 0;
            }
        }

        return false;
    }

    @Override
    public String descriptorWritten(BluetoothGatt gatt, BluetoothGattDescriptor descripter) {
        // check if the discovery failed and the gatt dropped the connection
        if (gatt == null || descripter == null)
            return null;

        // Only the write of the TX notification descriptor, issued from characteristicChanged,
        // advances setup; other descriptor writes return null.
        if (descripter.getCharacteristic().getUuid().equals(UART_TX_UUID)) {
            if (mRxCreditsCharacteristic == null) {
                return null;
            }

            //set up RX credits characteristic value to
            //allow TI device to send packet to the application.
            //here, credits is set to 200 (0xC8)
            mRxCreditsCharacteristic.setValue(new byte[] { (byte)0xC8 });

            // Connected is reported only if the credits write was started.
            if (gatt.writeCharacteristic(mRxCreditsCharacteristic)) {
                return "com.quatalin.bluetooth.ACTION_GATT_CONNECTED";
            }
        }

        return null;
    }

    @Override
    public boolean read(BluetoothGatt gatt) {
        if (gatt == null)
            return false;

        //an error was detected
        if (mTxCharacteristic == null)
            return false;

        return gatt.readCharacteristic(mTxCharacteristic);
    }

    @Override
    public boolean send(BluetoothGatt gatt, ByteBuffer dataBuffer) {
        if (dataBuffer == null)
            return false;

        //sending data with TI module is 20 bytes length so the array is padded with 0x00 at the end
        byte[] data = new byte[BLE_MSG_SIZE];
        // The length comes from the backing array, not the limit. Longer data is cut to 20 bytes
        // and shorter data is zero-padded, so a 2-byte ack goes out as 2 bytes plus 18 zeros.
        int datalen = dataBuffer.array().length;

        for (int i = 0; i < data.length; i++) {
            if (i < datalen) {
                data[i] = dataBuffer.get(i);
            } else {
                data[i] = 0x00;
            }
        }

        if (gatt == null)
            return false;

        //an error was detected
        if (mRxCharacteristic == null)
            return false;

        mRxCharacteristic.setValue(data);
        return gatt.writeCharacteristic(mRxCharacteristic);
    }

    @Override
    public DeviceTypeName getDeviceTypeName() {
        return DeviceTypeName.TIO;
    }

    // Getter and Setter
    public BluetoothGattCharacteristic getTxCharacteristic() {
        return mTxCharacteristic;
    }

    public void setTxCharacteristic(BluetoothGattCharacteristic mTxCharacteristic) {
        this.mTxCharacteristic = mTxCharacteristic;
    }

    public BluetoothGattCharacteristic getTxCreditsCharacteristic() {
        return mTxCreditsCharacteristic;
    }

    public void setTxCreditsCharacteristic(BluetoothGattCharacteristic mTxCreditsCharacteristic) {
        this.mTxCreditsCharacteristic = mTxCreditsCharacteristic;
    }

    public BluetoothGattCharacteristic getRxCharacteristic() {
        return mRxCharacteristic;
    }

    public void setRxCharacteristic(BluetoothGattCharacteristic mRxCharacteristic) {
        this.mRxCharacteristic = mRxCharacteristic;
    }

    public BluetoothGattCharacteristic getRxCreditsCharacteristic() {
        return mRxCreditsCharacteristic;
    }

    public void setRxCreditsCharacteristic(BluetoothGattCharacteristic mRxCreditsCharacteristic) {
        this.mRxCreditsCharacteristic = mRxCreditsCharacteristic;
    }
}
