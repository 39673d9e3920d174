/*
 * Turns a logger's raw general configuration into an immutable value. The serial arrives as bytes
 * with the least significant byte first and becomes a long. The name arrives as a zero-padded byte
 * buffer and becomes a UTF-8 string. The variable count and both rates are kept as given.
 */
package com.quatalin.nemoviewrelease.bluetooth.dataWrapper;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;

public class JenneyGeneralConfig {

    private long quatalinLoggerSerial;
    private int varNum;
    private String loggerName;
    private long campaignRate;
    private long monitorRate;

    public JenneyGeneralConfig(byte[] quatalinLoggerSerialB, int var_number, byte[] logger_name, long campaignRate, long monitorRate){
        // Reversing puts the most significant byte first, as BigInteger expects, and BigInteger
        // reads the bytes as signed two's complement. For example, {0x01,0x02} gives 0x0201 = 513,
        // but a last input byte of 0x80 or more gives a negative serial. An empty array throws
        // NumberFormatException, and past eight bytes only the low 64 bits survive.
        this.quatalinLoggerSerial = new BigInteger(reverseBytes(quatalinLoggerSerialB)).longValue();
        this.varNum = var_number;
        try {
            this.loggerName = new String(shortenedBytes(logger_name), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            this.loggerName = "";
        }
        this.campaignRate = campaignRate;
        this.monitorRate = monitorRate;
    }

    private byte[] reverseBytes(byte[] orig){
        byte[] reversed = new byte[orig.length];
        int x = orig.length - 1;
        for(int i=0; i < orig.length; i++){
            reversed[i] =  orig[x];
            x--;
        }
        return reversed;
    }

    // Keeps the bytes before the first zero byte, or all of them if there is none
    private byte[] shortenedBytes(byte[] orig){
        // Example: {'A','B',0,'C'} gives "AB", and a leading zero gives an empty name.
        int zero_pos = orig.length;
        for (int i=0; i < orig.length; i++){
            if(orig[i] == 0){
                zero_pos = i;
                break;
            }
        }
        byte[] shortened = new byte[zero_pos];
        for (int i=0; i < zero_pos; i++){
            shortened[i] = orig[i];
        }

        return shortened;
    }

    public long getQuatalinLoggerSerial() {
        return quatalinLoggerSerial;
    }

    public int getVarNum() {
        return varNum;
    }

    public String getLoggerName() {
        return loggerName;
    }

    public long getCampaignRate() {
        return campaignRate;
    }

    public long getMonitorRate() {
        return monitorRate;
    }

    @Override
    public String toString() {
        return "JenneyGeneralConfig{" +
                "quatalinLoggerSerial=" + quatalinLoggerSerial +
                ", varNum=" + varNum +
                ", loggerName='" + loggerName + '\'' +
                ", campaignRate=" + campaignRate +
                ", monitorRate=" + monitorRate +
                '}';
    }
}
