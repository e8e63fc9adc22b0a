/*
 * Shows the account's deposited assets and a list of held items, fetched from the server with one
 * Retrofit call. onCreate calls reload, which sets the layout and title, shows the reload button,
 * starts getWarehouse and then hands on to the parent reload. getWarehouse fills four fixed asset
 * fields, then inflates one row per data entry into main_holder_inner. Retrofit on Android
 * delivers the callback on the main thread, so the callback touches views directly.
 */
package jp.co.welrito.pflashad;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.welrito.pflashad.utils.api.ApiClient;
import jp.co.welrito.pflashad.utils.api.ApiInterface;
import jp.co.welrito.pflashad.utils.api.ApiUtil;
import jp.co.welrito.pflashad.utils.items.AssetItem;
import jp.co.welrito.pflashad.utils.items.WarehouseItem;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class WarehouseActivity extends AuthAppActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        reload();
    }

    @Override
    protected void onResume() {
        // Set before super.onResume, so whatever the parent reads from mInquiryFlag while resuming
        // already sees true.
        mInquiryFlag = true;
        super.onResume();
    }

    @Override
    protected void reload() {
        // Setting the content view again throws away rows inflated by an earlier load, so repeated
        // reloads start from an empty holder instead of appending duplicate rows.
        setContentView(R.layout.activity_warehouse);
        ((TextView) findViewById(R.id.title)).setText(R.string.activity_title_warehouse);
        findViewById(R.id.reload_btn).setVisibility(View.VISIBLE);
        // The call is asynchronous and returns at once, so super.reload runs before any data has
        // arrived.
        getWarehouse();
        super.reload();
    }

    private void getWarehouse() {
        // The progress shown here is dismissed in both onResponse and onFailure.
        showProgress();
        sendLog(getString(R.string.activity_title_warehouse));
        ApiInterface apiService = ApiClient.getClient(getApplicationContext()).create(ApiInterface.class);
        // The string "GetWareHouse" is passed as the request argument that selects this server
        // action.
        Call<WarehouseItem> call = apiService.getWarehouse("GetWareHouse");
        call.enqueue(new Callback<WarehouseItem>() {
            @Override
            public void onResponse(Call<WarehouseItem>call, Response<WarehouseItem> response) {
                // Stays false for an HTTP error, a null body or an API_RESULT_ERROR code; any of
                // these leads to the single error dialog at the end.
                boolean response_flg=false;
                if (response.isSuccessful()) {
                    if(response.body() != null && response.body().getResultCode() != ApiUtil.API_RESULT_ERROR) {
                        response_flg=true;
                        AssetItem asset = response.body().getAsset();
                        // The asset block has its own result code. A non-OK asset code only shows
                        // a toast, and the rows below are still listed without the dialog.
                        if(asset.getResultCode() == ApiUtil.API_RESULT_OK) {
                        	((TextView) findViewById(R.id.warehouse_azukari)).setText(asset.getAzukari());
                        	((TextView) findViewById(R.id.warehouse_margin_value_on_substitute)).setText(asset.getMarginValueOnSubstitute());
                        	((TextView) findViewById(R.id.warehouse_chojiri)).setText(asset.getChojiri());
                        	((TextView) findViewById(R.id.warehouse_azukari_total)).setText(asset.getAzukariTotal());
                        }
                        else {
                        	showToast(getString(R.string.error_api_server));
                        }
                        WarehouseItem.Warehouse warehouse = response.body().getWarehouse();
                        LinearLayout mainHolder = findViewById(R.id.main_holder_inner);
                        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        // When the data list is null, the holder stays empty and no dialog
                        // appears, because response_flg is already true.
                        if(warehouse.getData() != null) {
                            for (int i=0; i<warehouse.getData().size(); i++) {
                                WarehouseItem.Warehouse.Data data = warehouse.getData().get(i);
                                // Inflating with a null parent means the row's root layout
                                // attributes from XML are not applied, and addView gives it
                                // default layout params.
                                LinearLayout layout =  (LinearLayout) inflater.inflate(R.layout.list_item_warehouse, null);
                                ((TextView) layout.findViewById(R.id.warehouse_back_sys_name)).setText(data.getBackSysName());
                                ((TextView) layout.findViewById(R.id.warehouse_qty)).setText(data.getQty());
                                ((TextView) layout.findViewById(R.id.warehouse_appropriate_price)).setText(data.getAppropriatePrice());
                                ((TextView) layout.findViewById(R.id.warehouse_appropriate_value)).setText(data.getAppropriateValue());
                                mainHolder.addView(layout);
                            }
                        }
                    }
                }
                // This is the one place the server-error dialog is raised, after all the success
                // paths have had their chance.
                if(!response_flg) {
                    showDialog("error", getString(R.string.error_api_server), false);
                }
                dismissProgress();
            }
            @Override
            public void onFailure(Call<WarehouseItem>call, Throwable t) {
                // Transport failures get a network message, separate from the server-error message
                // used in onResponse.
                showDialog("error", getString(R.string.error_api_network), false);
                dismissProgress();
            }
        });
    }
}
