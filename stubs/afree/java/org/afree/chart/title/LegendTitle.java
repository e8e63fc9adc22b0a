// Stand-in for AFreeChart's LegendTitle (org.afree.chart.title): only what this project calls.
package org.afree.chart.title;

import org.afree.graphics.geom.Font;

/**
 * 凡例. 描画はしない.
 */
public class LegendTitle {

    public void setItemFont(Font font) {
    }
}
