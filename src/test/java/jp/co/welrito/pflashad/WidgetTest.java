/*
 * Places home-screen widgets through Host and checks what they show as settings, polled values,
 * feed broadcasts and screen on/off broadcasts arrive. The settings helper prepares preferences
 * the way the settings screen would; text and on read widget views; feed pushes feed lines as
 * broadcasts; and screenReceivers counts registered screen receivers. The tests also read the
 * widget's static mTimer field to see whether polling stopped. Each placed widget class shows as
 * many cells as its number, from 1 to 4.
 */
package jp.co.welrito.pflashad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import jp.co.welrito.pflashad.services.MstListIntentService;
import jp.co.welrito.pflashad.services.MyBroadcastReceiver;
import jp.co.welrito.pflashad.widget.PflashAdWidget;
import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
    /**
     * Name and holder ids per cell, indexed 0 to 3 in the same order as widget_tagname_0 to
     * widget_tagname_3.
     */
    private static final int[] NAMES = {R.id.disp_name_1, R.id.disp_name_2, R.id.disp_name_3, R.id.disp_name_4};
    private static final int[] HOLDERS = {R.id.item_holder_1, R.id.item_holder_2, R.id.item_holder_3, R.id.item_holder_4};
    private Host mHost;
    private SharedPreferences mPref;

    @Before
    public void setUp() {
        StubServer.start().reset();
        mHost = new Host();
        mPref = mHost.mApp.getSharedPreferences("pref", Context.MODE_PRIVATE);
    }

    @After
    public void tearDown() {
        mHost.finishAll();
    }

    /** 起動時のサービスが銘柄一覧を置き、設定画面が間隔と銘柄を保存したのと同じ状態にする */
    private void settings(int interval, String... tags) {
        mHost.mApp.startService(new Intent(mHost.mApp, MstListIntentService.class));
        // Waits at most 100 rounds of 100 ms, ten seconds of looper time, for the brand list to be
        // cached, ending earlier once mst_list is non-empty.
        for (int i = 0; i < 100 && mPref.getString("mst_list", "").isEmpty(); i++) {
            mHost.run(100);
        }
        SharedPreferences.Editor editor = mPref.edit().putInt("widget_update_interval", interval);
        for (int i = 0; i < tags.length; i++) {
            // Tag i goes to widget_tagname_i, so an empty string leaves that cell unselected.
            editor.putString("widget_tagname_" + i, tags[i]);
        }
        // commit writes synchronously, so the widget sees these settings when it is placed.
        editor.commit();
    }

    private TextView text(int widget, int id) {
        return mHost.widgetView(widget).findViewById(id);
    }

    /**
     * A widget counts as running only when status_on is visible and status_off is gone.
     */
    private boolean on(int widget) {
        return text(widget, R.id.status_on).getVisibility() == View.VISIBLE
                && text(widget, R.id.status_off).getVisibility() == View.GONE;
    }

    private int color(int id) {
        return mHost.mApp.getColor(id);
    }

    /** 相場の流れ 1 行を、ソケットが受けたときと同じ放送で届ける */
    private void feed(String line) {
        mHost.mApp.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .putExtra(PflashAdWidget.INTENT_UPDATE_DATA, line));
        // Running the looper for 200 ms lets the widget handle the broadcast before the
        // assertions.
        mHost.run(200);
    }

    /**
     * Counts receivers of type MyBroadcastReceiver registered on the application, however many
     * widgets are placed.
     */
    private int screenReceivers() {
        return (int) shadowOf(mHost.mApp).getRegisteredReceivers().stream()
                .filter(w -> w.broadcastReceiver instanceof MyBroadcastReceiver).count();
    }

    /** ウィジェットの仕事: 置く、設定で銘柄を選んで保存すると名前と取得した値が出る、本体のタップで起動 */
    @Test
    public void widgetShowsSettingsBrandsAndPolledValues() {
        mHost.register("09012345678");
        int id = mHost.placeWidget(2);
        // A fresh widget before any settings shows the stopped status and both cells unselected,
        // with texts joined by " | ".
        assertEquals("相場情報 | 停止中（タップで更新） | 未選択 | 未選択 | ", Host.texts(mHost.widgetView(id)));

        mHost.tap("menu_btn");
        mHost.tap("menu_5");
        ((Spinner) mHost.view("widget_update_interval")).setSelection(1);
        ((Spinner) mHost.view("widget_item_1")).setSelection(1);
        ((Spinner) mHost.view("widget_item_2")).setSelection(3);
        // Saving selects interval index 1 and brands at index 1 and 3, which the widget must then
        // show as gold and platinum with polled values.
        mHost.tap("setting_btn");
        String shown = Host.texts(mHost.widgetView(id));
        assertTrue(shown, shown.matches("相場情報 \\| 自動更新中 \\| 金 \\| \\d+ \\| [+-]?\\d+ \\| 白金 \\| \\d+ \\| [+-]?\\d+ \\| "));
        TextView change = text(id, R.id.change_1);
        String c = change.getText().toString();
        // Expected change color: a leading "-" gives down, exactly "0" gives zero, anything else
        // gives up, so "+25" is up.
        assertEquals(color(c.startsWith("-") ? R.color.down : c.equals("0") ? R.color.zero : R.color.up),
                change.getCurrentTextColor());

        // Tapping the widget body must start SplashActivity.
        mHost.widgetView(id).findViewById(R.id.main_holder).performClick();
        assertEquals(SplashActivity.class.getName(),
                shadowOf(mHost.mApp).peekNextStartedActivity().getComponent().getClassName());
    }

    /** 種類ごとのセル数、空きは「未選択」、画面の受信は一つだけ、最後を外すとタイマーと受信が止まる */
    @Test
    public void cellCountsPerWidgetClass() {
        // 1800000 ms is a 30-minute interval; the empty second tag leaves that cell as 未選択.
        settings(1800000, "GOLDJPX", "", "PLATJPX", "RUBRJPX");
        String[] names = {"金", "未選択", "白金", "ゴム"};
        int[] ids = new int[4];
        for (int n = 1; n <= 4; n++) {
            ids[n - 1] = mHost.placeWidget(n);
        }
        for (int n = 1; n <= 4; n++) {
            assertTrue(on(ids[n - 1]));
            for (int i = 0; i < 4; i++) {
                // Cell i is visible only when i is below the widget's cell count n, so the 2-cell
                // widget shows holders 1 and 2 and hides 3 and 4.
                assertEquals(i < n, mHost.widgetView(ids[n - 1]).findViewById(HOLDERS[i]).getVisibility() == View.VISIBLE);
                if (i < n) {
                    assertEquals(names[i], text(ids[n - 1], NAMES[i]).getText().toString());
                }
            }
        }
        // Four placed widgets share one screen receiver.
        assertEquals(1, screenReceivers());

        mHost.removeWidget(ids[0]);
        // Removing one widget while others remain keeps the receiver.
        assertEquals(1, screenReceivers());
        for (int n = 2; n <= 4; n++) {
            mHost.removeWidget(ids[n - 1]);
        }
        assertEquals(0, screenReceivers());
        // After the last widget goes, no receiver remains and the static timer is null.
        assertNull(ReflectionHelpers.getStaticField(PflashAdWidget.class, "mTimer"));
    }

    /** 間隔 0 では API でなくウィジェットの流れから値が来る */
    @Test
    public void intervalZeroFollowsWidgetFeed() {
        settings(0, "GOLDJPX", "PLATJPX");
        int id = mHost.placeWidget(2);
        // With interval 0 the values arrive from the feed, so this waits up to 50 rounds of 100 ms
        // for cell 2 to fill.
        for (int i = 0; i < 50 && text(id, R.id.current_2).getText().length() == 0; i++) {
            mHost.run(100);
        }
        assertTrue(on(id));
        assertTrue(text(id, R.id.current_1).getText().toString().matches("\\d+"));
        assertTrue(text(id, R.id.current_2).getText().toString().matches("\\d+"));
        // No polling timer exists when the interval is 0.
        assertNull(ReflectionHelpers.getStaticField(PflashAdWidget.class, "mTimer"));
    }

    /** 流れの行: 値と符号の色、"#" は据え置き、サーキットブレーカーで名前の色、"**" "***" 短い行 他銘柄は変えない */
    @Test
    public void feedLines() {
        settings(1800000, "GOLDJPX", "", "PLATJPX");
        int id = mHost.placeWidget(3);
        // Platinum's value is kept to prove that later lines for other brands or malformed lines
        // leave it untouched.
        String platinum = text(id, R.id.current_3).getText().toString();

        // Fields are tab separated, with the third as the value and the fourth as the change, so
        // this sets gold to 15000 and +25 in the up color.
        feed("GOLDJPX\t27/10\t15000\t+25\t0\t0");
        assertEquals("15000", text(id, R.id.current_1).getText().toString());
        assertEquals("+25", text(id, R.id.change_1).getText().toString());
        assertEquals(color(R.color.up), text(id, R.id.change_1).getCurrentTextColor());

        feed("**");
        feed("***");
        // This gold line has only four fields and is ignored like "**" and "***", and CRUDJPX is
        // on no cell.
        feed("GOLDJPX\t27/10\t99999\t-1");
        feed("CRUDJPX\t27/05\t1\t-1\t0\t0");
        assertEquals("15000", text(id, R.id.current_1).getText().toString());
        assertEquals("+25", text(id, R.id.change_1).getText().toString());
        assertEquals(platinum, text(id, R.id.current_3).getText().toString());

        // "#" as the value keeps the previous value while the change -12 turns down, and the
        // trailing fields color the name down too.
        feed("PLATJPX\t27/10\t#\t-12\t*\t2");
        assertEquals(platinum, text(id, R.id.current_3).getText().toString());
        assertEquals(color(R.color.down), text(id, R.id.change_3).getCurrentTextColor());
        assertEquals(color(R.color.down), text(id, R.id.disp_name_3).getCurrentTextColor());
        // Now "#" in the change keeps -12, and these trailing fields return the name to text_base.
        feed("PLATJPX\t27/10\t5100\t#\t0\t#");
        assertEquals("5100", text(id, R.id.current_3).getText().toString());
        assertEquals("-12", text(id, R.id.change_3).getText().toString());
        assertEquals(color(R.color.text_base), text(id, R.id.disp_name_3).getCurrentTextColor());
    }

    /** 画面オフで停止表示、オンとヘッダーのタップで名前と値を読み直す */
    @Test
    public void screenOffOnAndHeaderTap() {
        settings(1800000, "GOLDJPX");
        int id = mHost.placeWidget(1);
        String gold = text(id, R.id.current_1).getText().toString();
        assertTrue(on(id));

        mHost.mApp.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        mHost.run(300);
        assertFalse(on(id));
        // Screen off shows the stopped status and drops the static timer.
        assertNull(ReflectionHelpers.getStaticField(PflashAdWidget.class, "mTimer"));

        // Changing the tag while the screen is off shows whether screen on rereads the settings.
        mPref.edit().putString("widget_tagname_0", "PLATJPX").commit();
        mHost.mApp.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        mHost.run(1500);
        assertTrue(on(id));
        // Screen on reloads both the name, now 白金, and its value.
        assertEquals("白金", text(id, R.id.disp_name_1).getText().toString());
        assertNotEquals(gold, text(id, R.id.current_1).getText().toString());

        mPref.edit().putString("widget_tagname_0", "GOLDJPX").commit();
        // A header tap likewise rereads the tag, switching the name back to 金.
        mHost.widgetView(id).findViewById(R.id.header_holder).performClick();
        mHost.run(1500);
        assertEquals("金", text(id, R.id.disp_name_1).getText().toString());
    }

    /** 値の更新と画面オフは名前と値を残す (ホーム画面が回転などで表示を作り直しても) */
    @Test
    public void updatesKeepNamesWhenHomeScreenRebuilds() {
        settings(1800000, "GOLDJPX");
        int id = mHost.placeWidget(1);
        feed("GOLDJPX\t27/10\t15000\t+25\t0\t0");
        // Rebuilding the view as on rotation shows only what the widget last sent, so each update
        // must carry the names as well as the values.
        shadowOf(AppWidgetManager.getInstance(mHost.mApp)).reconstructWidgetViewAsIfPhoneWasRotated(id);
        assertEquals("相場情報 | 自動更新中 | 金 | 15000 | +25 | ", Host.texts(mHost.widgetView(id)));

        mHost.mApp.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        mHost.run(300);
        shadowOf(AppWidgetManager.getInstance(mHost.mApp)).reconstructWidgetViewAsIfPhoneWasRotated(id);
        // Screen off must also keep the name and the last values, changing only the status.
        assertEquals("相場情報 | 停止中（タップで更新） | 金 | 15000 | +25 | ", Host.texts(mHost.widgetView(id)));
    }

    /** 取得に失敗すると停止表示、ヘッダーのタップで取り直す */
    @Test
    public void failedPollSwitchesOff() {
        settings(1800000, "GOLDJPX");
        // The next request fails, so the placed widget starts stopped, showing the name but no
        // value.
        StubServer.start().failNextRequests(1);
        int id = mHost.placeWidget(1);
        assertFalse(on(id));
        assertEquals("金", text(id, R.id.disp_name_1).getText().toString());
        assertEquals("", text(id, R.id.current_1).getText().toString());

        mHost.widgetView(id).findViewById(R.id.header_holder).performClick();
        // The header tap polls again, and with no failures left the widget runs with a numeric
        // value.
        mHost.run(1500);
        assertTrue(on(id));
        assertTrue(text(id, R.id.current_1).getText().toString().matches("\\d+"));
    }
}
