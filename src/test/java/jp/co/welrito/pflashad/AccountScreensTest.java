/*
 * Robolectric tests drive the inquiry screens through a Host helper against a StubServer that is
 * reset before each test. Each test logs in with a stub phone number, picks an entry from
 * menu_list, waits for data, then checks texts, colours and list contents. finishAll after each
 * test closes the opened activities. closeDialog waits for a dialog, reads its message and presses
 * the positive button. This is why each rejected send in mileageAmountChecksAndAnswers leaves the
 * request form ready for the next attempt.
 */
package jp.co.welrito.pflashad;

import static jp.co.welrito.pflashad.InquiryTest.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.co.welrito.pflashad.adapters.OrderResultDaysAdapter;
import jp.co.welrito.pflashad.utils.AppUtil;
import jp.co.welrito.pflashad.utils.items.OrderResultDaysItem;
import jp.co.welrito.pflashad.utils.items.OrderResultItem;
import jp.co.welrito.pflashad.utils.items.PositionItem;
import stubs.server.StubServer;

/** 照会メニューから開く画面: 資産・倉荷証券、注文実績、建玉、CX マイレージ */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {
    private Host mHost;

    @Before
    public void setUp() {
        // Each test starts from a reset stub, because mileageRequest spends points and
        // failNextRequests arms a failure.
        StubServer.start().reset();
        mHost = new Host();
    }

    @After
    public void tearDown() {
        mHost.finishAll();
    }

    /**
     * Returns the named ListView's adapter, or null until the screen sets one. The waits below
     * poll this.
     */
    private Adapter list(String name) {
        return ((ListView) mHost.view(name)).getAdapter();
    }

    /** 開いたダイアログの文言を読み、閉じるを押す */
    private String closeDialog() {
        // The dialog shows asynchronously after a send, so poll before reading its message.
        mHost.waitFor(() -> mHost.dialog() != null);
        String message = mHost.text("dialog_message");
        mHost.tap("positive_btn");
        return message;
    }

    private void waitText(String name) {
        // An empty text means the screen's data has not arrived yet.
        mHost.waitFor(() -> mHost.text(name).length() > 0);
    }

    @Test
    public void assetAndWarehouse() {
        // login is shared from InquiryTest. This number yields a select-course account in the
        // mileage tests.
        login(mHost, "09012345678");
        // Menu index 0 opens assets. Indexes 1, 2 and 4 below open order results, positions and
        // mileage.
        mHost.pick("menu_list", 0);
        waitText("asset_azukari_total");
        assertEquals("15,810,000", mHost.text("asset_azukari_total"));
        TextView pl = (TextView) mHost.view("asset_profit_and_loss");
        // Profit/loss text starting with "-" must be in the down colour; anything else must be in
        // the up colour.
        int color = pl.getText().toString().startsWith("-") ? R.color.down : R.color.up;
        assertEquals(mHost.mApp.getColor(color), pl.getCurrentTextColor());

        mHost.tap("detail_link");
        waitText("warehouse_azukari_total");
        assertEquals("15,810,000", mHost.text("warehouse_azukari_total"));
        assertEquals("3,000,000", mHost.text("warehouse_azukari"));
        // Flattens the rows with Host.texts so cells can be matched as " | "-separated substrings.
        String rows = Host.texts(mHost.view("main_holder_inner"));
        assertTrue(rows, rows.contains("金地金（1kg）東京倉庫 | 数量 | 1 | 充用価格 | 9,450,000"));
        assertTrue(rows, rows.contains("白金地金（1kg）東京倉庫"));
    }

    @Test
    public void orderResults() {
        login(mHost, "09012345678");
        mHost.pick("menu_list", 1);
        mHost.waitFor(() -> list("list") != null);
        // 当日 = 営業日 (AppUtil.getBusinessToday) の約定
        String today = AppUtil.getBusinessToday(mHost.mApp.getString(R.string.format_order_result_day), mHost.mApp);
        // The stub has two trades on the business day. Both must start with today in the
        // format_order_result_day form.
        assertEquals(2, list("list").getCount());
        for (int i = 0; i < 2; i++) {
            assertTrue(((OrderResultItem.Data) list("list").getItem(i)).getTradeDate().startsWith(today));
        }

        mHost.tap("result_all_btn");
        mHost.waitFor(() -> list("list") != null);
        // The all-results tab lists seven rows.
        assertEquals(7, list("list").getCount());

        mHost.tap("result_days_btn");
        // Waits for the per-day adapter type, because a plain non-null check would already pass on
        // the previous list.
        mHost.waitFor(() -> list("list") instanceof OrderResultDaysAdapter);
        // Keeps the second day row so its cnt and day can be compared with the drill-down below.
        OrderResultDaysItem.Data day = (OrderResultDaysItem.Data) list("list").getItem(1);
        mHost.pick("list", 1);
        // Waits until the per-day adapter is replaced by a trade list.
        mHost.waitFor(() -> list("list") != null && !(list("list") instanceof OrderResultDaysAdapter));
        // The drill-down lists exactly cnt trades, and its first trade falls on that day.
        assertEquals(Integer.parseInt(day.getCnt()), list("list").getCount());
        assertTrue(((OrderResultItem.Data) list("list").getItem(0)).getTradeDate().startsWith(day.getDay()));
    }

    @Test
    public void positionsToggleByTap() {
        login(mHost, "09012345678");
        mHost.pick("menu_list", 2);
        mHost.waitFor(() -> list("list") != null);
        assertEquals("建玉照会", mHost.text("title"));
        // 先頭行 (合計) は上に、残りが一覧に
        assertEquals("合計", ((PositionItem.Data) list("list_header").getItem(0)).getDispName());
        assertEquals(3, list("list").getCount());
        // Position rows show the contract month as yy/MM.
        assertTrue(((PositionItem.Data) list("list").getItem(0)).getContractMonth().matches("\\d\\d/\\d\\d"));

        // Tapping a position opens the per-brand view, whose rows have an empty contract month;
        // tapping again returns to the position list.
        mHost.pick("list", 0);
        mHost.waitFor(() -> mHost.text("title").equals("銘柄別建玉照会") && list("list") != null);
        assertEquals("", ((PositionItem.Data) list("list").getItem(0)).getContractMonth());
        mHost.pick("list", 0);
        mHost.waitFor(() -> mHost.text("title").equals("建玉照会") && list("list") != null);
    }

    @Test
    public void mileageRequest() {
        login(mHost, "09012345678");
        mHost.pick("menu_list", 4);
        waitText("point");
        // The select-course account starts with 12,000 points.
        assertEquals("12,000pt", mHost.text("point"));
        // セレクトコース: 交換ポイントの一覧
        assertEquals(View.GONE, mHost.view("gold_exchange_rule").getVisibility());
        // Three exchange-point rows are added to the list container.
        assertEquals(3, ((android.view.ViewGroup) mHost.view("select_exchange_point_list")).getChildCount());

        mHost.tap("request_btn");
        mHost.waitFor(() -> ((Spinner) mHost.view("goods")).getAdapter() != null);
        // The goods picker offers three choices.
        assertEquals(3, ((Spinner) mHost.view("goods")).getAdapter().getCount());
        // Requesting one unit shows the finish message. After closing it the request screen is
        // gone and the reloaded balance drops from 12,000pt to 11,000pt.
        mHost.type("num", "1");
        mHost.tap("send_btn");
        assertEquals(mHost.mApp.getString(R.string.cx_mileage_request_finish), closeDialog());
        // The top must be the mileage screen and not the request screen.
        mHost.waitFor(() -> mHost.top() instanceof CxMileageActivity && !(mHost.top() instanceof CxMileageRequestActivity));
        mHost.waitFor(() -> mHost.text("point").equals("11,000pt"));
    }

    @Test
    public void mileageAmountChecksAndAnswers() {
        // This number yields a gold-course account, for which the exchange rule is visible.
        login(mHost, "08098765432");
        mHost.pick("menu_list", 4);
        // ゴールドコース: 交換の説明文
        mHost.waitFor(() -> mHost.view("gold_exchange_rule").getVisibility() == View.VISIBLE);
        mHost.tap("request_btn");
        mHost.waitFor(() -> mHost.text("num_label").equals(mHost.mApp.getString(R.string.cx_mileage_form_num_gold)));

        // Both an empty amount and 0 give the required-amount message.
        String require = mHost.mApp.getString(R.string.error_require_num);
        mHost.tap("send_btn");
        assertEquals(require, closeDialog());
        mHost.type("num", "0");
        mHost.tap("send_btn");
        assertEquals(require, closeDialog());
        // 2: サーバーの文言
        mHost.type("num", "9");
        mHost.tap("send_btn");
        // With 9, the dialog shows the server's own shortage text.
        assertTrue(closeDialog().startsWith("ポイントが不足しています"));
        // Arms one failing request, so sending 1 gives the generic server error. The form stays
        // open with the balance unchanged at 3,500pt.
        StubServer.start().failNextRequests(1);
        mHost.type("num", "1");
        mHost.tap("send_btn");
        assertEquals(mHost.mApp.getString(R.string.error_api_server), closeDialog());
        assertTrue(mHost.top() instanceof CxMileageRequestActivity);
        assertEquals("3,500pt", mHost.text("point"));
    }
}
