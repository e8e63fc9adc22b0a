/*
 * Fetches the holiday list from the server and caches it as JSON under "holiday_list" in the
 * "pref" preferences. AppUtil.isHoliday reads that entry and starts this service again while it is
 * empty. The call is enqueued, so onHandleIntent returns before any reply arrives, and a failed
 * call leaves the cache as it was.
 */
package jp.co.welrito.pflashad.services;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import com.google.gson.Gson;

import jp.co.welrito.pflashad.utils.api.ApiClient;
import jp.co.welrito.pflashad.utils.api.ApiInterface;
import jp.co.welrito.pflashad.utils.items.HolidayItem;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class HolidayIntentService extends IntentService {

    public HolidayIntentService() {
        super("HolidayIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Retrofit retrofit = ApiClient.getClient(getApplicationContext());
        ApiInterface apiService = retrofit.create(ApiInterface.class);

        Call<HolidayItem> call = apiService.getHolidayList("getHoliday");
        call.enqueue(new Callback<HolidayItem>() {
            @Override
            public void onResponse(Call<HolidayItem> call, Response<HolidayItem> response) {
                // Only a non-empty list is written. An empty or unsuccessful reply keeps the
                // earlier cache, or leaves the entry empty so that isHoliday asks again.
                if(response.isSuccessful() && response.body() != null && response.body().getData() != null && response.body().getData().size() != 0) {
                    String json = new Gson().toJson(response.body().getData());

                    SharedPreferences.Editor prefsEditor = getSharedPreferences("pref", MODE_PRIVATE).edit();
                    prefsEditor.putString("holiday_list", json);
                    prefsEditor.apply();
                }
            }

            @Override
            public void onFailure(@NonNull Call<HolidayItem> call, @NonNull Throwable t) {
            }
        });
    }
}
