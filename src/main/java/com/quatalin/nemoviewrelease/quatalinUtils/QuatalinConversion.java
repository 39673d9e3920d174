/*
 * Turns sensor variable codes into what the app displays: localized names, unit suffixes, decimal
 * counts, curve colours and status-level colours. Names go from Enum_VariableName through
 * conversionNomVariable into localized resource strings, and verifBesoinFacteur and getColorCourbe
 * take those same localized strings back as input, so they only match text produced from the same
 * resources. conversionVariableNameToCode reads short codes rather than those localized names, so
 * it does not reverse conversionNomVariable. Status colours come from getStatColor, which hands
 * each measured quantity to its own threshold function comparing against limits in Constants. The
 * methods that read resources go through the global App.getContext(), which must already be
 * available when they run.
 */
package com.quatalin.nemoviewrelease.quatalinUtils;

import android.content.Context;
import android.graphics.Color;

import com.quatalin.nemoviewrelease.App;
import com.quatalin.nemoviewrelease.R;

/**
 * Holds no fields and no state, so every method can be called from anywhere in any order once the
 * application context exists.
 */
public class QuatalinConversion {

    /**
     * Looks up the display name by matching the enum constant and reading the corresponding string
     * resource, so the result follows the device language. Its output is the expected input of
     * verifBesoinFacteur and getColorCourbe.
     */
    public static String conversionNomVariable (Enum_VariableName nameVariable) {
        // The context is fetched before the switch, so it is read even when the result ends up
        // being the literal "nc".
        Context context = App.getContext();
        // "nc" is returned both for ETH_COMM_VAR_NAME_RESERVED and for any enum constant that has
        // no case below, because no branch runs for those.
        String nameVariableString = "nc";

        // Switching on a null enum throws NullPointerException, so callers must pass a non-null
        // value.
        switch (nameVariable) {
            case ETH_COMM_VAR_NAME_RESERVED:
                nameVariableString = "nc";
                break;
            case ETH_COMM_VAR_NAME_VAR_1:
                nameVariableString = context.getString(R.string.ETH_COMM_VARFULLNAME_VAR_1);
                break;
            case ETH_COMM_VAR_NAME_VAR_2:
                nameVariableString = context.getString(R.string.ETH_COMM_VARFULLNAME_VAR_2);
                break;
            case ETH_COMM_VAR_NAME_VAR_3:
                nameVariableString = context.getString(R.string.ETH_COMM_VARFULLNAME_VAR_3);
                break;
            case ETH_COMM_VAR_NAME_VAR_4:
                nameVariableString = context.getString(R.string.ETH_COMM_VARFULLNAME_VAR_4);
                break;
            case ETH_COMM_VAR_NAME_VAR_5:
                nameVariableString = context.getString(R.string.ETH_COMM_VARFULLNAME_VAR_5);
                break;
            case ETH_COMM_VAR_NAME_VAR_6:
                nameVariableString = context.getString(R.string.ETH_COMM_VARFULLNAME_VAR_6);
                break;
            case ETH_COMM_VAR_NAME_VAR_7:
                nameVariableString = context.getString(R.string.ETH_COMM_VARFULLNAME_VAR_7);
                break;
            case ETH_COMM_VAR_NAME_VAR_8:
                nameVariableString = context.getString(R.string.ETH_COMM_VARFULLNAME_VAR_8);
                break;
            case ETH_COMM_VAR_NAME_VAR_9:
                nameVariableString = context.getString(R.string.ETH_COMM_VARFULLNAME_VAR_9);
                break;
            case ETH_COMM_VAR_NAME_TEST_0:
                nameVariableString = context.getString(R.string.ETH_COMM_VARFULLNAME_TEST_0);
                break;
            case ETH_COMM_VAR_NAME_TEST_1:
                nameVariableString = context.getString(R.string.ETH_COMM_VARFULLNAME_TEST_1);
                break;
            case ETH_COMM_VAR_NAME_TEST_2:
                nameVariableString = context.getString(R.string.ETH_COMM_VARFULLNAME_TEST_2);
                break;
            case ETH_COMM_VAR_NAME_CO:
                nameVariableString = context.getString(R.string.ETH_COMM_VARFULLNAME_CO);
                break;
            case ETH_COMM_VAR_NAME_H2S:
                nameVariableString = context.getString(R.string.ETH_COMM_VARFULLNAME_H2S);
                break;
            case ETH_COMM_VAR_NAME_NH3:
                nameVariableString = context.getString(R.string.ETH_COMM_VARFULLNAME_NH3);
                break;
            case ETH_COMM_VAR_NAME_NO2:
                nameVariableString = context.getString(R.string.ETH_COMM_VARFULLNAME_NO2);
                break;
            case ETH_COMM_VAR_NAME_NO:
                nameVariableString = context.getString(R.string.ETH_COMM_VARFULLNAME_NO);
                break;
            case ETH_COMM_VAR_NAME_O3:
                nameVariableString = context.getString(R.string.ETH_COMM_VARFULLNAME_O3);
                break;
            case ETH_COMM_VAR_NAME_SO2:
                nameVariableString = context.getString(R.string.ETH_COMM_VARFULLNAME_SO2);
                break;
            case ETH_COMM_VAR_NAME_PM_1:
                nameVariableString = context.getString(R.string.ETH_COMM_VARFULLNAME_PM_1);
                break;
            case ETH_COMM_VAR_NAME_PM_0_5:
                nameVariableString = context.getString(R.string.ETH_COMM_VARFULLNAME_PM_0_5);
                break;
            case ETH_COMM_VAR_NAME_PM_2_5:
                nameVariableString = context.getString(R.string.ETH_COMM_VARFULLNAME_PM_2_5);
                break;
            case ETH_COMM_VAR_NAME_PM_10:
                nameVariableString = context.getString(R.string.ETH_COMM_VARFULLNAME_PM_10);
                break;
            case ETH_COMM_VAR_NAME_FREE:
                nameVariableString = context.getString(R.string.ETH_COMM_VARFULLNAME_FREE);
                break;
            case ETH_COMM_VAR_NAME_VAR_BATT:
                nameVariableString = context.getString(R.string.ETH_COMM_VARFULLNAME_VAR_BATT);
                break;
            case ETH_COMM_VAR_NAME_CO2:
                nameVariableString = context.getString(R.string.ETH_COMM_VARFULLNAME_CO2);
                break;
            case ETH_COMM_VAR_NAME_FORMALDEHYDE:
                nameVariableString = context.getString(R.string.ETH_COMM_VARFULLNAME_FORMALDEHYDE);
                break;
            case ETH_COMM_VAR_NAME_HUMIDITY:
                nameVariableString = context.getString(R.string.ETH_COMM_VARFULLNAME_HUMIDITY);
                break;
                //only one function for Formaldehyde method
            case ETH_COMM_VAR_NAME_OP420:
                nameVariableString = context.getString(R.string.ETH_COMM_VARFULLNAME_FORMALDEHYDE);
                break;
            case ETH_COMM_VAR_NAME_PRESSURE:
                nameVariableString = context.getString(R.string.ETH_COMM_VARFULLNAME_PRESSURE);
                break;
            case ETH_COMM_VAR_NAME_TEMPERATURE:
                nameVariableString = context.getString(R.string.ETH_COMM_VARFULLNAME_TEMPERATURE);
                break;
            case ETH_COMM_VAR_NAME_BLUE:
                nameVariableString = context.getString(R.string.ETH_COMM_VARFULLNAME_BLUE);
                break;
            case ETH_COMM_VAR_NAME_COV:
                nameVariableString = context.getString(R.string.ETH_COMM_VARFULLNAME_COV);
                break;
            case ETH_COMM_VAR_NAME_FLOW:
                nameVariableString = context.getString(R.string.ETH_COMM_VARFULLNAME_FLOW);
                break;
            case ETH_COMM_VAR_NAME_COVT:
                nameVariableString = context.getString(R.string.ETH_COMM_VARFULLNAME_COVT);
                break;
            case ETH_COMM_VAR_NAME_GREEN:
                nameVariableString = context.getString(R.string.ETH_COMM_VARFULLNAME_GREEN);
                break;
            // OP580 reuses the trichloramine resource, so OP580 and TRICHLORAMINE produce
            // identical names, just as OP420 and FORMALDEHYDE do.
            case ETH_COMM_VAR_NAME_OP580:
                nameVariableString = context.getString(R.string.ETH_COMM_VARFULLNAME_TRICHLORAMINE);
                break;
            case ETH_COMM_VAR_NAME_PID:
                nameVariableString = context.getString(R.string.ETH_COMM_VARFULLNAME_PID);
                break;
            case ETH_COMM_VAR_NAME_RED:
                nameVariableString = context.getString(R.string.ETH_COMM_VARFULLNAME_RED);
                break;
            case ETH_COMM_VAR_NAME_TRICHLORAMINE:
                nameVariableString = context.getString(R.string.ETH_COMM_VARFULLNAME_TRICHLORAMINE);
                break;
            case ETH_COMM_VAR_NAME_WHITE:
                nameVariableString = context.getString(R.string.ETH_COMM_VARFULLNAME_WHITE);
                break;
            case ETH_COMM_VAR_NAME_DATE:
                nameVariableString = context.getString(R.string.ETH_COMM_VARFULLNAME_DATE);
                break;
            // Radon is the only name that is a hard-coded literal rather than a resource, so it
            // stays the same in every language. getColorCourbe compares against the same literal,
            // so changing one requires changing the other.
            case ETH_COMM_VAR_NAME_RADON:
                nameVariableString = "Radon";
                break;
        }
        return nameVariableString;
    }


