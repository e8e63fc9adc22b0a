/*
 * Tests the inquiry login screen and the inquiry menu against the stub server, with one Host per
 * test. firstPasswordOpensMenu goes from password registration into the menu and checks its lists,
 * the order link and how errors are shown. wrongPasswordAndForegroundReset checks that leaving and
 * returning clears auth_result and that a wrong password shows an error. openLogin, enter and
 * login are static and package-visible, so other tests can reach the menu the same way.
 */
package jp.co.welrito.pflashad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubs.server.StubServer;

/** 照会ログイン (パスワード登録・ログイン・前面に戻るとやり直し) と照会メニュー */
@RunWith(RobolectricTestRunner.class)
public class InquiryTest {
    /**
     * The one password both tests use to get through login.
     */
    static final String PASSWORD = "pass1";
    private Host mHost;

    @Before
    public void setUp() {
        StubServer.start().reset();
        mHost = new Host();
    }

    @After
    public void tearDown() {
        mHost.finishAll();
    }

    /** 起動して電話番号を登録し、フッターの照会からログイン画面を開く (ボタンが出るまで) */
    static void openLogin(Host host, String telNo) {
        host.register(telNo);
        // register() settles but can time out, so this waits for MarketActivity before the footer
        // is tapped.
        host.waitFor(() -> host.top() instanceof MarketActivity);
        host.tap("footer_menu_inquiry");
        // Waits for login_btn to become visible before the test reads the login screen.
        host.waitFor(() -> host.view("login_btn").getVisibility() == View.VISIBLE);
    }

    /**
     * Types the password, taps login, and waits up to 20 seconds for an activity of class next to
     * be on top; otherwise the test fails with "timed out".
     */
    static void enter(Host host, String password, Class<? extends Activity> next) {
        host.type("password_form", password);
        host.tap("login_btn");
        host.waitFor(() -> next.isInstance(host.top()));
    }

    /** アプリとして照会メニューまでログインする */
    static void login(Host host, String telNo) {
        openLogin(host, telNo);
        enter(host, PASSWORD, InquiryMenuActivity.class);
    }

    private boolean authResult() {
        // Reads the flag from the "pref" file in private mode (0), defaulting to false when it is
        // absent.
        return mHost.mApp.getSharedPreferences("pref", 0).getBoolean("auth_result", false);
    }

    private String results() {
        // Joins the adapter's items as "item|item|", so an empty list gives "" and three items
        // give three bars.
        ListView list = (ListView) mHost.view("result_list");
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            sb.append(list.getAdapter().getItem(i)).append('|');
        }
        return sb.toString();
    }

    @Test
    public void firstPasswordOpensMenu() {
        openLogin(mHost, "09012345678");
        // パスワード未登録 (0): 登録の案内とボタン
        assertEquals(View.VISIBLE, mHost.view("message_reg_password").getVisibility());
        assertEquals(mHost.mApp.getString(R.string.reg_btn), mHost.text("login_btn"));
        // Tapping with an empty field is expected to show the empty-password error and stay on
        // this screen.
        mHost.tap("login_btn");
        assertEquals(mHost.mApp.getString(R.string.error_empty_password), mHost.text("error"));
        enter(mHost, PASSWORD, InquiryMenuActivity.class);
        assertTrue(authResult());

        assertEquals(5, ((ListView) mHost.view("menu_list")).getAdapter().getCount());
        // Waits for both the result list's adapter and the info text, because each is filled
        // separately.
        mHost.waitFor(() -> ((ListView) mHost.view("result_list")).getAdapter() != null && mHost.text("info").length() > 0);
        // 当日の約定だけがある (status 1 は order_result のみ)
        assertEquals(mHost.mApp.getString(R.string.inquire_result_order_result) + "|", results());
        assertTrue(mHost.text("info").startsWith("年末年始の取引時間について　"));

        // 注文ページの URL がまだ無いとき: 案内を出して取り直す
        mHost.mApp.getSharedPreferences("pref", 0).edit().remove("inquiry_menu_order_url").commit();
        // Position 3 of menu_list is the entry that opens the order page, as the ACTION_VIEW check
        // below shows; with its URL removed from prefs, it must show a dialog and send nothing
        // outside.
        mHost.pick("menu_list", 3);
        mHost.waitFor(() -> mHost.dialog() != null);
        assertTrue(mHost.mExternal.isEmpty());
        mHost.tap("positive_btn");
        // Pressing the dialog's positive button is expected to fetch the URL and store it again
        // before the second pick.
        mHost.waitFor(() -> mHost.mApp.getSharedPreferences("pref", 0).contains("inquiry_menu_order_url"));
        mHost.pick("menu_list", 3);
        Intent order = mHost.mExternal.get(mHost.mExternal.size() - 1);
        assertEquals(Intent.ACTION_VIEW, order.getAction());
        assertEquals("https://www.example.co.jp/order/", order.getDataString());

        // サーバーが答えないとき: 三つの枠にエラー、お知らせにもエラー
        StubServer.start().failNextRequests(8);
        // The queued failures make the requests for the reopened menu fail, so every row and the
        // info text are expected to show the server error.
        mHost.tap("footer_menu_inquiry");
        mHost.waitFor(() -> ((ListView) mHost.view("result_list")).getAdapter() != null && mHost.text("info").length() > 0);
        String error = mHost.mApp.getString(R.string.error_api_server);
        assertEquals(error + "|" + error + "|" + error + "|", results());
        // The info text is the title, then the platform line separator, then the error.
        assertEquals(mHost.mApp.getString(R.string.inquire_menu_title_info) + System.lineSeparator() + error, mHost.text("info"));
    }

    @Test
    public void wrongPasswordAndForegroundReset() {
        login(mHost, "07011112222");
        // お知らせの status がどれも 1 でないと一覧ごと隠れる
        mHost.waitFor(() -> mHost.view("result_list").getVisibility() == View.GONE);

        // ホームに出て戻ると auth_result が消え、相場一覧へ戻される
        ActivityController<? extends Activity> c = mHost.mStack.get(mHost.mStack.size() - 1);
        // Drives the top controller straight through pause and stop, then restart and resume, to
        // mimic leaving to the home screen and coming back.
        c.pause().stop();
        mHost.run(1000);
        c.restart().resume();
        // Coming back is expected to return to MarketActivity and clear auth_result.
        mHost.waitFor(() -> mHost.top() instanceof MarketActivity);
        assertFalse(authResult());

        mHost.tap("footer_menu_inquiry");
        mHost.waitFor(() -> mHost.view("login_btn").getVisibility() == View.VISIBLE);
        // パスワード登録済み (1): ログインの表示
        assertEquals(View.GONE, mHost.view("message_reg_password").getVisibility());
        assertEquals("ログイン", mHost.text("login_btn"));
        // A wrong password must leave auth_result false and show the auth-failed error, after
        // which the right password still opens the menu.
        mHost.type("password_form", "wrong");
        mHost.tap("login_btn");
        mHost.waitFor(() -> mHost.text("error").length() > 0);
        assertEquals(mHost.mApp.getString(R.string.error_auth_failed), mHost.text("error"));
        assertFalse(authResult());
        enter(mHost, PASSWORD, InquiryMenuActivity.class);
    }
}
