/*
 * Builds ChartView directly from OHLC data parsed with the same Gson settings as the app, lays it
 * out at 1000×1000, and inspects its private candle plot through reflection. assertWindow checks
 * the initial time window and then drags far each way to check the pan limits. assertY checks the
 * price-axis bounds and tick step. Every view made by view() gets the fixed HOLIDAYS list, so many
 * expected window edges are stepped off those dates. LineMaker.createLine is checked for turning
 * dataset items into date-sorted series and for rejecting null input.
 */
package jp.co.welrito.pflashad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import org.afree.chart.axis.ValueAxis;
import org.afree.chart.plot.XYPlot;
import org.afree.data.xy.XYDataset;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import jp.co.welrito.pflashad.utils.chart.ChartDataset;
import jp.co.welrito.pflashad.utils.chart.ChartView;
import jp.co.welrito.pflashad.utils.chart.LineMaker;
import jp.co.welrito.pflashad.utils.items.ChartDatasetItem;
import jp.co.welrito.pflashad.utils.items.ChartOhlcItem;
import stubs.server.StubServer;

/** ChartView の初期表示範囲・縦軸・休日の扱い・データなし、LineMaker の線作り (答えは手で求めた値) */
@RunWith(RobolectricTestRunner.class)
public class ChartViewTest {
    /** ApiClient と同じ読み方 */
    static final Gson GSON = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
            .setDateFormat("yyyyMMddHHmm").create();
    /**
     * Dates in yyyy/MM/dd form; the window tests pick bars so that edges fall on 2020/05/01,
     * 2023/11/15, 2024/01/16 and 2024/02/12.
     */
    private static final ArrayList<String> HOLIDAYS = new ArrayList<>(Arrays.asList("2020/05/01", "2023/11/15",
            "2024/01/01", "2024/01/02", "2024/01/03", "2024/01/08", "2024/01/16", "2024/02/12"));
    private Host host;

    @Before
    public void setUp() {
        StubServer.start().reset();
        host = new Host();
    }

    @After
    public void tearDown() {
        host.finishAll();
    }

    /** 日時 (yyyyMMdd か yyyyMMddHHmm) のミリ秒 */
    static double t(String d) throws Exception {
        // Eight-digit dates get "0000" appended so both forms parse with one pattern. Parsing uses
        // the default time zone.
        return new SimpleDateFormat("yyyyMMddHHmm", Locale.JAPAN).parse(d.length() == 8 ? d + "0000" : d).getTime();
    }

    /** 足 (安値 lows、高値 highs。null なら 100 と 110) */
    private static ChartOhlcItem bars(List<String> dates, double[] lows, double[] highs) {
        // Open and volume reuse the lows, and close reuses the highs, so only low and high vary
        // between bars, which is all the axis tests read.
        double[] lo = new double[dates.size()];
        double[] hi = new double[dates.size()];
        for (int i = 0; i < lo.length; i++) {
            lo[i] = lows == null ? 100 : lows[i];
            hi[i] = highs == null ? 110 : highs[i];
        }
        JsonObject o = new JsonObject();
        // Dates are padded to twelve digits to match GSON's yyyyMMddHHmm date format.
        o.add("date", GSON.toJsonTree(dates.stream().map(d -> d.length() == 8 ? d + "0000" : d).toArray()));
        o.add("open", GSON.toJsonTree(lo));
        o.add("high", GSON.toJsonTree(hi));
        o.add("low", GSON.toJsonTree(lo));
        o.add("close", GSON.toJsonTree(hi));
        o.add("volume", GSON.toJsonTree(lo));
        return GSON.fromJson(o, ChartOhlcItem.class);
    }

    private static ChartOhlcItem bars(String dates) {
        // A comma-separated list of dates, with every bar at low 100 and high 110.
        return bars(Arrays.asList(dates.split(",")), null, null);
    }

