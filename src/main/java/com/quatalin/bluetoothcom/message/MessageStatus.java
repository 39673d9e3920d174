package com.quatalin.bluetoothcom.message;

/**
 * State of a receiving message after its last paquet.
 */
public enum MessageStatus {
    /** More paquets are needed */
    MESSAGE_INCOMPLETE,
    /** The whole frame is received and valid */
    MESSAGE_COMPLETE,
    /** The paquet acknowledges the paquet being sent */
    MESSAGE_ACKNOWLEDGMENT,
    /** The whole frame is received, valid, and is an error reply */
    MESSAGE_ERROR,
    /** Bad transport header, frame header or CRC */
    MESSAGE_CORRUPTED_DATA,
    /** More data than a message can hold */
    MESSAGE_OVERLOADED
}
