/*
 * Decodes replies from a logger reached through a Tio link, using one shared proxy with the same
 * command-to-parser cases as the RFDuino proxy. The pending currentCommand's id picks a
 * NemoComWrappers parser, which gets the command's counter. A non-null result clears the command
 * and goes to the delegate, and a reply with no pending command is reported as lost. Once
 * startTimers has been called, a timer also calls keepAlive every 600 ms.
 */
package com.quatalin.nemoviewrelease.bluetooth;

import com.quatalin.bluetoothcom.command.DefaultCommand;
import com.quatalin.bluetoothcom.deviceProxy.BTDeviceProxyDelegate;
import com.quatalin.bluetoothcom.deviceProxy.TioDeviceProxy;
import com.quatalin.nemoviewrelease.bluetooth.enums.W_CmId_t;

import java.util.Timer;
import java.util.TimerTask;

/**
 * TioProxy construit à partir d'un Proxy
 */
public class TioNemoProxy extends TioDeviceProxy {

    /**
     * Declared with the base type, so getInstance hands out a TioDeviceProxy and callers see only
     * the base class members.
     */
    private static TioDeviceProxy instance;

    /**
     * Creates the proxy on the first call only; the delegate given then is kept, and any delegate
     * passed on later calls is ignored.
     */
    public static TioDeviceProxy getInstance(BTDeviceProxyDelegate delegate){
        if(instance == null){
            instance = new TioNemoProxy(delegate);
        }
        return instance;
    }
    /**
     * Constructeur Privé
     *
     * @param delegate côté activité
     */
    private TioNemoProxy(BTDeviceProxyDelegate delegate) {
        super(delegate);
    }

    /**
     * lance un timer à interval régulié
     * @return true si le timer a pu être lancé
     */
    @Override
    public boolean startTimers(){
        // The new Timer replaces whatever nextTimer held; a java.util.Timer runs its tasks on its
        // own background thread, so keepAlive runs off the caller's thread.
        nextTimer = new Timer();
        TimerTask tt = new TimerTask() {
            public void run() {
                keepAlive();
            }
        };
        try {
            // The first keepAlive runs after 600 ms, then every 600 ms measured from the start
            // (600, 1200, 1800 ms and so on); at fixed rate, late runs are caught up rather than
            // shifted.
            nextTimer.scheduleAtFixedRate(tt, 600, 600);
            return true;
        } catch(Exception e){
            // Any scheduling exception is reported as false instead of being thrown to the caller.
            return false;
        }
    }

    /**
     * Analyse le message en cour en initialisant les différent paramètre du logger
     */
    @Override
    public void analyseMessage() {
        // With no reply buffer there is nothing to decode, so the method returns without notifying
        // the delegate, unlike the lost-command path below.
        if(currentReceiving == null){
            return;
        }
        // Remains null when the id matches no case, leaving the command pending and sending no
        // callback.
        Object obj = null;
        byte[] data = currentReceiving.getCurrentData();
        if(currentCommand != null){
            W_CmId_t cmd_id = W_CmId_t.getCmdId(currentCommand.getCmId());
            switch(cmd_id){
                case ETH_COMM_CMD_GET_STATUS:
                    obj = NemoComWrappers.analyseMessageStatus(data, currentCommand.getCounter());
                    break;
                case ETH_COMM_CMD_READ_PARAM:
                    obj = NemoComWrappers.analyseMessageParam(data, currentCommand.getCounter());

                    break;
                case NV_CMD_READ_PARAM_VARTYPE:
                    // Params must be a String such as "4", parsed to 4L as the variable count;
                    // another type fails the cast and non-numeric text throws
                    // NumberFormatException.
                    obj = NemoComWrappers.analyseMessageParamVarType(data, currentCommand.getCounter(), Long.valueOf((String)((DefaultCommand)currentCommand).getParams()));
                    break;
                case NV_CMD_READ_PARAM_CALIB:
                    // The int result is autoboxed, so this case, like the long from
                    // analyseMessageReadData, never gives null and always completes the command.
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
                    // Params must be a long array with at least two entries; entry 1 is the
                    // variable type list size, e.g. {0, 6} passes 6.
                    obj = NemoComWrappers.analyseMessageReadMeasure(data, currentCommand.getCounter(), ((long[])((DefaultCommand)currentCommand).getParams())[1]);
                    break;
                case NV_CMD_READ_DATA_ENDCAMP:
                    obj = NemoComWrappers.analyseMessagereadEndCamp(data, currentCommand.getCounter());
                    break;
                case ETH_COMM_CMD_READ_DATA:
                    obj = NemoComWrappers.analyseMessageReadData(data,currentCommand.getCounter());
                    break;
                case ETH_COMM_CMD_GET_CAMP_INFO:
                    obj = NemoComWrappers.analyseMessageCampInfo(data, currentCommand.getCounter());
                    break;
            }
            // A null parser result keeps currentCommand set, so the command is still the one
            // matched against the next reply.
            if(obj != null){
                // Cleared before the callback, so a command set while the delegate runs is not
                // erased afterwards.
                currentCommand = null;
                delegate.retourCommand(W_CmId_t.getCmdIdInt(cmd_id), obj);
            }

        } else {

            // No command is pending, so the delegate gets NV_COMMANDLOST with a null payload and
            // must accept null for that id.
            delegate.retourCommand(W_CmId_t.getCmdIdInt(W_CmId_t.NV_COMMANDLOST), null);
        }
    }

}
