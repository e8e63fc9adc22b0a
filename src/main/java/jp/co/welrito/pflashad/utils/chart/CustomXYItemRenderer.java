/*
 * A StandardXYItemRenderer that holds one line width and one paint and returns them for every
 * series number. ChartView configures series 0 through getLineStyle, and this single setting then
 * styles all series of the dataset.
 */
package jp.co.welrito.pflashad.utils.chart;

import org.afree.chart.renderer.xy.StandardXYItemRenderer;
import org.afree.graphics.PaintType;
import org.afree.graphics.SolidColor;

/**
 * チャートラインカスタマイズ用クラス.
 */
public class CustomXYItemRenderer extends StandardXYItemRenderer {

    private static final long serialVersionUID = 1L;
    /** 線の太さ. **/
    float mStroke = 1;
    /** 処理対象のシリーズ番号. **/
    int mSeries = 0;
    /** 塗りつぶしスタイル. **/
    PaintType mPaintType = null;

    /** コンストラクタ. **/
    public CustomXYItemRenderer() {}

    /**
     * コンストラクタ.
     *
     * @param paint
     *  塗りつぶしスタイル
     */
    public CustomXYItemRenderer(SolidColor paint) {
        // Sets the paint directly; the stroke keeps its default width of 1.
        mPaintType = paint;
    }

    /**
     * {@inheritDoc}
     * <p>
     * シリーズの線の太さを保持.
     * </p>
     */
    @Override
    public void setSeriesStroke(int series, Float stroke) {
        // The series number is not used for lookup, so the last call sets the width for all
        // series.
        mSeries = series;
        mStroke = stroke;
    }

    /**
     * {@inheritDoc}
     * <p>
     * setSeriesStroke で設定した太さを返す.
     * </p>
     */
    @Override
    public Float getSeriesStroke(int series) {
        // Returns the stored width whatever the series number.
        return mStroke;
    }

    /**
     * {@inheritDoc}
     * <p>
     * シリーズの色を保持.
     * </p>
     */
    @Override
    public void setSeriesPaintType(int series, PaintType paint) {
        mSeries = series;
        mPaintType = paint;
    }

    /**
     * {@inheritDoc}
     * <p>
     * setSeriesPaintType で設定した色を返す.
     * </p>
     */
    @Override
    public PaintType getSeriesPaintType(int series) {
        // Returns the stored paint for any series, or null if it was never set.
        return mPaintType;
    }
}
