// Stand-in for AFreeChart's NumberAxis (org.afree.chart.axis): only what this project calls.
package org.afree.chart.axis;

import java.util.ArrayList;
import java.util.List;

import org.afree.data.Range;

/**
 * 数値の軸.
 */
public class NumberAxis extends ValueAxis {

    private final String mLabel;
    private boolean mAutoRangeIncludesZero;

    public NumberAxis() {
        this(null);
    }

    public NumberAxis(String label) {
        mLabel = label;
    }

    public void setAutoRangeIncludesZero(boolean flag) {
        mAutoRangeIncludesZero = flag;
    }

    @Override
    protected Range getAutoRange() {
        Range r = super.getAutoRange();
        if (!mAutoRangeIncludesZero) {
            return r;
        }
        return new Range(Math.min(0, r.getLowerBound()), Math.max(0, r.getUpperBound()));
    }

    /** 目盛間隔の倍数にあたる値. */
    @Override
    public List<Double> getTickValues(Range range) {
        List<Double> ticks = new ArrayList<>();
        TickUnit unit = getTickUnit();
        if (unit == null || range.getLength() / unit.getSize() > 200) {
            return ticks;
        }
        double size = unit.getSize();
        for (long k = (long) Math.ceil(range.getLowerBound() / size);
                k * size <= range.getUpperBound(); k++) {
            ticks.add(k * size);
        }
        return ticks;
    }
}
