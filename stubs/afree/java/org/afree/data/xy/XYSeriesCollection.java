// Stand-in for AFreeChart's XYSeriesCollection (org.afree.data.xy): only what this project calls.
package org.afree.data.xy;

import java.util.ArrayList;

/**
 * XYSeries の集まり.
 */
public class XYSeriesCollection implements XYDataset {

    private final ArrayList<XYSeries> mSeries = new ArrayList<>();

    public void addSeries(XYSeries series) {
        // Unlike AFreeChart, null is not rejected and no change event fires.
        mSeries.add(series);
    }

    @Override
    public int getSeriesCount() {
        return mSeries.size();
    }

    @Override
    public int getItemCount(int series) {
        return mSeries.get(series).getItemCount();
    }

    @Override
    public double getXValue(int series, int item) {
        return mSeries.get(series).getX(item);
    }

    @Override
    public double getYValue(int series, int item) {
        return mSeries.get(series).getY(item);
    }
}
