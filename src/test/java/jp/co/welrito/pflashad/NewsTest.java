/*
 * Drives the news screens through Host against the stub server: after registering, the news footer
 * opens a list, reload rebuilds it, and picking a row opens the detail screen. The second test
 * queues request failures to check that the error dialog closes each screen. Each test starts from
 * a reset server with empty logs, because the last assertions of the first test read every logged
 * screen name.
 */
package jp.co.welrito.pflashad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StubServer;

/** ニュース一覧と詳細 */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {
    private Host host;

    @Before
    public void setUp() {
        StubServer.start().reset();
        StubServer.clearLogs();
        host = new Host();
    }

    @After
    public void tearDown() {
        host.finishAll();
    }

    /**
     * Reads a child TextView of a list row as a String; an id that is not a TextView fails with a
     * ClassCastException.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void newsListToDetail() {
        host.register("09012345678");
        host.tap("footer_menu_news");
        ListView list = (ListView) host.view("list");
        ListAdapter adapter = list.getAdapter();
        assertEquals(5, adapter.getCount());
        View row0 = adapter.getView(0, null, list);
        View row1 = adapter.getView(1, null, list);
        assertEquals("時事通信", text(row0, R.id.provider));
        assertTrue(text(row0, R.id.hour).matches("\\d\\d:\\d\\d"));
        assertEquals("金先物が続伸、円安とドル建て金価格の上昇で", text(row0, R.id.title));
        assertEquals("ロイター", text(row1, R.id.provider));
        // Backgrounds alternate by position, with row 0 built from list_item_even and row 1 from
        // list_item_odd.
        assertEquals(R.drawable.list_item_even, shadowOf(row0.getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.list_item_odd, shadowOf(row1.getBackground()).getCreatedFromResId());

        // 更新で取り直す
        host.tap("reload_btn");
        // Reload must install a new adapter instead of refreshing the old one, so this instance
        // check fails if the list is reused.
        assertNotSame(adapter, ((ListView) host.view("list")).getAdapter());

        host.pick("list", 0);
        assertEquals(NewsDetailActivity.class, host.top().getClass());
        TextView detail = (TextView) host.view("detail");
        String s = detail.getText().toString();
        assertTrue(s, s.startsWith("金先物が続伸、円安とドル建て金価格の上昇で\n\n大阪取引所の金先物は続伸した。"));
        URLSpan[] links = ((Spanned) detail.getText()).getSpans(0, s.length(), URLSpan.class);
        assertEquals("https://www.example.co.jp/market/gold", links[0].getURL());
        assertTrue(detail.getMovementMethod() instanceof LinkMovementMethod);

        String logs = String.join("\n", StubServer.getLoggedScreenNames());
        assertTrue(logs, logs.contains("ニュース一覧"));
        // (?s) lets .* cross the newlines used to join the log lines; the detail entry carries the
        // item ID, an eight-digit day and the keys.
        assertTrue(logs, logs.matches("(?s).*ニュース詳細 uID:N0001-dday:\\d{8}-keys:gold.*"));
    }

    @Test
    public void serverErrorShowsDialogThatClosesTheScreen() {
        host.register("09012345678");
        // 一覧: 取得とマーキー (と前の画面の残り) の要求を落とす
        StubServer.start().failNextRequests(3);
        host.tap("footer_menu_news");
        // Setting zero right after the tap lets later requests reach the server normally.
        StubServer.start().failNextRequests(0);
        assertEquals(host.mApp.getString(R.string.error_api_server), host.text("dialog_message"));
        host.tap("positive_btn");
        assertEquals(MarketActivity.class, host.top().getClass());

        // 詳細
        host.tap("footer_menu_news");
        // Failures are queued only after the list has loaded, so here just the detail requests
        // fail.
        StubServer.start().failNextRequests(3);
        host.pick("list", 1);
        StubServer.start().failNextRequests(0);
        assertEquals(NewsDetailActivity.class, host.top().getClass());
        assertEquals(host.mApp.getString(R.string.error_api_server), host.text("dialog_message"));
        // The failed fetch leaves the detail body empty behind the dialog.
        assertEquals("", ((TextView) host.top().findViewById(R.id.detail)).getText().toString());
        host.tap("positive_btn");
        assertEquals(NewsActivity.class, host.top().getClass());
    }
}
