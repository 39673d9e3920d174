/*
 * Pairs each variable-name constant with a fixed numeric code and converts in both directions by a
 * linear scan over values(). The codes are unique but not contiguous (19 is followed by 47), so
 * ordinal() cannot stand in for a code. Both lookups fall back to the reserved code 0, so an
 * unknown input cannot be told apart from RESERVED.
 */
package com.quatalin.nemoviewrelease.quatalinUtils;

public enum Enum_VariableName {

    ETH_COMM_VAR_NAME_RESERVED(0),
    ETH_COMM_VAR_NAME_VAR_1(1),
    ETH_COMM_VAR_NAME_VAR_2(2),
    ETH_COMM_VAR_NAME_VAR_3(3),
    ETH_COMM_VAR_NAME_VAR_4(4),
    ETH_COMM_VAR_NAME_VAR_5(5),
    ETH_COMM_VAR_NAME_VAR_6(6),
    ETH_COMM_VAR_NAME_VAR_7(7),
    ETH_COMM_VAR_NAME_VAR_8(8),
    ETH_COMM_VAR_NAME_VAR_9(9),
    ETH_COMM_VAR_NAME_TEST_0(10),
    ETH_COMM_VAR_NAME_TEST_1(11),
    ETH_COMM_VAR_NAME_TEST_2(12),
    ETH_COMM_VAR_NAME_CO(13),
    ETH_COMM_VAR_NAME_H2S(14),
    ETH_COMM_VAR_NAME_NH3(15),
    ETH_COMM_VAR_NAME_NO2(16),
    ETH_COMM_VAR_NAME_NO(17),
    ETH_COMM_VAR_NAME_O3(18),
    ETH_COMM_VAR_NAME_SO2(19),
    ETH_COMM_VAR_NAME_PM_1(47),
    ETH_COMM_VAR_NAME_PM_0_5(48),
    ETH_COMM_VAR_NAME_PM_2_5(49),
    ETH_COMM_VAR_NAME_PM_10(50),
    ETH_COMM_VAR_NAME_FREE(65),
    ETH_COMM_VAR_NAME_VAR_BATT(66),
    ETH_COMM_VAR_NAME_CO2(67),

    ETH_COMM_VAR_NAME_FORMALDEHYDE(70),
    ETH_COMM_VAR_NAME_HUMIDITY(72),
    ETH_COMM_VAR_NAME_OP420(79),
    ETH_COMM_VAR_NAME_PRESSURE(80),
    ETH_COMM_VAR_NAME_TEMPERATURE(84),
    ETH_COMM_VAR_NAME_BLUE(98),
    ETH_COMM_VAR_NAME_COV(99),
    ETH_COMM_VAR_NAME_FLOW(100),
    ETH_COMM_VAR_NAME_COVT(102),
    ETH_COMM_VAR_NAME_GREEN(103),
    ETH_COMM_VAR_NAME_OP580(111),
    ETH_COMM_VAR_NAME_PID(112),
    ETH_COMM_VAR_NAME_RED(114),
    ETH_COMM_VAR_NAME_TRICHLORAMINE(116),
    ETH_COMM_VAR_NAME_WHITE(119),
    ETH_COMM_VAR_NAME_DATE(122),
    ETH_COMM_VAR_NAME_RADON(123),
    ;

    /**
     * Each constant's code is set once by its constructor.
     */
    private int asCode;


    Enum_VariableName(int asCode) {
        this.asCode = asCode;
    }


    /**
     * A private accessor, used by getVarNameCode.
     */
    private int asCode() {
        return asCode;
    }

    /**
     * Get variable name from its code
     * @param varNameCode variable name code
     * @return variable name, ETH_COMM_VAR_NAME_RESERVED if the code isn't found
     */
    public static Enum_VariableName getVarNameCode(long varNameCode) {


        // values() returns a new array on every call, so each lookup allocates one.
        Enum_VariableName[] values = values();
        Enum_VariableName found = null;

        for ( Enum_VariableName value : values ) {
            // The int code is widened to long for the comparison, so 4294967363 does not match
            // CO2's 67. The scan never breaks early, but the codes are unique, so at most one
            // constant matches.
            if ( value.asCode() == varNameCode)
                found = value;
        }

        // if not found, return RESERVED
        return (found != null) ? found : ETH_COMM_VAR_NAME_RESERVED;
    }

    /**
     * Get varName int from Enum var name
     * @param varName the variable name
     * @return the variable name int, 0 if not found
     */
    public static int getVarNameInt(Enum_VariableName varName) {


        // A null varName matches nothing and yields 0, the same code RESERVED has.
        Enum_VariableName[] values = values();
        int varNameInt = 0;

        for ( Enum_VariableName value : values ) {
            // Identity comparison is enough for enum constants, so this finds the constant's own
            // code.
            if ( value == varName)
                varNameInt = value.asCode;
        }

        return varNameInt;
    }
}
