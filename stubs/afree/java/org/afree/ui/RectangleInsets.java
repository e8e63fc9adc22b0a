// Stand-in for AFreeChart's RectangleInsets (org.afree.ui): only what this project calls.
package org.afree.ui;

/**
 * 上左下右の余白 (px).
 */
public class RectangleInsets {

    private final double mTop;
    private final double mLeft;
    private final double mBottom;
    private final double mRight;

    public RectangleInsets(double top, double left, double bottom, double right) {
        mTop = top;
        mLeft = left;
        mBottom = bottom;
        mRight = right;
    }

    public double getTop() {
        return mTop;
    }

    public double getLeft() {
        return mLeft;
    }

    public double getBottom() {
        return mBottom;
    }

    public double getRight() {
        return mRight;
    }
}
