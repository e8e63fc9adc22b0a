// Stand-in for AFreeChart's SolidColor (org.afree.graphics): only what this project calls.
package org.afree.graphics;

/**
 * 単色の塗りつぶしスタイル.
 */
public class SolidColor implements PaintType {

    private final int mColor;

    public SolidColor(int color) {
        mColor = color;
    }

    @Override
    public int getColor() {
        return mColor;
    }
}
