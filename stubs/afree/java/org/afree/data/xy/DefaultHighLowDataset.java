// Stand-in for AFreeChart's DefaultHighLowDataset (org.afree.data.xy): only what this project calls.
package org.afree.data.xy;

import java.util.Date;

/**
 * 1系列の四本値データ. 渡された配列をそのまま持つ (系列名と出来高は使わない).
 */
public class DefaultHighLowDataset implements OHLCDataset {

    private final Date[] mDate;
    private final double[] mHigh;
    private final double[] mLow;
    private final double[] mOpen;
    private final double[] mClose;

    /**
     * Unlike the library class, which throws IllegalArgumentException for a null series key or
     * null date array, this stub keeps either without a check.
     */
    public DefaultHighLowDataset(Comparable<?> seriesKey, Date[] date, double[] high, double[] low,
            double[] open, double[] close, double[] volume) {
        mDate = date;
        mHigh = high;
        mLow = low;
        mOpen = open;
        mClose = close;
    }

    public Date getXDate(int series, int item) {
        return mDate[item];
    }

    @Override
    public int getSeriesCount() {
        return 1;
    }

    @Override
    public int getItemCount(int series) {
        return mDate.length;
    }

    @Override
    public double getXValue(int series, int item) {
        return mDate[item].getTime();
    }

    @Override
    public double getYValue(int series, int item) {
        return mClose[item];
    }

    @Override
    public double getHighValue(int series, int item) {
        return mHigh[item];
    }

    @Override
    public double getLowValue(int series, int item) {
        return mLow[item];
    }

    @Override
    public double getOpenValue(int series, int item) {
        return mOpen[item];
    }

    @Override
    public double getCloseValue(int series, int item) {
        return mClose[item];
    }
}