    /**
     * Maps a short code string to its enum constant with an exact, case-sensitive match. Any
     * unmatched string, including a localized full name from conversionNomVariable, yields
     * ETH_COMM_VAR_NAME_RESERVED, the same result as "nc". A null string throws
     * NullPointerException because Java's string switch calls hashCode on it.
     */
    public static Enum_VariableName conversionVariableNameToCode (Context context, String nameVariableString) {
        // Starting from RESERVED is what makes unknown codes fall back to it: no case assigns
        // anything else unless the string matches.
        Enum_VariableName nameVariable = Enum_VariableName.ETH_COMM_VAR_NAME_RESERVED;
        switch (nameVariableString) {
            case "nc":
                nameVariable = Enum_VariableName.ETH_COMM_VAR_NAME_RESERVED;
                break;
            case "Var1":
                nameVariable = Enum_VariableName.ETH_COMM_VAR_NAME_VAR_1;
                break;
            case "Var2":
                nameVariable = Enum_VariableName.ETH_COMM_VAR_NAME_VAR_2;
                break;
            case "Var3":
                nameVariable = Enum_VariableName.ETH_COMM_VAR_NAME_VAR_3;
                break;
            case "Var4":
                nameVariable = Enum_VariableName.ETH_COMM_VAR_NAME_VAR_4;
                break;
            case "Var5":
                nameVariable = Enum_VariableName.ETH_COMM_VAR_NAME_VAR_5;
                break;
            case "Var6":
                nameVariable = Enum_VariableName.ETH_COMM_VAR_NAME_VAR_6;
                break;
            case "Var7":
                nameVariable = Enum_VariableName.ETH_COMM_VAR_NAME_VAR_7;
                break;
            case "Var8":
                nameVariable = Enum_VariableName.ETH_COMM_VAR_NAME_VAR_8;
                break;
            case "Var9":
                nameVariable = Enum_VariableName.ETH_COMM_VAR_NAME_VAR_9;
                break;
            case "test0":
                nameVariable = Enum_VariableName.ETH_COMM_VAR_NAME_TEST_0;
                break;
            case "test1":
                nameVariable = Enum_VariableName.ETH_COMM_VAR_NAME_TEST_1;
                break;
            case "test2":
                nameVariable = Enum_VariableName.ETH_COMM_VAR_NAME_TEST_2;
                break;
            case "CO":
                nameVariable = Enum_VariableName.ETH_COMM_VAR_NAME_CO;
                break;
            case "H2S":
                nameVariable = Enum_VariableName.ETH_COMM_VAR_NAME_H2S;
                break;
            case "NH3":
                nameVariable = Enum_VariableName.ETH_COMM_VAR_NAME_NH3;
                break;
            case "NO2":
                nameVariable = Enum_VariableName.ETH_COMM_VAR_NAME_NO2;
                break;
            case "NO":
                nameVariable = Enum_VariableName.ETH_COMM_VAR_NAME_NO;
                break;
            case "O3":
                nameVariable = Enum_VariableName.ETH_COMM_VAR_NAME_O3;
                break;
            case "SO2":
                nameVariable = Enum_VariableName.ETH_COMM_VAR_NAME_SO2;
                break;
            case "PM1":
                nameVariable = Enum_VariableName.ETH_COMM_VAR_NAME_PM_1;
                break;
            // The particle-size codes use a comma as decimal separator, so "PM0.5" or "PM2.5"
            // would not match and would return RESERVED.
            case "PM0,5":
                nameVariable = Enum_VariableName.ETH_COMM_VAR_NAME_PM_0_5;
                break;
            case "PM2,5":
                nameVariable = Enum_VariableName.ETH_COMM_VAR_NAME_PM_2_5;
                break;
            case "PM10":
                nameVariable = Enum_VariableName.ETH_COMM_VAR_NAME_PM_10;
                break;
            case "Libre":
                nameVariable = Enum_VariableName.ETH_COMM_VAR_NAME_FREE;
                break;
            case "Bat":
                nameVariable = Enum_VariableName.ETH_COMM_VAR_NAME_VAR_BATT;
                break;
            case "CO2":
                nameVariable = Enum_VariableName.ETH_COMM_VAR_NAME_CO2;
                break;
            // Both "Form" and "Op420" give OP420; no code yields ETH_COMM_VAR_NAME_FORMALDEHYDE.
            // Traced through the rest of the class, "Form" therefore gets 2 decimals from
            // getDecimale and the getFAColor levels from getStatColor, while the FORMALDEHYDE
            // constant would get 1 decimal and a neutral status colour.
            case "Form":
                nameVariable = Enum_VariableName.ETH_COMM_VAR_NAME_OP420;
                break;
            case "H":
                nameVariable = Enum_VariableName.ETH_COMM_VAR_NAME_HUMIDITY;
                break;
            case "Op420":
                nameVariable = Enum_VariableName.ETH_COMM_VAR_NAME_OP420;
                break;
            case "P":
                nameVariable = Enum_VariableName.ETH_COMM_VAR_NAME_PRESSURE;
                break;
            case "T":
                nameVariable = Enum_VariableName.ETH_COMM_VAR_NAME_TEMPERATURE;
                break;
            case "Bleu":
                nameVariable = Enum_VariableName.ETH_COMM_VAR_NAME_BLUE;
                break;
            case "COV":
                nameVariable = Enum_VariableName.ETH_COMM_VAR_NAME_COV;
                break;
            case "Flux":
                nameVariable = Enum_VariableName.ETH_COMM_VAR_NAME_FLOW;
                break;
            case "COVT":
                nameVariable = Enum_VariableName.ETH_COMM_VAR_NAME_COVT;
                break;
            case "Vert":
                nameVariable = Enum_VariableName.ETH_COMM_VAR_NAME_GREEN;
                break;
            case "Op580":
                nameVariable = Enum_VariableName.ETH_COMM_VAR_NAME_OP580;
                break;
            case "PID":
                nameVariable = Enum_VariableName.ETH_COMM_VAR_NAME_PID;
                break;
            case "Rouge":
                nameVariable = Enum_VariableName.ETH_COMM_VAR_NAME_RED;
                break;
            // Like "Op580", the code "Trichlo" maps to OP580, so no code yields
            // ETH_COMM_VAR_NAME_TRICHLORAMINE and trichloramine readings reach getTrichloColor
            // through OP580.
            case "Trichlo":
                nameVariable = Enum_VariableName.ETH_COMM_VAR_NAME_OP580;
                break;
            case "Blanc":
                nameVariable = Enum_VariableName.ETH_COMM_VAR_NAME_WHITE;
                break;
            case "Date":
                nameVariable = Enum_VariableName.ETH_COMM_VAR_NAME_DATE;
                break;
            case "Radon":
                nameVariable = Enum_VariableName.ETH_COMM_VAR_NAME_RADON;
                break;
        }
        return nameVariable;
    }

