// Stand-in for the data-series interface of the charting library com.ixvevio (served by no
// registry): what a renderable series and a surface read from its data.
package com.ixvevio.charting.model.dataSeries;

public interface IDataSeries<TX extends Comparable<TX>, TY extends Comparable<TY>> {
    String getSeriesName();

    /** A consistent copy of the points as doubles: [0] the X values, [1] the Y values. */
    double[][] getValuesAsDouble();

    /** The listener runs after every change of the points, on the thread that made it. */
    void addChangeListener(Runnable listener);

    void removeChangeListener(Runnable listener);
}
