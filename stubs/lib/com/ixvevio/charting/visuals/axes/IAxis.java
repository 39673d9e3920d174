// Stand-in for com.ixvevio.charting.visuals.axes.IAxis of the charting library com.ixvevio (served
// by no registry).
package com.ixvevio.charting.visuals.axes;

import com.ixvevio.data.model.IRange;

public interface IAxis extends IAxisCore {
    /** The extent of the data drawn against this axis (a detached copy). */
    IRange getMaximumRange();
}
