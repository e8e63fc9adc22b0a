/*
 * Builds a candlestick price chart with AFreeChart from one OHLC series and hands it to
 * ChartBaseView through setChart. The constructor stores the unit, interval, orientation and
 * technical id, wraps the item data in a DefaultHighLowDataset, and then calls createChart.
 * createChart puts RSI and stochastic lines in a separate lower subplot, and draws other technical
 * lines over the price plot, with both plots sharing one DateAxis in a CombinedDomainXYPlot. The
 * dataset, technical data and holiday list are static fields that the helper methods read, so they
 * must be assigned before createChart runs. setDefaultRange runs last and picks the first visible
 * window and y range from the latest items, moving dates off weekends and listed holidays through
 * getBusinessDay and isHoliday.
 */
package jp.co.welrito.pflashad.utils.chart;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import jp.co.welrito.pflashad.ChartActivity;
import jp.co.welrito.pflashad.R;
import jp.co.welrito.pflashad.utils.AppUtil;
import jp.co.welrito.pflashad.utils.items.ChartOhlcItem;

import org.afree.chart.AFreeChart;
import org.afree.chart.axis.DateAxis;
import org.afree.chart.axis.DateTickUnit;
import org.afree.chart.axis.DateTickUnitType;
import org.afree.chart.axis.NumberAxis;
import org.afree.chart.axis.NumberTickUnit;
import org.afree.chart.axis.SegmentedTimeline;
import org.afree.chart.axis.TickUnits;
import org.afree.chart.axis.ValueAxis;
import org.afree.chart.plot.CombinedDomainXYPlot;
import org.afree.chart.plot.XYPlot;
import org.afree.chart.renderer.xy.CandlestickRenderer;
import org.afree.chart.renderer.xy.StandardXYItemRenderer;
import org.afree.chart.renderer.xy.XYItemRenderer;
import org.afree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.afree.data.xy.DefaultHighLowDataset;
import org.afree.data.xy.OHLCDataset;
import org.afree.data.xy.XYDataset;
import org.afree.graphics.SolidColor;
import org.afree.graphics.geom.Font;
import org.afree.ui.RectangleInsets;

/**
 * チャート表示クラス.
 */
public class ChartView extends ChartBaseView {

    /**
     * Sized from the chart_label_text dimension; used for the price tick labels, the no-data
     * message and the legend items.
     */
    private final Font mFont = new Font("Ariel", 0,
            getResources().getDimensionPixelSize(R.dimen.chart_label_text));
    /**
     * Smaller font, used only for the label and tick labels of the technical subplot axis.
     */
    private final Font mSmFont = new Font("Ariel", 0,
            getResources().getDimensionPixelSize(R.dimen.chart_sub_label_text));

    /**
     * アップPaint.
     */
    private SolidColor mUpPaintType = new SolidColor(
            AppUtil.getColor(getContext(), R.color.chart_up));
    /**
     * ダウンPaint.
     */
    private SolidColor mDownPaintType = new SolidColor(
            AppUtil.getColor(getContext(), R.color.chart_down));
    /**
     * チャートXYPlot.
     */
    private XYPlot plot;
    /**
     * チャートデータ.
     */
    private static OHLCDataset mDataset;
    /**
     * テクニカルチャートデータ.
     */
    private static ArrayList<ChartDataset> mTechnicalDataSet;
    /**
     * テクニカルチャートID.
     */
    private int mTechnicalId;
    /**
     * 期間.
     */
    private int mUnitId;
    /**
     * 間隔.
     */
    private int mUnitCnt;
    /**
     * 画面の向き.
     */
    private int mOrientation;
    /**
     * 証券休業日.
     */
    private static ArrayList<String> mHolidayList;

