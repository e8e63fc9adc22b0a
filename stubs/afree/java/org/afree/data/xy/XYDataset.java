// Stand-in for AFreeChart's XYDataset (org.afree.data.xy): only what this project calls.
package org.afree.data.xy;

/**
 * X (時刻のミリ秒など) と Y の値を系列ごとに持つデータ.
 */
public interface XYDataset {

    int getSeriesCount();

    int getItemCount(int series);

    double getXValue(int series, int item);

    double getYValue(int series, int item);
}
