/*
 * Follows the splash screen's start-up decisions against the stub server. A first run fills the
 * preference caches and reaches registration, a registered device reaches the market list, and the
 * version check branches on its flag. An unreachable server falls back on the time since the last
 * authentication. Preferences are written with commit before launch so the app reads them on
 * start.
 */
package jp.co.welrito.pflashad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.co.welrito.pflashad.utils.AppUtil;
import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class StartUpTest {
    /**
     * One day in milliseconds, 86,400,000, used to move last_access_time back by whole days.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;
    private Host mHost;
    private SharedPreferences mPref;

    @Before
    public void setUp() {
        StubServer.start().reset();
        StubServer.clearLogs();
        mHost = new Host();
        mPref = mHost.mApp.getSharedPreferences("pref", Context.MODE_PRIVATE);
    }

    @After
    public void tearDown() {
        mHost.finishAll();
    }

    /** 初回起動: ログを送り、4 つのサービスがキャッシュを埋め、版が同じなら (フラグ 3 でも) 登録画面へ */
    @Test
    public void firstRunReachesRegistration() {
        StubServer.start().setVersion("1.0", 3, "");
        mHost.launch();
        assertEquals(RegistrationActivity.class, mHost.top().getClass());
        // The splash screen name must be among the logged screen names, showing that the start-up
        // log was sent.
        assertTrue(StubServer.getLoggedScreenNames().contains(mHost.mApp.getString(R.string.activity_title_splash)));
        assertTrue(mPref.getString("mst_list", "").contains("GOLDJPX"));
        assertTrue(mPref.getString("menu_list", "").contains("会社概要"));
        assertEquals(mHost.mApp.getString(R.string.activity_title_menu), mPref.getString("menu_title", ""));
        assertEquals("https://www.example.co.jp/order/", mPref.getString("inquiry_menu_order_url", ""));
        // The holiday cache must hold a date ending in /01/01 followed by a quote.
        assertTrue(mPref.getString("holiday_list", "").contains("/01/01\""));
    }

    /** 登録済みの端末: isExist で ID と最終認証時刻を更新して相場一覧へ */
    @Test
    public void registeredDeviceOpensMarket() {
        mPref.edit().putBoolean("registration_flag", true).putString("unique_id", "job4-device").commit();
        // The stub server maps this unique_id to the number, so isExist finds the device.
        StubServer.start().registerDevice("job4-device", "09012345678");
        mHost.launch();
        assertEquals(MarketActivity.class, mHost.top().getClass());
        assertEquals("001", AppUtil.getDecrypt(mHost.mApp, mPref.getString("branch_id", "")));
        assertEquals("1000001", AppUtil.getDecrypt(mHost.mApp, mPref.getString("user_id", "")));
        // The stored time must be within the last 60000 ms, one minute, showing it was just
        // refreshed.
        assertTrue(System.currentTimeMillis() - mPref.getLong("last_access_time", 0) < 60000);
    }

    /** 版が違うとき: フラグ 1 は黙って進む、2 はキャンセル付き (キャンセルで進む)、3 はなし (既定の文言、更新でストア) */
    @Test
    public void versionCheckBranches() {
        StubServer server = StubServer.start();
        server.setVersion("9.9", 1, "");
        assertEquals(RegistrationActivity.class, mHost.launch().getClass());
        // Each case finishes all activities so the next launch starts from the splash screen
        // again.
        mHost.finishAll();

        server.setVersion("9.9", 2, "新版です");
        mHost.launch();
        assertEquals("新版です", ((TextView) mHost.view("dialog_message")).getText().toString());
        mHost.tap("negative_btn");
        assertEquals(RegistrationActivity.class, mHost.top().getClass());
        mHost.finishAll();

        server.setVersion("9.9", 3, "");
        mHost.launch();
        assertNotNull(mHost.dialog());
        // Flag 3 hides the cancel button, so the update cannot be skipped.
        assertEquals(View.GONE, mHost.view("negative_btn").getVisibility());
        assertEquals(mHost.mApp.getString(R.string.dialog_update_info_message),
                ((TextView) mHost.view("dialog_message")).getText().toString());
        mHost.tap("positive_btn");
        assertNull(mHost.top());
        // The last external intent is the store page: a VIEW intent whose data names the app
        // package.
        Intent store = mHost.mExternal.get(mHost.mExternal.size() - 1);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().contains("id=jp.co.welrito.pflashad"));
    }

    /** サーバーに届かないとき: 最終認証から 7 日以内なら相場一覧 (通信不可)、超えれば登録画面 (サーバーエラー) */
    @Test
    public void offlineSevenDayRule() {
        mPref.edit().putBoolean("registration_flag", true)
                .putLong("last_access_time", System.currentTimeMillis() - 6 * DAY).commit();
        StubServer.start().stop();
        assertEquals(MarketActivity.class, mHost.launch().getClass());
        mHost.finishAll();

        // Here the server answers but fails up to 100 requests, and eight days back exceeds the
        // limit, so registration opens.
        StubServer.start().failNextRequests(100);
        mPref.edit().putLong("last_access_time", System.currentTimeMillis() - 8 * DAY).commit();
        assertEquals(RegistrationActivity.class, mHost.launch().getClass());
    }
}
