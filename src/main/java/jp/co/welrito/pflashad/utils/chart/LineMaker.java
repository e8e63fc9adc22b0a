/*
 * Turns ChartDataset entries into AFreeChart XY datasets. The result holds one XYSeriesCollection
 * for each entry, and each collection holds one XYSeries for each of that entry's series, keyed by
 * the series key with name appended. ChartView relies on the result having the same length and
 * order as the source list, so that it can style dataset i from entry i.
 */
package jp.co.welrito.pflashad.utils.chart;

import java.util.ArrayList;

import org.afree.data.xy.XYDataset;
import org.afree.data.xy.XYSeries;
import org.afree.data.xy.XYSeriesCollection;

/**
 * テクニカルチャートライン作成用クラス.
 */
public class LineMaker {

    /**
     * テクニカルチャートライン作成.
     *
     * @param source テクニカルチャートデータ
     * @param name ラインの名称
     * @return テクニカルチャートライン
     */
    public static XYDataset[] createLine(
            ArrayList<ChartDataset> source, String name) {

        // A null list or a null entry throws instead of producing an empty result.
        if (source == null) {
            throw new IllegalArgumentException("Null source (XYDataset).");
        }

        // Its length equals the source size, so index ii matches the position of its entry.
        XYSeriesCollection[] c = new XYSeriesCollection[source.size()];

        for (int ii = 0; ii < source.size(); ii++ ) {
            c[ii] = new XYSeriesCollection();
            if ( source.get(ii) == null) {
                // The index of the null entry is appended to the message.
                throw new IllegalArgumentException("Null source (XYDataset)." + ii);
            }
            for (int i = 0; i < source.get(ii).getSeriesCount(); i++) {
                XYSeries s = createLine(
                        source.get(ii), i, source.get(ii).getSeriesKey(i) + name);
                c[ii].addSeries(s);
            }
        }

        return c;
    }

    /**
     * テクニカルチャートライン作成.
     *
     * @param source テクニカルチャートデータ
     * @param seriesIndex 位置
     * @param name ラインの名称
     * @return テクニカルチャートライン
     */
    public static XYSeries createLine(ChartDataset source, int seriesIndex, String name) {
        if (source == null) {
            throw new IllegalArgumentException("Null source (XYDataset).");
        }

        XYSeries series = new XYSeries(name);
        // A series with no items yields an empty XYSeries.
        if (source.getItemCount(seriesIndex) > 0) {
            // Items are read from the last index back to the first.
            for (int i = source.getItemCount(seriesIndex) - 1; i >= 0; i--) {
                series.add(source.getXValue(seriesIndex, i),
                        source.getValue(seriesIndex, i));
            }
        }
        return series;
    }
}
