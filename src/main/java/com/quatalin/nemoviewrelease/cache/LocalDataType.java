/*
 * Names the sources local data can come from, each with an integer code; All (-1) marks a mixture,
 * and getLocalDataType returns null for any code without a constant.
 */
package com.quatalin.nemoviewrelease.cache;

public enum LocalDataType {
    Temporary   (1),
    Bluetooth   (4),
    RFID        (2),
    All         (-1);

    private int asInt;

    private int asCode(){
        return asInt;
    }

    LocalDataType(int asInt){
        this.asInt = asInt;
    }

    public static LocalDataType getLocalDataType(int code){
        LocalDataType[] values = values();
        LocalDataType found = null;
        for (LocalDataType dt: values) {
            if(dt.asCode() == code){
                found = dt;
            }
        }
        return found;
    }
}
