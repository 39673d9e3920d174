package com.quatalin.bluetoothcom.message;

/**
 * Acknowledgment of a sent paquet by the device: the paquet counter it carries and whether the
 * paquet was received correctly.
 */
public class Acknowledgment {

    private final char counter;

    private final boolean ok;

    public Acknowledgment(char counter, boolean ok) {
        this.counter = counter;
        this.ok = ok;
    }

    public char getCounter() {
        return counter;
    }

    public boolean isOK() {
        return ok;
    }
}
