/*
 * Enumerates device communication error kinds, each tied to a numeric code, and maps a received
 * code back to its constant through getCmdId.
 */
package com.quatalin.nemoviewrelease.bluetooth.enums;

public enum W_DeviceComm_ErrorId {

    DEVICE_COMM_ERROR_PASSWORD            (1),
    DEVICE_COMM_ERROR_NOT_READY           (2),
    DEVICE_COMM_CANNOT_GET_PARAMETERS     (3),
    DEVICE_COMM_CLOUD_CONNECTION_FAILED   (4),
    DEVICE_COMM_CONNECTION_FAILED         (5),
    DEVICE_COMM_CANNOT_GET_CONFIG         (6),
    DEVICE_COMM_CANNOT_SET_CONFIG         (7),
    DEVICE_COMM_CANNOT_GET_ACTIVITY_PERIOD(8),
    DEVICE_COMM_ERROR_WIFI                (9),
    DEVICE_COMM_NOT_IMPLEMENTED           (10);

    private int asCode;

    private int asCode(){
        return asCode;
    }

    W_DeviceComm_ErrorId(int byteCode) {
        this.asCode = byteCode;
    }

    /**
     * Scans every constant and returns the one whose code matches, or null for an unknown code
     * such as 0 or 11, so callers must check for null.
     */
    public static W_DeviceComm_ErrorId getCmdId(int code){
        W_DeviceComm_ErrorId[] deviceErrValues = values();
        W_DeviceComm_ErrorId errCode = null;
        for (W_DeviceComm_ErrorId err: deviceErrValues) {
            if(err.asCode() == code){
                errCode = err;
            }
        }

        return errCode;
    }
}
