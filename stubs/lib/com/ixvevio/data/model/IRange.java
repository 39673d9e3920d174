// Stand-in for com.ixvevio.data.model.IRange of the charting library com.ixvevio (served by no
// registry): a min/max pair. An axis hands out its live visible range; setting it moves the axis.
package com.ixvevio.data.model;

public interface IRange<T extends Comparable<T>> {
    T getMin();

    T getMax();

    void setMin(T min);

    void setMax(T max);

    void setMinMax(T min, T max);

    double getMinAsDouble();

    double getMaxAsDouble();
}