    /**
     * Gives the unit suffix shown after a value, mostly already wrapped in parentheses so callers
     * can append it directly. Several types deliberately map to an empty string so no suffix is
     * shown. A null argument throws NullPointerException in the switch.
     */
    public static String conversionTypeVariable (Enum_VariableType typeVariable) {
        // This unbracketed "nc" is returned only for a type constant that has no case; DT_Unknown
        // itself returns the bracketed "(nc)", so the two outputs differ.
        String typeVariableString = "nc";
        switch (typeVariable) {
            case DT_Unknown:
                typeVariableString = "(nc)";
                break;
            case DT_OP420:
                typeVariableString = "(µg/m3)";
                break;
            case DT_OP580:
                typeVariableString = "(µg/m3)";
                break;
            case DT_humidity:
                typeVariableString = "(HR%)";
                break;
            case DT_centigrade:
                typeVariableString = "(°C)";
                break;
            case DT_fahrenheit:
                typeVariableString = "(°F)";
                break;
            case DT_surface:
                typeVariableString = "(m2)";
                break;
            case DT_date:
                // Date, plain value, exposure type, trichloramine total and time all produce an
                // empty suffix, so text built as value plus suffix ends right after the value.
                typeVariableString = "";
                break;
            case DT_ug_h:
                typeVariableString = "(µg/h)";
                break;
            case DT_ug_h_m2:
                typeVariableString = "(µg/h/m2)";
                break;
            case DT_ug_m3:
                typeVariableString = "(µg/m3)";
                break;
            case DT_ppm:
                typeVariableString = "(ppm)";
                break;
            case DT_ppb:
                typeVariableString = "(ppb)";
                break;
            case DT_mP:
                typeVariableString = "(mP)";
                break;
            case DT_ccm:
                typeVariableString = "(cm3/m)";
                break;
            case DT_mb:
                typeVariableString = "(mb)";
                break;
            case DT_lm:
                typeVariableString = "(l/m)";
                break;
            case DT_concentration:
                typeVariableString = "(%)";
                break;
            case DT_value:
                typeVariableString = "";
                break;
            case DT_duration:
                // Duration is the only non-empty suffix without parentheses and without a leading
                // space, so appending it straight to a number gives text such as "15min".
                typeVariableString = "min";
                break;
            case DT_typeExpo:
                typeVariableString = "";
                break;
            // The formaldehyde total and the instant measurement both report "(ppb)", while the
            // OP420 and OP580 data types report "(µg/m3)", so the suffix depends on the data type
            // and not on the variable.
            case DT_totalMesureFormaldehyde:
                typeVariableString = "(ppb)";
                break;
            case DT_totalMesureTrichloramine:
                typeVariableString = "";
                break;
            case DT_voltage:
                typeVariableString = "(V)";
                break;
            case DT_Time:
                typeVariableString = "";
                break;
            case DT_instantMesure:
                typeVariableString = "(ppb)";
                break;
            case DT_pci_L:
                typeVariableString = "(Bq/m3)";
                break;
        }
        return typeVariableString;
    }

