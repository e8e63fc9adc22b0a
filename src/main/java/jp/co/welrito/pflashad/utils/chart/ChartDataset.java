package jp.co.welrito.pflashad.utils.chart;

import java.util.Date;

/**
 * テクニカルチャートの1ライン分のデータ.
 * <p>
 * getChartData の data_set の要素として Gson が埋める (name, color, line_bold, date, value).
 * 1つのデータが1本のラインなので、系列番号の引数は使わない.
 * </p>
 */
public class ChartDataset {

    /** ライン名. */
    private String name;
    /** ラインの色 (Color.parseColor の形式). */
    private String color;
    /** ラインの太さ. */
    private float lineBold;
    /** 日時 (yyyyMMddHHmm). */
    private Date[] date;
    /** 値 (date と同じ並び). */
    private double[] value;

    public int getSeriesCount() {
        return 1;
    }

    public String getSeriesKey(int series) {
        return name;
    }

    public int getItemCount(int series) {
        return date.length;
    }

    public double getXValue(int series, int item) {
        return date[item].getTime();
    }

    public double getValue(int series, int item) {
        return value[item];
    }

    public String getColor() {
        return color;
    }

    public float getLineBold() {
        return lineBold;
    }
}
