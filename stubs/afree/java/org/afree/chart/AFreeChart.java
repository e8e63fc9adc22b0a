// Stand-in for AFreeChart's AFreeChart (org.afree.chart): only what this project calls.
package org.afree.chart;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import org.afree.chart.plot.XYPlot;
import org.afree.chart.title.LegendTitle;
import org.afree.graphics.PaintType;
import org.afree.graphics.geom.Font;

/**
 * チャート. 背景を塗り、プロットを全面に描く (タイトル、凡例と枠は描かない).
 */
public class AFreeChart {

    /**
     * The constructor drops the title and title font, whereas the real AFreeChart turns a non-null
     * title into a TextTitle.
     */
    public static final Font DEFAULT_TITLE_FONT = new Font("SansSerif", 1, 18);

    private final XYPlot mPlot;
    private final LegendTitle mLegend;
    private PaintType mBackgroundPaintType;

    public AFreeChart(String title, Font titleFont, XYPlot plot, boolean createLegend) {
        mPlot = plot;
        mLegend = createLegend ? new LegendTitle() : null;
    }

    public XYPlot getPlot() {
        return mPlot;
    }

    public LegendTitle getLegend() {
        return mLegend;
    }

    public void setBackgroundPaintType(PaintType paintType) {
        mBackgroundPaintType = paintType;
    }

    /** 枠は描かない. */
    public void setBorderVisible(boolean visible) {
    }

    public void draw(Canvas canvas, RectF area) {
        Paint paint = new Paint();
        if (mBackgroundPaintType != null) {
            paint.setColor(mBackgroundPaintType.getColor());
            canvas.drawRect(area, paint);
        }
        mPlot.draw(canvas, area);
    }
}
