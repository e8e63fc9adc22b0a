// Stand-in for AFreeChart's XYItemRenderer (org.afree.chart.renderer.xy): only what this project calls.
package org.afree.chart.renderer.xy;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;

import java.util.HashMap;

import org.afree.chart.axis.ValueAxis;
import org.afree.chart.plot.XYPlot;
import org.afree.data.xy.XYDataset;
import org.afree.graphics.PaintType;

/**
 * データを描くレンダラー. 系列ごとの色と線の太さを持つ.
 */
public abstract class XYItemRenderer {

    private XYPlot mPlot;
    private final HashMap<Integer, PaintType> mSeriesPaintTypes = new HashMap<>();
    private final HashMap<Integer, Float> mSeriesStrokes = new HashMap<>();

    public XYPlot getPlot() {
        return mPlot;
    }

    public void setPlot(XYPlot plot) {
        mPlot = plot;
    }

    public void setSeriesPaintType(int series, PaintType paintType) {
        mSeriesPaintTypes.put(series, paintType);
    }

    public PaintType getSeriesPaintType(int series) {
        return mSeriesPaintTypes.get(series);
    }

    public void setSeriesStroke(int series, Float stroke) {
        mSeriesStrokes.put(series, stroke);
    }

    public Float getSeriesStroke(int series) {
        return mSeriesStrokes.get(series);
    }

    /** 各データ点の色. 既定は系列の色. */
    public PaintType getItemPaintType(int series, int item) {
        return getSeriesPaintType(series);
    }

    /** dataset を area に描く. */
    public abstract void drawItems(Canvas canvas, RectF area, XYDataset dataset,
            ValueAxis domain, ValueAxis range);

    protected static int color(PaintType paintType) {
        // Every series without a set paint draws gray here, whereas AFreeChart by default gives
        // each such series its own colour from the plot's drawing supplier.
        return paintType == null ? Color.GRAY : paintType.getColor();
    }
}
