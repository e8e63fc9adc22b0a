/*
 * Registers a device and opens the menu, then checks that the stub server logged one screen name
 * per screen, in order, each under the device's unique_id.
 */
package jp.co.welrito.pflashad;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class UsageLogTest {
    private Host mHost;

    @Before
    public void setUp() {
        StubServer.start().reset();
        StubServer.clearLogs();
        mHost = new Host();
    }

    @After
    public void tearDown() {
        mHost.finishAll();
    }

    /** 起動から登録、相場一覧、メニューまで: 各画面の名前がこの端末の ID で順にサーバーへ届く */
    @Test
    public void everyScreenLogsItsName() {
        mHost.register("09012345678");
        mHost.tap("menu_btn");
        assertEquals(MenuActivity.class, mHost.top().getClass());
        // The list must match exactly, so an extra, missing or reordered log entry fails.
        assertEquals(Arrays.asList("起動", "利用登録", "相場一覧", "メニュー"), StubServer.getLoggedScreenNames());
        String deviceId = mHost.mApp.getSharedPreferences("pref", Context.MODE_PRIVATE).getString("unique_id", "");
        for (StubServer.LogEntry e : StubServer.getLogs()) {
            // Each entry must carry the unique_id saved in preferences.
            assertEquals(deviceId, e.deviceId());
        }
    }
}
