// Stand-in for AFreeChart's XYSeries (org.afree.data.xy): only what this project calls.
package org.afree.data.xy;

import java.util.ArrayList;

/**
 * 1本の線の点列. 点は X の昇順に並べて持つ.
 */
public class XYSeries {

    private final ArrayList<Double> mX = new ArrayList<>();
    private final ArrayList<Double> mY = new ArrayList<>();

    /** 系列名は描かないので持たない. */
    public XYSeries(Comparable<?> key) {
    }

    public void add(double x, double y) {
        int i = mX.size();
        while (i > 0 && mX.get(i - 1) > x) {
            i--;
        }
        mX.add(i, x);
        mY.add(i, y);
    }

    public int getItemCount() {
        return mX.size();
    }

    public double getX(int item) {
        return mX.get(item);
    }

    public double getY(int item) {
        return mY.get(item);
    }
}