    /**
     * コンストラクタ.
     *
     * @param context コンテキスト
     * @param name データ名
     * @param id テクニカルチャートID
     * @param unit 時間単位
     * @param cnt 間隔
     * @param orientation 画面の向き
     * @param datasets 表示データ
     * @param tdatasets テクニカルチャートデータ
     * @param holiday 証券休業日
     */
    public ChartView(Context context, String name, int id, int unit, int cnt, int orientation,
            ChartOhlcItem datasets, ArrayList<ChartDataset> tdatasets, ArrayList<String> holiday) {
        // The fields below are assigned before createChart is called, because createChart and
        // every range helper read them.
        super(context);
        mTechnicalId = id;
        mUnitId = unit;
        mUnitCnt = cnt;
        mOrientation = orientation;
        // A null item gives an empty series rather than a null dataset, so the plot can show its
        // no-data message and setDefaultRange can return early on zero items.
        if (datasets == null) {
            mDataset = new DefaultHighLowDataset(name, new Date[] {},
                    new double[] {}, new double[] {}, new double[] {}, new double[] {}, new double[] {});
        } else {
            // DefaultHighLowDataset takes its arrays in the order high, low, open, close, volume,
            // which differs from the usual OHLC order.
            mDataset = new DefaultHighLowDataset(name, datasets.getDate(), datasets.getHigh(),
                    datasets.getLow(), datasets.getOpen(), datasets.getClose(),
                    datasets.getVolume());
        }
        // These two fields are static, so building a new ChartView replaces the values that every
        // instance reads.
        mTechnicalDataSet = tdatasets;
        mHolidayList = holiday;
        // setChart receives the finished chart only after setDefaultRange has already fixed its
        // axes.
        setChart(createChart(mDataset));
    }

