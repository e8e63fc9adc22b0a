// Stand-in for AFreeChart's NumberTickUnit (org.afree.chart.axis): only what this project calls.
package org.afree.chart.axis;

import java.text.NumberFormat;

/**
 * 数値の目盛間隔.
 */
public class NumberTickUnit extends TickUnit {

    public NumberTickUnit(double size) {
        super(size);
    }

    @Override
    public String valueToString(double value) {
        return NumberFormat.getNumberInstance().format(value);
    }
}
