/*
 * Shows the user's mileage account (name, course, period and points), then the exchange rules and
 * per-brand point lists returned by one API call. onResume re-inflates the layout and calls
 * setData, which requests the data and fills the screen in the response callback once
 * checkResponse passes. Gold-course users see an HTML exchange rule, while other courses see a
 * list of selectable exchange points. A button opens the mileage request screen.
 */
package jp.co.welrito.pflashad;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.welrito.pflashad.utils.api.ApiClient;
import jp.co.welrito.pflashad.utils.api.ApiInterface;
import jp.co.welrito.pflashad.utils.api.ApiUtil;
import jp.co.welrito.pflashad.utils.items.CxMileageInfoItem;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CxMileageActivity extends AuthAppActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        // The layout is set again on every resume, before super.onResume, so the rows appended in
        // setData go into a fresh layout instead of piling up on each return.
        mInquiryFlag = true;
        setContentView(R.layout.activity_cx_mileage);
        super.onResume();
        setData();
    }

    /**
     * Shows the progress indicator and requests the data; the progress is dismissed only after a
     * successful response has been drawn.
     */
    protected void setData() {
        ((TextView) findViewById(R.id.title)).setText(R.string.activity_title_cx_mileage);
        showProgress();

        ApiInterface apiInterface = ApiClient.getClient(getApplicationContext()).create(ApiInterface.class);
        Call<CxMileageInfoItem> call = apiInterface.getCxMileage("GetCxmileageInquire");
        call.enqueue(new Callback<CxMileageInfoItem>() {
            @Override
            public void onResponse(Call<CxMileageInfoItem> call, Response<CxMileageInfoItem> response) {
                if (!checkResponse(response)) {return;}
                CxMileageInfoItem mileageInfo = response.body();
                setUserData(mileageInfo);
                // One inflater serves both lists; every row uses the same name/value item layout.
                LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
                // The course id decides which exchange section is made visible; the other keeps
                // its layout default state.
                if (mileageInfo.getCourseId() == ApiUtil.CX_MILEAGE_COURSE_GOLD) {
                    // Gold会員の場合
                    TextView goldExchangeRule = findViewById(R.id.gold_exchange_rule);
                    goldExchangeRule.setVisibility(View.VISIBLE);
                    goldExchangeRule.setText(Html.fromHtml(mileageInfo.getGoldExchange()));
                    ((TextView) findViewById(R.id.brand_point_title)).setText(R.string.cx_mileage_subtitle_brand_point_gold);
                } else {
                    findViewById(R.id.select_exchange_rule_holder).setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.brand_point_title)).setText(R.string.cx_mileage_subtitle_brand_point_select);
                    LinearLayout selectExchangePointList = findViewById(R.id.select_exchange_point_list);
                    for (int i = 0; i < mileageInfo.getSelectExchange().size(); i++) {
                        View v = inflater.inflate(R.layout.list_item_cx_mileage_item, null);
                        CxMileageInfoItem.Item item = mileageInfo.getSelectExchange().get(i);
                        ((TextView)v.findViewById(R.id.name)).setText(item.getName());
                        ((TextView)v.findViewById(R.id.value)).setText(item.getPoint());
                        selectExchangePointList.addView(v);
                    }
                }

                LinearLayout brandPointHolder = findViewById(R.id.brand_point_holder);
                // Brand points are listed for every course; only the heading text differs.
                for (int i = 0; i < mileageInfo.getBrandPoint().size(); i++) {
                    View v = inflater.inflate(R.layout.list_item_cx_mileage_item, null);
                    CxMileageInfoItem.Item item = mileageInfo.getBrandPoint().get(i);
                    ((TextView)v.findViewById(R.id.name)).setText(item.getName());
                    ((TextView)v.findViewById(R.id.value)).setText(item.getPoint());
                    brandPointHolder.addView(v);
                }

                // 注釈
                if (!StringUtils.isEmpty(mileageInfo.getAttention())) {
                    TextView attention = findViewById(R.id.attention);
                    attention.setVisibility(View.VISIBLE);
                    attention.setText(Html.fromHtml(mileageInfo.getAttention()));
                }

                dismissProgress();
                sendLog(getString(R.string.activity_title_cx_mileage));
            }

            @Override
            public void onFailure(Call<CxMileageInfoItem> call, Throwable t) {
                // On a network failure an error dialog is shown and nothing below the title is
                // filled.
                showDialog("error", getString(R.string.error_api_network), false);
            }
        });
    }

    /**
     * Returns false and shows a server error dialog both for an unsuccessful or empty HTTP
     * response and for a body whose result code is not API_RESULT_OK, so the caller can simply
     * stop.
     */
    protected boolean checkResponse(Response<CxMileageInfoItem> response) {
        if (!response.isSuccessful() || response.body() == null) {
            showDialog("error", getString(R.string.error_api_server), false);
            return false;
        } else if (response.body().getResultCode() != ApiUtil.API_RESULT_OK) {
            showDialog("error", getString(R.string.error_api_server), false);
            return false;
        }
        return true;
    }

    protected void setUserData(CxMileageInfoItem mileageInfo) {
        ((TextView)findViewById(R.id.name)).setText(mileageInfo.getName());
        ((TextView)findViewById(R.id.course_name)).setText(mileageInfo.getCourseName());
        ((TextView)findViewById(R.id.from_to)).setText(mileageInfo.getFromTo());
        ((TextView)findViewById(R.id.point)).setText(mileageInfo.getPoint());
    }

    /**
     * Opens the request screen; SINGLE_TOP avoids a second copy when it is already on top.
     */
    public void OnClickRequestButton(View view) {
        Intent intent = new Intent(getApplicationContext(), CxMileageRequestActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }
}
