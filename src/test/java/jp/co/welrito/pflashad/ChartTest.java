package jp.co.welrito.pflashad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import org.afree.data.xy.OHLCDataset;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
        StubServer.start().reset();
        host = new Host();
    }

    @After
    public void tearDown() {
        host.finishAll();
    }


    /** 表示中のチャートの足 */
    private OHLCDataset bars() throws Exception {
        ChartView v = (ChartView) ((ViewGroup) host.view("chart")).getChildAt(0);
        assertTrue(v.getWidth() > 0 && v.getHeight() > 0);
        return (OHLCDataset) ChartViewTest.candles(v).getDataset();
    }

    @SuppressWarnings("unchecked")
    private static String lineNames() throws Exception {
        Field f = ChartView.class.getDeclaredField("mTechnicalDataSet");
        f.setAccessible(true);
        StringBuilder sb = new StringBuilder();
        for (ChartDataset d : (ArrayList<ChartDataset>) f.get(null)) {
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
        assertTrue(bars.getItemCount(0) > 40);
        assertEquals("MA(5) MA(25) MA(75)", lineNames());

        host.tap("minute_btn");
        host.pick("list", 2);                    // 15分
        assertEquals("期先　15分足", host.text("contract_unit"));
        bars = bars();
        assertEquals(15 * 60000, bars.getXValue(0, 1) - bars.getXValue(0, 0), 0);

        host.tap("menu_btn");
        host.pick("list", 1);                    // RSI
        assertEquals("RSI(9) RSI(14)", lineNames());

        host.tap("select_brand_btn");
        host.pick("list", 3);                    // 銀
        assertEquals("銀 ▼", host.text("title"));
        assertEquals("期先　15分足", host.text("contract_unit"));
        bars = bars();
        assertTrue(bars.getCloseValue(0, 0) < 1000);   // 銀の値段 (白金は 5000 前後)
        assertEquals("RSI(9) RSI(14)", lineNames());
    }
}
