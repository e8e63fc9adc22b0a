// Stand-in for AFreeChart's Font (org.afree.graphics.geom): only what this project calls.
package org.afree.graphics.geom;

/**
 * フォント. 描画では大きさ (px) だけを使う.
 */
public class Font {

    private final String mName;
    private final int mStyle;
    private final int mSize;

    public Font(String name, int style, int size) {
        mName = name;
        mStyle = style;
        mSize = size;
    }

    public int getSize() {
        return mSize;
    }
}
