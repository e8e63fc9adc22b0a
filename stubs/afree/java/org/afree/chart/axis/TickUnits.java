// Stand-in for AFreeChart's TickUnits (org.afree.chart.axis): only what this project calls.
package org.afree.chart.axis;

import java.util.ArrayList;

/**
 * 目盛間隔の候補. 描画では最初の1つを使う.
 */
public class TickUnits {

    private final ArrayList<TickUnit> mUnits = new ArrayList<>();

    public void add(TickUnit unit) {
        mUnits.add(unit);
    }

    public TickUnit get(int index) {
        return mUnits.get(index);
    }

    public int size() {
        return mUnits.size();
    }
}
