// Stand-in for AFreeChart's PaintType (org.afree.graphics): only what this project calls.
package org.afree.graphics;

/**
 * 塗りつぶしスタイル.
 */
public interface PaintType {

    /** 描画色 (ARGB). */
    int getColor();
}
