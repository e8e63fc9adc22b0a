/*
 * Shows the account's asset summary. On creation it sets the static labels, shows the reload
 * button and fetches the figures through reload(), which getAsset() implements with an
 * asynchronous API call. That call's callback writes each returned value into its own TextView and
 * tints the profit-and-loss value. Every branch ends by dismissing the progress indicator that
 * getAsset() showed.
 */
package jp.co.welrito.pflashad;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import jp.co.welrito.pflashad.utils.AppUtil;
import jp.co.welrito.pflashad.utils.api.ApiClient;
import jp.co.welrito.pflashad.utils.api.ApiInterface;
import jp.co.welrito.pflashad.utils.api.ApiUtil;
import jp.co.welrito.pflashad.utils.items.AssetItem;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AssetActivity extends AuthAppActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_asset);

        // タイトル
        ((TextView)findViewById(R.id.title)).setText(R.string.activity_title_asset);

        // The label string is parsed as HTML, so any markup in it is rendered as styling rather
        // than shown as literal text.
        String html = getString(R.string.asset_azukari_total);
        ((TextView)findViewById(R.id.asset_azukari_total_label)).setText(Html.fromHtml(html));

        findViewById(R.id.reload_btn).setVisibility(View.VISIBLE);

        reload();
    }

    @Override
    protected void onResume() {
        // Set before super.onResume() so the inherited resume logic already sees the flag as true.
        mInquiryFlag = true;

        super.onResume();
    }

    @Override
    protected void reload() {
        // Overrides the inherited hook so each refresh requests the whole asset snapshot again.
        getAsset();
    }

    private void getAsset() {
        showProgress();

        sendLog(getString(R.string.activity_title_asset));

        ApiInterface api = ApiClient.getClient(this.getApplicationContext()).create(ApiInterface.class);
        // Runs asynchronously; Retrofit on Android delivers the callbacks below on the main
        // thread, which is why they can update views directly.
        Call<AssetItem> call = api.getAsset("GetAsset");
        call.enqueue(new Callback<AssetItem>() {
            @Override
            public void onResponse(Call<AssetItem> call, Response<AssetItem> response) {
                // A body is used only when HTTP succeeded, it parsed to a non-null object and its
                // result code is not the API error code; anything else gets the server-error
                // dialog.
                if (response.isSuccessful() && response.body() != null && response.body().getResultCode() != ApiUtil.API_RESULT_ERROR) {
                    AssetItem res = response.body();

                    ((TextView)findViewById(R.id.asset_azukari_total)).setText(res.getAzukariTotal());
                    ((TextView)findViewById(R.id.asset_effective_margin)).setText(res.getEffectiveMargin());
                    ((TextView)findViewById(R.id.asset_margin_total)).setText(res.getMarginTotal());
                    ((TextView)findViewById(R.id.asset_trade_value)).setText(res.getTradeValue());
                    ((TextView)findViewById(R.id.asset_unicom_lost)).setText(res.getUnicomLost());
                    ((TextView)findViewById(R.id.asset_fixed_unicom_lost)).setText(res.getFixedUnicomLost());
                    ((TextView)findViewById(R.id.asset_hon_shokokin_kijungaku)).setText(res.getHonShokokinKijungaku());
                    ((TextView)findViewById(R.id.deposit_margin)).setText(res.getDepositMargin());
                    ((TextView)findViewById(R.id.asset_shoyogaku_fusoku)).setText(res.getShoyogakuFusoku());
                    ((TextView)findViewById(R.id.asset_fixed_shoyogaku_fusoku)).setText(res.getFixedShoyogakuFusoku());

                    TextView tv = findViewById(R.id.asset_profit_and_loss);
                    tv.setText(res.getProfitAndLoss());
                    // The color resource is picked from the profit-and-loss value itself and then
                    // resolved to an actual color.
                    tv.setTextColor(AppUtil.getColor(getApplicationContext(), AppUtil.getColorByValue(res.getProfitAndLoss())));

                    dismissProgress();
                } else {
                    showDialog("error", getString(R.string.error_api_server), false);
                    dismissProgress();
                }
            }
            @Override
            public void onFailure(Call<AssetItem> call, Throwable e) {
                // Reached when no HTTP response arrived at all, so the network message is shown
                // instead of the server one.
                showDialog("error", getString(R.string.error_api_network), false);
                dismissProgress();
            }
        });
    }

    public void OnClickDetailLink(View v) {
        Intent intent = new Intent(getApplicationContext(), WarehouseActivity.class);
        // With SINGLE_TOP, a warehouse screen already at the top of the stack is reused instead of
        // a second copy being stacked.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

}
