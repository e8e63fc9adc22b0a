// Stand-in for AFreeChart's DateTickUnitType (org.afree.chart.axis): only what this project calls.
package org.afree.chart.axis;

import java.util.Calendar;

/**
 * 日付目盛の単位.
 */
public class DateTickUnitType {

    public static final DateTickUnitType YEAR = new DateTickUnitType(Calendar.YEAR, 365L * 86400000L);
    public static final DateTickUnitType DAY = new DateTickUnitType(Calendar.DATE, 86400000L);
    public static final DateTickUnitType MINUTE = new DateTickUnitType(Calendar.MINUTE, 60000L);

    private final int mCalendarField;
    /** おおよその長さ (ミリ秒). */
    private final long mMillis;

    private DateTickUnitType(int calendarField, long millis) {
        mCalendarField = calendarField;
        mMillis = millis;
    }

    public int getCalendarField() {
        return mCalendarField;
    }

    public long getMillis() {
        return mMillis;
    }
}
