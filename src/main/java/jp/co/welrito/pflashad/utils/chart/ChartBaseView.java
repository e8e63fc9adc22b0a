/*
 * Draws the chart passed to setChart over the whole view and lets a horizontal drag pan its domain
 * axis. onTouchEvent keeps the last X of a down or move event in mLastX. It turns each move's
 * pixel offset into a share of the view width times the current axis range length, then redraws.
 */
package jp.co.welrito.pflashad.utils.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import org.afree.chart.AFreeChart;
import org.afree.chart.axis.ValueAxis;

/**
 * チャート表示の基底クラス.
 * <p>
 * setChart で渡されたチャートを描き、横方向のドラッグで時間軸をスクロールする
 * (時間軸に設定された制限範囲内).
 * </p>
 */
public class ChartBaseView extends View {

    /** 表示するチャート. */
    private AFreeChart mChart;
    /** 直前のタッチ位置X. */
    private float mLastX;

    /**
     * コンストラクタ.
     *
     * @param context コンテキスト
     */
    public ChartBaseView(Context context) {
        super(context);
    }

    /**
     * チャートセット.
     *
     * @param chart チャート
     */
    public void setChart(AFreeChart chart) {
        mChart = chart;
        // Requests a redraw so the new chart shows on the next pass.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mChart != null) {
            mChart.draw(canvas, new RectF(0, 0, getWidth(), getHeight()));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a chart, or at zero width where the division below would fail, the default
        // handling is used.
        if (mChart == null || getWidth() == 0) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastX = event.getX();
                return true;
            case MotionEvent.ACTION_MOVE:
                // 左へのドラッグで新しい日時の側へ送る
                ValueAxis domain = mChart.getPlot().getDomainAxis();
                // Example: width 1000px, range length 60 and a 100px drag left give (100 / 1000) *
                // 60 = 6 as the pan argument.
                domain.pan((mLastX - event.getX()) / getWidth() * domain.getRange().getLength());
                mLastX = event.getX();
                invalidate();
                return true;
            default:
                // Other actions such as up and cancel are still consumed.
                return true;
        }
    }
}
