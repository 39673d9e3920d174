// Stand-in for com.ixvevio.charting.ClipMode of the charting library com.ixvevio (served by no
// registry).
package com.ixvevio.charting;

public enum ClipMode {
    /** A drag may take the visible range past the data. */
    None
}
