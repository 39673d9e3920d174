/*
 * Collects variable descriptions in insertion order and reads a name or unit code back by list
 * position.
 */
package com.quatalin.nemoviewrelease.bluetooth.dataWrapper;

import java.util.ArrayList;
import java.util.List;

public class LoggerVarTypeList {

    private List<LoggerVarType> varTypeList = new ArrayList<>();

    public LoggerVarTypeList() {}

    public List<LoggerVarType> getVarTypeList() {
        // Returns the live list, so changes made through it alter this object.
        return varTypeList;
    }

    public void setVarTypeList(List<LoggerVarType> varTypeList) {
        this.varTypeList = varTypeList;
    }

    public void addVarType(int varName, int varUnit, int varOrder){
        this.varTypeList.add(new LoggerVarType(varName, varUnit, varOrder));
    }

    public int getListSize(){
        return this.varTypeList.size();
    }

    /**
     * Positions run from 0 to getListSize()-1, and anything else throws IndexOutOfBoundsException,
     * as getVarUnit does too.
     */
    public int getVarName(int index){
        return this.varTypeList.get(index).getVarName();
    }

    public int getVarUnit(int index){
        return this.varTypeList.get(index).getVarUnit();
    }

    @Override
    public String toString() {
        return "LoggerVarTypeList{" +
                "varTypeList=" + varTypeList +
                '}';
    }
}
