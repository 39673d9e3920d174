// Stand-in for com.ixvevio.charting.visuals.axes.VisibleRangeChangeListener of the charting library
// com.ixvevio (served by no registry).
package com.ixvevio.charting.visuals.axes;

import com.ixvevio.data.model.IRange;

public interface VisibleRangeChangeListener {
    /** Called on every real change of the visible range, on the thread that made it. */
    void onVisibleRangeChanged(IAxisCore axis, IRange oldRange, IRange newRange, boolean isAnimating);
}
