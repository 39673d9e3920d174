/*
 * Pairs each data-type constant with a numeric code and looks up a constant from its code by
 * scanning values(). Unknown codes fall back to DT_Unknown, whose code is 0.
 */
package com.quatalin.nemoviewrelease.quatalinUtils;

public enum Enum_VariableType {

    DT_Unknown(0),
    DT_OP420(1),
    DT_OP580(2),
    DT_humidity(3),
    DT_centigrade(4),
    DT_fahrenheit(5),
    DT_surface(6),
    DT_date(7),
    DT_ug_h(8),
    DT_ug_h_m2(9),
    DT_ug_m3(10),
    DT_ppm(11),
    DT_ppb(12),
    DT_mP(13),
    DT_ccm(14),
    DT_mb(15),
    DT_lm(16),
    //17, 18, 19, 20, 21, 22, 23, 24,

    DT_concentration(25),
    //26, 27, 28, 29, 30,
    DT_value(31),

    //32, 33, 34, 35, 36, 37, 38,
    DT_duration(39),

    DT_typeExpo(40),
    DT_totalMesureFormaldehyde(41),
    DT_totalMesureTrichloramine(42),
    DT_voltage(43),
    DT_Time(44),
    DT_instantMesure(45),
    DT_OpticalMeasureError(46),
    DT_pci_L(47),


    /**
     * Holds 48, one past the highest real code, 47.
     */
    DT_LastDataType(48);

    /**
     * Each constant's code is set once by its constructor.
     */
    private int asCode;

    Enum_VariableType(int asCode) {
        this.asCode = asCode;
    }

    private int asCode() {
        return asCode;
    }

    /**
     * Get variable type from its code
     * @param varTypeCode variable type code
     * @return variable type, DT_Unknown if the code isn't found
     */
    public static Enum_VariableType getVarTypeCode(int varTypeCode) {


        // For example, 25 returns DT_concentration, while 26 has no constant and returns
        // DT_Unknown.
        Enum_VariableType[] values = values();
        Enum_VariableType found = null;

        for ( Enum_VariableType value : values ) {
            // Codes 17–24, 26–30 and 32–38 match no constant, so each of them falls through to
            // DT_Unknown.
            if ( value.asCode() == varTypeCode)
                found = value;
        }

        // if not found, return DT_Unknown
        return (found != null) ? found : DT_Unknown;
    }


}
