// Stand-in for com.ixvevio.extensions.builders.AxisBuilder of the charting library com.ixvevio
// (served by no registry).
package com.ixvevio.extensions.builders;

import com.ixvevio.charting.visuals.axes.AxisBase;
import com.ixvevio.charting.visuals.axes.DateAxis;
import com.ixvevio.charting.visuals.axes.NumericAxis;

public abstract class AxisBuilder<B extends AxisBuilder<B>> {

    protected final AxisBase axis;

    AxisBuilder(AxisBase axis) {
        this.axis = axis;
    }

    @SuppressWarnings("unchecked")
    private B self() {
        return (B) this;
    }

    public B withDrawMajorGridLines(boolean drawMajorGridLines) {
        axis.setDrawMajorGridLines(drawMajorGridLines);
        return self();
    }

    public B withDrawLabels(boolean drawLabels) {
        axis.setDrawLabels(drawLabels);
        return self();
    }

    public B withDrawMajorTicks(boolean drawMajorTicks) {
        axis.setDrawMajorTicks(drawMajorTicks);
        return self();
    }

    public AxisBase build() {
        return axis;
    }

    public static class DateAxisBuilder extends AxisBuilder<DateAxisBuilder> {
        DateAxisBuilder() {
            super(new DateAxis());
        }
    }

    public static class NumericAxisBuilder extends AxisBuilder<NumericAxisBuilder> {
        NumericAxisBuilder() {
            super(new NumericAxis());
        }

        public NumericAxisBuilder withVisibleRange(double min, double max) {
            axis.getVisibleRange().setMinMaxAsDouble(min, max);
            return this;
        }
    }
}
