// Stand-in for AFreeChart's NumberAxis (org.afree.chart.axis): only what this project calls.
package org.afree.chart.axis;

import java.util.ArrayList;
import java.util.List;

import org.afree.data.Range;

/**
 * 数値の軸.
 */
public class NumberAxis extends ValueAxis {

    public NumberAxis() {
    }

    /** 軸名は描かない. */
    public NumberAxis(String label) {
    }

    /** 下のプロットの軸はいつも範囲 (0 から 100) を決めて使うので、0 を含める指定は持たない. */
    public void setAutoRangeIncludesZero(boolean flag) {
    }

    /** 目盛間隔の倍数にあたる値. */
    @Override
    public List<Double> getTickValues(Range range) {
        List<Double> ticks = new ArrayList<>();
        TickUnit unit = getTickUnit();
        // More than 200 steps, or no unit, gives no ticks here, whereas AFreeChart picks a coarser
        // unit from its standard tick units.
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
