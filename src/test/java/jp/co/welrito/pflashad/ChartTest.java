/*
 * Drives the app through Host against StubServer to reach the chart. After registering, picking a
 * board row opens that brand's contract-month list, and the chart footer then opens ChartActivity.
 * The tests switch bar unit, technical indicator and brand through dialog lists and read back the
 * rendered ChartView. bars() reaches the candle dataset through ChartViewTest.candles, and
 * lineNames() reads ChartView's static mTechnicalDataSet by reflection. Each test starts from a
 * reset server and a fresh Host, and finishAll closes the activities it opened.
 */
package jp.co.welrito.pflashad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;

import org.afree.data.xy.OHLCDataset;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;

import jp.co.welrito.pflashad.utils.chart.ChartDataset;
import jp.co.welrito.pflashad.utils.chart.ChartView;
import stubs.server.StubServer;

/** チャート: 限月一覧から開き、足の単位・テクニカル・銘柄を替える */
@RunWith(RobolectricTestRunner.class)
public class ChartTest {
    private Host host;

    @Before
    public void setUp() {
        // Resetting before each test keeps server state from earlier tests out of this one.
        StubServer.start().reset();
        host = new Host();
    }

    @After
    public void tearDown() {
        host.finishAll();
    }


    /** 表示中のチャートの足 */
    private OHLCDataset bars() throws Exception {
        // The chart container holds the ChartView as its first child; a container with no children
        // means no chart was built, which the error test checks.
        ChartView v = (ChartView) ((ViewGroup) host.view("chart")).getChildAt(0);
        // A positive size shows the view was laid out before its data is read.
        assertTrue(v.getWidth() > 0 && v.getHeight() > 0);
        return (OHLCDataset) ChartViewTest.candles(v).getDataset();
    }

    @SuppressWarnings("unchecked")
    private static String lineNames() throws Exception {
        // The field is read with f.get(null), so it is static and shared by every ChartView, and
        // the names reflect the last technical set loaded.
        Field f = ChartView.class.getDeclaredField("mTechnicalDataSet");
        f.setAccessible(true);
        StringBuilder sb = new StringBuilder();
        for (ChartDataset d : (ArrayList<ChartDataset>) f.get(null)) {
            // Only the first series key of each line dataset is joined, which gives strings such
            // as "MA(5) MA(25) MA(75)".
            sb.append(d.getSeriesKey(0)).append(' ');
        }
        return sb.toString().trim();
    }

    @Test
    public void chartFromBoardWithUnitTechnicalAndBrand() throws Exception {
        host.register("09012345678");
        host.pick("recycler_view", 2);           // 白金の限月一覧 (見ている銘柄を保存する)
        host.tap("footer_menu_chart");
        assertEquals(ChartActivity.class, host.top().getClass());
        assertEquals("白金 ▼", host.text("title"));
        assertEquals("期先　日足", host.text("contract_unit"));
        OHLCDataset bars = bars();
        // More than 40 daily bars are expected from the server for the default view.
        assertTrue(bars.getItemCount(0) > 40);
        assertEquals("MA(5) MA(25) MA(75)", lineNames());

        host.tap("minute_btn");
        host.pick("list", 2);                    // 15分
        assertEquals("期先　15分足", host.text("contract_unit"));
        bars = bars();
        // Adjacent 15-minute bars sit 15 × 60 000 = 900 000 ms apart on the x axis.
        assertEquals(15 * 60000, bars.getXValue(0, 1) - bars.getXValue(0, 0), 0);

        host.tap("menu_btn");
        host.pick("list", 1);                    // RSI
        assertEquals("RSI(9) RSI(14)", lineNames());

        host.tap("select_brand_btn");
        host.pick("list", 3);                    // 銀
        assertEquals("銀 ▼", host.text("title"));
        // The chosen unit (and, below, the chosen technical) survives a brand change.
        assertEquals("期先　15分足", host.text("contract_unit"));
        bars = bars();
        assertTrue(bars.getCloseValue(0, 0) < 1000);   // 銀の値段 (白金は 5000 前後)
        assertEquals("RSI(9) RSI(14)", lineNames());
    }

    /** 休日一覧がまだ無ければチャートは取らず、読み込み中を消してエラーを出し、一覧を取り直す */
    @Test
    public void chartWithoutHolidayListShowsError() {
        host.register("09012345678");
        SharedPreferences pref = host.mApp.getSharedPreferences("pref", 0);
        // Removing the list makes the chart screen see no holidays before it requests any chart
        // data.
        pref.edit().remove("holiday_list").commit();
        host.tap("footer_menu_chart");
        assertNotNull(host.dialog());
        // Progress must be hidden even though no chart arrived.
        assertEquals(View.GONE, host.top().findViewById(R.id.progress).getVisibility());
        assertEquals(0, ((ViewGroup) host.top().findViewById(R.id.chart)).getChildCount());
        // After the chart screen opens, the list is back in preferences, which shows a refetch was
        // made.
        assertFalse(pref.getString("holiday_list", "").isEmpty());
    }

    /** 限月一覧を頼んで画面を隠しても落ちず、隠れている間に届いた一覧は戻ると出る */
    @Test
    public void contractMonthListAnsweredInBackground() {
        host.register("09012345678");
        host.pick("recycler_view", 2);
        host.tap("footer_menu_chart");
        // performClick on the title requests the contract-month list without waiting for the
        // reply.
        host.view("title").performClick();
        ActivityController<?> chart = host.mStack.get(host.mStack.size() - 1);
        // Pausing and stopping the chart activity, as pressing Home would, before the reply
        // arrives.
        chart.pause().stop();                    // ホームへ
        // run(1500) lets the reply arrive while the activity is stopped, which must not throw.
        host.run(1500);
        chart.restart().resume();
        // Once resumed, the reply held while stopped is shown as the list dialog.
        host.settle();
        assertNotNull(host.dialog());
    }
}