    /**
     * チャート作成.
     *
     * @param dataset チャートデータ
     * @return チャート
     */
    private AFreeChart createChart(OHLCDataset dataset) {
        // The renderer is left null here and set at the next steps; the DateAxis is later shared
        // by the combined plot.
        plot = new XYPlot(dataset, new DateAxis(""), new NumberAxis(""), null);
        CandlestickRenderer renderer = new CandlestickRenderer() {
            private static final long serialVersionUID = 1L;

            // Colours each candle by its own direction, taking open <= close as up, so an item
            // with open 100 and close 100 draws in the up colour.
            @Override
            public SolidColor getItemPaintType(int series, int item) {
                // The dataset is read from the plot at draw time, which means it is the plot's
                // primary OHLC dataset.
                OHLCDataset dataset = (OHLCDataset) getPlot().getDataset();
                if (dataset.getOpenValue(series, item) <= dataset.getCloseValue(
                        series, item)) {
                    return mUpPaintType;
                } else {
                    return mDownPaintType;
                }
            }
        };
        renderer.setCandleWidth(getResources().getInteger(R.integer.chart_candle_w));
        renderer.setUpPaintType(mUpPaintType);
        renderer.setDownPaintType(mDownPaintType);
        // Volume is held in the dataset but not drawn as bars inside the candles.
        renderer.setDrawVolume(false);
        plot.setRenderer(renderer);
        plot.setBackgroundPaintType(new SolidColor(AppUtil.getColor(getContext(),
                R.color.chart_bg)));
        plot.setDomainGridlinePaintType(new SolidColor(AppUtil.getColor(getContext(),
                R.color.chart_grid)));
        plot.setRangeGridlinePaintType(new SolidColor(AppUtil.getColor(getContext(),
                R.color.chart_grid)));
        plot.setAxisOffset(new RectangleInsets(5.0, 5.0, 5.0, 5.0));
        plot.setDomainCrosshairVisible(true);
        plot.setRangeCrosshairVisible(true);
        plot.setNoDataMessage(getContext().getString(R.string.chart_no_data_message));
        plot.setNoDataMessageFont(mFont);
        plot.setNoDataMessagePaintType(new SolidColor(AppUtil.getColor(getContext(),
                R.color.chart_text)));
        XYItemRenderer r = plot.getRenderer();
        if (r instanceof XYLineAndShapeRenderer) {
            XYLineAndShapeRenderer rr = (XYLineAndShapeRenderer) r;
            rr.setBaseShapesVisible(true);
            rr.setBaseShapesFilled(true);
            rr.setDrawSeriesLineAsPath(true);
        }

        // The limit range bounds how far the user can scroll or zoom; it adds a tenth of the span
        // below the lowest low and above the axis upper bound, so lows down to 90 and an upper
        // bound of 200 give limits 79 to 211.
        ValueAxis axis_y_ohlc = plot.getRangeAxis();
        axis_y_ohlc.setLimitAble(true);
        // getRangeValuesMin truncates to int, so the lower limit starts from a whole number.
        double min_ohlc = getRangeValuesMin();
        double max_ohlc = axis_y_ohlc.getRange().getUpperBound();
        double limit_r_ohlc = (max_ohlc - min_ohlc) / 10;
        axis_y_ohlc.setLimitRange(min_ohlc - limit_r_ohlc, max_ohlc + limit_r_ohlc);
        axis_y_ohlc.setLabelPaintType(new SolidColor(AppUtil.getColor(getContext(),
                R.color.chart_text)));
        axis_y_ohlc.setTickLabelPaintType(new SolidColor(AppUtil.getColor(getContext(),
                R.color.chart_text)));
        axis_y_ohlc.setTickLabelFont(mFont);

        // Range axis for the technical subplot; its single tick unit of 20 makes ticks fall every
        // 20 at any zoom level.
        final NumberAxis axis_y_sub = new NumberAxis();
        axis_y_sub.setLabelPaintType(new SolidColor(AppUtil.getColor(getContext(),
                R.color.chart_text)));
        axis_y_sub.setTickLabelPaintType(new SolidColor(AppUtil.getColor(getContext(),
                R.color.chart_text)));
        axis_y_sub.setAutoRangeIncludesZero(true);
        axis_y_sub.setLimitAble(true);
        NumberTickUnit unit = new NumberTickUnit(20);
        TickUnits list = new TickUnits();
        list.add(unit);
        axis_y_sub.setStandardTickUnits(list);
        axis_y_sub.setLabelFont(mSmFont);
        axis_y_sub.setTickLabelFont(mSmFont);

        // axis_y_sub is passed in before its range is set; the plot keeps a reference to the axis,
        // so the range set next still applies.
        XYPlot technicalPlot = getTechnicalPlot(axis_y_sub);
        XYPlot valueLinePlot = getValueLinePlot(plot);
        // RSI and stochastic values are shown on a fixed 0 to 100 scale, with scrolling allowed up
        // to 110.
        if (mTechnicalId == ChartActivity.TECHNICAL_RSI || mTechnicalId == ChartActivity.TECHNICAL_STOCHASTIC) {
            axis_y_sub.setRange(0.0, 100.0);
            axis_y_sub.setLimitRange(0.0, 110.0);
        }
        // This cast holds because the plot was built with a DateAxis above.
        DateAxis axis_x = (DateAxis) plot.getDomainAxis();
        axis_x.setLabelPaintType(new SolidColor(AppUtil.getColor(getContext(),
                R.color.chart_text)));
        axis_x.setTickLabelPaintType(new SolidColor(AppUtil.getColor(getContext(),
                R.color.chart_text)));
        axis_x.setLimitAble(true);
        axis_x.setStandardTickUnits(getDateTickUnit());
        axis_x.setTickLabelFont(mFont);
        // The timeline collapses excluded days, so weekends and holidays leave no gaps between
        // candles; the bounds come from the axis auto range at this point.
        SegmentedTimeline t = getRequestTimeline(axis_x.getMinimumDate(), axis_x.getMaximumDate());
        if (t != null) {
            axis_x.setTimeline(t);
        }

        CombinedDomainXYPlot plot_x = new CombinedDomainXYPlot(axis_x);
        plot_x.setNoDataMessage(getContext().getString(R.string.chart_no_data_message));
        // valueLinePlot is either null or the same price plot with overlay lines added, so the
        // price plot is added in either case.
        if (valueLinePlot == null) {
            // Weights 2 and 1 give the price plot two thirds of the height when a technical
            // subplot is also added.
            plot_x.add(plot, 2);
        } else {
            plot_x.add(valueLinePlot, 2);
        }
        if (technicalPlot != null) {
            technicalPlot.setBackgroundPaintType(new SolidColor(AppUtil.getColor(getContext(),
                    R.color.chart_grid_second)));
            technicalPlot.setDomainGridlinePaintType(new SolidColor(AppUtil.getColor(getContext(),
                    R.color.chart_grid_second)));
            technicalPlot.setRangeGridlinePaintType(new SolidColor(AppUtil.getColor(getContext(),
                    R.color.chart_grid_second)));
            technicalPlot.setRangeTickBandPaintType(new SolidColor(AppUtil.getColor(getContext(),
                    R.color.chart_bg)));
            plot_x.add(technicalPlot, 1);
        }
        // The final argument turns the legend on, which is why getLegend below is not null.
        AFreeChart chart = new AFreeChart("", AFreeChart.DEFAULT_TITLE_FONT,
                plot_x, true);
        chart.setBackgroundPaintType(new SolidColor(AppUtil.getColor(getContext(),
                android.R.color.transparent)));
        chart.setBorderVisible(false);
        chart.getLegend().setItemFont(mFont);
        // Runs after the timeline and tick units are set, and replaces the auto ranges with the
        // initial window.
        setDefaultRange(axis_x, axis_y_ohlc);
        return chart;

    }

