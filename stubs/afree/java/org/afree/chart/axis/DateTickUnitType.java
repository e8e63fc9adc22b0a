// Stand-in for AFreeChart's DateTickUnitType (org.afree.chart.axis): only what this project calls.
package org.afree.chart.axis;

/**
 * 日付目盛の単位.
 */
public class DateTickUnitType {

    public static final DateTickUnitType YEAR = new DateTickUnitType(365L * 86400000L);
    public static final DateTickUnitType DAY = new DateTickUnitType(86400000L);
    public static final DateTickUnitType MINUTE = new DateTickUnitType(60000L);

    /** おおよその長さ (ミリ秒). */
    private final long mMillis;

    private DateTickUnitType(long millis) {
        mMillis = millis;
    }

    public long getMillis() {
        return mMillis;
    }
}
