/*
 * Tests the options menu and the in-app browser. The tests open the menu from the market screen,
 * read entries menu_1 to menu_12, and check where each tap leads: external intents recorded in
 * Host.mExternal, WebViewActivity, or ConfigActivity. Some checks read the screen names logged by
 * the stub server. Others rewrite or remove the stored menu_list JSON to shape the menu.
 */
package jp.co.welrito.pflashad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.Arrays;
import java.util.Collections;

import stubs.server.StubServer;

/** オプションメニューとアプリ内ブラウザ */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {
    /**
     * Expected in-app browser URL for the first menu entry; the long-menu test also uses it as
     * every item's URL.
     */
    private static final String COMPANY = "https://www.example.co.jp/company/";
    private Host host;

    @Before
    public void setUp() {
        StubServer.start().reset();
        // Clears the logged screen names, so checks such as the frequency count see only this
        // test's entries.
        StubServer.clearLogs();
        host = new Host();
    }

    @After
    public void tearDown() {
        host.finishAll();
    }

    /** 通信を待たない操作 */
    private void click(String name) {
        // Clicks and runs 300 ms of real time without settle(), so network calls and timers do not
        // hold the test up.
        host.view(name).performClick();
        host.run(300);
    }


    @Test
    public void menuEntriesDoTheirActions() {
        host.register("09012345678");
        click("menu_btn");
        assertEquals(MenuActivity.class, host.top().getClass());
        assertEquals("会社概要", host.text("menu_1"));
        assertEquals("お問い合わせ\n（電話）", host.text("menu_3"));
        assertEquals("設定", host.text("menu_5"));
        assertEquals(View.GONE, host.view("menu_6").getVisibility());

        // 電話番号はダイヤラー、メニューは開いたまま
        click("menu_3");
        // mExternal keeps the order intents were sent in, so index 0 is the dial intent and index
        // 1 is the browser intent from the next click.
        Intent dial = host.mExternal.get(0);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0120000000", dial.getDataString());
        assertEquals(MenuActivity.class, host.top().getClass());
        // use_outside 1 は外のブラウザ
        click("menu_2");
        Intent view = host.mExternal.get(1);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://www.example.co.jp/rule/", view.getDataString());
        // Unlike the phone entry, the external browser entry also closes the menu.
        assertEquals(MarketActivity.class, host.top().getClass());
        // ほかの URL はアプリ内ブラウザ
        click("menu_btn");
        click("menu_1");
        assertEquals(WebViewActivity.class, host.top().getClass());
        assertEquals(COMPANY, shadowOf((WebView) host.view("web_view")).getLastLoadedUrl());
        // finish() followed by run() lets dispatch close the browser and resume the screen below.
        host.top().finish();
        host.run(300);
        // 設定
        click("menu_btn");
        // tap() settles, so the settings screen is fully open before its class is checked.
        host.tap("menu_5");
        assertEquals(ConfigActivity.class, host.top().getClass());

        // Requires only that these names appear among the logged ones; extra entries and their
        // order are ignored.
        assertTrue(StubServer.getLoggedScreenNames().containsAll(Arrays.asList("メニュー",
                "お問い合わせ（電話） - 0120000000", "外部ブラウザ - https://www.example.co.jp/rule/",
                "アプリ内ブラウザ - " + COMPANY)));
    }

    private void backKey() {
        // Sends a full back-key down and up pair through the activity, then runs 300 ms so any
        // finish is dispatched.
        host.top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        host.top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        host.run(300);
    }

    @Test
    public void browserLoadsAndGoesBackThroughHistory() {
        host.register("09012345678");
        click("menu_btn");
        click("menu_1");
        WebView view = (WebView) host.view("web_view");
        ShadowWebView web = shadowOf(view);
        assertEquals(COMPANY, web.getLastLoadedUrl());
        // 読み込みの開始と完了 (WebView が呼ぶ)
        web.getWebViewClient().onPageStarted(view, COMPANY, null);
        web.getWebViewClient().onPageFinished(view, COMPANY);
        // The page callbacks above are invoked on the registered client by hand; running 1 s then
        // lets the screen react and hide the progress view.
        host.run(1000);
        assertEquals(View.GONE, host.view("progress").getVisibility());
        // メニューと読み込み完了の 2 行
        assertEquals(2, Collections.frequency(StubServer.getLoggedScreenNames(), "アプリ内ブラウザ - " + COMPANY));

        // リンク先から戻る: 前のページへ、履歴がなければ閉じる
        web.pushEntryToHistory(COMPANY);
        web.pushEntryToHistory(COMPANY + "history.html");
        // With two history entries pushed, the first back key is expected to call goBack once and
        // stay in the browser, and the second to close it.
        backKey();
        assertEquals(1, web.getGoBackInvocations());
        assertEquals(WebViewActivity.class, host.top().getClass());
        backKey();
        assertEquals(MarketActivity.class, host.top().getClass());
    }

    @Test
    public void emptyMenuShowsSettingOnlyAndFetchesTheMenu() {
        host.register("09012345678");
        // Removing menu_list from prefs makes the menu open with no stored entries.
        host.mApp.getSharedPreferences("pref", 0).edit().remove("menu_list").commit();
        click("menu_btn");
        // The empty menu is expected to show the network-error toast and only the settings entry,
        // in slot 1.
        assertEquals(host.mApp.getString(R.string.error_api_network), ShadowToast.getTextOfLatestToast());
        assertEquals("設定", host.text("menu_1"));
        assertEquals(View.GONE, host.view("menu_2").getVisibility());
        // A further 1.5 s of real time lets the refetch store a non-empty menu_list.
        host.run(1500);
        assertFalse(host.mApp.getSharedPreferences("pref", 0).getString("menu_list", "").isEmpty());
    }

    /** 12 件以上のメニューでは 11 件までを出し、設定は最後の枠に出る */
    @Test
    public void longMenuKeepsSettingInLastSlot() {
        host.register("09012345678");
        StringBuilder json = new StringBuilder();
        // Builds a JSON array of twelve url items named 項目1 to 項目12 with seqId 1 to 12, each
        // pointing to COMPANY.
        for (int i = 1; i <= 12; i++) {
            json.append(i == 1 ? "[" : ",").append("{\"dispName\":\"項目").append(i)
                    .append("\",\"seqId\":").append(i).append(",\"type\":\"url\",\"url\":\"").append(COMPANY).append("\"}");
        }
        host.mApp.getSharedPreferences("pref", 0).edit().putString("menu_list", json + "]").commit();
        click("menu_btn");
        // Slot 11 holds item 11 and slot 12 holds settings, so item 12 is not shown.
        assertEquals("項目11", host.text("menu_11"));
        assertEquals("設定", host.text("menu_12"));
        host.tap("menu_12");
        assertEquals(ConfigActivity.class, host.top().getClass());
    }
}
