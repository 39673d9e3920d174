/*
 * Builds the request bytes for a command sent to the logger. getCommandHeader maps the numeric id
 * to a W_CmId_t and delegates to the matching NemoComWrappers method, passing the inherited
 * counter and, for commands with an argument, params cast to the type that command expects. Ids
 * without a case here yield null.
 */
package com.quatalin.nemoviewrelease.bluetooth;

import com.quatalin.bluetoothcom.command.DefaultCommand;
import com.quatalin.nemoviewrelease.bluetooth.enums.W_CmId_t;

public class NVBTCommand extends DefaultCommand {


    public NVBTCommand(int cmd) {
        super(cmd);
    }

    /**
     * params carries the command's argument; its runtime type must match the cast applied for that
     * id in getCommandHeader, or a ClassCastException follows.
     */
    public NVBTCommand(int cmd, final Object params) {
        super(cmd, params);
    }

    @Override
    public void setTimeoutForCommandId(int cmId) {
        // Sets the inherited timeout to 300 for every command; cmId is not consulted.
        this.timeout = 300;
    }

    @Override
    public byte[] getCommandHeader() {
        NemoComWrappers nemoComHandler = new NemoComWrappers();
        byte[] res = null;

        W_CmId_t cmdId = W_CmId_t.getCmdId(getCmId());
        switch (cmdId) {
            case ETH_COMM_CMD_GET_STATUS:
                res = nemoComHandler.getStatus(counter);
                break;
            case ETH_COMM_CMD_READ_PARAM:
                res = nemoComHandler.readParam(counter);
                break;
            case NV_CMD_READ_PARAM_VARTYPE:
                // The var-type read takes its index as a String and parses it, while the
                // calibration read takes an Integer; a non-numeric string throws
                // NumberFormatException.
                res = nemoComHandler.readParamVarType(counter, Integer.valueOf((String) this.params));
                break;
            case NV_CMD_READ_PARAM_CALIB:
                res = nemoComHandler.readParamCalib(counter, (Integer) this.params);
                break;
            case ETH_COMM_CMD_GET_VALUE:
                res = nemoComHandler.getValue(counter);
                break;
            case ETH_COMM_CMD_GET_VALUES:
                res = nemoComHandler.getValues(counter);
                break;
            case ETH_COMM_CMD_GET_DATA_HEADER:
                res = nemoComHandler.getDataheader(counter);
                break;
            case NV_CMD_READ_DATA_PAGENUM:
                // Data-page commands from here on, except the measure read, take a single boxed
                // Long.
                res = nemoComHandler.getPageNum(counter, (Long) this.params);
                break;
            case NV_CMD_READ_DATA_BLOCK:
                res = nemoComHandler.getDataBlock(counter, (Long) this.params);
                break;
            case NV_CMD_READ_DATA_START_CAMP:
                res = nemoComHandler.getStartCamp(counter, (Long) this.params);
                break;
            case NV_CMD_READ_DATA_VARTYPE_LIST:
                res = nemoComHandler.getReadDataVarType(counter, (Long) this.params);
                break;
            case NV_CMD_READ_DATA_CALIB:
                res = nemoComHandler.getReadDataCalib(counter, (Long) this.params);
                break;
            case NV_CMD_READ_DATA_MEASURE:
                // The measure read takes a long[] whose first two entries are passed in order, so
                // the array needs at least two elements.
                long[] d = ((long[]) this.params);
                res = nemoComHandler.getReadDataMeasure(counter, d[0], d[1]);
                break;
            case NV_CMD_READ_DATA_EVENT:
                res = nemoComHandler.getReadDataEvent(counter, (Long) this.params);
                break;
            case NV_CMD_READ_DATA_ENDCAMP:
                res = nemoComHandler.getReadDataEndCamp(counter, (Long) this.params);
                break;
            case ETH_COMM_CMD_READ_DATA:
                res = nemoComHandler.getReadData(counter, (Long) this.params);
                break;
            case ETH_COMM_CMD_GET_CAMP_INFO:
                res = nemoComHandler.getCampInfo(counter, (Integer) this.params);
                break;
        }
        return res;
    }
}
