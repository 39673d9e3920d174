// Stand-in for the charting library com.ixvevio (served by no registry): a range of numbers.
package com.ixvevio.data.model;

public class DoubleRange extends RangeBase<Double> {

    public DoubleRange(double min, double max) {
        super(min, max);
    }

    @Override
    public Double fromDouble(double value) {
        return value;
    }

    @Override
    public RangeBase<Double> newRange(double min, double max) {
        return new DoubleRange(min, max);
    }
}