    //indique si une variable doit être multipliée par un facteur
    public static boolean verifBesoinFacteur (String nameVariable) {

        // Starts false and each following line can only switch it to true, never back, so the
        // result is true if any of the twelve names matches. Matching uses the localized full
        // names, so the argument must come from conversionNomVariable. For example, the name of
        // VAR_3, COV, pressure or CO2 returns true, while the name of OP420 or temperature returns
        // false.
        boolean needFactor = false;

        // The ternary chain does not stop at the first match, so all twelve resource strings are
        // read on every call. A null argument throws NullPointerException here, on the first
        // equals call.
        needFactor = (nameVariable.equals(App.getContext().getString(R.string.ETH_COMM_VARFULLNAME_COV)))? true : needFactor;
        needFactor = (nameVariable.equals(App.getContext().getString(R.string.ETH_COMM_VARFULLNAME_PRESSURE)))? true : needFactor;
        needFactor = (nameVariable.equals(App.getContext().getString(R.string.ETH_COMM_VARFULLNAME_CO2)))? true : needFactor;
        needFactor = (nameVariable.equals(App.getContext().getString(R.string.ETH_COMM_VARFULLNAME_VAR_1)))? true : needFactor;
        needFactor = (nameVariable.equals(App.getContext().getString(R.string.ETH_COMM_VARFULLNAME_VAR_2)))? true : needFactor;
        needFactor = (nameVariable.equals(App.getContext().getString(R.string.ETH_COMM_VARFULLNAME_VAR_3)))? true : needFactor;
        needFactor = (nameVariable.equals(App.getContext().getString(R.string.ETH_COMM_VARFULLNAME_VAR_4)))? true : needFactor;
        needFactor = (nameVariable.equals(App.getContext().getString(R.string.ETH_COMM_VARFULLNAME_VAR_5)))? true : needFactor;
        needFactor = (nameVariable.equals(App.getContext().getString(R.string.ETH_COMM_VARFULLNAME_VAR_6)))? true : needFactor;
        needFactor = (nameVariable.equals(App.getContext().getString(R.string.ETH_COMM_VARFULLNAME_VAR_7)))? true : needFactor;
        needFactor = (nameVariable.equals(App.getContext().getString(R.string.ETH_COMM_VARFULLNAME_VAR_8)))? true : needFactor;
        needFactor = (nameVariable.equals(App.getContext().getString(R.string.ETH_COMM_VARFULLNAME_VAR_9)))? true : needFactor;

        return needFactor;
    }


