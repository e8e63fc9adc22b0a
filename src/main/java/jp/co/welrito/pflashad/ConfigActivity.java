/*
 * Lets the user set the widget refresh interval, pick up to four tags for widget slots from the
 * cached master list and, when the server reports a stored password, change that password.
 * onCreate fills the spinners from preferences and asks the server whether a password record
 * exists; the progress indicator stays up until that answer. Saving checks the password fields:
 * both empty saves at once, one empty shows an error, and two filled first call changePassword and
 * save only on an OK result. saveSetting writes preferences, broadcasts a widget update and closes
 * the screen. mTagNameList ties each spinner position to the tag name stored on save.
 */
package jp.co.welrito.pflashad;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import jp.co.welrito.pflashad.services.MstListIntentService;
import jp.co.welrito.pflashad.utils.api.ApiClient;
import jp.co.welrito.pflashad.utils.api.ApiInterface;
import jp.co.welrito.pflashad.utils.api.ApiUtil;
import jp.co.welrito.pflashad.utils.items.MarketItem;
import jp.co.welrito.pflashad.utils.items.ResultCodeItem;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ConfigActivity extends AuthAppActivity {
    /**
     * Index i holds the tag of spinner entry i; index 0 is the empty string for the "unselected"
     * entry.
     */
    private ArrayList<String> mTagNameList;


    /**
     * Spinner at position idx is stored under the preference key "widget_tagname_" + idx.
     */
    private int[] widgetItemViewList = {
            R.id.widget_item_1,
            R.id.widget_item_2,
            R.id.widget_item_3,
            R.id.widget_item_4
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_config);

        TextView titleText = findViewById(R.id.title);
        titleText.setText(R.string.activity_title_config);

        View menu = findViewById(R.id.menu_btn);
        menu.setVisibility(View.GONE);

        showProgress();

        setSelectWidgetInterval();

        setSelectWidgetItem();

        setChangePassword();
    }

    private void setSelectWidgetInterval() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences("pref", MODE_PRIVATE);

        // Labels and values are parallel arrays; a value is an interval stored as an int, looked
        // up by spinner position.
        String[] labelList = getResources().getStringArray(R.array.config_label_widget_update_interval_list);
        String[] labelValList = getResources().getStringArray(R.array.config_label_widget_update_interval_list_val);

        Spinner spWidgetUpdateInterval = findViewById(R.id.widget_update_interval);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getApplicationContext(),
                R.layout.spinner_item, labelList);
        adapter.setDropDownViewResource(R.layout.spinner_item_dropdown);
        spWidgetUpdateInterval.setAdapter(adapter);

        int storedInterval = pref.getInt("widget_update_interval", ApiUtil.WIDGET_UPDATE_INTERVALS_DEFAULT);
        // If no value matches the stored interval, the spinner stays on its first entry.
        for (int idx = 0; idx < labelList.length; idx++) {
            if (storedInterval == Integer.parseInt(labelValList[idx])) {
                spWidgetUpdateInterval.setSelection(idx);
                break;
            }
        }
    }

    private void setSelectWidgetItem() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences("pref", MODE_PRIVATE);

        String mstListJson = pref.getString("mst_list", "");
        // Without a cached list, MstListIntentService is started to fetch it, the item spinners
        // get no adapter and mTagNameList stays null, which saving checks.
        if (StringUtils.isEmpty(mstListJson)) {

            Intent intent = new Intent(getApplicationContext(), MstListIntentService.class);
            getApplicationContext().startService(intent);

            showDialog("error", getString(R.string.error_api_server), false);

            return;
        }

        Type type = new TypeToken<ArrayList<MarketItem.Data>>() {}.getType();
        Gson gson = new GsonBuilder().create();
        ArrayList<MarketItem.Data> mstList = gson.fromJson(mstListJson, type);

        // One extra slot holds the "unselected" entry at position 0, shifting every list entry by
        // one.
        String[] dispNameList = new String[mstList.size() + 1];
        mTagNameList = new ArrayList<>();

        dispNameList[0] = getString(R.string.form_select_unselected);
        mTagNameList.add("");

        for (int idx = 0; idx < mstList.size(); idx++) {
            dispNameList[idx+1] = mstList.get(idx).getDispName();
            mTagNameList.add(mstList.get(idx).getTagName());
        }

        for (int idx = 0; idx < widgetItemViewList.length; idx++) {
            Spinner spWidgetItem = findViewById(widgetItemViewList[idx]);

            ArrayAdapter<String> adapter = new ArrayAdapter<>(getApplicationContext(),
                    R.layout.spinner_item, dispNameList);
            adapter.setDropDownViewResource(R.layout.spinner_item_dropdown);
            spWidgetItem.setAdapter(adapter);

            String tagName = pref.getString("widget_tagname_" + idx, "");
            // An empty stored tag matches index 0, selecting the "unselected" entry.
            int selectedTagIdx = mTagNameList.indexOf(tagName);
            spWidgetItem.setSelection(selectedTagIdx);
        }
    }

    private void setChangePassword() {
        ApiInterface apiInterface = ApiClient.getClient(getApplicationContext()).create(ApiInterface.class);

        Call<ResultCodeItem> call = apiInterface.checkPasswordRecord("checkPasswordRecord");
        call.enqueue(new Callback<ResultCodeItem>() {
            @Override
            public void onResponse(Call<ResultCodeItem> call, Response<ResultCodeItem> response) {
                // The progress indicator started in onCreate is hidden only once the password
                // check answers.
                dismissProgress();

                if (!response.isSuccessful() || response.body() == null) {

                    showDialog("error", getString(R.string.error_api_server), false);

                    return;
                }

                // Result 1 reveals the password form and raises the keyboard on the
                // current-password field; 0 leaves the form hidden. Any other code shows an error
                // and skips the screen log.
                if (response.body().getResultCode() == 1) {
                    View changeFormHolder = findViewById(R.id.change_password_holder);
                    changeFormHolder.setVisibility(View.VISIBLE);

                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (inputMethodManager != null) {
                        inputMethodManager.showSoftInput(findViewById(R.id.password_now), InputMethodManager.SHOW_FORCED);
                    }
                } else if (response.body().getResultCode() != 0) {

                    showDialog("error", getString(R.string.error_api_server), false);

                    return;
                }

                String logDataBranch = getString(R.string.activity_title_config);
                sendLog(logDataBranch);
            }

            @Override
            public void onFailure(Call<ResultCodeItem> call, Throwable t) {

                showDialog("error", getString(R.string.error_api_server), false);

                dismissProgress();
            }
        });

    }

    private void saveSelectWidgetInterval(SharedPreferences.Editor editor) {
        Spinner spinner = findViewById(R.id.widget_update_interval);
        int spinnerValue = spinner.getSelectedItemPosition();

        String[] labelValList = getResources().getStringArray(R.array.config_label_widget_update_interval_list_val);
        // Position indexes the value array, relying on both arrays being in the same order.
        int newInterval = Integer.parseInt(labelValList[spinnerValue]);
        editor.putInt("widget_update_interval", newInterval);
    }

    private void saveSelectWidgetItem(SharedPreferences.Editor editor) {
        // The list stays unset when the brand list has not been loaded yet
        if (mTagNameList == null || mTagNameList.size() == 1) {
            return;
        }

        // Each slot's position is mapped back to its tag; "unselected" writes an empty string,
        // clearing the slot.
        for (int idx = 0; idx < widgetItemViewList.length; idx++) {
            Spinner spinner = findViewById(widgetItemViewList[idx]);

            int selectPos = spinner.getSelectedItemPosition();
            editor.putString("widget_tagname_" + idx, mTagNameList.get(selectPos));
        }
    }

    @SuppressWarnings("unused")
    public void OnClickSettingButton(View view) {
        String nowPassword = ((TextView) findViewById(R.id.password_now)).getText().toString();
        String newPassword = ((TextView) findViewById(R.id.password_new)).getText().toString();

        // Empty password fields mean no change is requested, so settings are saved directly.
        if (StringUtils.isEmpty(nowPassword) && StringUtils.isEmpty(newPassword)) {
            saveSetting();
            return;
        } else if (StringUtils.isEmpty(nowPassword)) {
            showDialog("send_error", getString(R.string.error_empty_password), true);
            return;
        } else if (StringUtils.isEmpty(newPassword)) {
            showDialog("send_error", getString(R.string.error_empty_password), true);
            return;
        }

        ApiInterface apiInterface = ApiClient.getClient(getApplicationContext()).create(ApiInterface.class);

        // Settings are saved only after the server confirms the change; on any failure an error
        // shows and the screen stays open with nothing saved.
        Call<ResultCodeItem> call = apiInterface.changePassword("changePassword", nowPassword, newPassword);
        call.enqueue(new Callback<ResultCodeItem>() {
            @Override
            public void onResponse(Call<ResultCodeItem> call, Response<ResultCodeItem> response) {
                if (!response.isSuccessful() || response.body() == null ||
                        response.body().getResultCode() != ApiUtil.API_RESULT_OK) {

                    showDialog("server_error", getString(R.string.error_api_server), true);

                    return;
                }
                saveSetting();
            }

            @Override
            public void onFailure(Call<ResultCodeItem> call, Throwable t) {

                showDialog("network_error", getString(R.string.error_api_server), true);

            }
        });

    }

    private void saveSetting() {
        Context context = getApplicationContext();
        SharedPreferences pref = context.getSharedPreferences("pref", MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();

        saveSelectWidgetInterval(editor);

        saveSelectWidgetItem(editor);

        // apply updates the in-memory preferences right away, so the widget update sent next reads
        // the new values in this process.
        editor.apply();

        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        // The "updateAll" extra accompanies the standard widget update action on the broadcast.
        intent.putExtra("updateAll", true);
        sendBroadcast(intent);

        // The screen closes after every save, whether or not a password was changed.
        finish();
    }
}
