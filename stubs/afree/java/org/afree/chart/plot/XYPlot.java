// Stand-in for AFreeChart's XYPlot (org.afree.chart.plot): only what this project calls.
package org.afree.chart.plot;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Canvas;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.afree.chart.axis.ValueAxis;
import org.afree.chart.renderer.xy.XYItemRenderer;
import org.afree.data.Range;
import org.afree.data.xy.OHLCDataset;
import org.afree.data.xy.XYDataset;
import org.afree.graphics.PaintType;
import org.afree.graphics.geom.Font;
import org.afree.ui.RectangleInsets;

/**
 * 番号付きのデータとレンダラーを1つの横軸・縦軸で描くプロット.
 * 番号に対応するレンダラーがなければ 0 番のレンダラーで描く.
 */
public class XYPlot {

    private static final float DEFAULT_TEXT_SIZE = 20f;

    private final TreeMap<Integer, XYDataset> mDatasets = new TreeMap<>();
    private final HashMap<Integer, XYItemRenderer> mRenderers = new HashMap<>();
    private final ValueAxis mDomainAxis;
    private final ValueAxis mRangeAxis;
    private PaintType mBackgroundPaintType;
    private PaintType mDomainGridlinePaintType;
    private PaintType mRangeGridlinePaintType;
    private RectangleInsets mAxisOffset;
    private String mNoDataMessage;
    private Font mNoDataMessageFont;
    private PaintType mNoDataMessagePaintType;

    public XYPlot(XYDataset dataset, ValueAxis domainAxis, ValueAxis rangeAxis,
            XYItemRenderer renderer) {
        mDomainAxis = domainAxis;
        mRangeAxis = rangeAxis;
        if (domainAxis != null) {
            domainAxis.setPlot(this);
        }
        if (rangeAxis != null) {
            rangeAxis.setPlot(this);
        }
        setDataset(0, dataset);
        setRenderer(0, renderer);
    }

    public XYDataset getDataset() {
        return mDatasets.get(0);
    }

    public void setDataset(int index, XYDataset dataset) {
        mDatasets.put(index, dataset);
    }

    public XYItemRenderer getRenderer() {
        return mRenderers.get(0);
    }

    public void setRenderer(XYItemRenderer renderer) {
        setRenderer(0, renderer);
    }

    public void setRenderer(int index, XYItemRenderer renderer) {
        mRenderers.put(index, renderer);
        if (renderer != null) {
            renderer.setPlot(this);
        }
    }

    public ValueAxis getDomainAxis() {
        return mDomainAxis;
    }

    public ValueAxis getRangeAxis() {
        return mRangeAxis;
    }

    /** 軸の自動範囲: 横軸なら X、縦軸なら Y (四本値は安値から高値) の範囲. データがなければ null. */
    public Range getDataRange(ValueAxis axis) {
        return axis == mDomainAxis ? getDomainDataRange() : getRangeDataRange();
    }

    protected Range getDomainDataRange() {
        return getDataRange(true);
    }

    protected Range getRangeDataRange() {
        return getDataRange(false);
    }

    private Range getDataRange(boolean domain) {
        double lower = Double.POSITIVE_INFINITY;
        double upper = Double.NEGATIVE_INFINITY;
        for (XYDataset d : mDatasets.values()) {
            if (d == null) {
                continue;
            }
            for (int s = 0; s < d.getSeriesCount(); s++) {
                for (int i = 0; i < d.getItemCount(s); i++) {
                    double lo;
                    double hi;
                    if (domain) {
                        lo = hi = d.getXValue(s, i);
                    } else if (d instanceof OHLCDataset) {
                        lo = ((OHLCDataset) d).getLowValue(s, i);
                        hi = ((OHLCDataset) d).getHighValue(s, i);
                    } else {
                        lo = hi = d.getYValue(s, i);
                    }
                    if (!Double.isNaN(lo)) {
                        lower = Math.min(lower, lo);
                    }
                    if (!Double.isNaN(hi)) {
                        upper = Math.max(upper, hi);
                    }
                }
            }
        }
        return lower > upper ? null : new Range(lower, upper);
    }

    public void setBackgroundPaintType(PaintType paintType) {
        mBackgroundPaintType = paintType;
    }

    public void setDomainGridlinePaintType(PaintType paintType) {
        mDomainGridlinePaintType = paintType;
    }

    public void setRangeGridlinePaintType(PaintType paintType) {
        mRangeGridlinePaintType = paintType;
    }

    /** 目盛の帯は描かない. */
    public void setRangeTickBandPaintType(PaintType paintType) {
    }

    public void setAxisOffset(RectangleInsets offset) {
        mAxisOffset = offset;
    }

    /** 十字線は描かない. */
    public void setDomainCrosshairVisible(boolean flag) {
    }

    /** 十字線は描かない. */
    public void setRangeCrosshairVisible(boolean flag) {
    }

    public void setNoDataMessage(String message) {
        mNoDataMessage = message;
    }

