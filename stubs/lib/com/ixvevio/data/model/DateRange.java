// Stand-in for the charting library com.ixvevio (served by no registry): a range of dates.
package com.ixvevio.data.model;

import java.util.Date;

public class DateRange extends RangeBase<Date> {

    public DateRange(double min, double max) {
        super(min, max);
    }

    @Override
    public Date fromDouble(double value) {
        return new Date((long) value);
    }

    @Override
    public RangeBase<Date> newRange(double min, double max) {
        return new DateRange(min, max);
    }
}
