// Stand-in for AFreeChart's Font (org.afree.graphics.geom): only what this project calls.
package org.afree.graphics.geom;

/**
 * フォント. 描画では大きさ (px) だけを使う.
 */
public class Font {

    private final int mSize;

    public Font(String name, int style, int size) {
        mSize = size;
    }

    public int getSize() {
        return mSize;
    }
}
