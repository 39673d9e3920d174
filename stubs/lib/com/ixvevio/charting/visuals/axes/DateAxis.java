// Stand-in for the date axis of the charting library com.ixvevio (served by no registry): X values
// are java.util.Date, held as epoch milliseconds.
package com.ixvevio.charting.visuals.axes;

import com.ixvevio.data.model.DateRange;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateAxis extends AxisBase {

    private static final long SECOND = 1000L;
    private static final long MINUTE = 60 * SECOND;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;
    private static final long[] STEPS = {SECOND, 2 * SECOND, 5 * SECOND, 10 * SECOND, 15 * SECOND, 30 * SECOND,
            MINUTE, 2 * MINUTE, 5 * MINUTE, 10 * MINUTE, 15 * MINUTE, 30 * MINUTE,
            HOUR, 2 * HOUR, 3 * HOUR, 6 * HOUR, 12 * HOUR, DAY, 2 * DAY, 7 * DAY, 14 * DAY};

    public DateAxis() {
        super(new DateRange(0, DAY));
    }

    @Override
    public double getTickStep(double range) {
        double raw = range / 5;
        for (long step : STEPS) {
            if (step >= raw) {
                return step;
            }
        }
        return niceStep(raw / (30 * DAY)) * 30 * DAY;
    }

    /** Ticks fall on round local times. */
    @Override
    protected double getTickOffset(double at) {
        return TimeZone.getDefault().getOffset((long) at);
    }

    @Override
    public String formatLabel(double value, double step) {
        String pattern = step < MINUTE ? "HH:mm:ss" : step < DAY ? "HH:mm" : "dd/MM";
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date((long) value));
    }
}