    //Returns the curve colour for the given variable name
    public static int getColorCourbe(String nameVariable) {
        // Chooses a fixed plotting colour by comparing the localized display name, as produced by
        // conversionNomVariable, against each resource string in turn; the first match wins. Every
        // path through the chain assigns a value, including the final else, so the initial BLACK
        // only survives where a branch assigns it, as CO2 does.
        int colorReturn = Color.BLACK;

        // Date and temperature are given the same colour value, and the formaldehyde and
        // trichloramine names share one, which also covers OP420 and OP580 because
        // conversionNomVariable gives them those names. Names with no branch, such as CO, NO2, the
        // numbered variables or the battery, all fall through to the final else and share its
        // colour. A null name throws NullPointerException on the first equals.
        if (nameVariable.equals(App.getContext().getString(R.string.ETH_COMM_VARFULLNAME_DATE)))
            colorReturn = Color.parseColor("#B40000");
        else if (nameVariable.equals(App.getContext().getString(R.string.ETH_COMM_VARFULLNAME_PRESSURE)))
            colorReturn = Color.parseColor("#008000");
        else if (nameVariable.equals(App.getContext().getString(R.string.ETH_COMM_VARFULLNAME_HUMIDITY)))
            colorReturn = Color.parseColor("#000080");
        else if (nameVariable.equals(App.getContext().getString(R.string.ETH_COMM_VARFULLNAME_CO2)))
            colorReturn = Color.BLACK;
        else if (nameVariable.equals(App.getContext().getString(R.string.ETH_COMM_VARFULLNAME_TEMPERATURE)))
            colorReturn = Color.parseColor("#B40000");
        else if (nameVariable.equals(App.getContext().getString(R.string.ETH_COMM_VARFULLNAME_COV)))
            colorReturn = Color.parseColor("#B46E00");
        else if (nameVariable.equals(App.getContext().getString(R.string.ETH_COMM_VARFULLNAME_FORMALDEHYDE)) || nameVariable.equals(App.getContext().getString(R.string.ETH_COMM_VARFULLNAME_TRICHLORAMINE)))
            colorReturn = Color.parseColor("#800080");
        else if ((nameVariable.equals(App.getContext().getString(R.string.ETH_COMM_VARFULLNAME_PM_1))))
            colorReturn = Color.rgb(96, 96, 0);
        else if ((nameVariable.equals(App.getContext().getString(R.string.ETH_COMM_VARFULLNAME_COVT))))
            colorReturn = Color.parseColor("#CC0066");
        else if ((nameVariable.equals(App.getContext().getString(R.string.ETH_COMM_VARFULLNAME_PID))))
            colorReturn = Color.rgb(0, 102, 102);
        else if ((nameVariable.equals(App.getContext().getString(R.string.ETH_COMM_VARFULLNAME_PM_0_5))))
            colorReturn = Color.rgb(204, 102, 0);
        else if ((nameVariable.equals(App.getContext().getString(R.string.ETH_COMM_VARFULLNAME_PM_2_5))))
            colorReturn = Color.rgb(153, 76, 0);
        else if ((nameVariable.equals(App.getContext().getString(R.string.ETH_COMM_VARFULLNAME_PM_10))))
            colorReturn = Color.rgb(102, 0, 0);
        else if ((nameVariable.equals("Radon")))
            colorReturn = Color.rgb(252, 149, 0);
        else
            colorReturn = Color.parseColor("#808080");

        return colorReturn;
    }