    /** 2023/10/02 (月) からの平日 45 本 (最後は 12/01 金)。安値・高値は 120・150 に、目印の値を混ぜる */
    private static ChartOhlcItem manyBars() {
        List<String> dates = new ArrayList<>();
        // clear() drops the current time fields, so the calendar holds only the date set next.
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(2023, Calendar.OCTOBER, 2);
        // The loop advances one calendar day per pass but adds only weekdays, so the 45 entries
        // run from 10/02 to 12/01 and include the holiday 11/15.
        for (; dates.size() < 45; c.add(Calendar.DATE, 1)) {
            if (c.get(Calendar.DAY_OF_WEEK) != Calendar.SATURDAY && c.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY) {
                dates.add(new SimpleDateFormat("yyyyMMdd", Locale.JAPAN).format(c.getTime()));
            }
        }
        double[] lows = new double[45];
        double[] highs = new double[45];
        Arrays.fill(lows, 120);
        Arrays.fill(highs, 150);
        lows[0] = 1;        // 表示範囲の外
        highs[1] = 9999;    // 表示範囲の外
        // The markers at index 10 and index 20 lie inside the shown range and set its low of 100
        // and high of 190.
        lows[10] = 100;
        highs[20] = 190;
        lows[30] = 0;       // 0 以下の安値は見ない
        return bars(dates, lows, highs);
    }

    /**
     * The arguments are technical, unit and count in ChartView's order. land chooses the
     * orientation, and HOLIDAYS is always passed.
     */
    static ChartView view(int technical, int unit, int cnt, boolean land, ChartOhlcItem bars, ArrayList<ChartDataset> lines) {
        ChartView v = new ChartView(RuntimeEnvironment.getApplication(), "金", technical, unit, cnt,
                land ? Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT, bars, lines, HOLIDAYS);
        // Layout gives the view a size; without it the initial range and the drag handling have no
        // pixel width to work from.
        v.layout(0, 0, 1000, 1000);
        return v;
    }

    private static ChartView view(int unit, int cnt, boolean land, ChartOhlcItem bars) {
        return view(1, unit, cnt, land, bars, null);
    }

    /** ローソク足のプロット (横軸は下のプロットと共通) */
    static XYPlot candles(ChartView v) throws Exception {
        // The private field "plot" holds the candle plot, whose domain axis also drives the lower
        // plot.
        Field f = ChartView.class.getDeclaredField("plot");
        f.setAccessible(true);
        return (XYPlot) f.get(v);
    }

