/*
 * Opens ConfigActivity from the menu through Host and StubServer and checks what saving does. The
 * chosen interval and widget brands go into "pref", an APPWIDGET_UPDATE broadcast carries
 * updateAll, and the app returns to MarketActivity. The password form appears only after a
 * password has been set through the inquiry login. When that form is filled, the server's answer
 * decides whether anything is stored. click() runs 300 ms for steps that need no server reply,
 * while host.tap is used where a reply is awaited.
 */
package jp.co.welrito.pflashad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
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

import stubs.server.StubServer;

/** 設定: 更新間隔・ウィジェット銘柄・パスワード変更 */
@RunWith(RobolectricTestRunner.class)
public class ConfigTest {
    private Host host;

    @Before
    public void setUp() {
        StubServer.start().reset();
        // Clearing the log means the screen names checked later come from this test alone.
        StubServer.clearLogs();
        host = new Host();
    }

    @After
    public void tearDown() {
        host.finishAll();
    }

    private SharedPreferences pref() {
        return host.mApp.getSharedPreferences("pref", 0);
    }

    private Spinner spinner(String name) {
        return (Spinner) host.view(name);
    }

    /** 通信を待たない操作 */
    private void click(String name) {
        host.view(name).performClick();
        host.run(300);
    }

    /** メニューから設定を開く */
    private void openConfig() {
        click("menu_btn");
        host.tap("menu_5");
        assertEquals(ConfigActivity.class, host.top().getClass());
    }

    /**
     * Null when no dialog is open; otherwise the text of its dialog_message view.
     */
    private String dialogMessage() {
        return host.dialog() == null ? null : ((TextView) host.view("dialog_message")).getText().toString();
    }

    @Test
    public void saveStoresChoicesAndRefreshesWidgets() {
        host.register("09012345678");
        // An interval of 60 000 ms and a tag on slot 1 are preset, so the screen must show them on
        // opening.
        pref().edit().putInt("widget_update_interval", 60000).putString("widget_tagname_1", "PLATJPX").commit();
        openConfig();
        // 60 000 ms corresponds to the second interval entry.
        assertEquals(1, spinner("widget_update_interval").getSelectedItemPosition());
        Spinner item1 = spinner("widget_item_1");
        // Eight entries: "未選択" first, then the brands starting with "金".
        assertEquals(8, item1.getCount());
        assertEquals("未選択", item1.getItemAtPosition(0));
        assertEquals("金", item1.getItemAtPosition(1));
        // Slot 0 has no stored tag, so it shows position 0, "未選択".
        assertEquals(0, item1.getSelectedItemPosition());
        // The stored tag "PLATJPX" on slot 1 is shown as "白金".
        assertEquals("白金", spinner("widget_item_2").getSelectedItem());
        // パスワード未登録ならフォームは出ない
        assertEquals(View.GONE, host.view("change_password_holder").getVisibility());

        spinner("widget_update_interval").setSelection(4);
        item1.setSelection(1);
        spinner("widget_item_2").setSelection(0);
        host.tap("setting_btn");
        // Entry 4 saves as 1 800 000 ms, which is 1 800 000 / 60 000 = 30 minutes.
        assertEquals(1800000, pref().getInt("widget_update_interval", 0));
        assertEquals("GOLDJPX", pref().getString("widget_tagname_0", null));
        // Choosing "未選択" stores an empty string rather than removing the key.
        assertEquals("", pref().getString("widget_tagname_1", null));
        Intent refresh = shadowOf(host.mApp).getBroadcastIntents().stream()
                .filter(i -> AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(i.getAction())).findFirst().get();
        assertTrue(refresh.getBooleanExtra("updateAll", false));
        assertEquals(MarketActivity.class, host.top().getClass());
        // Opening settings must log the screen name "設定" to the server.
        assertTrue(StubServer.getLoggedScreenNames().contains("設定"));
    }

    @Test
    public void passwordChange() {
        host.register("09012345678");
        // 照会ログインで最初のパスワードを登録する
        host.tap("footer_menu_inquiry");
        host.type("password_form", "1234");
        host.tap("login_btn");
        openConfig();
        assertEquals(View.VISIBLE, host.view("change_password_holder").getVisibility());
        // Entry 0 is saved as interval 0 later, which proves the final save went through.
        spinner("widget_update_interval").setSelection(0);
        String empty = host.mApp.getString(R.string.error_empty_password);

        // 片方だけ空
        host.type("password_now", "1234");
        click("setting_btn");
        assertEquals(empty, dialogMessage());
        click("positive_btn");
        host.type("password_now", "");
        host.type("password_new", "5678");
        click("setting_btn");
        assertEquals(empty, dialogMessage());
        click("positive_btn");

        // 今のパスワード違い: サーバーが断り、何も保存しない
        host.type("password_now", "9999");
        host.tap("setting_btn");
        assertEquals(host.mApp.getString(R.string.error_api_server), dialogMessage());
        click("positive_btn");
        assertEquals(ConfigActivity.class, host.top().getClass());
        // The interval key stays absent, so a refused change also drops the widget choices made on
        // the same screen.
        assertFalse(pref().contains("widget_update_interval"));

        host.type("password_now", "1234");
        host.tap("setting_btn");
        // With the right current password the change is accepted, interval 0 is stored, and the
        // screen moves on to InquiryMenuActivity.
        assertEquals(0, pref().getInt("widget_update_interval", -1));
        assertEquals(InquiryMenuActivity.class, host.top().getClass());
    }

    @Test
    public void passwordCheckErrorClosesTheScreen() {
        host.register("09012345678");
        click("menu_btn");
        // 確認とヘッダー (と前の画面の残り) の要求を落とす
        StubServer.start().failNextRequests(4);
        host.tap("menu_5");
        // Passing 0 stops the failures so later requests succeed.
        StubServer.start().failNextRequests(0);
        assertEquals(host.mApp.getString(R.string.error_api_server), dialogMessage());
        host.tap("positive_btn");
        // Dismissing the error closes the settings screen and returns to MarketActivity.
        assertEquals(MarketActivity.class, host.top().getClass());
    }
}
