/*
 * Requests a single string from the server with "getOrderUrl" and stores it under
 * "inquiry_menu_order_url" in the "pref" preferences. The request runs asynchronously, so nothing
 * is written until a reply arrives. A failed call is ignored and leaves any stored value as it
 * was.
 */
package jp.co.welrito.pflashad.services;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;

import jp.co.welrito.pflashad.utils.api.ApiClient;
import jp.co.welrito.pflashad.utils.api.ApiInterface;
import jp.co.welrito.pflashad.utils.items.ResultCodeItem;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class InquiryMenuOrderUrlService extends IntentService {

    public InquiryMenuOrderUrlService() {
        super("InquiryMenuOrderUrlService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Retrofit retrofit = ApiClient.getClient(getApplicationContext());
        ApiInterface apiService = retrofit.create(ApiInterface.class);

        Call<ResultCodeItem> call = apiService.getInquiryMenuOrderUrl("getOrderUrl");
        call.enqueue(new Callback<ResultCodeItem>() {
            @Override
            public void onResponse(Call<ResultCodeItem> call, Response<ResultCodeItem> response) {
                // The reply's message field carries the value. A null or empty message is not
                // stored, so it never blanks a previously saved value.
                if(response.isSuccessful() && response.body() != null && !StringUtils.isEmpty(response.body().getMessage())) {
                    SharedPreferences.Editor prefsEditor = getSharedPreferences("pref", MODE_PRIVATE).edit();
                    prefsEditor.putString("inquiry_menu_order_url", response.body().getMessage());
                    prefsEditor.apply();
                }
            }

            @Override
            public void onFailure(Call<ResultCodeItem> call, Throwable t) {
            }
        });
    }
}