    public void setNoDataMessageFont(Font font) {
        mNoDataMessageFont = font;
    }

    public void setNoDataMessagePaintType(PaintType paintType) {
        mNoDataMessagePaintType = paintType;
    }

    /** area 全体に描く. */
    public void draw(Canvas canvas, RectF area) {
        draw(canvas, area, mDomainAxis, getRangeLabelWidth(), true);
    }

    /** 縦軸の目盛表記の幅 (px). */
    float getRangeLabelWidth() {
        if (mRangeAxis == null) {
            return 0;
        }
        Paint paint = textPaint(mRangeAxis.getTickLabelFont(), null);
        float width = 0;
        for (double v : mRangeAxis.getTickValues(mRangeAxis.getRange())) {
            width = Math.max(width, paint.measureText(mRangeAxis.getTickLabel(v)));
        }
        return width == 0 ? 0 : width + 8;
    }

    /**
     * 背景、目盛線と目盛表記、データを描く. 縦軸の表記は左の labelWidth に、
     * domainLabels なら横軸の表記を下端に描く.
     */
    void draw(Canvas canvas, RectF area, ValueAxis domain, float labelWidth,
            boolean domainLabels) {
        Paint domainText = domain == null ? null : textPaint(domain.getTickLabelFont(),
                domain.getTickLabelPaintType());
        RectF data = new RectF(area.left + labelWidth, area.top, area.right,
                area.bottom - (domainLabels && domainText != null ? domainText.getTextSize() + 6 : 0));
        if (mAxisOffset != null) {
            data.left += (float) mAxisOffset.getLeft();
            data.top += (float) mAxisOffset.getTop();
            data.right -= (float) mAxisOffset.getRight();
            data.bottom -= (float) mAxisOffset.getBottom();
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        if (mBackgroundPaintType != null) {
            paint.setColor(mBackgroundPaintType.getColor());
            canvas.drawRect(data, paint);
        }
        // Gridlines are solid and 1 px wide, where AFreeChart's default gridline stroke is a thin
        // dashed line.
        paint.setStrokeWidth(1);
        // No axis lines, tick marks or plot outline are drawn, only gridlines and tick labels.
        // AFreeChart draws axis lines, tick marks and an outline by default.
        if (mRangeAxis != null) {
            Range range = mRangeAxis.getRange();
            Paint text = textPaint(mRangeAxis.getTickLabelFont(), mRangeAxis.getTickLabelPaintType());
            text.setTextAlign(Paint.Align.RIGHT);
            paint.setColor(color(mRangeGridlinePaintType));
            for (double v : mRangeAxis.getTickValues(range)) {
                float y = mRangeAxis.valueToPixel(v, range, data.bottom, data.top);
                canvas.drawLine(data.left, y, data.right, y, paint);
                canvas.drawText(mRangeAxis.getTickLabel(v), data.left - 4,
                        y + text.getTextSize() / 3, text);
            }
        }
        if (domain != null) {
            Range range = domain.getRange();
            paint.setColor(color(mDomainGridlinePaintType));
            domainText.setTextAlign(Paint.Align.CENTER);
            for (double v : domain.getTickValues(range)) {
                float x = domain.valueToPixel(v, range, data.left, data.right);
                canvas.drawLine(x, data.top, x, data.bottom, paint);
                if (domainLabels) {
                    canvas.drawText(domain.getTickLabel(v), x, area.bottom - 3, domainText);
                }
            }
        }
        if (!hasData()) {
            if (mNoDataMessage != null) {
                Paint text = textPaint(mNoDataMessageFont, mNoDataMessagePaintType);
                text.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(mNoDataMessage, data.centerX(), data.centerY(), text);
            }
            return;
        }
        if (domain == null || mRangeAxis == null) {
            return;
        }
        canvas.save();
        canvas.clipRect(data);
        // Datasets are drawn in ascending index order, so dataset 0 ends up beneath the others.
        // AFreeChart's default rendering order is reverse, which draws dataset 0 last, on top.
        for (Map.Entry<Integer, XYDataset> e : mDatasets.entrySet()) {
            XYItemRenderer r = mRenderers.get(e.getKey());
            if (r == null) {
                r = getRenderer();
            }
            if (r != null && e.getValue() != null) {
                r.drawItems(canvas, data, e.getValue(), domain, mRangeAxis);
            }
        }
        canvas.restore();
    }

    private boolean hasData() {
        for (XYDataset d : mDatasets.values()) {
            for (int s = 0; d != null && s < d.getSeriesCount(); s++) {
                if (d.getItemCount(s) > 0) {
                    return true;
                }
            }
        }
        return false;
    }

    private static Paint textPaint(Font font, PaintType paintType) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(font == null ? DEFAULT_TEXT_SIZE : font.getSize());
        paint.setColor(paintType == null ? Color.DKGRAY : paintType.getColor());
        return paint;
    }

    private static int color(PaintType paintType) {
        return paintType == null ? Color.LTGRAY : paintType.getColor();
    }
}
