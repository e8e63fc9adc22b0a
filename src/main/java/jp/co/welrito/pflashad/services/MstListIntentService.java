/*
 * Downloads the MstShouhinItem data list and caches it as JSON under "mst_list" in the "pref"
 * preferences. The request is enqueued and onHandleIntent returns at once. Only a successful reply
 * with at least one entry overwrites the cache, and failures are ignored, so the last stored list
 * stays.
 */
package jp.co.welrito.pflashad.services;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.util.ArrayList;

import jp.co.welrito.pflashad.utils.api.ApiClient;
import jp.co.welrito.pflashad.utils.api.ApiInterface;
import jp.co.welrito.pflashad.utils.items.MstShouhinItem;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class MstListIntentService extends IntentService {

    public MstListIntentService() {
        super("MstListIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Retrofit retrofit = ApiClient.getClient(getApplicationContext());
        ApiInterface apiService = retrofit.create(ApiInterface.class);

        Call<MstShouhinItem> call = apiService.getMstList("getMstList");
        call.enqueue(new Callback<MstShouhinItem>() {
            @Override
            public void onResponse(Call<MstShouhinItem> call, Response<MstShouhinItem> response) {
                if(response.isSuccessful() && response.body() != null && response.body().getData().size() != 0) {
                    SharedPreferences pref = getSharedPreferences("pref", MODE_PRIVATE);
                    ArrayList<MstShouhinItem.Data> list = response.body().getData();

                    // Gson writes the Data list as a JSON array, so it reads back as a list of
                    // MstShouhinItem.Data.
                    String json = new Gson().toJson(list);
                    SharedPreferences.Editor prefsEditor = pref.edit();
                    prefsEditor.putString("mst_list", json);
                    prefsEditor.apply();
                }
            }

            @Override
            public void onFailure(Call<MstShouhinItem> call, Throwable t) {
            }
        });
    }
}
