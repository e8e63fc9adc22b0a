/*
 * Shows a list of market instruments built from a JSON master list cached in the "pref" shared
 * preferences, then keeps each row current from tab-separated quote lines arriving over a socket.
 * onCreate creates the MarketAdapter only when that cache is non-empty; otherwise it leaves
 * mAdapter null, so updateMarketView ignores every incoming line. onResume opens a SocketUtil that
 * is given the name "updateMarketView" and this activity, and onPause and onDestroy finish it and
 * clear the field so the next resume builds a new one. Tapping a row opens a quote screen or a
 * contract-month screen, chosen by the item's spot flag.
 */
package jp.co.welrito.pflashad;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import jp.co.welrito.pflashad.adapters.MarketAdapter;
import jp.co.welrito.pflashad.services.MstListIntentService;
import jp.co.welrito.pflashad.utils.SocketUtil;
import jp.co.welrito.pflashad.utils.api.ApiUtil;
import jp.co.welrito.pflashad.utils.items.MarketItem;

import org.apache.commons.lang3.StringUtils;

public class MarketActivity extends AuthAppActivity {

    /**
     * Stays null until a cached master list has been parsed; updateMarketView returns early while
     * it is null.
     */
    private MarketAdapter mAdapter;
    /**
     * Non-null only between connectStart and the next onPause or onDestroy, so each resume holds
     * at most one socket.
     */
    private SocketUtil mSocketUtil = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_market);

        //SharedPreferencesからデータ取得
        SharedPreferences sp = getApplicationContext().getSharedPreferences("pref", Context.MODE_PRIVATE);
        String data = sp.getString("mst_list", "");
        // A missing key also lands here, because the default is the empty string; the recycler
        // view then gets no adapter and the service is started to fetch the list.
        if( StringUtils.isEmpty( data )) {
            showDialog( "info", getString(R.string.error_api_network), true );
            Intent intent = new Intent(getApplicationContext(), MstListIntentService.class);
            getApplicationContext().startService( intent );
        } else {
            // マスタリストを再作成
            Type type = new TypeToken<ArrayList<MarketItem.Data>>(){}.getType();
            // The cached JSON must be an array of MarketItem.Data objects, matching the type token
            // above.
            ArrayList<MarketItem.Data> array = new GsonBuilder().create().fromJson( data, type);

            //リスト作成
            RecyclerView recyclerView = findViewById(R.id.recycler_view);
            mAdapter = new MarketAdapter( array, getApplicationContext(), mListViewListener);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
            recyclerView.setHasFixedSize( true );
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(mAdapter);
        }
    }

    public void updateMarketView(String txt)
    {
        // Splits on tab characters, so "ABC\t2406\t1200\t#..." gives res[0] = "ABC" and res[1] =
        // "2406"; trailing empty fields are dropped by String.split, which can leave fewer than
        // ten entries.
        updateMarketView(txt.split("\\t"));
    }

    /**
     * Expects fields in the order tag name, contract month, current, high, low, change, state,
     * volume, circuit breaker and CB status, at indexes 0 to 9.
     */
    public void updateMarketView(String[] res) {

        RecyclerView rv = findViewById( R.id.recycler_view );
        // マスタリスト未取得時はアダプタが無い
        if(null==rv || mAdapter == null) return;

        // A line whose first field is "**" is a keep-alive and changes nothing.
        if( res[0].trim().equals("**")) {
            // 死活応答
            return;
        }

        // A first field of "***" blanks the quote fields and update flags of every row, followed
        // by one full redraw.
        if( res[0].trim().equals("***")) {
            // 相場クリア
            for( int i = 0;i< mAdapter.getItemCount();i++) {
                MarketItem.Data item = mAdapter.getItem(i);
                item.setChange("");
                item.setCircuitBreaker("");
                item.setCbStatus("");
                item.setContractMonth("");
                item.setCurrent("");
                item.setCurrentUpdateFlag(false);
                item.setHigh("");
                item.setHighUpdateFlag(false);
                item.setLow("");
                item.setLowUpdateFlag(false);
                item.setPreCurrent("");
                item.setPreHigh("");
                item.setPreLow("");
                item.setState("");
                item.setVolume("");
            }
            mAdapter.notifyDataSetChanged();
            return;
        }

        // Any exception, including a line with too few fields, drops the line silently; fields
        // already written to the item stay written, but the row is not redrawn.
        try {
            // A position of -1 is treated as an unknown tag, and the line is ignored.
            int pos = mAdapter.getItemPosByTagName(res[0].trim());
            if (pos == -1) return;
            MarketItem.Data item = mAdapter.getItem( pos );

            // 限月
            if( item.getSpotFlag() == ApiUtil.CONTRACTMONTH_SPOT) {  // 現物
                // Spot items show a full-width space in place of the contract month carried by the
                // quote.
                item.setContractMonth("　");
            } else {    // 現物でない場合は、クオートから取得
                item.setContractMonth(res[1].trim() );
            }

            // 高値
            String high = res[3].trim();
            // "#" means the field has no new value, so the stored value is kept; for high and low
            // the update flag is also reset, so it marks only values set by this line.
            if (!high.equals("#")) {
                item.setHigh(high);
                item.setHighUpdateFlag(true);
            } else {
                item.setHighUpdateFlag(false);
            }

            // 安値
            String low = res[4].trim();
            if (!low.equals("#")) {
                item.setLow(low);
                item.setLowUpdateFlag(true);
            } else {
                item.setLowUpdateFlag(false);
            }

            // 現在値
            String current = res[2].trim();
            // Unlike high and low, a "#" here leaves the current-value update flag as it was; only
            // the "***" clear resets it.
            if (!current.equals("#")) {
                item.setCurrent(current);
                item.setCurrentUpdateFlag(true);
            }

            // 前日比
            String change = res[5].trim();
            if (!change.equals("#")) {
                item.setChange(change);
            }

            // 状態
            String state = res[6].trim();
            // A state of "0" is ignored like "#", so a stored state is only blanked by a "***"
            // clear.
            if (!state.equals("0") && !state.equals("#")) {
                item.setState(state);
            }

            // 出来高
            String volume = res[7].trim();
            if (!volume.equals("#")) {
                item.setVolume(volume);
            }

            // サーキットブレーカー
            String circuitBreaker = res[8].trim();
            if (!circuitBreaker.equals("#")) {
                item.setCircuitBreaker(circuitBreaker);
            }

            // CB状態
            String cbStatus = res[9].trim();
            if (!cbStatus.equals("#")) {
                item.setCbStatus(cbStatus);
            }

            // Redraws just this row instead of the whole list.
            mAdapter.notifyItemChanged( pos );
        } catch (Exception e) {
        }
    }

    // 商品クリック処理
    private View.OnClickListener mListViewListener = v -> {

        // Dataを取得
        MarketItem.Data item  = (MarketItem.Data)v.getTag(R.string.tag_select_item);

        // The tapped view carries its MarketItem.Data under the R.string.tag_select_item tag.
        Intent intent;
        // 現物なら現在値画面
        // 他は限月ボタンのある画面
        if( item.getSpotFlag() == ApiUtil.CONTRACTMONTH_SPOT ) {
            intent = new Intent( getApplicationContext(), QuotationActivity.class);
        } else {
            intent = new Intent( getApplicationContext(), ContractMonthActivity.class);
        }
        // The tag name, display name and spot flag travel in a nested bundle stored under
        // BUNDLE_ARGS_NAME.
        Bundle extras = new Bundle();
        extras.putString( ARGS_TAGNAME,  item.getTagName() );
        extras.putString( ARGS_DISPNAME,  item.getDispName() );
        extras.putInt( ARGS_SPOT_FLAG,  item.getSpotFlag() );
        intent.putExtra(BUNDLE_ARGS_NAME, extras);
        // SINGLE_TOP reuses the target activity when it is already at the top of the task instead
        // of stacking a second copy.
        intent.addFlags( Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    };


    private void prepareRestart() {
        // Logs this screen's title on every resume before reconnecting.
        sendLog( getString(R.string.activity_title_market));
        connectStart();
    }

    private void connectStart() {
        // The null check stops a second socket from being started while one is already open.
        if( null == mSocketUtil ) {
            mSocketUtil = new SocketUtil(
                getString(R.string.telegram_host ),
                Integer.parseInt(getString(R.string.telegram_port_market)),
                "updateMarketView",
                this,
                "pflash");
            mSocketUtil.start();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        prepareRestart();
    }

    @Override
    public void onPause() {
        super.onPause();
        if( mSocketUtil != null ) {
            // Clearing the field after finish lets the next onResume create a fresh connection.
            mSocketUtil.finish();
            mSocketUtil=null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if( mSocketUtil != null ) {
            mSocketUtil.finish();
            mSocketUtil=null;
        }
    }
}
