/*
 * Shows the registration screen: it sets the title, hides the menu button, sets the password
 * suffix through AppUtil, forces the soft keyboard up for the telno_form field and logs the visit.
 * Its auth button calls the auth app with the registration call type.
 */
package jp.co.welrito.pflashad;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import jp.co.welrito.pflashad.utils.AppUtil;

public class RegistrationActivity extends AuthAppActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);

        //タイトルセット
        TextView title = findViewById(R.id.title);
        title.setText(R.string.activity_title_registration);
        //登録画面ではメニューボタンは非表示
        findViewById(R.id.menu_btn).setVisibility(View.GONE);

        //パスワード追加文字列を設定
        AppUtil.setPassAddStr(getApplicationContext());

        //キーボードを強制的に表示する
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if(inputMethodManager != null) {
            // SHOW_FORCED keeps the keyboard open; when no input manager is returned, this step is
            // just skipped.
            inputMethodManager.showSoftInput(findViewById(R.id.telno_form), InputMethodManager.SHOW_FORCED);
        }

        //ログ送信
        sendLog(getString(R.string.activity_title_registration));
    }

    /**
     * 認証アプリ呼び出しボタンクリック時の処理.
     *
     * @param v タップされたビュー
     */
    @Override
    public void OnClickCallAuth(View v) {
        callAuthAppByUser(CALL_TYPE_REGISTRATION);
    }
}
