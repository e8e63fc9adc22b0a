/*
 * Shows a price chart for one tag by fetching candle (OHLC) data and a technical-indicator dataset
 * in parallel and drawing both in a ChartView. Each reload goes through getData: prepare settles
 * which tag to show, the title and unit labels are refreshed, the cached holiday list is read from
 * preferences, and the two API calls are zipped on a worker thread. onComplete then hands control
 * back to the UI thread, where update builds the view. Buttons and dialog choices change the unit,
 * minute count, tag or technical id and call getData again. The unit, count and technical id
 * survive recreation through the saved-state bundle.
 */
package jp.co.welrito.pflashad;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Type;
import java.util.ArrayList;

import jp.co.welrito.pflashad.services.HolidayIntentService;
import jp.co.welrito.pflashad.utils.api.ApiClient;
import jp.co.welrito.pflashad.utils.api.ApiInterface;
import jp.co.welrito.pflashad.utils.api.ApiUtil;
import jp.co.welrito.pflashad.utils.chart.ChartDataset;
import jp.co.welrito.pflashad.utils.chart.ChartView;
import jp.co.welrito.pflashad.utils.dialog.DialogList;
import jp.co.welrito.pflashad.utils.items.ChartDatasetItem;
import jp.co.welrito.pflashad.utils.items.ChartOhlcItem;
import jp.co.welrito.pflashad.utils.items.MstShouhinItem;
import jp.co.welrito.pflashad.utils.items.SelectItem;

import org.apache.commons.lang3.StringUtils;

public class ChartActivity extends AuthAppActivity {

    /**
     * Minute intervals offered by the minute dialog; the chosen value becomes mUnitCnt while
     * mUnitId is UNIT_MINUTE.
     */
    private int[] UNIT_CNT_LIST = {1, 5, 15, 30};

    /**
     * Bundle keys shared by the launching intent's arguments and the saved instance state, both
     * read back in onCreate.
     */
    public static final String ARGS_TECHNICAL_ID = "mTechnicalId";
    public static final String ARGS_UNIT_ID = "unitId";
    public static final String ARGS_UNIT_CNT = "unitCnt";

    /**
     * These ids also index mUnitNameList in getData, so the chart_unit_name_list array needs an
     * entry at each of them.
     */
    public static final int UNIT_MINUTE = 1;
    public static final int UNIT_DAILY = 2;
    public static final int UNIT_WEEKLY = 3;
    public static final int UNIT_MONTHLY = 4;

    /**
     * Ids 1 to 5 are sent to getChartData; 6 and 7 are menu-only actions that selectTechnicalMenu
     * handles without storing them in mTechnicalId.
     */
    public static final int TECHNICAL_MOVING_AVERAGE = 1;
    public static final int TECHNICAL_RSI = 2;
    public static final int TECHNICAL_STOCHASTIC = 3;
    public static final int TECHNICAL_BOLLINGER = 4;
    public static final int TECHNICAL_ICHIMOKU = 5;
    public static final int TECHNICAL_DESCRIPTION = 6;
    public static final int MENU_UPDATE = 7;


    private String[] mUnitNameList;
    ArrayList<String> mHolidayList;

    private int mTechnicalId = TECHNICAL_MOVING_AVERAGE;

    private int mUnitId = UNIT_DAILY;

    /**
     * Bars per minute-chart candle; it only appears in labels when mUnitId is UNIT_MINUTE and is
     * reset to 0 by the day, week and month buttons.
     */
    private int mUnitCnt = 0;

    private int mOrientation = Configuration.ORIENTATION_PORTRAIT;

    /**
     * True in landscape; it picks the landscape layout, and getData then skips updating the title
     * and unit labels.
     */
    private boolean mFullMode = false;

    /**
     * Both results are written by the zip combiner on the worker thread and are consumed and
     * nulled by update.
     */
    private ChartOhlcItem mChartOhlcItem;
    private ChartDatasetItem mTechnicalDataSet;
    /**
     * Replaced in onSubscribe on every getData, so onDestroy disposes only the most recent
     * request.
     */
    private Disposable mDisposable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mUnitNameList = getResources().getStringArray(R.array.chart_unit_name_list);

