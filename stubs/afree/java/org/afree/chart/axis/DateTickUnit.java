// Stand-in for AFreeChart's DateTickUnit (org.afree.chart.axis): only what this project calls.
package org.afree.chart.axis;

import java.text.DateFormat;
import java.util.Date;

/**
 * 日付の目盛間隔 (単位 x 倍数) と表記.
 */
public class DateTickUnit extends TickUnit {

    private final DateTickUnitType mUnitType;
    private final int mMultiple;
    private final DateFormat mFormatter;

    public DateTickUnit(DateTickUnitType unitType, int multiple, DateFormat formatter) {
        super((double) unitType.getMillis() * multiple);
        mUnitType = unitType;
        mMultiple = multiple;
        mFormatter = formatter;
    }

    public DateTickUnitType getUnitType() {
        return mUnitType;
    }

    public int getMultiple() {
        return mMultiple;
    }

    @Override
    public String valueToString(double value) {
        return mFormatter.format(new Date((long) value));
    }
}
