/*
 * Shows order results in one of four modes held in mScreenId: today, all, a list of days, or one
 * chosen day. Each button handler sets the mode (and, for today or a chosen day, the date in
 * mToday) and then calls reload. reload rebuilds the layout, shows progress and starts the request
 * for the current mode. Each callback fills the list at android.R.id.list, hides progress and, on
 * success, sends a log entry. In the days mode, tapping a row stores that row's day on the view
 * and goes through OnClickResultToday, which switches to the chosen-day mode.
 */
package jp.co.welrito.pflashad;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import jp.co.welrito.pflashad.adapters.OrderResultAdapter;
import jp.co.welrito.pflashad.adapters.OrderResultDaysAdapter;
import jp.co.welrito.pflashad.utils.AnimationUtil;
import jp.co.welrito.pflashad.utils.AppUtil;
import jp.co.welrito.pflashad.utils.api.ApiClient;
import jp.co.welrito.pflashad.utils.api.ApiInterface;
import jp.co.welrito.pflashad.utils.api.ApiUtil;
import jp.co.welrito.pflashad.utils.items.OrderResultDaysItem;
import jp.co.welrito.pflashad.utils.items.OrderResultItem;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Uses showProgress, dismissProgress, showDialog, sendLog and mInquiryFlag from AuthAppActivity,
 * and calls the base reload after starting this screen's request.
 */
public class OrderResultActivity extends AuthAppActivity {
    // 画面種別
    private final int SCREEN_RESULT_TODAY       = 1;
    /**
     * Mode values kept in mScreenId and read by reload and getResultToday; TODAY and TARGET_DAY
     * share one fetch method, which tells them apart by this value.
     */
    private final int SCREEN_RESULT_ALL         = 2;
    private final int SCREEN_RESULT_DAYS        = 3;
    private final int SCREEN_RESULT_TARGET_DAY  = 4;

    // 表示コンテンツ
    private int mScreenId   = SCREEN_RESULT_TODAY;

    // 日付
    private String mToday = "";

    /**
     * リスト項目を選択時
     */
    AdapterView.OnItemClickListener mListViewListener = (parent, view, position, id) -> {
        // 選択項目の情報を取得
        OrderResultDaysItem.Data data = ((OrderResultDaysAdapter) ((ListView)findViewById( android.R.id.list)).getAdapter()).getItem( position);
        // ボタンのタップアニメーション
        AnimationUtil.setTapAnimation( view);
        // ボタンにデータを保存
        view.setTag( R.string.tag_select_key, data.getDay());
        // 日付別の注文実績ボタンのクリックイベントを呼び出し
        OnClickResultToday( view);
    };

    /**
     * 初期設定・取得
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // mToday must be set before reload, because getData sends it as the request date.
        super.onCreate(savedInstanceState);

        // 営業日を取得
        mToday = AppUtil.getBusinessToday( getString( R.string.format_order_result_day), getApplicationContext());

        // 画面描写
        reload();
    }

    /**
     * onResume
     */
    @Override
    protected void onResume() {
        //API連続呼び出し抑制フラグを有効化
        mInquiryFlag = true;
        // The flag is set before the base onResume runs, so it is already true when that code
        // executes.
        super.onResume();
    }

    /**
     * 画面描写
     */
    @Override
    protected void reload() {
        //画面の描写とアニメーションスタート
        setContentView( R.layout.activity_order_result);
        // setContentView replaces the whole view tree, so the list has no adapter or listener
        // until the new response arrives; the progress stays up until a callback dismisses it.
        showProgress();

        // タイトル
        ((TextView)findViewById( R.id.title) ).setText( R.string.activity_title_order_result);

        // Only the four known mode values start a request.
        if( mScreenId == SCREEN_RESULT_TODAY) {
            // 取得API判定、当日実績取得APIをコール
            getResultToday();
        } else if( mScreenId == SCREEN_RESULT_ALL) {
            // 取得API判定、全データ取得APIをコール
            getResultAll();
        } else if( mScreenId == SCREEN_RESULT_DAYS) {
            // 取得API判定、日付別実績取得APIをコール
            getResultDays();
        } else if( mScreenId == SCREEN_RESULT_TARGET_DAY) {
            // 取得API判定、選択項目日付実績取得APIをコール
            getResultToday();
        }

        //親クラスのReload
        super.reload();
    }

    /**
     * 当日実績取得API
     */
    private void getResultToday() {
        // Today's mode calls GetResultToday, the chosen-day mode GetResultDay; both send mToday,
        // which OnClickResultToday set to the business date or to the tapped day.
        String api = "";
        String title = "";
        // 画面種別で判定
        if( mScreenId == SCREEN_RESULT_TODAY) {
            api = "GetResultToday";
            title = getString( R.string.log_title_order_result_today) + mToday;
        } else {
            api = "GetResultDay";
            title = getString( R.string.log_title_order_result_today) + mToday;
        }
        // データ取得
        getData( title, api);
    }

    /**
     * 日別実績取得API
     */
    private void getResultAll() {
        // reload has already set this mode; setting it here keeps it ALL if the method is called
        // directly.
        mScreenId = SCREEN_RESULT_ALL;
        // データ取得
        getData( getString( R.string.log_title_order_result_all), "GetResultAll");
    }

