/*
 * Runs the phone-number authentication shared by the screens that extend this class. A request
 * starts from a button handler that validates the typed number, or directly through callAuthApp.
 * The call type travels with it and decides how each outcome is handled. Result codes 1 and 2
 * store credentials and open the market screen, and other codes show the server's message.
 * Failures show a dialog, except at start-up, where they fall back to the stored last
 * authentication time and, after a one-second delay, route to registration or market.
 */
package jp.co.welrito.pflashad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;

import jp.co.welrito.pflashad.utils.AppUtil;
import jp.co.welrito.pflashad.utils.api.ApiClient;
import jp.co.welrito.pflashad.utils.api.ApiInterface;
import jp.co.welrito.pflashad.utils.dialog.DialogBase;
import jp.co.welrito.pflashad.utils.items.AuthInquireItem;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AuthAppActivity extends BaseActivity {
    /**
     * Request code used only when SplashHandler launches the next screen.
     */
    private static final int REQUEST_CODE = 1;

    // 電話番号入力
    public static final int CALL_TYPE_REGISTRATION = 1;
    // 起動時
    public static final int CALL_TYPE_START_UP = 2;
    // Login画面電話番号
    public static final int CALL_TYPE_LOGIN = 3;

    /**
     * The button is disabled first so it stays inactive while a request is pending. It is
     * re-enabled here on empty input, or later in callAuthApp's callbacks.
     */
    protected void callAuthAppByUser(final int pCallType) {
        View btnObj = findViewById(R.id.reg_btn);
        btnObj.setFocusable(true);
        btnObj.setEnabled(false);

        TextView errorObj = findViewById(R.id.error);
        errorObj.setText("");

        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(btnObj.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

        String telNo = ((EditText)findViewById(R.id.telno_form)).getText().toString();
        if (StringUtils.isEmpty(telNo)) {
            btnObj.setEnabled(true);
            errorObj.setText(R.string.error_empty_telno);
            return;
        }

        callAuthApp(telNo, pCallType);
    }

    protected void callAuthApp(final String pTelNo, final int pCallType) {
        // Layouts without a progress view skip the indicator and the error reset, so this method
        // also works from screens that lack those views.
        if (findViewById(R.id.progress) != null) {
            showProgress();
            ((TextView) findViewById(R.id.error)).setText("");
        }

        String type = "registration";
        // An empty number turns the request into an existence check. A non-empty number is sent as
        // a registration.
        if (pTelNo.isEmpty()) {
            type = "isExist";
        }
        ApiInterface api = ApiClient.getClient(this.getApplicationContext()).create(ApiInterface.class);
        Call<AuthInquireItem> call = api.loginInquire(type, pTelNo);
        call.enqueue(new Callback<AuthInquireItem>() {
            @Override
            public void onResponse(Call<AuthInquireItem> call, Response<AuthInquireItem> response) {
                dismissProgress();
                // Not every layout using this class has the button, hence the null check before
                // re-enabling it.
                if (findViewById(R.id.reg_btn) != null) {
                    findViewById(R.id.reg_btn).setEnabled(true);
                }

                if (response.isSuccessful() && response.body() != null) {
                    AuthInquireItem res = response.body();

                    int resultCode = res.getResultCode();
                    // Codes 1 and 2 both count as success. loginSuccess runs before callMain, so
                    // the preferences already hold the new values when the market screen starts.
                    if (resultCode == 1 || resultCode == 2) {
                        loginSuccess(pCallType, res);
                        callMain();
                    } else {
                        loginError(pCallType, res);
                    }
                } else {
                    serverError(pCallType);
                }
            }
            @Override
            public void onFailure(Call<AuthInquireItem> call, Throwable e) {
                dismissProgress();
                if (findViewById(R.id.reg_btn) != null) {
                    findViewById(R.id.reg_btn).setEnabled(true);
                }

                networkError(pCallType);
            }
        });
    }
    /**
     * A server error at start-up shows no dialog and falls back to the locally stored
     * authentication time. Call types outside the three constants are ignored, here and in
     * networkError.
     */
    private void serverError(int pCallType) {
        switch (pCallType) {
            case CALL_TYPE_START_UP:
                checkLastAuthTime();
                break;
            case CALL_TYPE_REGISTRATION:
            case CALL_TYPE_LOGIN:
                showDialog("server_error", getString(R.string.error_api_server), true);
                break;
        }
    }

    private void networkError(int pCallType) {
        switch (pCallType) {
            case CALL_TYPE_START_UP:
                checkLastAuthTime();
                break;
            case CALL_TYPE_REGISTRATION:
            case CALL_TYPE_LOGIN:
                showDialog("network_error", getString(R.string.error_api_network), true);
                break;
        }
    }

    /**
     * Every known call type gets the same one-button dialog carrying the server's message; unknown
     * types show nothing.
     */
    private void loginError(int pCallType, final AuthInquireItem pInquire) {
        switch (pCallType) {
            case CALL_TYPE_REGISTRATION:
            case CALL_TYPE_START_UP:
            case CALL_TYPE_LOGIN:
                Bundle options = new Bundle();
                options.putString("message", pInquire.getMessage());
                options.putInt("negativeId", DialogBase.VIEW_GONE);
                options.putInt("positiveId", R.string.close_btn);
                showDialog("reg_error", options);
                break;
        }
    }

    /**
     * Only registration calls set registration_flag, and only result code 2 replaces unique_id
     * with the response message. The access time and the encrypted branch and user ids are written
     * on every success. apply() updates the in-memory preferences at once and writes to disk in
     * the background.
     */
    private void loginSuccess(int pCallType, final AuthInquireItem pInquire) {
        SharedPreferences.Editor editor = getSharedPreferences("pref", Activity.MODE_PRIVATE).edit();
        if (pCallType == CALL_TYPE_REGISTRATION) {
            editor.putBoolean("registration_flag", true);
        }
        if (pInquire.getResultCode() == 2) {
            editor.putString("unique_id", pInquire.getMessage());
        }
        editor.putLong("last_access_time", new Date().getTime());
        editor.putString("branch_id",AppUtil.getEncrypt(getApplicationContext(), pInquire.getBranchId()));
        editor.putString("user_id",AppUtil.getEncrypt(getApplicationContext(), pInquire.getUserId()));
        editor.apply();
    }

    private void checkLastAuthTime() {
        SharedPreferences pref = getSharedPreferences("pref", Activity.MODE_PRIVATE);
        Calendar now = Calendar.getInstance();
        Calendar cal = Calendar.getInstance();
        // A missing time defaults to 0, the epoch, so its seven-day limit is long past and a
        // device that never authenticated goes to registration.
        cal.setTimeInMillis(pref.getLong("last_access_time", 0));
        cal.add(Calendar.DATE, 7);

        Handler hdl = new Handler();
        // Example: a last access on day 10 gives a limit of day 17. On day 18 registration opens;
        // on day 16 the market screen opens.
        if (now.getTimeInMillis() > cal.getTimeInMillis()) {
            // 最終認証から7日超過: 登録画面
            hdl.postDelayed(new SplashHandler(new Intent(getApplicationContext(), RegistrationActivity.class)), 1000);
        } else {
            // マーケット画面
            hdl.postDelayed(new SplashHandler(new Intent(getApplicationContext(), MarketActivity.class)), 1000);
        }
    }

    public void callMain() {
        Intent intentObj = new Intent(getApplicationContext(), MarketActivity.class);
        // NEW_TASK with CLEAR_TASK removes every activity already in the task, so pressing back on
        // the market screen does not return here.
        intentObj.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intentObj);
        finish();
    }

    public void OnClickCallAuth(View v) {
        callAuthAppByUser(CALL_TYPE_LOGIN);
    }

    /* スプラッシュ表示後、すぐに次の画面へ遷移しないように１秒遅らす。 */
    public class SplashHandler implements Runnable {
        private Intent mIntent;

        SplashHandler(Intent pIntent) {
            mIntent = pIntent;
        }

        @Override
        public void run() {
            // If the activity began finishing during the one-second delay, navigation is skipped,
            // so no second transition happens.
            if (!isFinishing()) {
                startActivityForResult(mIntent, REQUEST_CODE);
                finish();
            }
        }
    }
}
