// Stand-in for AFreeChart's DateAxis (org.afree.chart.axis): only what this project calls.
package org.afree.chart.axis;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.afree.data.Range;

/**
 * 日時 (ミリ秒) の軸. 時間軸 (SegmentedTimeline) があれば除いた区間を詰めて描く.
 */
public class DateAxis extends ValueAxis {

    /**
     * The constructor drops its label, whereas the real DateAxis keeps it as the axis label.
     */
    private SegmentedTimeline mTimeline;

    /** 軸名は描かない. */
    public DateAxis(String label) {
    }

    public void setTimeline(SegmentedTimeline timeline) {
        mTimeline = timeline;
    }

    public Date getMinimumDate() {
        return new Date((long) getRange().getLowerBound());
    }

    public Date getMaximumDate() {
        return new Date((long) getRange().getUpperBound());
    }

    public void setRange(Date lower, Date upper) {
        setRange(lower.getTime(), upper.getTime());
    }

    public void setLimitRange(Date lower, Date upper) {
        setLimitRange(lower.getTime(), upper.getTime());
    }

    @Override
    protected double toAxisValue(double value) {
        return mTimeline == null ? value : mTimeline.toTimelineValue((long) value);
    }

    /** 年単位は暦の年初、分・日単位は現地時刻で間隔の倍数にあたる日時. */
    @Override
    public List<Double> getTickValues(Range range) {
        List<Double> ticks = new ArrayList<>();
        TickUnit unit = getTickUnit();
        if (unit == null || range.getLength() / unit.getSize() > 200) {
            return ticks;
        }
        DateTickUnit du = (DateTickUnit) unit;
        long lower = (long) range.getLowerBound();
        long upper = (long) range.getUpperBound();
        if (du.getUnitType() == DateTickUnitType.YEAR) {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(lower);
            int year = c.get(Calendar.YEAR);
            c.clear();
            c.set(Calendar.YEAR, year);
            for (; c.getTimeInMillis() <= upper; c.add(Calendar.YEAR, du.getMultiple())) {
                if (c.getTimeInMillis() >= lower) {
                    ticks.add((double) c.getTimeInMillis());
                }
            }
        } else {
            long size = (long) du.getSize();
            long offset = TimeZone.getDefault().getOffset(lower);
            for (long t = Math.floorDiv(lower + offset + size - 1, size) * size - offset;
                    t <= upper; t += size) {
                ticks.add((double) t);
            }
        }
        return ticks;
    }
}