    /**
     * チャートの初期範囲セット.
     *
     * @param domain カテゴリ軸
     * @param range 階級軸
     */
    private void setDefaultRange(DateAxis domain, ValueAxis range) {
        // Returning here keeps the range code from reading item index count - 1 = -1 on an empty
        // series; the axes then keep their auto ranges.
        if (mDataset == null || mDataset.getItemCount(0) == 0) {
            return;
        }
        // Each case passes a look-back amount b (negative) and a right padding a in Calendar
        // units; with a minute interval of 5 in landscape, the look-back is -395 minutes and the
        // padding is 25 minutes.
        switch (mUnitId) {
            case ChartActivity.UNIT_MINUTE:
                setDefaultRange(domain, range, Calendar.MINUTE,
                        mOrientation == Configuration.ORIENTATION_LANDSCAPE
                                ? mUnitCnt * (-79) : mUnitCnt * (-44),
                        mUnitCnt * 5);
                break;
            case ChartActivity.UNIT_DAILY:
                setDefaultRange(domain, range, Calendar.DAY_OF_MONTH,
                        mOrientation == Configuration.ORIENTATION_LANDSCAPE ? -91 : -63, 5);
                break;
            case ChartActivity.UNIT_WEEKLY:
                // Weekly data is measured in days: -343 and -224 days are 49 and 32 weeks, and 35
                // days is five weeks of padding.
                setDefaultRange(domain, range, Calendar.DAY_OF_MONTH,
                        mOrientation == Configuration.ORIENTATION_LANDSCAPE ? -343 : -224, 35);
                break;
            case ChartActivity.UNIT_MONTHLY:
                setDefaultRange(domain, range, Calendar.MONTH,
                        mOrientation == Configuration.ORIENTATION_LANDSCAPE ? -48 : -36, 5);
                break;
            // Other units, which include any unit not listed, keep the auto ranges and no limit
            // range is set.
            default:
                break;
        }
    }

