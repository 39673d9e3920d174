/*
 * Immutable triple of integer codes for one logged variable: its name, its unit and its order. The
 * codes are stored and returned without being interpreted here.
 */
package com.quatalin.nemoviewrelease.bluetooth.dataWrapper;

public class LoggerVarType {

    private int varName;
    private int varUnit;
    private int varOrder;

    public LoggerVarType(int varName, int varUnit, int varOrder){
        this.varName = varName;
        this.varUnit = varUnit;
        this.varOrder = varOrder;
    }

    public int getVarName() {
        return varName;
    }

    public int getVarUnit() {
        return varUnit;
    }

    public int getVarOrder() {
        return varOrder;
    }

    @Override
    public String toString() {
        return "LoggerVarType{" +
                "varName=" + varName +
                ", varUnit=" + varUnit +
                ", varOrder=" + varOrder +
                '}';
    }
}
