package com.quatalin.bluetoothcom.nativeWrapper;

import java.util.ArrayList;

/*
 * use : tool to link Bluetooth-lib.so native call to java class
 */
public class NativeWrappers
{
    /**
     * Runs once, when the class is first used, so every native method below can be called without
     * loading the library separately. A missing or mismatched library fails here with
     * UnsatisfiedLinkError.
     */
    static //load lib
    {
        System.loadLibrary("Bluetooth-lib");
    }

    static  public native boolean ComTools_CheckCrc(byte[] buff);
    static  public native boolean ComTools_CheckHeader(byte[] buff);
    static  public native boolean ComTools_CheckError(byte[] buff);
    static  public native int ComTools_GetMsgSize(byte[] buff);
    static  public native int  ComTools_GetHeaderOffsetSize(byte[] buff);
    /**
     * counter is a Java char, an unsigned 16-bit value, so it can only carry values from 0 to
     * 65535.
     */
    static  public native ArrayList<String> CandComm_analyseMessage(byte[] buf, char counter);
    static  public native int CandComm_getBleMsgMaxByteSize();
}