    /**
     * チャートの初期範囲セット.
     *
     * @param domain カテゴリ軸
     * @param range 階級軸
     * @param type Calendarのフィールド
     * @param b 表示開始までの量
     * @param a 最終データ以降の余白
     */
    private void setDefaultRange(DateAxis domain, ValueAxis range, int type, int b, int a) {
        // This cast holds because the constructor always builds a DefaultHighLowDataset.
        DefaultHighLowDataset dataset = (DefaultHighLowDataset) mDataset;
        // Used as the lower scroll limit only when there are more items than fit on screen; the
        // other branch replaces it.
        Date fromDate = domain.getMinimumDate();
        Calendar toDate = Calendar.getInstance();
        // The right edge is the date of the last item, moved forward by the padding a.
        toDate.setTime(dataset.getXDate(0, dataset.getItemCount(0) - 1));
        toDate.add(type, a);
        if (mUnitId == ChartActivity.UNIT_MINUTE) {
            toDate.setTime(toDate.getTime());
        } else {
            // For day-based units the right edge is moved forward off weekends and holidays.
            toDate.setTime(getBusinessDay(toDate, 1).getTime());
        }

        // Number of items that fit across the screen, read from an integer resource that depends
        // on orientation.
        int pixel_cnt = mOrientation == Configuration.ORIENTATION_LANDSCAPE
                ? getResources().getInteger(R.integer.chart_cnt_land) :
                getResources().getInteger(R.integer.chart_cnt_port);
        // With 300 items and pixel_cnt 100, the window starts at item 199, so 101 items are
        // visible, and the y range is fitted to items 199 onward.
        if (dataset.getItemCount(0) > pixel_cnt) {
            domain.setRange(
                    dataset.getXDate(0, dataset.getItemCount(0) - pixel_cnt - 1), toDate.getTime());
            setRangeY(range, dataset.getItemCount(0) - pixel_cnt - 1);

        } else {
            // The data fits on screen, so the start is found by going back b units from the right
            // edge and then moving backward off non-business days.
            Calendar fromCalendar = Calendar.getInstance();
            fromCalendar.setTime(toDate.getTime());
            fromCalendar.add(type, b);
            if (mUnitId == ChartActivity.UNIT_MINUTE) {
                fromCalendar.setTime(fromCalendar.getTime());
            } else {
                fromCalendar.setTime(getBusinessDay(fromCalendar, -1).getTime());
            }
            // For day-based units, when that computed start falls after the first item, the window
            // is widened to begin at the first item so that no data is cut off.
            if (fromCalendar.getTime().after(dataset.getXDate(0, 0))) {
                if (mUnitId != ChartActivity.UNIT_MINUTE) {
                    fromCalendar.setTime(dataset.getXDate(0, 0));
                }
            }
            domain.setRange(fromCalendar.getTime(), toDate.getTime());
            // The scroll limit reaches 5 units before the window start, which leaves a small
            // margin when scrolling left.
            fromCalendar.add(type, (-1) * 5);
            fromDate = fromCalendar.getTime();
            setRangeY(range, 0);
        }
        domain.setLimitRange(fromDate, toDate.getTime());
    }

    /**
     * 休日考慮した日付取得.
     *
     * @param calendar 日付
     * @param add 日数
     * @return 日付
     */
    private Calendar getBusinessDay(Calendar calendar, int add) {
        // Moves by add days per step, forward for 1 and backward for -1, until isHoliday returns
        // 0; for example, Saturday with add 1 becomes Sunday and then Monday. The Calendar passed
        // in is changed and returned.
        int d = 0;
        while ((d = isHoliday(calendar)) != 0) {
            calendar.add(Calendar.DAY_OF_MONTH, d * add);
        }
        return calendar;
    }

