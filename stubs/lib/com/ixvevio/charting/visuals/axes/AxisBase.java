// Stand-in for com.ixvevio.charting.visuals.axes.AxisBase of the charting library com.ixvevio
// (served by no registry): the visible range, the mapping between data and pixels, and the ticks.
package com.ixvevio.charting.visuals.axes;

import com.ixvevio.charting.visuals.IxveVioSurface;
import com.ixvevio.data.model.RangeBase;

public abstract class AxisBase implements IAxis {

    private final RangeBase<?> visibleRange;
    private volatile VisibleRangeChangeListener listener;
    private volatile IxveVioSurface surface;
    private boolean xAxis;
    private float start;
    private float length;
    private boolean drawLabels = true;
    private boolean drawMajorTicks = true;
    private boolean drawMajorGridLines = true;

    protected AxisBase(RangeBase<?> visibleRange) {
        this.visibleRange = visibleRange;
        visibleRange.setListener(new RangeBase.Listener() {
            @Override
            public void onRangeChanged(RangeBase<?> oldRange, RangeBase<?> newRange) {
                VisibleRangeChangeListener l = listener;
                if (l != null) {
                    l.onVisibleRangeChanged(AxisBase.this, oldRange, newRange, false);
                }
                IxveVioSurface s = surface;
                if (s != null) {
                    s.redraw();
                }
            }
        });
    }

    @Override
    public RangeBase<?> getVisibleRange() {
        return visibleRange;
    }

    @Override
    public RangeBase<?> getMaximumRange() {
        IxveVioSurface s = surface;
        double[] extent = s == null ? null : s.getDataExtent(xAxis);
        if (extent == null) {
            return visibleRange.newRange(visibleRange.getMinAsDouble(), visibleRange.getMaxAsDouble());
        }
        return visibleRange.newRange(extent[0], extent[1]);
    }

    @Override
    public void setVisibleRangeChangeListener(VisibleRangeChangeListener listener) {
        this.listener = listener;
    }

    /** Called by the surface's axis lists. */
    public void attachTo(IxveVioSurface surface, boolean xAxis) {
        this.surface = surface;
        this.xAxis = xAxis;
    }

    public boolean isXAxis() {
        return xAxis;
    }

    /** The pixel span of the axis: left and width for X, top and height for Y. */
    public void layout(float start, float length) {
        this.start = start;
        this.length = length;
    }

    /** X grows to the right, Y grows upwards. */
    public float getCoordinate(double value) {
        double min = visibleRange.getMinAsDouble();
        double max = visibleRange.getMaxAsDouble();
        double f = (value - min) / (max - min);
        return (float) (xAxis ? start + f * length : start + (1 - f) * length);
    }

    public double getDataValue(float coordinate) {
        double min = visibleRange.getMinAsDouble();
        double max = visibleRange.getMaxAsDouble();
        double f = (coordinate - start) / length;
        return min + (xAxis ? f : 1 - f) * (max - min);
    }

    /** Data units per pixel. */
    public double getDataPerPixel() {
        return (visibleRange.getMaxAsDouble() - visibleRange.getMinAsDouble()) / length;
    }

    public double[] getTicks() {
        double min = visibleRange.getMinAsDouble();
        double max = visibleRange.getMaxAsDouble();
        if (!(max > min) || Double.isInfinite(max - min)) {
            return new double[0];
        }
        double step = getTickStep(max - min);
        double offset = getTickOffset(min);
        double first = Math.ceil((min + offset) / step) * step - offset;
        int n = (int) Math.floor((max - first) / step) + 1;
        double[] ticks = new double[Math.max(n, 0)];
        for (int i = 0; i < ticks.length; i++) {
            ticks[i] = first + i * step;
        }
        return ticks;
    }

    /** A round step giving about five ticks over the range. */
    public abstract double getTickStep(double range);

    /** Shifts the tick grid, e.g. to local midnight. */
    protected double getTickOffset(double at) {
        return 0;
    }

    public abstract String formatLabel(double value, double step);

    public boolean getDrawLabels() {
        return drawLabels;
    }

    public void setDrawLabels(boolean drawLabels) {
        this.drawLabels = drawLabels;
    }

    public boolean getDrawMajorTicks() {
        return drawMajorTicks;
    }

    public void setDrawMajorTicks(boolean drawMajorTicks) {
        this.drawMajorTicks = drawMajorTicks;
    }

    public boolean getDrawMajorGridLines() {
        return drawMajorGridLines;
    }

    public void setDrawMajorGridLines(boolean drawMajorGridLines) {
        this.drawMajorGridLines = drawMajorGridLines;
    }

    static double niceStep(double raw) {
        double magnitude = Math.pow(10, Math.floor(Math.log10(raw)));
        double n = raw / magnitude;
        return (n <= 1 ? 1 : n <= 2 ? 2 : n <= 5 ? 5 : 10) * magnitude;
    }
}