    /**
     * Returns how many decimal places to show for a variable. Any constant not listed keeps the
     * default of 3, for example CO, NH3, PM_1, the numbered variables, the battery and the date.
     */
    public static int getDecimale (Enum_VariableName var) {
        int decimale = 3;

        switch (var) {
            // Cases without a break fall through, so every constant in this group ends at the
            // single assignment of 0.
            case ETH_COMM_VAR_NAME_H2S:
            case ETH_COMM_VAR_NAME_NO2:
            case ETH_COMM_VAR_NAME_NO:
            case ETH_COMM_VAR_NAME_O3:
            case ETH_COMM_VAR_NAME_SO2:
            case ETH_COMM_VAR_NAME_PM_0_5:
            case ETH_COMM_VAR_NAME_PM_2_5:
            case ETH_COMM_VAR_NAME_PM_10:
            case ETH_COMM_VAR_NAME_CO2:
            case ETH_COMM_VAR_NAME_HUMIDITY:
            case ETH_COMM_VAR_NAME_PRESSURE:
            case ETH_COMM_VAR_NAME_COV:
            case ETH_COMM_VAR_NAME_PID:
            case ETH_COMM_VAR_NAME_RADON:
                decimale = 0;
                break;

            // FORMALDEHYDE and TRICHLORAMINE get one decimal here, while OP420 and OP580, which
            // conversionVariableNameToCode returns for the formaldehyde and trichloramine codes,
            // get two in the next group.
            case ETH_COMM_VAR_NAME_FORMALDEHYDE:
            case ETH_COMM_VAR_NAME_TEMPERATURE:
            case ETH_COMM_VAR_NAME_COVT:
            case ETH_COMM_VAR_NAME_TRICHLORAMINE:
                decimale = 1;
                break;

            // This last group has no break because nothing follows it; if a case group is added
            // below it, a break must be added here or OP420 and OP580 would fall into the new
            // assignment.
            case ETH_COMM_VAR_NAME_OP420:
            case ETH_COMM_VAR_NAME_OP580:
                decimale = 2;
        }

        return decimale;
    }

    /**
     * Picks a status-level colour for a measured value by dispatching on the variable to its
     * threshold function. Variables with no case, such as PM_1, NO2, CO, FORMALDEHYDE and
     * TRICHLORAMINE, keep the neutral colour, and a null variable throws NullPointerException in
     * the switch.
     */
    public static int getStatColor(Enum_VariableName typeVariable, double value) {
        int color = App.getContext().getResources().getColor(R.color.statLevelNeutral);

        switch (typeVariable) {
            case ETH_COMM_VAR_NAME_PM_2_5:
                color = getPM25Color(value);
                break;
            case ETH_COMM_VAR_NAME_PM_10:
                color = getPM10Color(value);
                break;
            case ETH_COMM_VAR_NAME_CO2:
                color = getCO2Color(value);
                break;
            case ETH_COMM_VAR_NAME_HUMIDITY:
                color = getHumColor(value);
                break;
            case ETH_COMM_VAR_NAME_TEMPERATURE:
                color = getTempColor(value);
                break;
            case ETH_COMM_VAR_NAME_PRESSURE:
                // Pressure is routed to a function that ignores the value, so pressure readings
                // always show the neutral colour.
                color = getPressColor();
                break;
            case ETH_COMM_VAR_NAME_OP420:
                color = getFAColor(value);
                break;
            case ETH_COMM_VAR_NAME_COV:
                color = getCOVColor(value);
                break;
            case ETH_COMM_VAR_NAME_COVT:
                color = getCOVTColor(value);
                break;
            case ETH_COMM_VAR_NAME_OP580:
                color = getTrichloColor(value);
                break;
        }
        return color;
    }

