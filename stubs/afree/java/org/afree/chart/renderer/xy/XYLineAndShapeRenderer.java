// Stand-in for AFreeChart's XYLineAndShapeRenderer (org.afree.chart.renderer.xy): only what this project calls.
package org.afree.chart.renderer.xy;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import org.afree.chart.axis.ValueAxis;
import org.afree.data.Range;
import org.afree.data.xy.XYDataset;

/**
 * 系列ごとに点を線で結ぶ (NaN の点で線を切る). 点の形 (shape) は描かない.
 */
public class XYLineAndShapeRenderer extends XYItemRenderer {

    private final boolean mLinesVisible;

    public XYLineAndShapeRenderer(boolean lines, boolean shapes) {
        // The shapes flag is dropped, so points never get shapes even when true is passed, unlike
        // AFreeChart, which then draws a shape at each point.
        mLinesVisible = lines;
    }

    public void setBaseShapesVisible(boolean flag) {
    }

    public void setBaseShapesFilled(boolean flag) {
    }

    /** 線はいつも1本のパスで描く. */
    public void setDrawSeriesLineAsPath(boolean flag) {
    }

    @Override
    public void drawItems(Canvas canvas, RectF area, XYDataset dataset, ValueAxis domain,
            ValueAxis range) {
        if (!mLinesVisible) {
            return;
        }
        Range dr = domain.getRange();
        Range rr = range.getRange();
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        for (int s = 0; s < dataset.getSeriesCount(); s++) {
            Float stroke = getSeriesStroke(s);
            paint.setStrokeWidth(stroke == null ? 1f : stroke);
            paint.setColor(color(getSeriesPaintType(s)));
            Path path = new Path();
            boolean pen = false;
            for (int i = 0; i < dataset.getItemCount(s); i++) {
                double y = dataset.getYValue(s, i);
                if (Double.isNaN(y)) {
                    pen = false;
                    continue;
                }
                float px = domain.valueToPixel(dataset.getXValue(s, i), dr, area.left, area.right);
                float py = range.valueToPixel(y, rr, area.bottom, area.top);
                if (pen) {
                    path.lineTo(px, py);
                } else {
                    path.moveTo(px, py);
                    pen = true;
                }
            }
            canvas.drawPath(path, paint);
        }
    }
}