    /**
     * 休日判定.
     *
     * @param calendar 日付
     * @return 日数
     */
    private int isHoliday(Calendar calendar) {
        // A copy at local midnight, so its time can equal holiday dates parsed at midnight and
        // items stored at midnight.
        Calendar c = Calendar.getInstance();
        c.set(calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DATE));

        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);

        // Weekends count as holidays without checking the list.
        if (c.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) {
            return 1;
        }
        if (c.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
            return 1;
        }
        // Without a list, only weekends are skipped.
        if (mHolidayList == null) {
            return 0;
        }
        // The loop returns 0 at the first entry later than the date, so the list is expected in
        // ascending order.
        SimpleDateFormat sdf = new SimpleDateFormat(getContext().getString(R.string.chart_holiday_format), Locale.JAPAN);
        for (int i = 0; i < mHolidayList.size(); i++) {
            try {
                Date date = sdf.parse(mHolidayList.get(i));
                // A listed holiday still counts as a trading day when an item exists on that exact
                // date; an item later than the date, or no match at all, makes it a holiday. The
                // items are scanned in ascending order.
                if (date.equals(c.getTime())) {
                    for (int j = 0; j < mDataset.getItemCount(0); j++) {
                        if (((DefaultHighLowDataset) mDataset).getXDate(0, j).equals(c.getTime())) {
                            return 0;
                        } else if (((DefaultHighLowDataset) mDataset).getXDate(0, j).after(c.getTime())) {
                            return 1;
                        }
                    }
                    return 1;
                } else if (date.after(c.getTime())) {
                    return 0;
                }
            } catch (ParseException e) {
                // An entry that cannot be parsed ends the scan and treats the date as a business
                // day.
                return 0;
            }
        }
        return 0;

    }

    /**
     * 縦軸セット.
     *
     * @param axis 縦軸
     * @param from 開始位置
     */
    private void setRangeY(ValueAxis axis, int from) {
        // Starts from the item at from, so from must be a valid index; later lows replace the
        // minimum only when they are above zero.
        double highest = mDataset.getHighValue(0,  from);
        double lowest = mDataset.getLowValue(0,  from);
        for (int i = from; i < mDataset.getItemCount(0); i++) {
            if (Double.compare(mDataset.getLowValue(0, i), lowest) < 0) {
                if (mDataset.getLowValue(0, i) > 0) {
                    lowest = mDataset.getLowValue(0, i);
                }
            }
            if (Double.compare(mDataset.getHighValue(0, i), highest) > 0) {
                highest =  mDataset.getHighValue(0, i);
            }
        }

        // A ninth of the span, used as the lower margin; a flat span uses 1, so min never equals
        // max.
        double temp = (highest - lowest) / 9;
        if (temp == 0) {
            temp = 1;
        }

        double tick;
        double min;
        double step;
        double max;
        // Steps cover the span plus a margin below, and a fourth step is added only when three end
        // at or below highest. Example: lows 100 and highs 190 give tick 10, min 90, step 28 and max
        // 202.
        if (highest - Math.floor(highest) != 0 || lowest - Math.floor(lowest) != 0) {
            // The decimal branch rounds to one decimal place, so lows of 1.5 and highs of 3.3 give
            // a tick of 0.2, a min of 1.3, a step of 0.6 and a max of about 3.7.
            tick = Math.ceil(temp * 10) / 10;
            min = lowest - tick;
            step = Math.ceil((tick + highest - min) / 4 * 10) / 10;
            if ((min + step * 3) <= highest) {
                max = min + step * 4;
            } else {
                max = min + step * 3;
            }
        } else {
            tick = Math.ceil(temp);
            min = lowest - tick;
            step = Math.ceil((tick + highest - min) / 4);
            if ((min + step * 3) <= highest) {
                max = min + step * 4;
            } else {
                max = min + step * 3;
            }
        }
        // A single tick unit of step makes the labels fall at min plus whole steps.
        TickUnits list = new TickUnits();
        list.add(new NumberTickUnit(step));
        axis.setStandardTickUnits(list);
        axis.setRange(min, max);
    }

    /**
     * 安値の最小値取得.
     *
     * @return 最小値
     */
    private static int getRangeValuesMin() {
        // -1 marks the minimum as not set yet, and an empty dataset returns -1.
        double min = -1;
        for (int i = 0, sc = mDataset.getSeriesCount(); i < sc; i++) {
            for (int ii = 0, ic = mDataset.getItemCount(i); ii < ic; ii++) {
                if (min != -1) {
                    if (min > mDataset.getLowValue(i, ii)) {
                        min = mDataset.getLowValue(i, ii);
                    }
                } else {
                    min = mDataset.getLowValue(i, ii);
                }
            }
        }
        // The cast truncates the decimal part, so a low of 95.8 returns 95.
        return (int) min;
    }

    /**
     * 休日考慮.
     *
     * @return 時間軸表現
     */
    private SegmentedTimeline getRequestTimeline(Date minDate, Date maxDate) {
        SegmentedTimeline timeline = null;
        switch (mUnitId) {
            case ChartActivity.UNIT_MINUTE:
                // With 7 days included and 0 excluded every day is kept, and intraday times stay
                // continuous.
                timeline = new SegmentedTimeline(SegmentedTimeline.DAY_SEGMENT_SIZE, 7, 0);
                timeline.setStartTime(SegmentedTimeline.firstMondayAfter1900());
                break;
            case ChartActivity.UNIT_DAILY:
                // Five included days then two excluded days, counted from a Monday, so Saturdays
                // and Sundays are removed.
                timeline = new SegmentedTimeline(SegmentedTimeline.DAY_SEGMENT_SIZE, 5, 2);
                timeline.setStartTime(SegmentedTimeline.firstMondayAfter1900());
                SimpleDateFormat sdf = new SimpleDateFormat(getContext().getString(R.string.chart_holiday_format), Locale.JAPAN);
                // Without a holiday list (null, as isHoliday allows) only weekends are skipped.
                for (int i = 0; mHolidayList != null && i < mHolidayList.size(); i++) {
                    try {
                        Date date = sdf.parse(mHolidayList.get(i));
                        // b is the whole number of days from the holiday to minDate, so only
                        // holidays from about a day before the axis start onward become
                        // exceptions.
                        long b = (minDate.getTime() - date.getTime()) / (1000 * 60 * 60 * 24);
                        if (b < 1) {
                            timeline.addException(date);
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case ChartActivity.UNIT_WEEKLY:
                // Seven days included and one excluded, counted from a Monday.
                timeline = new SegmentedTimeline(SegmentedTimeline.DAY_SEGMENT_SIZE, 7, 1);
                timeline.setStartTime(SegmentedTimeline.firstMondayAfter1900());
                break;
            // Monthly and other units return null, and createChart then keeps the default
            // timeline.
            default:
                break;
        }
        return timeline;
    }

    /**
     * 横軸X軸セット.
     *
     * @return DateTickUnit
     */
    private TickUnits getDateTickUnit() {
        TickUnits list = new TickUnits();
        switch (mUnitId) {
            case ChartActivity.UNIT_MINUTE:
                // Labels every 15 intervals, so with 5-minute items a label appears every 75
                // minutes.
                list.add(new DateTickUnit(DateTickUnitType.MINUTE, 15 * mUnitCnt,
                        new SimpleDateFormat("HH:mm", Locale.JAPAN)));
                break;
            case ChartActivity.UNIT_DAILY:
                list.add(new DateTickUnit(DateTickUnitType.DAY, 23,
                        new SimpleDateFormat("MM/dd", Locale.JAPAN)));
                break;
            case ChartActivity.UNIT_WEEKLY:
                list.add(new DateTickUnit(DateTickUnitType.DAY, 90,
                        new SimpleDateFormat("MM/dd", Locale.JAPAN)));
                break;
            default:
                // Monthly and any other unit get one label per year.
                list.add(new DateTickUnit(DateTickUnitType.YEAR, 1,
                        new SimpleDateFormat("y", Locale.JAPAN)));
                break;
        }
        return list;
    }

    /**
     * ラインセット.
     *
     * @return CustomXYItemRenderer
     */
    private CustomXYItemRenderer getLineStyle(ChartDataset set) {
        // Color.parseColor throws IllegalArgumentException when the colour string has an unknown
        // format.
        int c = Color.parseColor( set.getColor());
        float b = set.getLineBold();
        CustomXYItemRenderer renderer = new CustomXYItemRenderer();
        // Only series 0 is configured, but CustomXYItemRenderer returns these values for every
        // series.
        renderer.setSeriesPaintType(0, new SolidColor(c));
        renderer.setSeriesStroke(0, Float.valueOf(b));
        return renderer;
    }

    /**
     * テクニカルチャートセット.
     *
     * @return XYPlot
     */
    private XYPlot getTechnicalPlot(NumberAxis range) {
        XYPlot plot = null;
        switch (mTechnicalId) {
            case ChartActivity.TECHNICAL_RSI:
            case ChartActivity.TECHNICAL_STOCHASTIC:
                // Without technical data, no subplot is made and createChart shows only the price
                // plot.
                if (mTechnicalDataSet == null) {
                    return null;
                }
                // createLine returns one dataset per mTechnicalDataSet entry, so datasets[i] is
                // styled from mTechnicalDataSet.get(i).
                XYDataset[] datasets = LineMaker.createLine(mTechnicalDataSet, "");
                // The domain axis is null because the combined plot supplies the shared DateAxis.
                plot = new XYPlot(datasets[0], null, range, new StandardXYItemRenderer());
                for (int ii = 1; ii < datasets.length; ii++) {
                    plot.setDataset(ii, datasets[ii]);
                    plot.setRenderer(ii, getLineStyle(mTechnicalDataSet.get(ii)));
                }
                // setPlotStyle replaces renderer 0 with a plain line renderer, so the styled
                // renderer must be set after it, as on the next line.
                plot = setPlotStyle(plot);
                plot.setRenderer(0, getLineStyle(mTechnicalDataSet.get(0)));
                break;
            default:
                break;
        }
        return plot;
    }

    /**
     * 値行チャートセット.
     *
     * @return XYPlot
     */
    private XYPlot getValueLinePlot(XYPlot plot) {
        switch (mTechnicalId) {
            case ChartActivity.TECHNICAL_RSI:
            case ChartActivity.TECHNICAL_STOCHASTIC:
                return null;
            default:
                break;
        }

        // The lines are added at indexes 1 and up, so the candlestick dataset and renderer stay at
        // index 0.
        if (mTechnicalDataSet == null) {
            return null;
        }
        XYDataset[] datasets = LineMaker.createLine(mTechnicalDataSet, "");
        for (int ii = 0; ii < datasets.length; ii++) {
            plot.setDataset(ii + 1, datasets[ii]);
            plot.setRenderer(ii + 1, getLineStyle(mTechnicalDataSet.get(ii)));
        }
        // The price plot passed in is changed in place and returned.
        return plot;
    }

    /**
     * XYPlotスタイルセットアップ.
     *
     * @return XYPlot
     */
    private XYPlot setPlotStyle(XYPlot plot) {
        // Applies the same background, grid, offset and crosshair settings that createChart gives
        // the price plot.
        plot.setBackgroundPaintType(new SolidColor(AppUtil.getColor(getContext(),
                R.color.chart_bg)));
        plot.setDomainGridlinePaintType(new SolidColor(AppUtil.getColor(getContext(),
                R.color.chart_grid)));
        plot.setRangeGridlinePaintType(new SolidColor(AppUtil.getColor(getContext(),
                R.color.chart_grid)));
        plot.setAxisOffset(new RectangleInsets(5.0, 5.0, 5.0, 5.0));
        plot.setDomainCrosshairVisible(true);
        plot.setRangeCrosshairVisible(true);
        plot.setRenderer(new XYLineAndShapeRenderer(true, false));
        return plot;
    }

}
