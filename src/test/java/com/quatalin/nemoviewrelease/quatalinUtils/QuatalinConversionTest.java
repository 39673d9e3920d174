/*
 * Checks QuatalinConversion's colour and name mappings. getStatColor puts CO2 values into bands
 * whose upper bounds belong to the lower band, and gives pressure the neutral colour. The display
 * names from conversionNomVariable drive the tenth factor and the curve colour, and map back to
 * their variable.
 */
package com.quatalin.nemoviewrelease.quatalinUtils;

import android.graphics.Color;

import com.quatalin.nemoviewrelease.App;
import com.quatalin.nemoviewrelease.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class QuatalinConversionTest {

    /**
     * Expected colours come from the app's resources, so the test follows any change to their
     * values.
     */
    private static int color(int id) {
        return App.getContext().getResources().getColor(id);
    }

    @Test
    public void statColourFollowsTheCo2BandsWithBoundsInTheLowerBand() {
        // 800 is still dark green while 800.5 is green: the bound belongs to the lower band.
        assertEquals(color(R.color.statLevelDarkGreen), QuatalinConversion.getStatColor(Enum_VariableName.ETH_COMM_VAR_NAME_CO2, 800));
        assertEquals(color(R.color.statLevelGreen), QuatalinConversion.getStatColor(Enum_VariableName.ETH_COMM_VAR_NAME_CO2, 800.5));
        assertEquals(color(R.color.statLevelYellow), QuatalinConversion.getStatColor(Enum_VariableName.ETH_COMM_VAR_NAME_CO2, 1100));
        // Likewise 1700 is orange and 1701 red.
        assertEquals(color(R.color.statLevelOrange), QuatalinConversion.getStatColor(Enum_VariableName.ETH_COMM_VAR_NAME_CO2, 1700));
        assertEquals(color(R.color.statLevelRed), QuatalinConversion.getStatColor(Enum_VariableName.ETH_COMM_VAR_NAME_CO2, 1701));
        // pressure has no bands
        assertEquals(color(R.color.statLevelNeutral), QuatalinConversion.getStatColor(Enum_VariableName.ETH_COMM_VAR_NAME_PRESSURE, 1e6));
    }

    @Test
    public void displayNamesDriveTheTenthFactorAndTheCurveColour() {
        // Names come from the conversion itself, so the test does not depend on their wording.
        String co2 = QuatalinConversion.conversionNomVariable(Enum_VariableName.ETH_COMM_VAR_NAME_CO2);
        String temperature = QuatalinConversion.conversionNomVariable(Enum_VariableName.ETH_COMM_VAR_NAME_TEMPERATURE);

        assertTrue(QuatalinConversion.verifBesoinFacteur(co2));
        assertFalse(QuatalinConversion.verifBesoinFacteur(temperature));
        // Temperature curves are drawn in #B40000.
        assertEquals(Color.parseColor("#B40000"), QuatalinConversion.getColorCourbe(temperature));
        // The name "nc" falls back to grey #808080.
        assertEquals(Color.parseColor("#808080"), QuatalinConversion.getColorCourbe("nc"));
        // the short name goes back to its variable, as the Bluetooth stats need
        assertEquals(Enum_VariableName.ETH_COMM_VAR_NAME_CO2, QuatalinConversion.conversionVariableNameToCode(App.getContext(), co2));
    }
}
