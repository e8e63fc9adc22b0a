/*
 * Each start of the service reports a screen name to the server through the "log" request. The
 * reply and any failure are both ignored, so nothing is stored.
 */
package jp.co.welrito.pflashad.services;

import android.app.IntentService;
import android.content.Intent;

import jp.co.welrito.pflashad.utils.api.ApiClient;
import jp.co.welrito.pflashad.utils.api.ApiInterface;
import jp.co.welrito.pflashad.utils.items.ResultCodeItem;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class LogIntentService extends IntentService {

    public LogIntentService() {
        super("LogIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Without an intent the name stays "". With an intent that lacks the "screen_name" extra,
        // getStringExtra gives null, and null is sent as is.
        String screenName = "";
        if(intent != null) {
            screenName = intent.getStringExtra("screen_name");
        }

        Retrofit retrofit = ApiClient.getClient(getApplicationContext());
        ApiInterface apiService = retrofit.create(ApiInterface.class);

        Call<ResultCodeItem> call = apiService.sendLog("log", screenName);
        call.enqueue(new Callback<ResultCodeItem>() {
            @Override
            public void onResponse(Call<ResultCodeItem> call, Response<ResultCodeItem> response) {
            }

            @Override
            public void onFailure(Call<ResultCodeItem> call, Throwable t) {
            }
        });
    }
}
