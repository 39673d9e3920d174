// Stand-in for the charting library com.ixvevio (served by no registry): the range kept as two
// doubles (a Date as epoch milliseconds), telling one listener of every real change.
package com.ixvevio.data.model;

import java.util.Date;

public abstract class RangeBase<T extends Comparable<T>> implements IRange<T> {

    public interface Listener {
        void onRangeChanged(RangeBase<?> oldRange, RangeBase<?> newRange);
    }

    private volatile double min;
    private volatile double max;
    private Listener listener;

    protected RangeBase(double min, double max) {
        this.min = min;
        this.max = max;
    }

    /** A Date as epoch milliseconds, any Number as its double value. */
    public static double toDouble(Object value) {
        if (value instanceof Date) {
            return ((Date) value).getTime();
        }
        return ((Number) value).doubleValue();
    }

    public abstract T fromDouble(double value);

    /** A detached range of the same kind. */
    public abstract RangeBase<T> newRange(double min, double max);

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public T getMin() {
        return fromDouble(min);
    }

    @Override
    public T getMax() {
        return fromDouble(max);
    }

    @Override
    public void setMin(T min) {
        setMinMaxAsDouble(toDouble(min), max);
    }

    @Override
    public void setMax(T max) {
        setMinMaxAsDouble(min, toDouble(max));
    }

    @Override
    public void setMinMax(T min, T max) {
        setMinMaxAsDouble(toDouble(min), toDouble(max));
    }

    @Override
    public double getMinAsDouble() {
        return min;
    }

    @Override
    public double getMaxAsDouble() {
        return max;
    }

    /** Only a real change reaches the listener, so a listener may set the same values again. */
    public void setMinMaxAsDouble(double newMin, double newMax) {
        if (newMin == min && newMax == max) {
            return;
        }
        RangeBase<T> old = newRange(min, max);
        min = newMin;
        max = newMax;
        if (listener != null) {
            listener.onRangeChanged(old, newRange(newMin, newMax));
        }
    }
}
