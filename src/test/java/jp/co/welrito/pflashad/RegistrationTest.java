/*
 * Checks phone-number registration against the stub server. A known number stores the flag and an
 * encrypted branch ID, while empty input, a server failure, a network failure and an unknown
 * number are each refused in their own way. The AppUtil encryption round trip depends on the
 * stored password_aad. Every test reads the same "pref" preferences the app writes.
 */
package jp.co.welrito.pflashad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.co.welrito.pflashad.utils.AppUtil;
import jp.co.welrito.pflashad.utils.api.ApiClient;
import jp.co.welrito.pflashad.utils.api.ApiInterface;
import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {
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


    /** 既知の番号: フラグと暗号化した ID を保存して相場一覧へ。以後の要求はヘッダーの ID でお客様が分かる */
    @Test
    public void knownNumberRegisters() throws Exception {
        mHost.register("09012345678");
        assertEquals(MarketActivity.class, mHost.top().getClass());
        assertTrue(mPref.getBoolean("registration_flag", false));
        String branchId = mPref.getString("branch_id", "");
        // The stored branch ID must differ from the plain "001" yet decrypt back to it, showing it
        // is saved encrypted.
        assertNotEquals("001", branchId);
        assertEquals("001", AppUtil.getDecrypt(mHost.mApp, branchId));
        // お客様が見つからなければ -1、パスワード未登録なら 0
        assertEquals(0, ApiClient.getClient(mHost.mApp).create(ApiInterface.class)
                .checkPasswordRecord("checkPasswordRecord").execute().body().getResultCode());
    }

    /** 空欄は送らずに欄の下へ、サーバーの失敗・通信の失敗・未登録の番号はそれぞれのダイアログ */
    @Test
    public void registrationRefusals() {
        mHost.launch();
        mHost.tap("reg_btn");
        assertEquals(mHost.mApp.getString(R.string.error_empty_telno), mHost.text("error"));
        // An empty number shows the message under the field and opens no dialog.
        assertNull(mHost.dialog());

        mHost.type("telno_form", "09012345678");
        StubServer.start().failNextRequests(1);
        mHost.tap("reg_btn");
        assertEquals(mHost.mApp.getString(R.string.error_api_server), mHost.text("dialog_message"));
        // back dismisses the dialog so the same screen can try again.
        mHost.back();

        // With the server stopped, the request cannot connect, giving the network message instead
        // of the server one; the server is started again before the next step.
        StubServer.start().stop();
        mHost.tap("reg_btn");
        assertEquals(mHost.mApp.getString(R.string.error_api_network), mHost.text("dialog_message"));
        mHost.back();
        StubServer.start();

        mHost.type("telno_form", "09000000000");
        mHost.tap("reg_btn");
        assertEquals("入力された電話番号は登録されていません。", mHost.text("dialog_message"));
        mHost.tap("positive_btn");
        // Confirming the unknown-number dialog closes registration, leaving no activity and the
        // flag unset.
        assertNull(mHost.top());
        assertTrue(!mPref.getBoolean("registration_flag", false));
    }

    /** ID の暗号化: 同じ password_aad なら戻り、作り直した password_aad では戻らない */
    @Test
    public void encryptionNeedsSamePasswordAad() {
        AppUtil.setPassAddStr(mHost.mApp);
        String encrypted = AppUtil.getEncrypt(mHost.mApp, "1000001");
        assertNotEquals("", encrypted);
        assertNotEquals("1000001", encrypted);
        assertEquals("1000001", AppUtil.getDecrypt(mHost.mApp, encrypted));
        // Calling setPassAddStr again replaces password_aad, so decrypting the earlier text yields
        // an empty string instead of the ID.
        AppUtil.setPassAddStr(mHost.mApp);
        assertEquals("", AppUtil.getDecrypt(mHost.mApp, encrypted));
    }
}
