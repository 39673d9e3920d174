// Stand-in for com.ixvevio.charting.visuals.renderableSeries.LineDrawMode of the charting library
// com.ixvevio (served by no registry).
package com.ixvevio.charting.visuals.renderableSeries;

public enum LineDrawMode {
    /** A NaN Y value breaks the line. */
    Gaps
}
