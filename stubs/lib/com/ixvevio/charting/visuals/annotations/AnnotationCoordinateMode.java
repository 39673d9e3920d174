// Stand-in for com.ixvevio.charting.visuals.annotations.AnnotationCoordinateMode of the charting
// library com.ixvevio (served by no registry).
package com.ixvevio.charting.visuals.annotations;

public enum AnnotationCoordinateMode {
    /** X and Y in data units of the axes. */
    Absolute,
    /** X in data units, Y as a fraction of the plot height, 0 at the top and 1 at the bottom. */
    RelativeY
}
