/*
 * Shows the CX mileage exchange form and sends a request. setData loads the user's mileage info
 * into mItem and builds the form from it: either a gold-course rule text or a goods spinner, plus
 * a method spinner. OnClickSendButton reads the spinner positions and the number field against
 * that same mItem, sends the request, and turns the result code into a dialog. Sending therefore
 * depends on mItem having been filled by the earlier load.
 */
package jp.co.welrito.pflashad;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import jp.co.welrito.pflashad.utils.api.ApiClient;
import jp.co.welrito.pflashad.utils.api.ApiInterface;
import jp.co.welrito.pflashad.utils.api.ApiUtil;
import jp.co.welrito.pflashad.utils.items.CxMileageInfoItem;
import jp.co.welrito.pflashad.utils.items.ResultCodeItem;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CxMileageRequestActivity extends CxMileageActivity {

    /**
     * Holds the loaded response. Its goods and method lists back the spinners, so spinner
     * positions index straight into them.
     */
    private CxMileageInfoItem mItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void setData() {
        setContentView(R.layout.activity_cx_mileage_request);
        ((TextView) findViewById(R.id.title)).setText(R.string.activity_title_cx_mileage_request);
        showProgress();
        // The load is asynchronous. The progress indicator shown above is dismissed only at the
        // end of a successful onResponse.
        ApiClient.getClient(getApplicationContext()).create(ApiInterface.class).getCxMileage("GetCxmileageRequest").enqueue(new Callback<CxMileageInfoItem>() {
            @Override
            public void onResponse(Call<CxMileageInfoItem> call, Response<CxMileageInfoItem> response) {
                // When checkResponse returns false, nothing below runs and the form stays unbuilt.
                if (!checkResponse(response)) return;
                mItem = response.body();
                setUserData(mItem);
                // Gold-course users get the HTML exchange rule and no goods spinner. Every other
                // course gets the goods selector instead.
                if (mItem.getCourseId() == ApiUtil.CX_MILEAGE_COURSE_GOLD) {
                    TextView goldExchangeView = findViewById(R.id.gold_exchange_rule);
                    goldExchangeView.setVisibility(View.VISIBLE);
                    goldExchangeView.setText(Html.fromHtml(mItem.getGoldExchange()));
                    ((TextView) findViewById(R.id.num_label)).setText(R.string.cx_mileage_form_num_gold);
                } else {
                    findViewById(R.id.select_exchange_rule_holder).setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.num_label)).setText(R.string.cx_mileage_form_num_select);
                    Spinner goodsSpinner = findViewById(R.id.goods);
                    // Names are copied in list order, so spinner position i is getGoods().get(i),
                    // which OnClickSendButton relies on.
                    String[] goods = new String[mItem.getGoods().size()];
                    for (int i = 0; i < mItem.getGoods().size(); i++) {
                        goods[i] = mItem.getGoods().get(i).getName();
                    }
                    ArrayAdapter<String> goodsAdapter = new ArrayAdapter<>(getApplicationContext(), R.layout.spinner_item, goods);
                    goodsAdapter.setDropDownViewResource(R.layout.spinner_item_dropdown);
                    goodsSpinner.setAdapter(goodsAdapter);
                }

                // Built for every course, index-aligned with getMethod() in the same way as the
                // goods spinner.
                Spinner methodSpinner = findViewById(R.id.method);
                String[] method = new String[mItem.getMethod().size()];
                for (int i = 0; i < mItem.getMethod().size(); i++) {
                    method[i] = mItem.getMethod().get(i).getName();
                }
                ArrayAdapter<String> methodAdapter = new ArrayAdapter<>(getApplicationContext(), R.layout.spinner_item, method);
                methodAdapter.setDropDownViewResource(R.layout.spinner_item_dropdown);
                methodSpinner.setAdapter(methodAdapter);

                dismissProgress();

                sendLog(getString(R.string.activity_title_cx_mileage_request));
            }

            @Override
            public void onFailure(Call<CxMileageInfoItem> call, Throwable t) {
                showDialog("error", getString(R.string.error_api_network), false);
            }
        });
    }

    public void OnClickSendButton(View v) {
        Spinner goodsSpinner = findViewById(R.id.goods);
        int goodsId;
        // With no goods list, or an empty one, goodsId falls back to 0 instead of reading a
        // spinner position.
        if (mItem.getGoods() != null && mItem.getGoods().size() > 0) {
            CxMileageInfoItem.SelectItem goods = mItem.getGoods().get(goodsSpinner.getSelectedItemPosition());
            goodsId = goods.getId();
        } else {
            goodsId = 0;
        }

        String num = ((TextView)findViewById(R.id.num)).getText().toString();
        // Only an empty field or the exact text "0" is rejected here. Other text such as "00" is
        // passed to the server as typed.
        if (StringUtils.isEmpty(num) || num.equals("0")) {
            showDialog("info", getString(R.string.error_require_num), true);
            return;
        }

        Spinner methodSpinner = findViewById(R.id.method);
        final CxMileageInfoItem.SelectItem method = mItem.getMethod().get(methodSpinner.getSelectedItemPosition());

        ApiClient.getClient(getApplicationContext()).create(ApiInterface.class).sendCxMileageRequest("SendCxmileageRequest", goodsId, num, method.getId()).enqueue(new Callback<ResultCodeItem>() {
            @Override
            public void onResponse(Call<ResultCodeItem> call, Response<ResultCodeItem> response) {
                // A transport failure, a missing body and an API_RESULT_ERROR code all end here,
                // before the switch.
                if (!response.isSuccessful() || response.body() == null || response.body().getResultCode() == ApiUtil.API_RESULT_ERROR) {
                    showDialog("server_error", getString(R.string.error_api_server), true);
                    return;
                }
                boolean isSuccess = true;
                String code = "send_error";
                String msg;
                // Each code picks a dialog tag, message and flag. API_RESULT_OK gives the finish
                // message with tag "error" and flag false. API_RESULT_ERROR_MILEAGE gives the
                // server's own message, and any other code gives the generic server error; both of
                // these use tag "send_error" and flag true.
                switch (response.body().getResultCode()) {
                    case ApiUtil.API_RESULT_OK:
                        code = "error";
                        msg = getString(R.string.cx_mileage_request_finish);
                        isSuccess = false;
                        break;
                    case ApiUtil.API_RESULT_ERROR_MILEAGE:
                        msg = response.body().getMessage();
                        break;
                    default:
                        msg = getString(R.string.error_api_server);
                        break;
                }
                showDialog(code, msg, isSuccess);
            }

            @Override
            public void onFailure(Call<ResultCodeItem> call, Throwable t) {
                showDialog("send_error", getString(R.string.error_api_network), true);
            }
        });
    }
}
