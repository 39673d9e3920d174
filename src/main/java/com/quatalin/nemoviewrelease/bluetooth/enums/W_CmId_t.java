package com.quatalin.nemoviewrelease.bluetooth.enums;

/**
 * Command identifiers with the numeric code each one carries. Codes run 1 to 23, then 62 to 73;
 * values in the gap map to no constant.
 */
public enum W_CmId_t {
    ETH_COMM_CMD_ANNOUCE            (1),
    ETH_COMM_CMD_REQ_ID             (2),
    ETH_COMM_CMD_READ_PARAM         (3),
    ETH_COMM_CMD_WRITE_PARAM        (4),
    ETH_COMM_CMD_SET_MODE           (5),    // Set logger operating mode
    ETH_COMM_CMD_GET_MODE           (6),
    ETH_COMM_CMD_GET_DATA_HEADER    (7),
    ETH_COMM_CMD_READ_DATA          (8),    // Read campaign data
    ETH_COMM_CMD_ERASE_DATA         (9),    // Erase campaign data
    ETH_COMM_CMD_SET_REF            (10),
    ETH_COMM_CMD_SET_DATE           (11),
    ETH_COMM_CMD_GET_VALUE          (12),
    ETH_COMM_CMD_GET_STATUS         (13),   // Get logger status
    ETH_COMM_CMD_WRITE_SECU_PARAM   (14),
    ETH_COMM_CMD_IDENTIFY           (15),
    ETH_COMM_CMD_EXTENDED_CMD       (16),
    ETH_COMM_CMD_GET_VALUES         (17),
    ETH_COMM_CMD_GET_DAUGHTER_INFO  (18),  // Get information about the attached daughter board
    ETH_COMM_CMD_READ_DAUGHTER_MEM  (19),  // Read the daughter board memory
    ETH_COMM_CMD_WRITE_DAUGHTER_MEM (20),  // Write the daughter board memory
    ETH_COMM_CMD_SET_SIGFOX_CONF       (21),// set Sigfox configuration
    ETH_COMM_CMD_GET_SIGFOX_CONF       (22),// get Sigfox configuration
    ETH_COMM_CMD_GET_CAMP_INFO       (23),// get the current campaign information
    ETH_COMM_CMD_START_RADIO         (62),
    NV_CMD_READ_PARAM_VARTYPE       (63),  // Read parameter of a specified type
    NV_CMD_READ_DATA_PAGENUM        (64),  // Read campaign data page number
    NV_CMD_READ_DATA_BLOCK          (65),  // Read block of data
    NV_CMD_READ_DATA_START_CAMP     (66),
    NV_CMD_READ_DATA_VARTYPE_LIST   (67),
    NV_CMD_READ_DATA_CALIB          (68),
    NV_CMD_READ_DATA_MEASURE        (69),
    NV_CMD_READ_DATA_EVENT          (70),
    NV_CMD_READ_DATA_ENDCAMP        (71),
    NV_COMMANDLOST                  (72),
    NV_CMD_READ_PARAM_CALIB         (73);  // read calibration parameter

    private int asCode;

    private int asCode(){
        return asCode;
    }

    W_CmId_t(int byteCode) {
        this.asCode = byteCode;
    }

    /**
     * Maps a numeric code to its constant by a linear scan. Codes are unique, so at most one
     * matches; an unknown code such as 30 returns null.
     */
    public static W_CmId_t getCmdId(int code){
        W_CmId_t[] nomValues = values();
        W_CmId_t cmId = null;
        for (W_CmId_t Cm: nomValues) {
            if(Cm.asCode() == code){
                cmId = Cm;
            }
        }

        return cmId;
    }

    /**
     * Reverse of getCmdId. A null argument matches no constant and yields 0, a code no constant
     * uses.
     */
    public static int getCmdIdInt(W_CmId_t eId){
        W_CmId_t[] nomValues = values();
        int eIdInt = 0;
        for (W_CmId_t id: nomValues) {
            if(id == eId){
                eIdInt = id.asCode;
            }
        }

        return eIdInt;
    }
}
