// Stand-in for AFreeChart's StandardXYItemRenderer (org.afree.chart.renderer.xy): only what this project calls.
package org.afree.chart.renderer.xy;

/**
 * 点を線で結ぶレンダラー.
 */
public class StandardXYItemRenderer extends XYLineAndShapeRenderer {

    public StandardXYItemRenderer() {
        super(true, false);
    }
}
