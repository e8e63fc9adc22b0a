// Stand-in for AFreeChart's Range (org.afree.data): only what this project calls.
package org.afree.data;

/**
 * 下限と上限.
 */
public class Range {

    private final double mLower;
    private final double mUpper;

    public Range(double lower, double upper) {
        mLower = lower;
        mUpper = upper;
    }

    public double getLowerBound() {
        return mLower;
    }

    public double getUpperBound() {
        return mUpper;
    }

    public double getLength() {
        return mUpper - mLower;
    }
}
