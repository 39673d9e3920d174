// Stand-in for the numeric axis of the charting library com.ixvevio (served by no registry).
package com.ixvevio.charting.visuals.axes;

import com.ixvevio.data.model.DoubleRange;

import java.util.Locale;

public class NumericAxis extends AxisBase {

    public NumericAxis() {
        super(new DoubleRange(0, 10));
    }

    @Override
    public double getTickStep(double range) {
        return niceStep(range / 5);
    }

    @Override
    public String formatLabel(double value, double step) {
        int decimals = Math.max(0, (int) -Math.floor(Math.log10(step)));
        return String.format(Locale.getDefault(), "%." + decimals + "f", value);
    }
}