        mOrientation = getResources().getConfiguration().orientation;
        // Mode is fixed per instance, since a rotation recreates the activity and runs this again.
        mFullMode = (mOrientation == Configuration.ORIENTATION_LANDSCAPE);

        if (mFullMode) {
            setContentView(R.layout.activity_chart_landscape);
        } else {
            setContentView(R.layout.activity_chart);
            View btn = findViewById(R.id.reload_btn);
            btn.setVisibility(View.VISIBLE);
        }

        SharedPreferences pref = getSharedPreferences("pref", MODE_PRIVATE);
        // When a tag was shown before, its tag-unit is rebuilt with the "latest" suffix, so
        // prepare keeps it and only picks the unit label.
        if (!StringUtils.isEmpty(pref.getString("last_show_tagname", ""))) {
            mTagName = pref.getString("last_show_tagname", "");
            mDispName = pref.getString("last_show_tag_dispname", "");
            mSpotFlag = pref.getInt("last_show_tag_spot_flag", 0);
            mTagUnit = mTagName + getString(R.string.chart_tagunit_latest);
        }

        // Saved state takes priority over intent extras; with neither, the defaults daily unit and
        // moving average stay.
        Bundle bundle = null;
        if (null != savedInstanceState) {
            bundle = savedInstanceState;
        } else {
            bundle = getIntent().getBundleExtra(BUNDLE_ARGS_NAME);
        }
        if (null != bundle) {
            // A bundle without this key yields 0, which matches none of the UNIT_ constants.
            mUnitId = bundle.getInt(ARGS_UNIT_ID, 0);
            mUnitCnt = bundle.getInt(ARGS_UNIT_CNT, 0);
            mTechnicalId = bundle.getInt(ARGS_TECHNICAL_ID, TECHNICAL_MOVING_AVERAGE);
        }
    }

    /**
     * Chart requests still running are cancelled, so no update reaches a closed screen.
     */
    @Override
    protected void onDestroy() {
        if (mDisposable != null) {
            mDisposable.dispose();
        }
        super.onDestroy();
    }

    @Override
    protected void start() {
        super.start();

        // Every start reloads the chart with the current selection.
        getData();
    }

    /**
     * Fills the tag fields only when both tag-unit and tag name are empty: first the first
     * default-flagged entry of the cached master list, otherwise the built-in strings. Afterwards
     * a tag-unit ending in the "latest" suffix gets its unit label from the spot flag.
     */
    private void prepare() {
        if (StringUtils.isEmpty(mTagUnit) && StringUtils.isEmpty(mTagName)) {
            SharedPreferences pref = getApplicationContext().getSharedPreferences("pref", MODE_PRIVATE);

            String mstListJson = pref.getString("mst_list", "");
            MstShouhinItem.Data defaultBrand = null;
            if (!StringUtils.isEmpty(mstListJson)) {
                Type type = new TypeToken<ArrayList<MstShouhinItem.Data>>() {}.getType();
                Gson gson = new GsonBuilder().create();
                ArrayList<MstShouhinItem.Data> mstList = gson.fromJson(mstListJson, type);
                for (MstShouhinItem.Data mstData: mstList) {
                    if (mstData.isDefaultFlag()) {
                        defaultBrand = mstData;
                        break;
                    }
                }
            }
            if (defaultBrand == null) {
                mDispName = getString(R.string.chart_gold_dispname);
                mTagUnit = getString(R.string.chart_gold_tagunit_latest);
                // The tag name is the first seven characters of the built-in tag-unit string, so
                // that string must be at least seven characters long or substring throws.
                mTagName = mTagUnit.substring(0, 7);
                mUnitName = getString(R.string.chart_tagunit_latest_name);
                mSpotFlag = 0;
            } else {
                mDispName = defaultBrand.getDispname();
                mTagName = defaultBrand.getTagname();
                mSpotFlag = defaultBrand.getSpotFlag();
                mTagUnit = defaultBrand.getTagname() + getString(R.string.chart_tagunit_latest);
                if (mSpotFlag == ApiUtil.CONTRACTMONTH_SPOT) {
                    mUnitName = "";
                } else {
                    mUnitName = getString(R.string.chart_tagunit_latest_name);
                }
            }
        }

        // Only "latest" tag-units are relabelled; a tag-unit picked from the contract-month dialog
        // keeps the label chosen there.
        if (mTagUnit.endsWith(getString(R.string.chart_tagunit_latest))) {
            if (mSpotFlag == 0) {
                mUnitName = getString(R.string.chart_tagunit_latest_name);
            } else {
                mUnitName = "";
            }
        }
    }

    private void getData() {
        prepare();

        showProgress();

        ApiInterface api = ApiClient.getClient(getApplicationContext()).create(ApiInterface.class);

        // Title and unit labels are only updated in portrait.
        if (!mFullMode) {
            TextView tv = findViewById(R.id.title);
            // Spot tags show the plain name, others the formatted HTML title; tapping the title
            // opens the contract-month dialog unless the tag is spot.
            if (mSpotFlag == ApiUtil.CONTRACTMONTH_SPOT) {
                tv.setText(mDispName);
            } else {
                tv.setText(Html.fromHtml(String.format(getString(R.string.chart_title_format), mDispName)));
            }
            tv.setOnClickListener(mSelectCmBtnListener);

            // Example: minute unit with count 15 gives the unit label, a full-width space, "15",
            // then mUnitNameList[1]; for daily the count is left out.
            String unitName = mUnitName + "　" + (mUnitId == UNIT_MINUTE ? mUnitCnt : "") + mUnitNameList[mUnitId];
            TextView tvUnit = findViewById(R.id.contract_unit);
            tvUnit.setText(unitName);
        }

        SharedPreferences pref = getApplicationContext().getSharedPreferences("pref", MODE_PRIVATE);

        String holidayListJson = pref.getString("holiday_list", "");
        // Charts need holidays, so without a cached list an error is shown, HolidayIntentService
        // is started to fetch one, and no chart request is made.
        if (StringUtils.isEmpty(holidayListJson)) {

            showDialog("error", getString(R.string.error_api_network), false);
            dismissProgress();

            Intent intent = new Intent(getApplicationContext(), HolidayIntentService.class);
            getApplicationContext().startService(intent);

            // Keeps mHolidayList non-null even when no chart is drawn.
            mHolidayList = new ArrayList<>();
            return;
        } else {
            Type type = new TypeToken<ArrayList<String>>() {}.getType();
            Gson gson = new GsonBuilder().create();
            mHolidayList = gson.fromJson(holidayListJson, type);
        }

        // zip waits until both requests have emitted, and the combiner stores both results before
        // emitting true. Because the work runs on a new thread, the callbacks below run off the UI
        // thread and post UI work with runOnUiThread.
        Observable.zip(
                api.getOhlcData("getOhlcData", mUnitId, mUnitCnt, mTagUnit),
                api.getChartData("getChartData", mUnitId, mUnitCnt, mTagUnit, mTechnicalId),
                (ohlcData, chartData) -> {
                    mChartOhlcItem = ohlcData;
                    mTechnicalDataSet = chartData;
                    return true;
                }
        )
        .subscribeOn(Schedulers.newThread())
        .subscribe(
                new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        mDisposable = d;
                    }

                    @Override
                    public void onNext(Boolean bool) {

                        // Log line built from the screen title, display name, tag, unit label and
                        // unit, e.g. "…（tag）label - 15" plus the minute unit name.
                        String logDataBranch = getString(R.string.activity_title_chart) + " - " + mDispName + "（" + mTagName + "）" + mUnitName + " - " + (mUnitId == UNIT_MINUTE ? mUnitCnt : "") + mUnitNameList[mUnitId];
                        sendLog(logDataBranch);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // After an error onComplete is not called, so the progress indicator is
                        // hidden here.
                        runOnUiThread(() -> {
                            showDialog("error", getString(R.string.error_api_network), false);
                            dismissProgress();
                        });
                    }

                    @Override
                    public void onComplete() {
                        runOnUiThread(() -> {
                            // onComplete follows a successful onNext, so both result fields are
                            // set when update runs.
                            update();
                        });
                    }
                }
        );
    }

    /**
     * Builds the chart from the stored results; a missing technical dataset is passed on as null.
     */
    private void update() {
        ArrayList<ChartDataset> technical;
        if (mTechnicalDataSet == null) {
            technical =  null;
        } else {
            technical = mTechnicalDataSet.getDataSet();
        }
        ChartView view = new ChartView(getApplicationContext(),
                mDispName, mTechnicalId, mUnitId, mUnitCnt, mOrientation, mChartOhlcItem, technical, mHolidayList);
        // Cleared so that a later update never redraws stale results.
        mChartOhlcItem = null;
        mTechnicalDataSet = null;

        LinearLayout placeholder = findViewById(R.id.chart);
        // Old chart views are removed so only the newest chart fills the placeholder.
        placeholder.removeAllViews();
        placeholder.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        dismissProgress();
    }

    /**
     * Spot tags have no contract months, so taps on the title do nothing for them.
     */
    View.OnClickListener mSelectCmBtnListener = view -> {
        if (mSpotFlag == ApiUtil.CONTRACTMONTH_SPOT) {
            return;
        }
        showSelectTagUnitDialog(mTagName, 1);
    };

    @SuppressWarnings("unused")
    public void OnClickSelectBrandBtn(View v) {
        showSelectBrandDialog();
    }

    @SuppressWarnings("unused")
    public void showSelectMinuteDialog() {
        ArrayList<SelectItem.Data> items = new ArrayList<>();
        for (int unitCnt : UNIT_CNT_LIST) {
            SelectItem.Data data = new SelectItem.Data();
            data.setName(String.format(getString(R.string.chart_minute_label), unitCnt + ""));
            data.setValue(unitCnt + "");
            items.add(data);
        }

        Bundle args = new Bundle();
        args.putString("title", getString(R.string.select_title_minute));
        args.putBoolean("wrap_content", true);
        args.putParcelableArrayList("item", items);
        // mDialogTag is set before showing so selectDialogItem can tell which dialog the chosen
        // item came from.
        mDialogTag = "select_minute";
        DialogList dialog = new DialogList();
        dialog.setArguments(args);
        dialog.show(getSupportFragmentManager(), mDialogTag);
    }

    @SuppressWarnings("unused")
    public void showSelectChartMenuDialog() {
        // Item values are the technical or menu ids as strings, parsed in selectDialogItem and
        // passed to selectTechnicalMenu.
        ArrayList<SelectItem.Data> items = new ArrayList<>();
        items.add(new SelectItem.Data(getString(R.string.chart_menu_technical_moving_average),
                TECHNICAL_MOVING_AVERAGE + ""));
        items.add(new SelectItem.Data(getString(R.string.chart_menu_technical_rsi),
                TECHNICAL_RSI + ""));
        items.add(new SelectItem.Data(getString(R.string.chart_menu_technical_stochastic),
                TECHNICAL_STOCHASTIC + ""));
        items.add(new SelectItem.Data(getString(R.string.chart_menu_technical_bollinger),
                TECHNICAL_BOLLINGER + ""));
        items.add(new SelectItem.Data(getString(R.string.chart_menu_technical_ichimoku),
                TECHNICAL_ICHIMOKU + ""));
        items.add(new SelectItem.Data(getString(R.string.chart_menu_technical_description),
                TECHNICAL_DESCRIPTION + ""));
        items.add(new SelectItem.Data(getString(R.string.chart_menu_update),
                MENU_UPDATE + ""));

        Bundle args = new Bundle();
        args.putString("title", getString(R.string.select_title_menu));
        args.putParcelableArrayList("item", items);
        args.putBoolean("wrap_content", true);
        mDialogTag = "select_menu";
        DialogList dialog = new DialogList();
        dialog.setArguments(args);
        dialog.show(getSupportFragmentManager(), mDialogTag);
    }

    @Override
    public void OnClickMenuIcon(View v) {
        showSelectChartMenuDialog();
    }

    /**
     * Routes a chosen item by mDialogTag, which must be non-null, since a switch on a null String
     * throws. An unknown tag changes nothing but still dismisses and reloads.
     */
    public void selectDialogItem(SelectItem.Data select) {
        int type = -1;
        switch (mDialogTag) {
            case "select_menu":
                type = 0;
                break;
            case "select_minute":
                type = 1;
                break;
            case "select_tagname":
                type = 2;
                break;
            case "select_tag_unit":
                type = 3;
                break;
        }

        switch (type) {
            case 0:
                // Returns early because selectTechnicalMenu dismisses the dialog and decides for
                // itself whether to reload.
                selectTechnicalMenu(Integer.parseInt(select.getValue()));
                return;

            case 1:
                mUnitId = UNIT_MINUTE;
                mUnitCnt = Integer.parseInt(select.getValue());
                break;

            case 2:
                // A new tag always starts at its "latest" tag-unit; prepare then clears the unit
                // label when the spot flag is not 0.
                mTagName = select.getTagname();
                mDispName = select.getDispname();

                mTagUnit = mTagName + getString(R.string.chart_tagunit_latest);
                mUnitName = getString(R.string.chart_tagunit_latest_name);

                mSpotFlag = select.getSpotFlag();
                break;

            case 3:
                // A contract-month choice carries the exact tag-unit in its value and its label in
                // its name.
                mTagUnit = select.getValue();
                mUnitName = select.getName();
                break;
        }

        dismissDialog();

        getData();
    }

    public void selectTechnicalMenu(int menuId) {
        dismissDialog();

        Uri uri;
        switch (menuId) {
            case TECHNICAL_MOVING_AVERAGE:
            case TECHNICAL_RSI:
            case TECHNICAL_STOCHASTIC:
            case TECHNICAL_BOLLINGER:
            case TECHNICAL_ICHIMOKU:
            // default shares this branch, so any unlisted id is stored as mTechnicalId and
            // requested.
            default:
                mTechnicalId = menuId;
                getData();
                break;

            case TECHNICAL_DESCRIPTION:
                // The description page is opened outside the app from a URL made of two string
                // resources.
                uri = Uri.parse(getString(R.string.url_base) + getString(R.string.chart_description_file_name));
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
                break;

            case MENU_UPDATE:
                getData();
                break;
        }
    }

    @SuppressWarnings("unused")
    public void OnClickChartMenuBtn(View v) {
        // The count is reset before the switch, so even unknown button ids leave it at 0; the
        // minute button sets it later through its dialog.
        mUnitCnt = 0;

        switch (v.getId()) {
            case R.id.minute_btn:
                showSelectMinuteDialog();
                return;

            case R.id.day_btn:
                mUnitId = UNIT_DAILY;
                break;

            case R.id.week_btn:
                mUnitId = UNIT_WEEKLY;
                break;

            case R.id.month_btn:
                mUnitId = UNIT_MONTHLY;
                break;

            default:
                return;
        }
        // Only day, week and month reach here and reload; minute waits for the dialog choice.
        dismissDialog();
        getData();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only unit, count and technical id are saved; the tag selection is not stored in this
        // bundle.
        outState.putInt(ARGS_UNIT_ID, mUnitId);
        outState.putInt(ARGS_UNIT_CNT, mUnitCnt);
        outState.putInt(ARGS_TECHNICAL_ID, mTechnicalId);
        super.onSaveInstanceState(outState);
    }
}
