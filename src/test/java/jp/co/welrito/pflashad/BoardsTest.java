/*
 * Robolectric tests for the market list, the contract month board and the quotation screen, driven
 * through Host against StubServer. Some tests follow live feed lines from the stub, using run and
 * waitFor to advance time until the screen changes. Others pause the top activity and feed
 * hand-written tab-separated lines straight into updateMarketView, updateContractMonthView or
 * updateQuotation to fix the parsing rules. In those lines "#" keeps the previous value, "***"
 * clears, and "**" changes nothing. Helpers read texts, colours and arrow drawables from views;
 * row() lays the list out first so RecyclerView holders exist.
 */
package jp.co.welrito.pflashad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import jp.co.welrito.pflashad.services.MstListIntentService;
import stubs.server.StubServer;

/** 相場一覧・限月一覧・現在値画面と、その配信 */
@RunWith(RobolectricTestRunner.class)
public class BoardsTest {
    private Host host;
    private int mUp;
    private int mDown;

    @Before
    public void setUp() {
        // Resets stub state such as circuit breaker settings. The up and down colours are cached
        // for the asserts.
        StubServer.start().reset();
        host = new Host();
        mUp = host.mApp.getColor(R.color.up);
        mDown = host.mApp.getColor(R.color.down);
    }

    @After
    public void tearDown() {
        host.finishAll();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** ビューの文字を "|" でつなぐ */
    private static String join(View v, int... ids) {
        StringBuilder sb = new StringBuilder();
        for (int id : ids) {
            sb.append(sb.length() == 0 ? "" : "|").append(text(v, id));
        }
        return sb.toString();
    }

    private static int color(View v, int id) {
        return ((TextView) v.findViewById(id)).getCurrentTextColor();
    }

    private View screen() {
        // Decor view of the top activity, so ids are looked up across the whole screen.
        return host.top().getWindow().getDecorView();
    }

    /** 配信を止め (画面が隠れたときと同じ)、電文を画面に直接渡せるようにする */
    private Activity pauseTop() {
        // Uses the last controller in host.mStack, which is the most recently opened screen.
        return host.mStack.get(host.mStack.size() - 1).pause().get();
    }

    /** 銘柄一覧を取らせてから、アプリと同じ引数で画面を開く */
    private void openBoard(Class<?> cls, String tagUnit) {
        // Starts MstListIntentService first so the brand list is fetched. The extras go into a
        // bundle under BUNDLE_ARGS_NAME with tag GOLDJPX, name 金 and the given unit; settle lets
        // the first loads finish.
        host.mApp.startService(new Intent(host.mApp, MstListIntentService.class));
        Bundle args = new Bundle();
        args.putString(BaseActivity.ARGS_TAGNAME, "GOLDJPX");
        args.putString(BaseActivity.ARGS_DISPNAME, "金");
        args.putString(BaseActivity.ARGS_TAGUNIT, tagUnit);
        host.open(new Intent(host.mApp, cls).putExtra(BaseActivity.BUNDLE_ARGS_NAME, args));
        host.settle();
    }

    // ---- 相場一覧 ----

    /** 相場一覧の n 行目 (次の描画と同じく並べ直してから) */
    private View row(int n) {
        // Measures at the current width with up to 10000px height and lays out again. Otherwise
        // findViewHolderForAdapterPosition can return null, or a stale holder, for rows changed
        // since the last layout.
        RecyclerView rv = (RecyclerView) host.view("recycler_view");
        rv.requestLayout();
        rv.measure(View.MeasureSpec.makeMeasureSpec(rv.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(10000, View.MeasureSpec.AT_MOST));
        rv.layout(rv.getLeft(), rv.getTop(), rv.getRight(), rv.getTop() + rv.getMeasuredHeight());
        return rv.findViewHolderForAdapterPosition(n).itemView;
    }

    /**
     * Returns the resource id the state drawable was created from, read through Robolectric's
     * shadow, or 0 when no drawable is set.
     */
    private static int arrow(View row) {
        ImageView state = row.findViewById(R.id.state);
        return state.getDrawable() == null ? 0 : shadowOf(state.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void marketBoardFollowsFeedAndOpensBoards() {
        // Arms a circuit breaker state on PLATJPX in the stub. Row 2 (白金) must then show its
        // contract month in the up colour.
        StubServer.start().setCircuitBreaker("PLATJPX", "*", "1");
        host.register("09012345678");
        // Seven brands are listed after registration.
        assertEquals(7, ((RecyclerView) host.view("recycler_view")).getAdapter().getItemCount());
        // Lets 2.5 seconds of feed arrive before rows are read.
        host.run(2500);
        View plat = row(2);
        assertEquals("白金", text(plat, R.id.disp_name));
        assertTrue(text(plat, R.id.contract_month).matches("\\d\\d/\\d\\d") && text(plat, R.id.current).matches("\\d+"));
        assertEquals(mUp, color(plat, R.id.contract_month));
        boolean anyArrow = false;
        for (int i = 0; i < 7; i++) {
            // At least one of the seven rows must carry an arrow drawable after the feed's
            // changes.
            anyArrow |= arrow(row(i)) != 0;
        }
        assertTrue("change lines show arrows", anyArrow);

        // Row 0 opens the contract month board and row 1 opens the quotation screen.
        host.pick("recycler_view", 0);
        assertEquals(ContractMonthActivity.class, host.top().getClass());
        host.back();
        host.pick("recycler_view", 1);
        assertEquals(QuotationActivity.class, host.top().getClass());
    }

    /** 配信元が接続を閉じても (再起動)、つなぎ直して配信を受け続ける */
    @Test
    public void marketFeedReconnectsAfterServerRestart() {
        host.register("09012345678");
        host.run(1500);
        // Before the restart platinum has the base colour. The wait after stop ends only once the
        // app has reconnected and received the new breaker state.
        assertEquals(host.mApp.getColor(R.color.text_base), color(row(2), R.id.contract_month));
        StubServer.start().stop();
        StubServer.start().setCircuitBreaker("PLATJPX", "*", "1");
        host.waitFor(() -> color(row(2), R.id.contract_month) == mUp);
    }

    @Test
    public void marketFeedLineRules() {
        // 銘柄一覧がまだ無い: 案内を出してサービスに取りに行かせる
        Intent intent = new Intent(host.mApp, MarketActivity.class);
        host.open(intent);
        host.run(1500);
        // With no saved brand list, the screen shows the network error and sets no adapter.
        assertTrue(host.screenText().contains(host.mApp.getString(R.string.error_api_network)));
        assertNull(((RecyclerView) host.view("recycler_view")).getAdapter());
        // Polls up to 50 times at 100ms each until the service stores mst_list in the "pref"
        // preferences. It then reopens the screen so it is built from that list.
        for (int i = 0; i < 50 && host.mApp.getSharedPreferences("pref", 0).getString("mst_list", "").isEmpty(); i++) {
            host.run(100);
        }
        host.finishAll();
        host.open(intent);
        host.run(500);
        MarketActivity m = (MarketActivity) pauseTop();

        // Clears first so feed values that arrived before the pause do not mix in.
        m.updateMarketView("***");
        // By the asserts, the fields after the tag are contract month, current, high, low and
        // change. Then come a state field for the arrow (1 up, 2 down, 0 keep) and volume. The
        // last two are breaker fields that colour the contract month.
        m.updateMarketView("GOLDJPX\t26/12\t100\t110\t90\t+5\t1\t10\t0\t0");
        m.updateMarketView("GOLDSPT\t-\t50\t#\t#\t-1\t2\t5\t*\t2");
        View gold = row(0);
        assertEquals("26/12|100|110|90|+5|10", join(gold, R.id.contract_month, R.id.current, R.id.high, R.id.low, R.id.change, R.id.volume));
        assertEquals(R.drawable.ic_arrow_up, arrow(gold));
        assertEquals(mUp, color(gold, R.id.change));
        View spot = row(1);
        // A contract month of "-" is shown as a full-width space. State 2 gives the down arrow,
        // and breaker fields "*" and 2 give the down colour.
        assertEquals("　", text(spot, R.id.contract_month));
        assertEquals(R.drawable.ic_arrow_down, arrow(spot));
        assertEquals(mDown, color(spot, R.id.contract_month));

        // "#" は据え置き、状態 "0" は矢印を残す、現在値の上げは上げ色で点滅、DCB 区分 1
        m.updateMarketView("GOLDJPX\t26/12\t101\t#\t#\t#\t0\t#\tD\t1");
        gold = row(0);
        // "#" kept high 110, low 90 and change +5, while current moved from 100 to 101.
        assertEquals("101|110|90|+5", join(gold, R.id.current, R.id.high, R.id.low, R.id.change));
        assertEquals(mUp, color(gold, R.id.current));
        assertEquals(R.drawable.ic_arrow_up, arrow(gold));
        // Breaker fields "D" and 1 turn the contract month up-coloured.
        assertEquals(mUp, color(gold, R.id.contract_month));

        // 死活応答と一覧に無い銘柄は何も変えない
        m.updateMarketView("**");
        m.updateMarketView("NONEJPX\t26/12\t1\t1\t1\t1\t2\t1\t*\t2");
        // Current 99 after 101 is down-coloured, state 2 sets the down arrow, and breaker fields
        // "0" and "0" restore the base colour.
        m.updateMarketView("GOLDJPX\t26/12\t99\t#\t#\t-2\t2\t#\t0\t0");
        gold = row(0);
        assertEquals("99", text(gold, R.id.current));
        assertEquals(mDown, color(gold, R.id.current));
        assertEquals(R.drawable.ic_arrow_down, arrow(gold));
        assertEquals(host.mApp.getColor(R.color.text_base), color(gold, R.id.contract_month));

        // "***" で全行を消す
        m.updateMarketView("***");
        gold = row(0);
        // After "***" only the brand name remains; the other cells are empty and the arrow is
        // removed.
        assertEquals("金|||", join(gold, R.id.disp_name, R.id.contract_month, R.id.current, R.id.change));
        assertEquals(0, arrow(gold));
    }

    // ---- 限月一覧 ----

    /** 表の限月 (行ごとに左から) */
    private static List<String> labels(LinearLayout main) {
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < main.getChildCount(); i++) {
            for (int id : new int[] {R.id.item_holder_1, R.id.item_holder_2, R.id.item_holder_3}) {
                labels.add(text(main.getChildAt(i).findViewById(id), R.id.contract_month_label));
            }
        }
        return labels;
    }

    @Test
    public void contractMonthBoardUpdatesAndOpensQuote() {
        host.register("09012345678");
        host.pick("recycler_view", 0);
        assertEquals("金 ▼", text(screen(), R.id.title));
        LinearLayout main = (LinearLayout) host.view("main_holder_sl");
        // Strings compare correctly because the format is fixed at yy/MM, for example "26/12" <
        // "27/01".
        List<String> labels = labels(main);
        assertEquals(6, labels.size());
        for (int i = 0; i < 6; i++) {
            assertTrue(labels.get(i).matches("\\d\\d/\\d\\d"));
            assertTrue(i == 0 || labels.get(i - 1).compareTo(labels.get(i)) < 0);
        }
        String before = Host.texts(main);
        // Three seconds of feed must change some cell text.
        host.run(3000);
        assertNotEquals(before, Host.texts(main));

        main.getChildAt(0).findViewById(R.id.item_holder_1).performClick();
        host.settle();
        assertEquals(QuotationActivity.class, host.top().getClass());
        // The first cell opens the quotation screen with that month as its unit label.
        assertEquals(labels.get(0), text(screen(), R.id.contract_unit));
    }

    /**
     * Builds a full cell line with label as the key. By the asserts below: high 110, low 90,
     * current 100, change 0, bid 99, ask 101, volume 10, settlement 0, time 0930, and breaker
     * fields 0 and 0.
     */
    private static String cell(String label) {
        return label + "\t100\t100\t110\t90\t100\t0\t99\t101\t10\t0\t0930\t0\t0";
    }

    @Test
    public void contractMonthLineRulesAndBrandSwitch() {
        // Empty unit, so the board opens for the brand alone.
        openBoard(ContractMonthActivity.class, "");
        // 銘柄の切替 (現物は除く) で配信をつなぎ直す: とうもろこしは奇数月
        host.tap("title");
        // Six entries here against seven on the market list.
        assertEquals(6, ((ListView) host.view("list")).getAdapter().getCount());
        host.pick("list", 4);
        assertTrue(text(screen(), R.id.title).startsWith("とうもろこし"));
        LinearLayout main = (LinearLayout) host.view("main_holder_sl");
        for (String label : labels(main)) {
            // substring(3) takes the month from yy/MM, for example "27/03" gives 3, which must be
            // odd.
            assertEquals(1, Integer.parseInt(label.substring(3)) % 2);
        }

        ContractMonthActivity cm = (ContractMonthActivity) pauseTop();
        // 1 か月でも 2 行
        cm.updateContractMonthView("***");
        cm.updateContractMonthView(cell("27/01"));
        cm.updateContractMonthView("**");
        // After "**" the single cell occupies two table rows.
        assertEquals(2, main.getChildCount());
        assertEquals("27/01", labels(main).get(0));
        // 7 か月は 3 行、最後の行から表示、先頭 "0" の行は除く
        cm.updateContractMonthView("***");
        for (int m = 1; m <= 7; m++) {
            cm.updateContractMonthView(cell("27/0" + m));
            if (m == 3) {
                // Injected after 27/03: a line whose label is "0" must not appear in the table.
                cm.updateContractMonthView("0\t1\t1\t1\t1\t1\t1\t1\t1\t1\t1\t0930\t0\t0");
            }
        }
        cm.updateContractMonthView("**");
        // Seven months fill nine slots in three rows. Labels run newest first, and the last two
        // slots are blank.
        assertEquals("[27/07, 27/06, 27/05, 27/04, 27/03, 27/02, 27/01, , ]", labels(main).toString());

        // Cells are located by their label used as the view tag.
        View h = main.findViewWithTag("27/04");
        cm.updateContractMonthView("27/04\t#\t#\t112\t#\t105\t+5\t104\t#\t11\t1200\t0931\t*\t2");
        // High 112, current 105, change +5, bid 104, volume 11, time 0931 shown as 09:31 and
        // settlement 1200 are new. Ask 101 and low 90 are kept from cell(). Breaker fields "*" and
        // 2 show SCB in the down colour.
        assertEquals("105|+5|104|101|112|90|11|09:31|SCB|1200", join(h, R.id.current, R.id.change, R.id.bid, R.id.ask,
                R.id.high, R.id.low, R.id.volume, R.id.current_hour, R.id.cb, R.id.settlement));
        assertEquals(mUp, color(h, R.id.current));
        assertEquals(mUp, color(h, R.id.change));
        assertEquals(mDown, color(h, R.id.cb));
        assertEquals(mDown, color(h, R.id.contract_month_label));
        // Current 103 after 105 is down-coloured, and a settlement of 0 shows empty. Breaker
        // fields "D" and 1 give DCB and an up-coloured label.
        cm.updateContractMonthView("27/04\t#\t#\t#\t#\t103\t-2\t#\t#\t#\t0\t#\tD\t1");
        assertEquals("103|DCB|", join(h, R.id.current, R.id.cb, R.id.settlement));
        assertEquals(mDown, color(h, R.id.current));
        assertEquals(mDown, color(h, R.id.change));
        assertEquals(mUp, color(h, R.id.contract_month_label));
        // Breaker fields "0" and "0" clear the text and restore the base label colour.
        cm.updateContractMonthView("27/04\t#\t#\t#\t#\t#\t#\t#\t#\t#\t#\t#\t0\t0");
        assertEquals("", text(h, R.id.cb));
        assertEquals(host.mApp.getColor(R.color.text_base), color(h, R.id.contract_month_label));
    }

    // ---- 現在値画面 ----

    private static int visible(LinearLayout book) {
        // Counts the book rows currently visible.
        int n = 0;
        for (int i = 0; i < book.getChildCount(); i++) {
            n += book.getChildAt(i).getVisibility() == View.VISIBLE ? 1 : 0;
        }
        return n;
    }

    /** 気配値の行 row の列 col (0 売数量, 1 値段, 2 買数量) */
    private static TextView book(Activity a, int row, int col) {
        return (TextView) ((LinearLayout) ((LinearLayout) a.findViewById(R.id.quotation_holder)).getChildAt(row)).getChildAt(col);
    }

    @Test
    public void quoteBoardFromFeedAndToggle() {
        host.register("09012345678");
        host.pick("recycler_view", 1);
        assertEquals("　", text(screen(), R.id.contract_unit));
        LinearLayout holder = (LinearLayout) host.view("quotation_holder");
        // Twenty book rows exist, but only ten are visible until the book is tapped.
        assertEquals(20, holder.getChildCount());
        assertEquals(10, visible(holder));
        Activity q = host.top();
        // The best sell price (row 9) must be above the best buy price (row 10).
        assertTrue(Double.parseDouble(book(q, 9, 1).getText().toString()) > Double.parseDouble(book(q, 10, 1).getText().toString()));
        assertTrue(book(q, 5, 0).getText().length() > 0 && book(q, 14, 2).getText().length() > 0);
        // The top current field mirrors the main one.
        assertEquals(text(screen(), R.id.current), text(screen(), R.id.current_top));
        assertTrue(text(screen(), R.id.current_hour).matches("\\d\\d:\\d\\d"));
        assertTrue(join(screen(), R.id.open, R.id.volume).matches("\\d+\\|\\d+"));

        host.tap("quotation_holder");
        // Each tap toggles between 20 and 10 visible rows.
        assertEquals(20, visible(holder));
        host.tap("quotation_holder");
        assertEquals(10, visible(holder));
    }

    @Test
    public void quoteLineRulesUnitAndBrandSwitch() {
        openBoard(QuotationActivity.class, "GOLDJPX2702");
        // Unit GOLDJPX2702 is shown as 27/02.
        assertEquals("27/02", text(screen(), R.id.contract_unit));
        // 銘柄の切替 (現物も含む): 白金の先頭限月で開き直し、その配信を受ける
        Activity gold = host.top();
        host.tap("title");
        // Seven entries, since spot brands are included here.
        assertEquals(7, ((ListView) host.view("list")).getAdapter().getCount());
        host.pick("list", 2);
        assertNotSame(gold, host.top());
        assertTrue(text(screen(), R.id.title).startsWith("白金"));
        assertTrue(text(screen(), R.id.contract_unit).matches("\\d\\d/\\d\\d"));
        assertTrue(Integer.parseInt(text(screen(), R.id.current)) < 10000);

        QuotationActivity q = (QuotationActivity) pauseTop();
        View v = screen();
        int best = host.mApp.getColor(R.color.current_text);
        int base = host.mApp.getColor(R.color.text_base);
        // Sell level n lands in row 10 - n and buy level n in row 9 + n. For example, s,1,105,3
        // fills row 9, s,10,114,7 fills row 0, b,1,104,5 fills row 10 and b,10,95,2 fills row 19.
        q.updateQuotation("1\tPLATJPX2702\ts,1,105,3\ts,10,114,7\tb,1,104,5\tb,10,95,2\tgs,105\tgb,104");
        assertEquals("105 3|114 7|104 5|95 2", book(q, 9, 1).getText() + " " + book(q, 9, 0).getText() + "|"
                + book(q, 0, 1).getText() + " " + book(q, 0, 0).getText() + "|" + book(q, 10, 1).getText() + " "
                + book(q, 10, 2).getText() + "|" + book(q, 19, 1).getText() + " " + book(q, 19, 2).getText());
        // With no current price yet, both best prices use the current_text colour.
        assertEquals(best, book(q, 9, 1).getCurrentTextColor());
        assertEquals(best, book(q, 10, 1).getCurrentTextColor());
        // The header ask and bid fields come from the level 1 sell and buy entries.
        assertEquals("105|3|104|5", join(v, R.id.ask, R.id.ask_cnt, R.id.bid, R.id.bid_cnt));
        // 数量の増減で点滅
        q.updateQuotation("1\tPLATJPX2702\ts,1,105,9\tb,1,104,2");
        assertEquals(mUp, book(q, 9, 0).getCurrentTextColor());
        assertEquals(mDown, book(q, 10, 2).getCurrentTextColor());

        q.updateQuotation("**");
        // After the type 2 marker come open 100 at 0845, high 110 at 0901, low 90 at 0902, current
        // 104 at 0930 and change -2. Next are best prices and counts, volume 1000, settlement 0
        // shown empty, and breaker fields "*" and 1.
        q.updateQuotation("2\t100\t0845\t110\t0901\t90\t0902\t104\t0930\t-2\t104\t5\t105\t3\t1000\t0\t*\t1");
        assertEquals("100|08:45|110|09:01|90|09:02|104|104|09:30|-2|1000|", join(v, R.id.open, R.id.open_hour, R.id.high,
                R.id.high_hour, R.id.low, R.id.low_hour, R.id.current, R.id.current_top, R.id.current_hour, R.id.change,
                R.id.volume, R.id.settlement));
        assertEquals(mDown, color(v, R.id.change));
        assertEquals(mUp, color(v, R.id.contract_unit));
        // With current at 104, only the book row priced 104 keeps the current_text colour; row 9
        // at 105 returns to base.
        assertEquals(best, book(q, 10, 1).getCurrentTextColor());
        assertEquals(base, book(q, 9, 1).getCurrentTextColor());
        q.updateQuotation("2\t#\t#\t#\t#\t#\t#\t#\t#\t#\t#\t#\t#\t#\t#\t1100\t0");
        // "#" keeps open 100 and high 110, and the settlement field now shows 1100.
        assertEquals("100|110|1100", join(v, R.id.open, R.id.high, R.id.settlement));
        // Breaker field "0" resets the unit label to the base colour.
        assertEquals(base, color(v, R.id.contract_unit));
    }
}
