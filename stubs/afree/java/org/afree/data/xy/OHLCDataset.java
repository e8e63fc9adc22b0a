// Stand-in for AFreeChart's OHLCDataset (org.afree.data.xy): only what this project calls.
package org.afree.data.xy;

/**
 * 四本値のデータ.
 */
public interface OHLCDataset extends XYDataset {

    double getHighValue(int series, int item);

    double getLowValue(int series, int item);

    double getOpenValue(int series, int item);

    double getCloseValue(int series, int item);
}
