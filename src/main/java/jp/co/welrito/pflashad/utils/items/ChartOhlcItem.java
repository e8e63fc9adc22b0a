/*
 * Holds six parallel arrays of times and open, high, low, close and volume values, so index i
 * across them describes one bar. Getters return the arrays themselves, so callers share them.
 */
package jp.co.welrito.pflashad.utils.items;

import java.util.Date;

// チャート四本値受信用（各配列は同じ長さ、古い順）
public class ChartOhlcItem {
    /*
     * 日時（yyyyMMddHHmm）
     */
    private Date[] date;
    /*
     * 始値
     */
    private double[] open;
    /*
     * 高値
     */
    private double[] high;
    /*
     * 安値
     */
    private double[] low;
    /*
     * 終値
     */
    private double[] close;
    /*
     * 出来高
     */
    private double[] volume;

    public Date[] getDate() {
        return date;
    }

    public double[] getOpen() {
        return open;
    }

    public double[] getHigh() {
        return high;
    }

    public double[] getLow() {
        return low;
    }

    public double[] getClose() {
        return close;
    }

    public double[] getVolume() {
        return volume;
    }
}
