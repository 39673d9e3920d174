// Stand-in for com.ixvevio.charting.visuals.axes.IAxisCore of the charting library com.ixvevio
// (served by no registry): an axis' visible range and its change listener.
package com.ixvevio.charting.visuals.axes;

import com.ixvevio.data.model.IRange;

public interface IAxisCore {
    /** The live visible range: setting its min or max moves the axis. */
    IRange getVisibleRange();

    void setVisibleRangeChangeListener(VisibleRangeChangeListener listener);
}
