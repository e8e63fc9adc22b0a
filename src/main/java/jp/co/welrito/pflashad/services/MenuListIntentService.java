/*
 * Downloads the option menu and caches it as JSON under "menu_list" in the "pref" preferences,
 * then records the outcome in "menu_title". After a successful, non-empty reply the title is the
 * activity_title_menu string. After an empty, unsuccessful or failed call it is the
 * log_title_menu_save string. In those cases only the title changes, so the previously cached menu
 * stays in place.
 */
package jp.co.welrito.pflashad.services;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import com.google.gson.Gson;

import jp.co.welrito.pflashad.R;
import jp.co.welrito.pflashad.utils.api.ApiClient;
import jp.co.welrito.pflashad.utils.api.ApiInterface;
import jp.co.welrito.pflashad.utils.items.MenuItem;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class MenuListIntentService extends IntentService {

    public MenuListIntentService() {
        super("MenuListIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The callback captures this editor and uses it in onResponse. onFailure opens its own
        // editor, with the same effect.
        final SharedPreferences.Editor prefsEditor = getSharedPreferences("pref", MODE_PRIVATE).edit();

        Retrofit retrofit = ApiClient.getClient(getApplicationContext());
        ApiInterface apiService = retrofit.create(ApiInterface.class);

        Call<MenuItem> call = apiService.getMenuList("getOptionMenu");
        call.enqueue(new Callback<MenuItem>() {
            @Override
            public void onResponse(@NonNull Call<MenuItem> call, @NonNull Response<MenuItem> response) {
                if(response.isSuccessful() && response.body() != null && response.body().getMenu().size() != 0) {
                    String json = new Gson().toJson(response.body().getMenu());
                    prefsEditor.putString("menu_list", json);
                    prefsEditor.putString("menu_title", getString(R.string.activity_title_menu));
                    prefsEditor.apply();
                } else {
                    // For an unsuccessful or empty reply, menu_list is left untouched and only the
                    // fallback title is written.
                    prefsEditor.putString("menu_title", getString(R.string.log_title_menu_save));
                    prefsEditor.apply();
                }
            }

            @Override
            public void onFailure(@NonNull Call<MenuItem> call, @NonNull Throwable t) {
                SharedPreferences.Editor prefsEditor = getSharedPreferences("pref", MODE_PRIVATE).edit();
                prefsEditor.putString("menu_title", getString(R.string.log_title_menu_save));
                prefsEditor.apply();
            }
        });
    }
}