    /**
     * データ取得
     * @param title
     * @param api
     */
    private void getData( String title, String api) {
        // Every result endpoint goes through the same getOrderResult call with the API name and
        // mToday, so GetResultAll also carries the last selected date.
        Call<OrderResultItem> call = ApiClient.getClient( getApplicationContext()).create( ApiInterface.class).getOrderResult( api, mToday);
        // The request runs asynchronously; its callbacks fire after reload has returned and look
        // up the list in whichever layout is current at that moment.
        call.enqueue( new Callback<OrderResultItem>() {
            @Override
            public void onResponse(Call<OrderResultItem> call, Response<OrderResultItem> response) {
                // An HTTP error, an empty body and a result code other than API_RESULT_OK are
                // handled alike: server-error dialog, progress hidden, list left empty, no log
                // sent.
                if( !response.isSuccessful() || response.body() == null || response.body().getResultCode() != ApiUtil.API_RESULT_OK) {
                    // APIが応答しない場合
                    showDialog("error", getString(R.string.error_api_server), false);
                    // プログレス非表示
                    dismissProgress();
                    return;
                }
                // アダプターにデータをセット
                OrderResultAdapter adapter = new OrderResultAdapter( getApplicationContext(), response.body().getData());
                // The adapter goes to the list in the layout inflated by the latest reload; the
                // log is sent only after the data is shown.
                ListView listview = findViewById(android.R.id.list);
                listview.setAdapter(adapter);
                // プログレス非表示
                dismissProgress();
                // ログ送信
                sendLog( title);
            }

            // Transport failures, such as no connection or a response that cannot be parsed, show
            // the network error instead of the server error.
            @Override
            public void onFailure(Call<OrderResultItem> call, Throwable t) {
                // 通信失敗
                showDialog("error", getString(R.string.error_api_network), false);
                // プログレス非表示
                dismissProgress();
            }
        });
    }

    /**
     * 日付別実績取得API
     */
    private void getResultDays() {
        // The days list is requested by API name alone, with no date.
        String api = "GetResultDays";
        Call<OrderResultDaysItem> call = ApiClient.getClient( getApplicationContext()).create( ApiInterface.class).getOrderResultDays( api);
        call.enqueue( new Callback<OrderResultDaysItem>() {
            @Override
            public void onResponse( Call<OrderResultDaysItem> call, Response<OrderResultDaysItem> response) {
                if( !response.isSuccessful() || response.body() == null || response.body().getResultCode() != ApiUtil.API_RESULT_OK) {
                    // APIが応答しない場合
                    showDialog("error", getString(R.string.error_api_server), false);
                    // プログレス非表示
                    dismissProgress();
                    return;
                }
                // アダプターにデータをセット
                OrderResultDaysAdapter adapter = new OrderResultDaysAdapter( getApplicationContext(), response.body().getData());
                // Only this mode attaches mListViewListener, so rows in the other modes do nothing
                // when tapped.
                ListView listview = findViewById(android.R.id.list);
                listview.setAdapter(adapter);
                // リスナーをセット
                listview.setOnItemClickListener( mListViewListener);

                // プログレス非表示
                dismissProgress();
                // ログ送信
                sendLog( getString( R.string.log_title_order_result_days));
            }

            @Override
            public void onFailure(Call<OrderResultDaysItem> call, Throwable t) {
                // 通信失敗
                showDialog("error", getString(R.string.error_api_network), false);
                // プログレス非表示
                dismissProgress();
            }
        });
    }

    /**
     * 当日実績のボタンを押した場合のアクション
     * @param view
     */
    public void OnClickResultToday( View view) {
        // タップアニメーション
        AnimationUtil.setTapAnimation( view);

        // The days-list listener stores the tapped day in this tag, while a plain button press has
        // no tag; a null or empty value falls back to today.
        String date = (String)view.getTag( R.string.tag_select_key);
        // viewに日付があればその日のデータ、なければ当日のデータを取得
        if( !StringUtils.isEmpty( date)) {
            // Example: tapping a row whose day is D sets TARGET_DAY and mToday = D, so reload
            // calls getResultToday, which sends GetResultDay with D.
            mScreenId = SCREEN_RESULT_TARGET_DAY;
            mToday = date;
        } else {
            mScreenId = SCREEN_RESULT_TODAY;
            // The business date is computed again here, so returning to today after viewing
            // another day restores the current date.
            mToday = AppUtil.getBusinessToday( getString( R.string.format_order_result_day), getApplicationContext());
        }

        // リロード
        reload();
    }

    /**
     * 日別実績のボタンを押した場合のアクション
     * @param view
     */
    public void OnClickResultAll( View view) {
        // タップアニメーション
        AnimationUtil.setTapAnimation( view);

        // 全実績の画面を設定
        mScreenId = SCREEN_RESULT_ALL;

        // リロード
        reload();
    }

    /**
     * 日付別実績のボタンを押した場合のアクション
     * @param view
     */
    public void OnClickResultDays( View view) {
        // タップアニメーション
        AnimationUtil.setTapAnimation( view);

        // 日付別の実績画面を設定
        mScreenId = SCREEN_RESULT_DAYS;

        // リロード
        reload();
    }
}
