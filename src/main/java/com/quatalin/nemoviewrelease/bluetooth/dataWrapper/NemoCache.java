/*
 * Retained Fragment acting as a shared store for one logger's data: its address, status, general
 * configuration, variable types, values, data header and campaign list. It also holds a read
 * cursor made of a memory address plus the size and type of the next block. Because the instance
 * survives activity re-creation, these references outlive a screen rotation. Setters store the
 * given references without copying. reinit clears all of this state but keeps btAddress.
 */
package com.quatalin.nemoviewrelease.bluetooth.dataWrapper;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;

public class NemoCache extends Fragment {

    private static final String TAG = "<NV_BT> NemoCache";

    private String btAddress; // unique code for the quatalin badge
    private LoggersStatus status;
    private JenneyGeneralConfig generalConfig;
    private LoggerVarTypeList loggerVarTypeList;
    private LoggerValuesList loggerValuesList;
    private LoggerDataHeader loggerDataHeader;
    private LoggerCampInfoList loggerCampInfoList;
    /**
     * Cursor into the logger's memory. It starts at 0 and is either set outright by
     * setMemoryAddress or moved by changeMemoryAddress.
     */
    private long memoryAddress = 0;
    private long nextBlockSize = 0;
    private int nextBlockType = 0;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keep this fragment alive across screen rotations.
        // Setting this transaction to (this) means that when fragment is created or attached
        // calls onCreate only once when the rotation of the screen occurs.
        // This fragment remains active even when the activity is create again.
        setRetainInstance(true);


    }

    public String getBtAddress() {
        return btAddress;
    }

    public void setBtAddress(String btAddress) {
        this.btAddress = btAddress;
    }

    public LoggersStatus getStatus() {
        return status;
    }

    public void setStatus(LoggersStatus status) {
        this.status = status;
    }

    public JenneyGeneralConfig getGeneralConfig() {
        return generalConfig;
    }

    public void setGeneralConfig(JenneyGeneralConfig generalConfig) {
        this.generalConfig = generalConfig;
    }

    public LoggerVarTypeList getLoggerVarTypeList() {
        return loggerVarTypeList;
    }

    public void setLoggerVarTypeList(LoggerVarTypeList loggerVarTypeList) {
        this.loggerVarTypeList = loggerVarTypeList;
    }

    public LoggerValuesList getLoggerValuesList() {
        return loggerValuesList;
    }

    public void setLoggerValuesList(LoggerValuesList loggerValuesList) {
        this.loggerValuesList = loggerValuesList;
    }

    public LoggerDataHeader getLoggerDataHeader() {
        return loggerDataHeader;
    }

    public void setLoggerDataHeader(LoggerDataHeader loggerDataHeader) {
        this.loggerDataHeader = loggerDataHeader;
    }

    public long getMemoryAddress() {
        return memoryAddress;
    }

    public void setMemoryAddress(long memoryAddress) {
        this.memoryAddress = memoryAddress;
    }

    public void changeMemoryAddress(long memoryAddressOffset) {
        // Adds the offset to the current address, so 0x100 plus 0x20 gives 0x120, and a negative
        // offset moves it back.
        this.memoryAddress += memoryAddressOffset;
    }

    public long getNextBlockSize() {
        return nextBlockSize;
    }

    public void setNextBlockSize(long nextBlockSize) {
        this.nextBlockSize = nextBlockSize;
    }

    public int getNextBlockType() {
        return nextBlockType;
    }

    public void setNextBlockType(int nextBlockType) {
        this.nextBlockType = nextBlockType;
    }

    public LoggerCampInfoList getLoggerCampInfoList() {
        return loggerCampInfoList;
    }

    public void setLoggerCampInfoList(LoggerCampInfoList loggerCampInfoList) {
        this.loggerCampInfoList = loggerCampInfoList;
    }

    public void reinit(){
        // btAddress is not cleared, and the three cursor fields return to the zeros they start
        // with.
        this.status = null;
        this.generalConfig = null;
        this.loggerVarTypeList = null;
        this.loggerValuesList = null;
        this.loggerDataHeader = null;
        this.loggerCampInfoList = null;
        this.memoryAddress = 0;
        this.nextBlockSize = 0;
        this.nextBlockType = 0;

    }

    /**
     * Static, so the log tag can be read without an instance.
     */
    public static String getTAG() {
        return TAG;
    }




}
