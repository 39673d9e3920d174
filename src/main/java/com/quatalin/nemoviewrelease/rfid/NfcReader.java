package com.quatalin.nemoviewrelease.rfid;

import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.nfc.tech.NfcV;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.math.BigInteger;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class NfcReader implements NfcAdapter.ReaderCallback {
    private static final String TAG = "<NV_RFID>NfcReader";


    // 5 seconds wait time to signalise the loss of tag
    private final static int WAIT_MS = 5000;

    // Largest memory reachable with a 16-bit block address of 4-byte blocks
    private final static int MAX_TAG_BYTES = 0x10000 * 4;

    private Timer tagLostTimer;
    private boolean tagDefinitelyLost = false;

    // Weak reference to prevent retain loop.
    private WeakReference<AccountCallback> mAccountCallback;

    public interface AccountCallback {
        void onTagDetected();
        void onTagEmptyDiscovered();
        void onTagSizeDiscovered(int size);
        void onTagIOError();
        void onProgressDone(int progress);
        void onAllDataReceived(byte[] data);

        void onTagLost();
    }

    /**
     * Held weakly, so the caller must keep its own reference for as long as a read runs, or get()
     * returns null.
     */
    public NfcReader(AccountCallback accountCallback) {
        mAccountCallback = new WeakReference<>(accountCallback);
    }

    @Override
    public void onTagDiscovered(Tag tag) {
        Log.i(TAG, "New tag discovered");
        // Notify our AccountCallback that a tag is detected
        mAccountCallback.get().onTagDetected();

        boolean reading = true;
        int offset = (byte)0x00;  // start address : low byte
        int addressHigh = 0;      // start address : high byte
        int blocksLeft = 0;       // number of blocks of 128 bytes left to read
        int apduOffset = 1;       // 1 : offset pour le type de commande

        byte[] recvBuffer = null;
        int bufferOffset = 0;

        while (reading) {

            try {
                Log.e( "start address " , String.format(Locale.getDefault(), "%X " + "%X", (byte) addressHigh, (byte) offset));

                // ISO 15693 read multiple blocks: the count 31 asks for 32 blocks of 4 bytes, that
                // is 128 bytes per pass.
                byte[] apdu = { 0x0A,           // Flags
                                (byte) 0x23,    // 0x23 = read multiple blocks ?
                                (byte) offset,      // adresse : low byte
                                (byte) addressHigh, // adresse : high byte
                                31 };           // traitement par lot de 31


                // Find NFC type V tag
                NfcV nfcvTag = null;


                // NDEF tags are read in one go and drop the first 3 payload bytes; the loop is
                // left with reading false, so the data is delivered.
                Ndef ndef = Ndef.get(tag);
                if (ndef != null){
                        ndef.close();
                        ndef.connect();
                    NdefMessage message = ndef.getNdefMessage();
                    NdefRecord[] recs = message.getRecords();
                    NdefRecord rec = recs[0];
                    if (rec != null) {
                        byte[] tnf_payload = rec.getPayload();
                        // Save the job package
                        recvBuffer = new byte[tnf_payload.length-3];
                        System.arraycopy(tnf_payload, 3, recvBuffer, 0, recvBuffer.length);
                    }
                        ndef.close();
                        reading = false;
                        break;
                }

                // Switch to TAG V
                nfcvTag = NfcV.get(tag);

                // Transceive frames
                if (nfcvTag != null) {
                    // Closing first makes every pass run on a new connection.
                    nfcvTag.close();
                    nfcvTag.connect();

                    byte[] responseBuffer = nfcvTag.transceive(apdu);
                    // Byte 0 is the response flags; if it is not 0 the address is not advanced and
                    // the same blocks are asked for again. On the first pass blocksLeft stays 0, so the
                    // loop ends with no data, reported as an I/O error.
                    if (responseBuffer[0] == (byte)0x00) {

                        // First call (blocksLeft == 0) get the number of Tag bytes
                        // bytes [21 to 24] = number of data Bytes (little endian)
                        // byte [25]        = no 'client data' when <= 0
                        if (blocksLeft == 0) {
                            // Get the size of the 'client data'... (Serialized object)
                            int tagSize = new BigInteger(new byte[] {responseBuffer[24], responseBuffer[23], responseBuffer[22], responseBuffer[21]}).intValue();

                            // If 'client data' not exist...or has not yet been recorded in the Tag IC
                            if (responseBuffer[25] <= (byte)0) {
                                // Notify AccountCallback
                                mAccountCallback.get().onTagEmptyDiscovered();
                                // Leaving with break keeps reading true, so
                                // onAllDataReceived is not called.
                                nfcvTag.close();
                                break;
                            }

                            // Size announced by the Tag must fit in its addressable memory
                            if (tagSize < 0 || tagSize >= MAX_TAG_BYTES) {
                                // MAX_TAG_BYTES is 262144; a negative size is rejected here as
                                // well.
                                mAccountCallback.get().onTagIOError();
                                nfcvTag.close();
                                break;
                            }

                            // Get the number of block (1 block = 128 bytes) to read, a last partial one included
                            int blockCount = ( (tagSize + 127)/128 );

                            // Padding for full block size of 128Bytes (block can be not full)
                            int temp = tagSize % 128;
                            // Rounds up to whole 128-byte blocks: 300 gives 300 + 84 = 384.
                            temp = tagSize + (128 - temp);

                            // To save the 'client data'
                            recvBuffer = new byte[temp];
                            blocksLeft = blockCount;

                            // To display progression
                            mAccountCallback.get().onTagSizeDiscovered(temp);
                        }


                        // The first block copied still holds the size header bytes; apduOffset
                        // skips only the flags byte.
                        if (recvBuffer!=null) {
                            // Save the job package
                            System.arraycopy(responseBuffer, apduOffset, recvBuffer,
                                    bufferOffset, ((byte) 0x20 * (byte) 0x04));    // 0x20*04 = 128
                            // Next block will be copied after the precedent block
                            bufferOffset += ((byte) 0x20 * (byte) 0x04);
                        }

                        // Jump to next data line by adding 32 blocks of 4 bytes
                        offset = (byte)(offset + (byte) 0x20);
                        // offset >255 : byte return =0
                        if (offset == (byte)0) {addressHigh++; addressHigh = (byte) addressHigh;}
                        blocksLeft--;


                        // Notify AccountCallback (1 progress bar = 1 block of 128 bytes)
                        mAccountCallback.get().onProgressDone(bufferOffset);
                    } else if (blocksLeft == 0) {
                        mAccountCallback.get().onTagIOError();
                    }
                    Log.e("Response ", ByteArrayToHexString(responseBuffer));
                    
                    nfcvTag.close();

                    // Reset timer about the loss of Tag
                    if (tagLostTimer != null) {
                        updateTagLostTimer();
                    }
                }


            } catch (Exception e) {
                // The tag left the field or failed: the read ends there, reported as a lost tag,
                // and no data is delivered.
                Log.e(TAG, "Error communicating with card: " + e.toString());
                e.printStackTrace();
                mAccountCallback.get().onTagLost();
                break;
            }

            if (blocksLeft <=0)
            {
                reading = false;
            }
        }

        if (recvBuffer!=null && reading==false) {
            Log.e( "Buffer " , NfcReader.ByteArrayToHexString(recvBuffer));
            // Notify AccountCallback with the content data
            mAccountCallback.get().onAllDataReceived(recvBuffer);
        }

    }

    private void updateTagLostTimer() {
        // Sets a repeating timer which flags the Tag as definitely lost
        // every WAIT_MS (5 sec) period
        tagLostTimer = new Timer();
        TimerTask tagLostTimerTask = new TimerTask() {
            @Override
            public void run() {
                // This is called when Tag is definitely lost
                tagDefinitelyLost = true;
            }
        };

        // The first run is after 5000 ms and then again every 5000 ms; it only sets the flag.
        tagLostTimer.schedule(tagLostTimerTask, WAIT_MS, WAIT_MS);
    }


    /*****************************************************************************************/
    /* ****************** GENERIC METHODS TO MANAGE BYTES AND HEXADECIMAL ******************* */
    /*****************************************************************************************/

    private static final byte[] SELECT_OK_SW = {(byte) 0x90, (byte) 0x00};

    private static final String SAMPLE_LOYALTY_CARD_AID = "F222222222";
    private static final String SELECT_APDU_HEADER = "00A40400";

    public static String ByteArrayToHexString(byte[] bytes) {
        final char[] hexArray = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

        char[] hexChars = new char[bytes.length * 2];
        int v;
        for (int j = 0; j < bytes.length; j++) {
            // The mask keeps bytes of 0x80 or more from giving a negative index: {0x0A, 0xFF}
            // gives "0AFF", and an empty array gives "".
            v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }
}
