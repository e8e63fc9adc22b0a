// Stand-in for AFreeChart's CombinedDomainXYPlot (org.afree.chart.plot): only what this project calls.
package org.afree.chart.plot;

import android.graphics.Canvas;
import android.graphics.RectF;

import java.util.ArrayList;

import org.afree.chart.axis.ValueAxis;
import org.afree.data.Range;

/**
 * 横軸を共有するプロットを縦に並べる. 高さは weight の比で分け、横軸の表記は一番下にだけ描く.
 */
public class CombinedDomainXYPlot extends XYPlot {

    private final ArrayList<XYPlot> mSubplots = new ArrayList<>();
    private final ArrayList<Integer> mWeights = new ArrayList<>();

    public CombinedDomainXYPlot(ValueAxis domainAxis) {
        super(null, domainAxis, null, null);
    }

    public void add(XYPlot subplot, int weight) {
        mSubplots.add(subplot);
        mWeights.add(weight);
    }

    /** 横軸の自動範囲は全サブプロットの X の範囲. */
    @Override
    protected Range getDomainDataRange() {
        Range result = null;
        for (XYPlot p : mSubplots) {
            Range r = p.getDomainDataRange();
            if (r != null) {
                result = result == null ? r : new Range(
                        Math.min(result.getLowerBound(), r.getLowerBound()),
                        Math.max(result.getUpperBound(), r.getUpperBound()));
            }
        }
        return result;
    }

    @Override
    public void draw(Canvas canvas, RectF area) {
        int total = 0;
        float labelWidth = 0;
        for (int i = 0; i < mSubplots.size(); i++) {
            total += mWeights.get(i);
            labelWidth = Math.max(labelWidth, mSubplots.get(i).getRangeLabelWidth());
        }
        float top = area.top;
        for (int i = 0; i < mSubplots.size(); i++) {
            // Heights are split by weight alone, with no space between subplots, unlike
            // AFreeChart's default gap of 5. For example, weights 1 and 3 on 400 px give 100 and
            // 300.
            float bottom = top + area.height() * mWeights.get(i) / total;
            mSubplots.get(i).draw(canvas, new RectF(area.left, top, area.right, bottom),
                    getDomainAxis(), labelWidth, i == mSubplots.size() - 1);
            top = bottom;
        }
    }
}
