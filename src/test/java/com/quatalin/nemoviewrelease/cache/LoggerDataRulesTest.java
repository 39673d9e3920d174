/*
 * Checks the cache model's rules. CO2 lines, variable code 67, get a " (/10)" label, and
 * CampaignVarData divides their values by ten for the chart, while temperature lines, code 84,
 * stay as they are. A MeasureSet counts as loaded only while its lines hold valNb values.
 * Locus.get24hValues finds lines in a set other than the first one added.
 */
package com.quatalin.nemoviewrelease.cache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoggerDataRulesTest {

    /**
     * One point, key 1000, value 4150.
     */
    private static MeasureData line(long varCode) {
        Map<Long, Double> values = new HashMap<>();
        values.put(1000L, 4150.0);
        // name holds the numeric variable code and unit a numeric type code, as the repository fills them
        return new MeasureData(1, String.valueOf(varCode), "4", values);
    }

    @Test
    public void aCo2LineIsLabelledAndChartedInTenths() {
        MeasureData co2 = line(67);
        assertTrue(co2.getFullLineName().endsWith(" (/10)"));
        // Key 1000 comes out at Date(1000000L), so keys are seconds and chart dates milliseconds;
        // 4150 / 10 = 415.
        CampaignVarData chartLine = new CampaignVarData(67, co2.getFullLineName(), co2.getDateValues());
        // divided once, on the way to the chart
        assertEquals(415.0, chartLine.getValuesForChart().get(new Date(1000000L)), 1e-9);
    }

    @Test
    public void aTemperatureLineKeepsItsValues() {
        MeasureData temperature = line(84);
        assertFalse(temperature.getFullLineName().contains("(/10)"));
        CampaignVarData chartLine = new CampaignVarData(84, temperature.getFullLineName(), temperature.getDateValues());
        assertEquals(4150.0, chartLine.getValuesForChart().get(new Date(1000000L)), 1e-9);
    }

    private static MeasureSet set(long start, long end, int valNb) {
        return new MeasureSet(start, "Hiver", 1, "Lyon", "Mairie", "Salle 1", "alice", start, end, valNb);
    }

    @Test
    public void aSetIsLoadedWhenEachLineHoldsItsValueCount() {
        // valNb 1 against a line holding one value.
        MeasureSet set = set(0, 2000, 1);
        set.addMeasureData(line(84));
        assertTrue(set.isLoaded());
        // The same line now falls one value short of 2.
        set.setValNb(2);
        assertFalse(set.isLoaded());
    }

    @Test
    public void theLastDayMergeTakesTheNextSetWhenTheFirstHasNoLinesYet() {
        // The set added first holds no lines, the second one line; finding one value shows the
        // merge looks past the empty set.
        Locus locus = new Locus(1, 1, 0, 2000);
        locus.addSet(set(1000, 2000, 1));
        MeasureSet earlier = set(0, 1000, 1);
        earlier.addMeasureData(line(84));
        locus.addSet(earlier);
        assertEquals(1, locus.get24hValues().size());
    }
}
