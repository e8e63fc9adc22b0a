// Stand-in for AFreeChart's TickUnit (org.afree.chart.axis): only what this project calls.
package org.afree.chart.axis;

/**
 * 目盛の間隔と表記.
 */
public abstract class TickUnit {

    private final double mSize;

    protected TickUnit(double size) {
        mSize = size;
    }

    public double getSize() {
        return mSize;
    }

    public abstract String valueToString(double value);
}
