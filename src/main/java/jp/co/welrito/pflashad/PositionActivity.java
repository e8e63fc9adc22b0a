/*
 * Shows position data in one of two modes, overall or by brand, held in mScreenId. reload rebuilds
 * the layout, sets the title and API name for the current mode and calls getData. On success, the
 * callback puts the first row of the response in a separate header list and the remaining rows in
 * the main list. Tapping any row in the main list animates all visible rows as pressed, then
 * switches the mode and reloads, so each tap toggles between the two views.
 */
package jp.co.welrito.pflashad;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import jp.co.welrito.pflashad.adapters.PositionAdapter;
import jp.co.welrito.pflashad.utils.AnimationUtil;
import jp.co.welrito.pflashad.utils.api.ApiClient;
import jp.co.welrito.pflashad.utils.api.ApiInterface;
import jp.co.welrito.pflashad.utils.api.ApiUtil;
import jp.co.welrito.pflashad.utils.items.PositionItem;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PositionActivity extends AuthAppActivity {
    // 表示コンテンツ
    private final int SCREEN_ALL           = 1;
    /**
     * Mode values kept in mScreenId; reload maps SCREEN_ALL to GetPosition and any other value to
     * GetPositionBrand.
     */
    private final int SCREEN_BY_BRAND           = 2;

    // 取得API切替用フラグ
    private int mScreenId   = SCREEN_ALL;

    /**
     * リスト項目を選択時
     */
    AdapterView.OnItemClickListener mListViewListener = (parent, view, position, id) -> {
        // The animation runs on the whole list rather than on the tapped row; the position is
        // ignored, because any tap only toggles the mode.
        ValueAnimator valueAnimator = AnimationUtil.getTapAnimation( parent);
        valueAnimator.addUpdateListener(animation -> {
            // On each animation frame, every visible child is marked pressed, so the whole list
            // looks pressed while the animation runs.
            for( int i = 0; i < parent.getChildCount(); i++){
                View listChild = parent.getChildAt( i);
                listChild.setPressed( true);
            }
        });
        valueAnimator.addListener( new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd( Animator animation) {
                // The pressed state is cleared first; the mode change and reload happen only when
                // the animation has ended.
                for( int i = 0; i < parent.getChildCount(); i++){
                    View listChild = parent.getChildAt( i);
                    listChild.setPressed( false);
                }
                // SCREEN_ALL becomes SCREEN_BY_BRAND, and any other value becomes SCREEN_ALL.
                if( mScreenId == SCREEN_ALL) {
                    mScreenId = SCREEN_BY_BRAND;
                } else {
                    mScreenId = SCREEN_ALL;
                }
                reload();
            }
        });
        valueAnimator.start();
    };

    /**
     * 初期設定・取得
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // ポジション情報取得API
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
     * 再描写
     */
    @Override
    protected void reload() {
        //画面の描写とアニメーションスタート
        setContentView( R.layout.activity_position);
        // The new layout replaces the previous lists, so both lists stay empty until the response
        // arrives.
        showProgress();

        // ボタンを表示
        findViewById(R.id.reload_btn).setVisibility(View.VISIBLE);

        String title = "";
        String api = "";
        // The log title and the on-screen title use the same string resource for each mode.
        if( mScreenId == SCREEN_ALL) {
            title = getString( R.string.activity_title_position);
            api = "GetPosition";
            ((TextView)findViewById( R.id.title) ).setText( R.string.activity_title_position);
        } else {
            title = getString( R.string.activity_title_position_by_brand);
            api = "GetPositionBrand";
            ((TextView)findViewById( R.id.title) ).setText( R.string.activity_title_position_by_brand);
        }

        getData( title, api);

        //親クラスのReload
        super.reload();
    }

    /**
     * The request runs asynchronously; the callback fills the lists of whichever layout is current
     * when the response arrives.
     */
    private void getData( String title, String api) {
        // APIを呼び出す
        Call<PositionItem> call = ApiClient.getClient( getApplicationContext()).create( ApiInterface.class).getPosition( api);
        call.enqueue( new Callback<PositionItem>() {
            @Override
            public void onResponse( Call<PositionItem> call, Response<PositionItem> response) {
                // An HTTP error, an empty body or a result code other than API_RESULT_OK shows the
                // server error and leaves both lists and the divider unchanged.
                if( !response.isSuccessful() || response.body() == null || response.body().getResultCode() != ApiUtil.API_RESULT_OK) {
                    // APIが応答しない場合
                    showDialog("error", getString(R.string.error_api_server), false);
                    dismissProgress();
                    return;
                }

                // 先頭行はヘッダー用リスト、残りは本体リストに表示
                ArrayList<PositionItem.Data> dataTotal = response.body().getData();
                // The first row is moved into its own one-row list and removed from the response
                // list, which then backs the body; for example, five rows give a header of row 0
                // and a body of rows 1 to 4.
                ArrayList<PositionItem.Data> dataHeader = new ArrayList<>();
                dataHeader.add( dataTotal.get( 0));
                dataTotal.remove( 0);

                PositionAdapter headerAdapter = new PositionAdapter( getApplicationContext(), dataHeader);
                ListView headerListView = findViewById( R.id.list_header);
                headerListView.setAdapter( headerAdapter);

                // Only the body list gets the click listener, so tapping the header row does not
                // toggle the mode.
                PositionAdapter bodyAdapter = new PositionAdapter( getApplicationContext(), dataTotal);
                ListView bodyListView = findViewById( android.R.id.list);
                bodyListView.setAdapter( bodyAdapter);
                // リスナーをセット
                bodyListView.setOnItemClickListener( mListViewListener);

                // The divider becomes visible only after the header and body lists have been
                // filled.
                findViewById( R.id.list_header_divider).setVisibility( View.VISIBLE);

                // プログレス非表示
                dismissProgress();
                // ログ送信
                sendLog( title);
            }

            @Override
            public void onFailure(Call<PositionItem> call, Throwable t) {
                // 通信失敗
                showDialog("error", getString(R.string.error_api_server), false);
                // プログレス非表示
                dismissProgress();
            }
        });
    }
}
