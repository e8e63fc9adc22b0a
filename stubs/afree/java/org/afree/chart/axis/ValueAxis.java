// Stand-in for AFreeChart's ValueAxis (org.afree.chart.axis): only what this project calls.
package org.afree.chart.axis;

import java.util.List;

import org.afree.chart.plot.XYPlot;
import org.afree.data.Range;
import org.afree.graphics.PaintType;
import org.afree.graphics.geom.Font;

/**
 * 値の軸. setRange されるまでは軸を持つプロットのデータから範囲を求める (自動範囲).
 * setLimitAble(true) のとき pan は setLimitRange の範囲を出ない.
 */
public abstract class ValueAxis {

    private XYPlot mPlot;
    private Range mRange;
    private boolean mLimitAble;
    private Range mLimitRange;
    private TickUnits mStandardTickUnits;
    private PaintType mTickLabelPaintType;
    private Font mTickLabelFont;

    public void setPlot(XYPlot plot) {
        mPlot = plot;
    }

    public Range getRange() {
        return mRange != null ? mRange : getAutoRange();
    }

    /** プロットのデータの範囲. データがなければ 0 から 1. */
    protected Range getAutoRange() {
        // The auto range is the bare data minimum to maximum with no margin, whereas AFreeChart
        // axes add a lower and an upper margin (5% each by default).
        Range r = mPlot == null ? null : mPlot.getDataRange(this);
        return r == null ? new Range(0, 1) : r;
    }

    public void setRange(double lower, double upper) {
        mRange = new Range(lower, upper);
    }

    public void setLimitAble(boolean limitAble) {
        mLimitAble = limitAble;
    }

    public void setLimitRange(double lower, double upper) {
        mLimitRange = new Range(lower, upper);
    }

    /** 範囲を delta だけずらす. 制限があれば制限範囲内に収める. */
    public void pan(double delta) {
        Range r = getRange();
        double lower = r.getLowerBound() + delta;
        double upper = r.getUpperBound() + delta;
        if (mLimitAble && mLimitRange != null) {
            if (upper > mLimitRange.getUpperBound()) {
                lower -= upper - mLimitRange.getUpperBound();
                upper = mLimitRange.getUpperBound();
            }
            if (lower < mLimitRange.getLowerBound()) {
                upper += mLimitRange.getLowerBound() - lower;
                lower = mLimitRange.getLowerBound();
            }
        }
        setRange(lower, upper);
    }

    public void setStandardTickUnits(TickUnits units) {
        mStandardTickUnits = units;
    }

    /** 描画に使う目盛間隔 (候補の最初). なければ null. */
    protected TickUnit getTickUnit() {
        // This is always the first candidate, whatever the range or the space. AFreeChart has
        // automatic tick unit selection on by default and picks the candidate that fits.
        return mStandardTickUnits == null || mStandardTickUnits.size() == 0
                ? null : mStandardTickUnits.get(0);
    }

    /** range 内の目盛の値. */
    public abstract List<Double> getTickValues(Range range);

    public String getTickLabel(double value) {
        return getTickUnit().valueToString(value);
    }

    /** 軸上の値 (DateAxis では時間軸を詰めた値). */
    protected double toAxisValue(double value) {
        return value;
    }

    /** range の下限を from、上限を to とした画面上の位置. */
    public float valueToPixel(double value, Range range, float from, float to) {
        double lower = toAxisValue(range.getLowerBound());
        double upper = toAxisValue(range.getUpperBound());
        if (upper == lower) {
            return (from + to) / 2;
        }
        return (float) (from + (to - from) * (toAxisValue(value) - lower) / (upper - lower));
    }

    /** 軸名は描かない. */
    public void setLabelPaintType(PaintType paintType) {
    }

    public void setTickLabelPaintType(PaintType paintType) {
        mTickLabelPaintType = paintType;
    }

    public PaintType getTickLabelPaintType() {
        return mTickLabelPaintType;
    }

    /** 軸名は描かない. */
    public void setLabelFont(Font font) {
    }

    public void setTickLabelFont(Font font) {
        mTickLabelFont = font;
    }

    public Font getTickLabelFont() {
        return mTickLabelFont;
    }
}
