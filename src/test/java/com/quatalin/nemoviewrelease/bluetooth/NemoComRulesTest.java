/*
 * Feeds frames built by BtLogger.frame (0xFA, counter, length, command id, payload, CRC) to the
 * static NemoComWrappers parsers, each given the counter it expects. Some parsers depend on state
 * armed beforehand: readParamCalib sets the asked calibration index, getReadData the asked
 * address, and eraseMonitoring clears monitoring stats that later value frames add to. The stats
 * are read through new Supervisor instances, so they are shared rather than kept per instance.
 */
package com.quatalin.nemoviewrelease.bluetooth;

import com.quatalin.nemoviewrelease.Supervisor;
import com.quatalin.nemoviewrelease.bluetooth.dataWrapper.LoggersStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import static com.quatalin.standin.BtLogger.frame;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

/** The rules the Bluetooth jobs rest on in nemocom.c: replies count for their own command only, the calibration loop ends, monitoring stats, the download. */
@RunWith(RobolectricTestRunner.class)
public class NemoComRulesTest {

    /**
     * Little-endian, as the parsers read payloads; bytes not written stay zero.
     */
    private static ByteBuffer payload(int size) {
        return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }

    @Test
    public void aReplyCountsOnlyForTheCommandAndCounterItAnswers() {
        // Counter 5, command 13, payload mode 2 and battery 87.
        byte[] status = frame((byte) 5, 13, new byte[]{2, 87});
        LoggersStatus s = NemoComWrappers.analyseMessageStatus(status, (char) 5);
        assertEquals(2, s.getMode());
        assertEquals(87, s.getBattery());
        // Same frame, but the caller expects counter 6: ignored.
        assertNull(NemoComWrappers.analyseMessageStatus(status, (char) 6));
        // Command 13 | 0x80 is the error form of the reply, so it gives null even with the right
        // counter.
        assertNull(NemoComWrappers.analyseMessageStatus(frame((byte) 5, 13 | 0x80, new byte[]{10}), (char) 5));
        // A status frame handed to the data-header parser is rejected because the command id
        // differs.
        assertNull(NemoComWrappers.analyseMessageDataHeader(status, (char) 5));
    }

    @Test
    public void theCalibrationLoopGoesOnOnlyWhenTheAskedIndexIsGiven() {
        // Asks for index 2 under counter 7; a reply with index 2 moves the loop on to 3.
        new NemoComWrappers().readParamCalib((char) 7, 2);
        assertEquals(3, NemoComWrappers.analyseMessageParamCalib(frame((byte) 7, 73, payload(7).put((byte) 2).array()), (char) 7));
        // a late reply to the same index sent before under another counter counts too
        assertEquals(3, NemoComWrappers.analyseMessageParamCalib(frame((byte) 6, 73, payload(7).put((byte) 2).array()), (char) 7));
        // A reply with index 1 keeps the loop on the asked index 2.
        assertEquals(2, NemoComWrappers.analyseMessageParamCalib(frame((byte) 7, 73, payload(7).put((byte) 1).array()), (char) 7));
    }

    @Test
    public void monitoringStatsAreMinMaxMeanPerVariableOverTheValuesAndEachNewValue() {
        // Starts from empty stats, since earlier frames would otherwise still count.
        new Supervisor().eraseMonitoring();
        assertEquals(0, new Supervisor().getMonitoringStats().length);
        // 2 variables, 3 points: (10, 100), (20, 300), (30, 200)
        ByteBuffer values = payload(8 + 24).putInt(1000).putShort((short) 1).put((byte) 2).put((byte) 3);
        // Values go in hundredths, after time 1000, rate 1, 2 variables and 3 points; per variable
        // the stats are min, max, mean: 10, 30, 20 and 100, 300, 200.
        for (int v : new int[]{10, 100, 20, 300, 30, 200})
            values.putInt(v * 100);
        assertEquals(1000, NemoComWrappers.analyseMessageValues(frame((byte) 1, 17, values.array()), (char) 1).getLastMeasureTime());
        assertArrayEquals(new double[]{10, 30, 20, 100, 300, 200}, new Supervisor().getMonitoringStats(), 1e-9);

        // Time 1001, then 5000 and -10000 hundredths, read as 50 and -100.
        byte[] value = frame((byte) 2, 12, payload(12).putInt(1001).putInt(5000).putInt(-10000).array());
        assertArrayEquals(new double[]{1001, 50, -100}, NemoComWrappers.analyseMessageValue(value, (char) 2), 1e-9);
        // The new point is added to the stats: 10, 20, 30, 50 give min 10, max 50, mean 27.5; 100,
        // 300, 200, -100 give -100, 300, 125.
        assertArrayEquals(new double[]{10, 50, 27.5, -100, 300, 125}, new Supervisor().getMonitoringStats(), 1e-9);
    }

    @Test
    public void downloadTakesOnlyTheAskedAddressAndStoresNoPartialCampaign() {
        // Clears what an earlier download left before asking for address 256 under counter 9.
        NemoComWrappers.resetDowload();
        new NemoComWrappers().getReadData((char) 9, 256);
        // Address 300 is not the one asked for, so no bytes are taken.
        assertEquals(0, NemoComWrappers.analyseMessageReadData(frame((byte) 9, 8, payload(14).putInt(300).array()), (char) 9));
        // 14 payload bytes less the 4-byte address leave 10 data bytes taken.
        assertEquals(10, NemoComWrappers.analyseMessageReadData(frame((byte) 9, 8, payload(14).putInt(256).array()), (char) 9));
        // Ten bytes make no whole campaign, so nothing is stored.
        assertFalse(NemoComWrappers.createResult());
    }
}
