// Stand-in for AFreeChart's CandlestickRenderer (org.afree.chart.renderer.xy): only what this project calls.
package org.afree.chart.renderer.xy;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import org.afree.chart.axis.ValueAxis;
import org.afree.data.Range;
import org.afree.data.xy.OHLCDataset;
import org.afree.data.xy.XYDataset;
import org.afree.graphics.PaintType;

/**
 * ローソク足. 実体は終値が始値より高ければ up、それ以外は down の色で塗り、
 * ひげと枠は getItemPaintType の色で描く. 出来高は描かない.
 */
public class CandlestickRenderer extends XYItemRenderer {

    /**
     * The width defaults to a fixed 5 px. AFreeChart's default of -1 instead sizes candles
     * automatically from the spacing of the items.
     */
    private double mCandleWidth = 5;
    private PaintType mUpPaintType;
    private PaintType mDownPaintType;

    public void setCandleWidth(double width) {
        mCandleWidth = width;
    }

    public void setUpPaintType(PaintType paintType) {
        mUpPaintType = paintType;
    }

    public void setDownPaintType(PaintType paintType) {
        mDownPaintType = paintType;
    }

    /** 出来高は描かない. */
    public void setDrawVolume(boolean flag) {
    }

    @Override
    public void drawItems(Canvas canvas, RectF area, XYDataset dataset, ValueAxis domain,
            ValueAxis range) {
        OHLCDataset d = (OHLCDataset) dataset;
        Range dr = domain.getRange();
        Range rr = range.getRange();
        float half = (float) mCandleWidth / 2;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(1);
        for (int s = 0; s < d.getSeriesCount(); s++) {
            for (int i = 0; i < d.getItemCount(s); i++) {
                float x = domain.valueToPixel(d.getXValue(s, i), dr, area.left, area.right);
                float high = range.valueToPixel(d.getHighValue(s, i), rr, area.bottom, area.top);
                float low = range.valueToPixel(d.getLowValue(s, i), rr, area.bottom, area.top);
                float open = range.valueToPixel(d.getOpenValue(s, i), rr, area.bottom, area.top);
                float close = range.valueToPixel(d.getCloseValue(s, i), rr, area.bottom, area.top);
                int outline = color(getItemPaintType(s, i));
                PaintType body = d.getCloseValue(s, i) > d.getOpenValue(s, i)
                        ? mUpPaintType : mDownPaintType;
                paint.setStyle(Paint.Style.FILL);
                // With no up or down paint set, the body takes the outline colour, whereas
                // AFreeChart defaults these paints to green and red.
                paint.setColor(body == null ? outline : body.getColor());
                canvas.drawRect(x - half, Math.min(open, close), x + half, Math.max(open, close), paint);
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(outline);
                canvas.drawRect(x - half, Math.min(open, close), x + half, Math.max(open, close), paint);
                canvas.drawLine(x, high, x, Math.min(open, close), paint);
                canvas.drawLine(x, Math.max(open, close), x, low, paint);
            }
        }
    }
}
