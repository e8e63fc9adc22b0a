/*
 * Serves as the entry gate to the inquiry area, running in either password-registration or login
 * mode. start asks the server whether a password record exists and switches the screen into the
 * matching mode, keeping the button hidden until that answer arrives. OnClickPasswordAuth sends
 * the entered password. On acceptance it stores auth_result in the "pref" preferences, opens
 * InquiryMenuActivity and finishes itself.
 */
package jp.co.welrito.pflashad;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import jp.co.welrito.pflashad.utils.api.ApiClient;
import jp.co.welrito.pflashad.utils.api.ApiInterface;
import jp.co.welrito.pflashad.utils.items.ResultCodeItem;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class InquiryLoginActivity extends AuthAppActivity {

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    protected void start() {
        // The layout must be set before checkPasswordRecord looks up the title, error and button
        // views.
        setContentView(R.layout.activity_inquiry_login);
        super.start();

        dismissDialog();
        checkPasswordRecord();
    }

    private void checkPasswordRecord() {
        ((TextView) findViewById(R.id.title)).setText(R.string.activity_title_auth);
        showProgress();
        ((TextView) findViewById(R.id.error)).setText("");
        // Stays hidden until the server says which mode applies, so nothing can be submitted
        // before then.
        findViewById(R.id.login_btn).setVisibility(View.INVISIBLE);
        ApiClient.getClient(getApplicationContext()).create(ApiInterface.class).checkPasswordRecord("checkPasswordRecord").enqueue(new Callback<ResultCodeItem>() {
            @Override
            public void onResponse(Call<ResultCodeItem> call, Response<ResultCodeItem> response) {
                if (!response.isSuccessful() || response.body() == null) {
                    showRegErrorDialog();
                    return;
                }

                int logTitle;
                // Code 0 switches to registration mode: the registration message is shown and the
                // button is relabelled. Code 1 keeps the login layout. Any other code is handled
                // like a network failure.
                if (0 == response.body().getResultCode()) {
                    logTitle = R.string.log_title_registration_password;
                    findViewById(R.id.message_reg_password).setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.login_btn)).setText(R.string.reg_btn);
                } else if (1 == response.body().getResultCode()) {
                    logTitle = R.string.log_title_inquiry_login;
                } else {
                    showRegErrorDialog();
                    return;
                }
                // The log title records which mode the screen opened in.
                sendLog(getString(logTitle));

                findViewById(R.id.login_btn).setVisibility(View.VISIBLE);
                dismissProgress();
            }

            @Override
            public void onFailure(Call<ResultCodeItem> call, Throwable t) {
                showRegErrorDialog();
            }
        });
    }

    /**
     * Shared by every failure path of the record check, including unexpected result codes.
     */
    private void showRegErrorDialog() {
        dismissDialog();
        showDialog("reg_error", getString(R.string.error_api_network), true);
    }

    public void OnClickPasswordAuth(View v) {
        final EditText editText = findViewById(R.id.password_form);
        String password = editText.getText().toString();
        // Empty input is reported inline in the error view and no request is sent.
        if (StringUtils.isEmpty(password)) {
            ((TextView) findViewById(R.id.error)).setText(R.string.error_empty_password);
            return;
        }
        showProgress();
        ((TextView) findViewById(R.id.error)).setText("");
        // Hidden while the request runs to prevent a second submission. Every outcome except
        // acceptance makes it visible again.
        findViewById(R.id.login_btn).setVisibility(View.INVISIBLE);
        ApiClient.getClient(getApplicationContext()).create(ApiInterface.class).authPassword("auth", password).enqueue(new Callback<ResultCodeItem>() {
            @Override
            public void onResponse(Call<ResultCodeItem> call, Response<ResultCodeItem> response) {
                dismissProgress();
                if (!response.isSuccessful() || response.body() == null) {
                    showDialog("send_error", getString(R.string.error_api_server), true);
                    findViewById(R.id.login_btn).setVisibility(View.VISIBLE);
                    return;
                }
                // 0 means the password was rejected, shown inline. 1 means it was accepted. Any
                // other code shows the server's message, or the generic error when that message is
                // empty.
                switch (response.body().getResultCode()) {
                    case 0:
                        ((TextView) findViewById(R.id.error)).setText(R.string.error_auth_failed);
                        break;
                    case 1:
                        SharedPreferences pref = getSharedPreferences("pref", MODE_PRIVATE);
                        SharedPreferences.Editor editor = pref.edit();
                        // apply updates the in-memory preferences at once and writes to disk in
                        // the background.
                        editor.putBoolean("auth_result", true);
                        editor.apply();

                        Intent intent = new Intent(getApplicationContext(), InquiryMenuActivity.class);
                        // SINGLE_TOP reuses a menu instance already on top. finish removes this
                        // screen so Back does not return to it.
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);
                        finish();
                        // Returns instead of breaking, so the button is not shown again on a
                        // finishing screen.
                        return;
                    default:
                        String msg;
                        if (!StringUtils.isEmpty(response.body().getMessage())) {
                            msg = response.body().getMessage();
                        } else {
                            msg = getString(R.string.error_api_server);
                        }
                        showDialog("send_error", msg, true);
                        break;
                }

                findViewById(R.id.login_btn).setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailure(Call<ResultCodeItem> call, Throwable t) {
                dismissProgress();
                showDialog("send_error", getString(R.string.error_api_network), true);
                findViewById(R.id.login_btn).setVisibility(View.VISIBLE);
            }
        });
    }
}