    /**
     * Tests the thresholds from the highest band down with strict greater-than, so the first
     * exceeded limit decides the colour and a value exactly on a limit belongs to the band below
     * it. For example, a value equal to PM10_ORANGE_MAX is not greater than it, fails the red test
     * and is then checked against PM10_YELLOW_MAX. A NaN value fails every comparison and comes
     * out dark green.
     */
    private static int getPM10Color(double value) {
        if(value  > Constants.PM10_ORANGE_MAX) {
            return App.getContext().getResources().getColor(R.color.statLevelRed);
        }
        else if (value > Constants.PM10_YELLOW_MAX) {
            return App.getContext().getResources().getColor(R.color.statLevelOrange);
        }
        else if (value > Constants.PM10_GREEN_MAX) {
            return App.getContext().getResources().getColor(R.color.statLevelYellow);
        }
        else if (value > Constants.PM10_DARKGREEN_MAX) {
            return App.getContext().getResources().getColor(R.color.statLevelGreen);
        }
        else {
            return App.getContext().getResources().getColor(R.color.statLevelDarkGreen);
        }
    }

    /**
     * Follows the same five-level descending scheme as getPM10Color, using the PM25 limits; a
     * value exactly on PM25_GREEN_MAX is therefore green, not yellow, provided it exceeds
     * PM25_DARKGREEN_MAX.
     */
    private static int getPM25Color(double value) {

        if(value  > Constants.PM25_ORANGE_MAX) {
            return App.getContext().getResources().getColor(R.color.statLevelRed);
        }
        else if (value > Constants.PM25_YELLOW_MAX) {
            return App.getContext().getResources().getColor(R.color.statLevelOrange);
        }
        else if (value > Constants.PM25_GREEN_MAX) {
            return App.getContext().getResources().getColor(R.color.statLevelYellow);
        }
        else if (value > Constants.PM25_DARKGREEN_MAX) {
            return App.getContext().getResources().getColor(R.color.statLevelGreen);
        }
        else {
            return App.getContext().getResources().getColor(R.color.statLevelDarkGreen);
        }
    }

    /**
     * Applies the same five-level descending scheme to the COVT limits, so values on a boundary
     * drop to the lower band and NaN ends in dark green.
     */
    private static int getCOVTColor(double value) {
        if(value  > Constants.COVT_ORANGE_MAX) {
            return App.getContext().getResources().getColor(R.color.statLevelRed);
        }
        else if (value > Constants.COVT_YELLOW_MAX) {
            return App.getContext().getResources().getColor(R.color.statLevelOrange);
        }
        else if (value > Constants.COVT_GREEN_MAX) {
            return App.getContext().getResources().getColor(R.color.statLevelYellow);
        }
        else if (value > Constants.COVT_DARKGREEN_MAX) {
            return App.getContext().getResources().getColor(R.color.statLevelGreen);
        }
        else {
            return App.getContext().getResources().getColor(R.color.statLevelDarkGreen);
        }

    }

    /**
     * Has only two levels. Subtracting 0.01 moves the red boundary just below TRICHLO_RED_MAX: for
     * a limit L, a value of L minus 0.005 is greater than L minus 0.01 and already shows red,
     * while L minus 0.02 stays dark green.
     */
    private static int getTrichloColor(double value) {
        if(value > (Constants.TRICHLO_RED_MAX - 0.01)) {
            return App.getContext().getResources().getColor(R.color.statLevelRed);
        }
        else {
            return App.getContext().getResources().getColor(R.color.statLevelDarkGreen);
        }
    }

    /**
     * Unlike the other threshold functions, the bands here use inclusive upper limits, so a value
     * exactly on FA_GOOD_THRESHOLD is green rather than yellow. The lower-bound half of each test
     * repeats what the failed previous branch already guarantees.
     */
    private static int getFAColor(double value) {
        // An exact zero is singled out and shown neutral before the band tests; without this check
        // it would satisfy the first band and show dark green.
        if(value == 0) {
            return App.getContext().getResources().getColor(R.color.statLevelNeutral);
        }
        else if(value <= Constants.FA_VERYGOOD_THRESHOLD) {
            return App.getContext().getResources().getColor(R.color.statLevelDarkGreen);
        }
        else if (value > Constants.FA_VERYGOOD_THRESHOLD && value <= Constants.FA_GOOD_THRESHOLD) {
            return App.getContext().getResources().getColor(R.color.statLevelGreen);
        }
        else if (value > Constants.FA_GOOD_THRESHOLD && value <= Constants.FA_TOLERABLE_THRESHOLD) {
            return App.getContext().getResources().getColor(R.color.statLevelYellow);
        }
        else if (value > Constants.FA_TOLERABLE_THRESHOLD && value <= Constants.FA_DANGER_THRESHOLD) {
            return App.getContext().getResources().getColor(R.color.statLevelOrange);
        }
        else if (value > Constants.FA_DANGER_THRESHOLD) {
            return App.getContext().getResources().getColor(R.color.statLevelRed);
        }
        else {
            return App.getContext().getResources().getColor(R.color.statLevelNeutral);
        }
    }

