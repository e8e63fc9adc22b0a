/*
 * Runs the startup sequence. The first start() logs the visit and launches four background
 * services for master, menu, inquiry and order URL, and holiday data; every start() then asks the
 * web API for the latest version. An equal version, a failed call or a NOTHING action leads to
 * checkRegistration, which opens registration after one second or hands a registered device to the
 * auth app. A MESSAGE or STORE action shows an update dialog: its update button opens the store
 * URL and ends this activity, and its cancel button, shown only for MESSAGE, continues to
 * registration.
 */
package jp.co.welrito.pflashad;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import jp.co.welrito.pflashad.services.HolidayIntentService;
import jp.co.welrito.pflashad.services.InquiryMenuOrderUrlService;
import jp.co.welrito.pflashad.services.MenuListIntentService;
import jp.co.welrito.pflashad.services.MstListIntentService;
import jp.co.welrito.pflashad.utils.AppUtil;
import jp.co.welrito.pflashad.utils.api.ApiClient;
import jp.co.welrito.pflashad.utils.api.ApiInterface;
import jp.co.welrito.pflashad.utils.api.ApiUtil;
import jp.co.welrito.pflashad.utils.dialog.DialogBase;
import jp.co.welrito.pflashad.utils.items.VersionCheckItem;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SplashActivity extends AuthAppActivity {

    /**
     * Limits the log and the service launches to once per activity instance, even when start()
     * runs again.
     */
    private boolean mSendLog = false;
    /**
     * Set from the version response before any update dialog appears, and read when the update
     * button is tapped.
     */
    private String mMarketUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
    }

    @Override
    protected void start() {
        super.start();
        if (!mSendLog) {
            // ログ送信
            sendLog(getString(R.string.activity_title_splash));

            mSendLog = true;

            // MST リストIntentService 呼び出し
            Intent mstListIntent = new Intent(getApplicationContext(), MstListIntentService.class);
            startService(mstListIntent);

            //メニューリストIntentService 呼び出し
            Intent menuListIntent = new Intent(getApplicationContext(), MenuListIntentService.class);
            startService(menuListIntent);

            //お問い合わせ・注文方法URL 呼び出し
            Intent inquiryIntent = new Intent(getApplicationContext(), InquiryMenuOrderUrlService.class);
            startService(inquiryIntent);

            //休日リスト取得IntentService呼び出し
            Intent holidayIntent = new Intent(getApplicationContext(), HolidayIntentService.class);
            startService(holidayIntent);

        }
        // Webapiからバージョン情報を取得
        getVersionCheckData();
    }

    /**
     * バージョン情報を取得する.
     */
    private void getVersionCheckData() {
        ApiInterface service = ApiClient.getClient(getApplicationContext()).create(ApiInterface.class);

        Call<VersionCheckItem> call = service.getVersionCheck("getNewVersion");
        call.enqueue(new Callback<VersionCheckItem>() {
            @Override
            public void onResponse(Call<VersionCheckItem> call, Response<VersionCheckItem> response) {
                // An unsuccessful or empty response, like a network failure in onFailure, skips
                // the version check and goes on to registration, so a version-check problem does
                // not block startup.
                if (response.isSuccessful() && response.body() !=null) {
                    VersionCheckItem versionCheckItem = response.body();

                    //バージョンチェック
                    checkVersion(versionCheckItem);
                } else {
                    // 登録処理につなぎ込む
                    checkRegistration();
                }
            }

            @Override
            public void onFailure(Call<VersionCheckItem> call, Throwable t) {
                // 登録処理につなぎ込む
                checkRegistration();
            }
        });
    }

    /**
     * アプリバージョンが最新か否かチェックする.
     *
     * @param versionCheckData アプリのバージョン情報
     */
    private void checkVersion(VersionCheckItem versionCheckData) {
        String newVersion = versionCheckData.getVersion();
        mMarketUrl = versionCheckData.getMarketUrl();
        String currentVersion = AppUtil.getVersionName(getApplicationContext());
        // Versions are compared as exact strings; any difference, including a device version newer
        // than the server value, goes on to the action flag.
        if(newVersion.equals(currentVersion)) {
            //端末のアプリバージョンと最新バージョンが等しい場合は登録済みかどうか確認する
            checkRegistration();
        } else {
            // MESSAGE has no break and falls into STORE, so both share the dialog setup; any other
            // flag does nothing, leaving the splash screen with no next step.
            switch (versionCheckData.getActionFlag()) {
            case ApiUtil.VERSION_CHECK_ACTION_FLAG_NOTHING:
                //ダイアログ表示せず、登録処理
                checkRegistration();
                break;
            case ApiUtil.VERSION_CHECK_ACTION_FLAG_MESSAGE:
                //ダイアログ表示する場合
            case ApiUtil.VERSION_CHECK_ACTION_FLAG_STORE:
                //メッセージが空ならデフォルトのメッセージを設定
                if(StringUtils.isEmpty(versionCheckData.getMessage())) {
                    versionCheckData.setMessage(getString(R.string.dialog_update_info_message));
                }
                //アプリ最新化タイトル・メッセージ・ボタンを渡してダイアログを表示
                Bundle bundle = new Bundle();
                bundle.putInt("titleId", R.string.dialog_update_info_title);
                bundle.putString("message", versionCheckData.getMessage());
                bundle.putInt("positiveId", R.string.dialog_update_info_positive_btn);
                //ActionFlag=2のときのみキャンセルボタンを表示するため、キャンセルボタン用リソースの使用可否を設定
                if (versionCheckData.getActionFlag() == ApiUtil.VERSION_CHECK_ACTION_FLAG_MESSAGE) {
                    bundle.putInt("negativeId", R.string.dialog_update_info_negative_btn);
                } else {
                    // For STORE, VIEW_GONE stands in for a string id so only the update button
                    // appears, and since cancelable is false the dialog cannot be dismissed.
                    bundle.putInt("negativeId", DialogBase.VIEW_GONE);
                }
                bundle.putBoolean("cancelable", false);

                showDialog("update_info", bundle);

                break;
            default:
                break;
            }
        }
    }

    /**
     * 端末が登録済みかチェックする.
     */
    private void checkRegistration() {
        SharedPreferences sharedPreferences = getSharedPreferences("pref", Activity.MODE_PRIVATE);
        // A missing preference reads as false, so a device with no stored flag goes to
        // registration.
        Boolean registrationFlag = sharedPreferences.getBoolean("registration_flag", false);

        if(!registrationFlag) {
            //登録画面へ
            new Handler().postDelayed(new SplashHandler(new Intent(getApplicationContext(), RegistrationActivity.class)), 1000);
        } else {
            //認証アプリに遷移
            callAuthApp("", CALL_TYPE_START_UP);
        }
    }

    @Override
    public void OnClickDialogPositiveBtn(View v) {
        // mDialogTag tells which dialog the button belongs to; the base handler still runs after
        // either case.
        switch (mDialogTag) {
            case "network_error":
                retryApi(v);
                break;
            case "update_info":
                //更新ボタン
                goToGooglePlay();
                break;
            default:
                break;
        }
        super.OnClickDialogPositiveBtn(v);
    }

    /**
     * apiリトライ.
     *
     * @param v タップされたビュー
     */
    private void retryApi(View v) {
        // Retries only when the button's tag is "getNewVersion"; any other tag is ignored here.
        String dialog_btn_tag = (String)v.getTag(R.string.tag_dialog_positive_btn);
        //タグに応じてapi再呼び出し
        if ("getNewVersion".equals(dialog_btn_tag)) {
            getVersionCheckData();
        }
    }

    @Override
    public void OnClickDialogNegativeBtn(View v) {
        // The cancel button exists only on the MESSAGE form of the update dialog, and tapping it
        // continues startup as if no update had been offered.
        if ("update_info".equals(mDialogTag)) {
            //アプリ最新化ダイアログで、キャンセルボタンをタップ時
            // 登録処理につなぎ込む
            checkRegistration();
        }
        super.OnClickDialogNegativeBtn(v);
    }

    /**
     * GooglePlayストアへ遷移.
     */
    private void goToGooglePlay() {
        // finish() after starting the store intent leaves no splash screen to return to.
        Uri uri = Uri.parse(mMarketUrl);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
        finish();
    }
}