    /** 横にドラッグする (dx > 0 で古い側へ) */
    private static void drag(ChartView v, float dx) {
        // A down at x=500 followed by one move of dx forms a single drag gesture.
        v.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 500, 500, 0));
        v.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 500 + dx, 500, 0));
    }

    /** 初期の時間軸が from..to で、ドラッグでは limitFrom..to の外へ出ない */
    private static void assertWindow(String label, ChartView v, String from, String to, String limitFrom) throws Exception {
        ValueAxis x = candles(v).getDomainAxis();
        assertEquals(label + " from", t(from), x.getRange().getLowerBound(), 0);
        assertEquals(label + " to", t(to), x.getRange().getUpperBound(), 0);
        // Dragging 1e6 px is far more than any window width, so the lower bound stops at the pan
        // limit. The -1e7 drag then pushes back to the newest limit.
        drag(v, 1e6f);
        assertEquals(label + " limit from", t(limitFrom), x.getRange().getLowerBound(), 0);
        drag(v, -1e7f);
        assertEquals(label + " limit to", t(to), x.getRange().getUpperBound(), 0);
    }

    private static void assertY(String label, ChartView v, double min, double max, double step) throws Exception {
        ValueAxis y = candles(v).getRangeAxis();
        assertEquals(label + " min", min, y.getRange().getLowerBound(), 1e-9);
        assertEquals(label + " max", max, y.getRange().getUpperBound(), 1e-9);
        // The step is measured between the first two ticks.
        List<Double> ticks = y.getTickValues(y.getRange());
        assertEquals(label + " step", step, ticks.get(1) - ticks.get(0), 1e-9);
    }

    @Test
    public void initialWindowPerUnitAndOrientation() throws Exception {
        // 分足 (5分): 最後 09:10 + 25分 = 09:35、縦 -220分 = 05:55、横 -395分 = 03:00、制限は開始の 5 分前
        ChartOhlcItem minutes = bars("202401110900,202401110905,202401110910");
        // The minute bars are five minutes apart, so the limit is one bar width (5 minutes) before
        // the window start.
        assertWindow("min port", view(1, 5, false, minutes), "202401110555", "202401110935", "202401110550");
        assertWindow("min land", view(1, 5, true, minutes), "202401110300", "202401110935", "202401110255");
        // 日足: 1/11 + 5日 = 1/16 (休日) → 1/17、縦 -63日 = 11/15 (休日) → 11/14、横 -91日 = 10/18、制限は 5 日前
        ChartOhlcItem days = bars("20240104,20240105,20240109,20240110,20240111");
        // The pan limit sits five days before the window start: 11/14 − 5 = 11/09.
        assertWindow("day port", view(2, 0, false, days), "20231114", "20240117", "20231109");
        assertWindow("day land", view(2, 0, true, days), "20231018", "20240117", "20231013");
        // 週足: 1/8 + 35日 = 2/12 (休日) → 2/13、縦 -224日 = 7/4、横 -343日 = 3/7
        ChartOhlcItem weeks = bars("20231204,20231211,20231218,20231225,20240108");
        // Week limits are five days before the start: 7/4 → 6/29 and 3/7 → 3/2.
        assertWindow("week port", view(3, 0, false, weeks), "20230704", "20240213", "20230629");
        assertWindow("week land", view(3, 0, true, weeks), "20230307", "20240213", "20230302");
        // 月足: 12/1 + 5か月 = 5/1、縦 -36か月 = 2021/5/1 (土) → 4/30、横 -48か月 = 2020/5/1 (休日) → 4/30、制限は 5 か月前
        ChartOhlcItem months = bars("20230801,20230901,20231002,20231101,20231201");
        // The month pan limit moves five months back from the start: 2021/04/30 → 2020/11/30.
        assertWindow("month port", view(4, 0, false, months), "20210430", "20240501", "20201130");
        assertWindow("month land", view(4, 0, true, months), "20200430", "20240501", "20191130");
        // 縦向き 40 本を超える: 最後から 41 本目 (10/06) から、12/01 + 5日 = 12/06 まで。制限は最初の足から
        assertWindow("many port", view(2, 0, false, manyBars()), "20231006", "20231206", "20231002");
    }

    @Test
    public void setRangeYTickAndBounds() throws Exception {
        // 表示する足 (5 本目から) の安値 100・高値 190: 余白 ceil(90/9) = 10、下限 90、間隔 ceil(110/4) = 28、
        // 90 + 28*3 = 174 <= 190 なので上限 90 + 28*4 = 202
        assertY("whole", view(2, 0, false, manyBars()), 90, 202, 28);
        // 安値 176.5・高値 178.4: 余白 0.3、下限 176.2、間隔 ceil(2.5/4 を 0.1 単位) = 0.7、176.2 + 2.1 <= 178.4 → 179.0
        List<String> d = Arrays.asList("20240110", "20240111");
        // Across the two bars the lowest low is 176.5 and the highest high is 178.4.
        ChartView frac = view(2, 0, false, bars(d, new double[] {177.0, 176.5}, new double[] {178.4, 177.2}));
        assertY("fraction", frac, 176.2, 179.0, 0.7);
        // 値幅なし: 余白 1、下限 999、間隔 ceil(2/4) = 1、999 + 3 > 1000 なので上限 1002
        assertY("flat", view(2, 0, false, bars(d, new double[] {1000, 1000}, new double[] {1000, 1000})), 999, 1002, 1);
        // 値幅なし (小数): 余白 1.0、下限 49.5、間隔 0.5、上限 49.5 + 1.5 = 51.0
        assertY("flat fraction", view(2, 0, false, bars(d, new double[] {50.5, 50.5}, new double[] {50.5, 50.5})),
                49.5, 51.0, 0.5);
    }

    @Test
    public void holidaysAreSkipped() throws Exception {
        // 休日の 11/15 に足があれば営業日として扱い、開始は 11/14 に下がらない
        assertWindow("holiday with bar", view(2, 0, false, bars("20231115,20231116,20231117,20240111")),
                "20231115", "20240117", "20231110");
        // 11/15 (休日) → 11/14 が最初の足 10/02 より後なので、開始は最初の足
        assertWindow("first bar", view(2, 0, false, bars("20231002,20240111")), "20231002", "20240117", "20230927");
        // 休日一覧なし: 土日だけを飛ばし、1/16 で終わる
        ChartView noList = new ChartView(RuntimeEnvironment.getApplication(), "金", 1, 2, 0,
                Configuration.ORIENTATION_PORTRAIT, bars("20231002,20240111"), null, null);
        // Unit 2 is daily, so 1/11 + 5 days = 1/16. With the list, 1/16 would step to 1/17 as in
        // the other cases.
        noList.layout(0, 0, 1000, 1000);
        assertEquals(t("20240116"), candles(noList).getDomainAxis().getRange().getUpperBound(), 0);
    }

    @Test
    public void noDataDrawsWithoutRange() throws Exception {
        // Every field holds an empty array, unlike the null data passed in the first case below.
        ChartOhlcItem empty = bars(new ArrayList<>(), null, null);
        // The three cases are null data, empty data in portrait, and empty data in landscape with
        // another technical index.
        for (ChartView v : new ChartView[] {view(2, 0, false, null), view(1, 2, 0, false, empty, null),
                view(3, 2, 0, true, empty, null)}) {
            // Drawing onto a real bitmap canvas must complete without throwing.
            v.draw(new Canvas(Bitmap.createBitmap(1000, 1000, Bitmap.Config.ARGB_8888)));
            // 初期範囲は決めない (自動範囲のまま)
            assertEquals(0, candles(v).getDomainAxis().getRange().getLowerBound(), 0);
        }
    }

    @Test
    public void lineMakerMakesOneSeriesPerLine() throws Exception {
        // Dates are listed newest first with values 3,2,1, so after sorting each value must still
        // sit with its own date.
        ChartDatasetItem item = GSON.fromJson("{\"result_code\":1,\"data_set\":["
                + "{\"name\":\"MA5\",\"color\":\"#FF9800\",\"line_bold\":2,"
                + "\"date\":[\"202401110000\",\"202401100000\",\"202401090000\"],\"value\":[3,2,1]},"
                + "{\"name\":\"MA25\",\"color\":\"red\",\"line_bold\":1.5,\"date\":[],\"value\":[]}]}", ChartDatasetItem.class);
        XYDataset[] lines = LineMaker.createLine(item.getDataSet(), "");
        assertEquals(2, lines.length);
        assertEquals(1, lines[0].getSeriesCount());
        assertEquals(3, lines[0].getItemCount(0));
        String[] dates = {"20240109", "20240110", "20240111"};
        for (int i = 0; i < 3; i++) {
            // 日時の順に並び、値は同じ日時のもの
            assertEquals(t(dates[i]), lines[0].getXValue(0, i), 0);
            assertEquals(i + 1, lines[0].getYValue(0, i), 0);
        }
        // A line with no points still yields a dataset with zero items rather than being dropped.
        assertEquals(0, lines[1].getItemCount(0));
        assertEquals(0, LineMaker.createLine(new ArrayList<>(), "").length);
        // A null list and a list holding a null element must both raise IllegalArgumentException;
        // fail() catches a call that returns normally.
        for (ArrayList<ChartDataset> bad : Arrays.asList(null, new ArrayList<>(Arrays.asList((ChartDataset) null)))) {
            try {
                LineMaker.createLine(bad, "");
                fail();
            } catch (IllegalArgumentException expected) {
                // null は受け付けない
            }
        }
    }
}