    /**
     * Takes no value at all, so pressure always shows the neutral colour whatever the reading.
     */
    private static int getPressColor() {
        return App.getContext().getResources().getColor(R.color.statLevelNeutral);
    }

    /**
     * Uses nested bands on both sides of a central range, tested from the outermost range inward:
     * a value outside the orange range is red, outside yellow is orange, outside green is yellow,
     * outside dark green is green, and only values inside the innermost range are dark green.
     * Bounds are compared strictly, so a value equal to HUM_ORANGE_MIN is not red and goes on to
     * the next test; NaN passes no test and comes out dark green.
     */
    private static int getHumColor(double value) {
        if ((value < Constants.HUM_ORANGE_MIN) || (value > Constants.HUM_ORANGE_MAX)) {
            return App.getContext().getResources().getColor(R.color.statLevelRed);
        }
        else if ((value < Constants.HUM_YELLOW_MIN) || (value > Constants.HUM_YELLOW_MAX)) {
            return App.getContext().getResources().getColor(R.color.statLevelOrange);
        }
        else if ((value < Constants.HUM_GREEN_MIN) || (value > Constants.HUM_GREEN_MAX)) {
            return App.getContext().getResources().getColor(R.color.statLevelYellow);
        }
        else if ((value < Constants.HUM_DARKGREEN_MIN) || (value > Constants.HUM_DARKGREEN_MAX)) {
            return App.getContext().getResources().getColor(R.color.statLevelGreen);
        }
        else {
            return App.getContext().getResources().getColor(R.color.statLevelDarkGreen);
        }
    }

    /**
     * Applies the same two-sided nested-band logic as getHumColor with the temperature limits, so
     * a value exactly on a MIN or MAX limit stays in the inner band. A reading above
     * TEMP_ORANGE_MAX or below TEMP_ORANGE_MIN shows red.
     */
    private static int getTempColor(double value) {
        if ((value < Constants.TEMP_ORANGE_MIN) || (value > Constants.TEMP_ORANGE_MAX)) {
            return App.getContext().getResources().getColor(R.color.statLevelRed);
        }
        else if ((value < Constants.TEMP_YELLOW_MIN) || (value > Constants.TEMP_YELLOW_MAX)) {
            return App.getContext().getResources().getColor(R.color.statLevelOrange);
        }
        else if ((value < Constants.TEMP_GREEN_MIN) || (value > Constants.TEMP_GREEN_MAX)) {
            return App.getContext().getResources().getColor(R.color.statLevelYellow);
        }
        else if ((value < Constants.TEMP_DARKGREEN_MIN) || (value > Constants.TEMP_DARKGREEN_MAX)) {
            return App.getContext().getResources().getColor(R.color.statLevelGreen);
        }
        else {
            return App.getContext().getResources().getColor(R.color.statLevelDarkGreen);
        }
    }

    /**
     * Has four levels instead of five: the lowest band is green, and there is no dark green level.
     * As elsewhere, the strict greater-than puts a value exactly on a limit into the lower band,
     * and NaN ends in the final green branch.
     */
    private static int getCOVColor(double value) {
        if(value > Constants.COV_ORANGE_MAX) {
            return App.getContext().getResources().getColor(R.color.statLevelRed);
        }
        else if (value > Constants.COV_YELLOW_MAX) {
           return App.getContext().getResources().getColor(R.color.statLevelOrange);
        }
        else if (value > Constants.COV_GREEN_MAX) {
            return App.getContext().getResources().getColor(R.color.statLevelYellow);
        }
        else{
            return App.getContext().getResources().getColor(R.color.statLevelGreen);
        }
    }

    /**
     * Uses the same five-level descending scheme with strict comparisons as the particle
     * functions, applied to the CO2 limits; a value exactly on CO2_YELLOW_MAX is yellow unless it
     * also fails the green test, and NaN shows dark green.
     */
    private static int getCO2Color(double value) {
        if(value  > Constants.CO2_ORANGE_MAX) {
            return App.getContext().getResources().getColor(R.color.statLevelRed);
        }
        else if (value > Constants.CO2_YELLOW_MAX) {
            return App.getContext().getResources().getColor(R.color.statLevelOrange);
        }
        else if (value > Constants.CO2_GREEN_MAX) {
            return App.getContext().getResources().getColor(R.color.statLevelYellow);
        }
        else if (value > Constants.CO2_DARKGREEN_MAX) {
            return App.getContext().getResources().getColor(R.color.statLevelGreen);
        }
        else {
            return App.getContext().getResources().getColor(R.color.statLevelDarkGreen);
        }
    }
}
