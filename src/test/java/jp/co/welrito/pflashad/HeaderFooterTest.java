/*
 * Tests the header and footer shared by the app's screens, with a fresh Host for each test after
 * the stub server is reset. One test checks the exchange-rate fields and the marquee: their format
 * after registration, periodic refetching, blanking when a fetch fails, no fetching while the top
 * activity is paused, and the marquee refresh on the news screen. The other test presses footer
 * buttons and checks which activity ends up on top, including how the inquiry button depends on
 * the stored auth_result flag.
 */
package jp.co.welrito.pflashad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import stubs.server.StubServer;

/** ヘッダーの為替・マーキーと、フッターの画面切替 */
@RunWith(RobolectricTestRunner.class)
public class HeaderFooterTest {
    /**
     * Six view id names that fx() reads in this order: the three value fields first, then the
     * three time fields.
     */
    private static final String[] FX = {"fx_value_usdjpy", "fx_value_eurjpy", "fx_value_eurusd",
            "fx_time_usdjpy", "fx_time_eurjpy", "fx_time_eurusd"};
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


    /**
     * Appends a bar after each of the six texts, so six empty fields give exactly "||||||" and the
     * regex in fxTickerAndMarquee can check values and times by position.
     */
    private String fx() {
        StringBuilder sb = new StringBuilder();
        for (String name : FX) {
            sb.append(host.text(name)).append('|');
        }
        return sb.toString();
    }

    /**
     * メインルーパーの時計を進め、そのあとは時計を止めたまま、until が成り立つまで (最長 10 秒) 届いた応答を
     * 受ける。待つ間に時計が進んで次の取り直しが重ならないように
     */
    private void later(int seconds, BooleanSupplier until) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        // At most 200 rounds of 50 ms parks, so the wait is capped at about 10 seconds; idle()
        // runs queued messages without moving the clock.
        for (int i = 0; i < 200 && !until.getAsBoolean(); i++) {
            LockSupport.parkNanos(50_000_000L);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void fxTickerAndMarquee() {
        host.register("09012345678");
        // Each value must be two decimal numbers joined by " / " and each time must be HH:MM, e.g.
        // "150.12 / 150.15|" three times followed by "10:05|" three times.
        assertTrue(fx(), fx().matches("([\\d.]+ / [\\d.]+\\|){3}(\\d\\d:\\d\\d\\|){3}"));
        assertTrue(host.text("marquee").startsWith("◆"));

        // 5 秒ごとに取り直す (取り直した直後から数える)。再読み込みは取り直しを重ねない
        host.tap("reload_btn");
        ((TextView) host.view("fx_value_usdjpy")).setText("");
        // The field was blanked just before this line, so the wait can only end once a refetch
        // writes it again.
        later(5, () -> !host.text("fx_value_usdjpy").isEmpty());
        assertTrue(host.text("fx_value_usdjpy").contains(" / "));
        // 失敗すると空にする
        StubServer.start().failNextRequests(1);
        later(5, () -> fx().equals("||||||"));
        assertEquals("||||||", fx());
        // 画面が隠れている間は取らない
        ActivityController<?> c = host.mStack.get(host.mStack.size() - 1);
        c.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        host.run(1000);
        assertEquals("||||||", fx());
        c.resume();
        // later(0, ...) advances no time, so the refetch seen here has to come from the resume
        // itself.
        later(0, () -> host.text("fx_value_eurusd").contains(" / "));
        assertTrue(host.text("fx_value_eurusd").contains(" / "));

        // ニュース画面のマーキーは為替を 30 秒ごと
        host.tap("footer_menu_news");
        assertEquals(NewsActivity.class, host.top().getClass());
        assertTrue(host.text("marquee"), host.text("marquee").startsWith("USD/JPY"));
        ((TextView) host.view("marquee")).setText("");
        // The marquee was blanked first, so only a refresh within the 30 seconds advanced can
        // bring back the USD/JPY prefix.
        later(30, () -> host.text("marquee").startsWith("USD/JPY"));
        assertTrue(host.text("marquee").startsWith("USD/JPY"));
    }

    /** フッターのボタンを押し、開いた画面を返す (画面の読み込みは待たない) */
    private Class<?> footer(String name) {
        // Clicks without settle(), then runs the looper for 300 ms of real time so Host dispatches
        // the started activity before top() is read.
        host.view(name).performClick();
        host.run(300);
        return host.top().getClass();
    }

    @Test
    public void footerOpensTabs() {
        host.register("09012345678");
        assertEquals(ChartActivity.class, footer("footer_menu_chart"));
        assertEquals(InquiryLoginActivity.class, footer("footer_menu_inquiry"));
        // Writes auth_result directly, so the second inquiry press is expected to open the menu
        // instead of the login screen.
        host.mApp.getSharedPreferences("pref", 0).edit().putBoolean("auth_result", true).commit();
        assertEquals(InquiryMenuActivity.class, footer("footer_menu_inquiry"));
        assertEquals(MarketActivity.class, footer("footer_menu_top"));
    }
}
