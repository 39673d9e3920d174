/*
 * Decodes replies from a logger reached through an RFDuino link, using one shared proxy. The proxy
 * holds the command it last sent in currentCommand. When a reply arrives, that command's id
 * selects the matching NemoComWrappers parser, which is given the command's counter. A non-null
 * result clears the pending command and is handed to the delegate. A reply that arrives with no
 * pending command is reported to the delegate as a lost command.
 */
package com.quatalin.nemoviewrelease.bluetooth;

import android.util.Log;

import com.quatalin.bluetoothcom.command.DefaultCommand;
import com.quatalin.bluetoothcom.deviceProxy.BTDeviceProxyDelegate;
import com.quatalin.bluetoothcom.deviceProxy.RFDuinoDeviceProxy;
import com.quatalin.nemoviewrelease.bluetooth.enums.W_CmId_t;

/**
 * RFDuinoProxy construit à partir d'un Proxy
 */
public class RFDuinoNemoProxy extends RFDuinoDeviceProxy {

    /**
     * Instance static de la classe
     */
    private static RFDuinoNemoProxy instance;

    /**
     * Builds the proxy on the first call only; the delegate passed then is kept, and any delegate
     * passed on later calls is ignored in favour of the existing instance.
     */
    public static RFDuinoNemoProxy getInstance(BTDeviceProxyDelegate delegate){
        if(instance == null){
            instance = new RFDuinoNemoProxy(delegate);
        }
        return instance;
    }

    /**
     * Constructeur Privé
     * @param delegate côté activité
     */
    private RFDuinoNemoProxy(BTDeviceProxyDelegate delegate){
        super(delegate);
    }

    /**
     * Analyse le message en cour en initialisant les différent paramètre du logger
     */
    @Override
    public void analyseMessage() {
        // Stays null when the command id matches no case below, which leaves the command pending
        // and sends no callback.
        Object obj = null;
        Log.e("analyse message", "received");
        // Raw bytes of the reply; each parser receives them together with the counter of the
        // command they answer.
        byte[] data = currentReceiving.getCurrentData();
        if(currentCommand != null){
            Log.e("analyse message", "command not null");
            // Maps the numeric id stored on the pending command to its enum so the switch can pick
            // the parser.
            W_CmId_t cmd_id = W_CmId_t.getCmdId(currentCommand.getCmId());
            switch(cmd_id){
                case ETH_COMM_CMD_GET_STATUS:
                    obj = NemoComWrappers.analyseMessageStatus(data, currentCommand.getCounter());
                    break;
                case ETH_COMM_CMD_READ_PARAM:
                    obj = NemoComWrappers.analyseMessageParam(data, currentCommand.getCounter());
                    break;
                case NV_CMD_READ_PARAM_VARTYPE:
                    // The command's params must be a String holding a decimal variable count, e.g.
                    // "4" gives 4L; any other params type fails the cast and non-numeric text
                    // makes Long.valueOf throw NumberFormatException.
                    obj = NemoComWrappers.analyseMessageParamVarType(data, currentCommand.getCounter(), Long.valueOf((String)((DefaultCommand)currentCommand).getParams()));
                    break;
                case NV_CMD_READ_PARAM_CALIB:
                    // The int result is autoboxed into an Integer, so this case, like the long
                    // from analyseMessageReadData, never yields null and always completes the
                    // command.
                    obj = NemoComWrappers.analyseMessageParamCalib(data, currentCommand.getCounter());
                    break;
                case ETH_COMM_CMD_GET_VALUE:
                    obj = NemoComWrappers.analyseMessageValue(data, currentCommand.getCounter());
                    break;
                case ETH_COMM_CMD_GET_VALUES:
                    obj = NemoComWrappers.analyseMessageValues(data, currentCommand.getCounter());
                    break;
                case ETH_COMM_CMD_GET_DATA_HEADER:
                    obj = NemoComWrappers.analyseMessageDataHeader(data, currentCommand.getCounter());
                    break;
                case NV_CMD_READ_DATA_PAGENUM:
                    obj = NemoComWrappers.analyseMessageReadPageNum(data, currentCommand.getCounter());
                    break;
                case NV_CMD_READ_DATA_BLOCK:
                    obj = NemoComWrappers.analyseMessageReadDataBlock(data, currentCommand.getCounter());
                    break;
                case NV_CMD_READ_DATA_START_CAMP:
                    obj = NemoComWrappers.analyseMessageReadStartCamp(data, currentCommand.getCounter());
                    break;
                case NV_CMD_READ_DATA_VARTYPE_LIST:
                    obj = NemoComWrappers.analyseMessageReadVarType(data, currentCommand.getCounter());
                    break;
                case NV_CMD_READ_DATA_CALIB:
                    obj = NemoComWrappers.analyseMessageReadCalib(data, currentCommand.getCounter());
                    break;
                case NV_CMD_READ_DATA_MEASURE:
                    // Params must be a long array with at least two entries; entry 1 is passed as
                    // the size of the variable type list, e.g. params {0, 6} passes 6.
                    obj = NemoComWrappers.analyseMessageReadMeasure(data, currentCommand.getCounter(), ((long[])((DefaultCommand)currentCommand).getParams())[1]);
                    break;
                case NV_CMD_READ_DATA_ENDCAMP:
                    obj = NemoComWrappers.analyseMessagereadEndCamp(data, currentCommand.getCounter());
                    break;
                case ETH_COMM_CMD_READ_DATA:
                    obj = NemoComWrappers.analyseMessageReadData(data, currentCommand.getCounter());
                    break;
                case ETH_COMM_CMD_GET_CAMP_INFO:
                    obj = NemoComWrappers.analyseMessageCampInfo(data, currentCommand.getCounter());
                    break;
            }
            // A null parser result keeps currentCommand set, so the same command is still the one
            // matched against the next reply.
            if(obj != null){
                // Cleared before the callback, so a command set while the delegate runs is not
                // erased afterwards.
                currentCommand = null;
                delegate.retourCommand(W_CmId_t.getCmdIdInt(cmd_id), obj);
            }

        } else {
            Log.e("analyse message", "command null");
            // Reports NV_COMMANDLOST with a null payload, so the delegate must accept null for
            // this id.
            delegate.retourCommand(W_CmId_t.getCmdIdInt(W_CmId_t.NV_COMMANDLOST), null);
        }
    }

}
