/*
 * Base screen for the app's activities: it restores the selected brand (tag name, unit, display
 * name, spot flag, url) and the open dialog's tag from saved state or from the launching intent's
 * "args" bundle, and writes them back when state is saved. On each resume it either sends the user
 * to the market screen, when an inquiry screen has no stored auth result, or calls start().
 * start() clears the remembered brand and, depending on which views the layout has, begins
 * repeating FX quote polling, repeating FX marquee text, or a single news marquee fetch.
 * mDialogTag is shared by the dialog helpers: each one records the tag it shows, and dismissal
 * looks the fragment up by that tag. Click handlers route the footer, reload and menu buttons, and
 * two list dialogs are built from cached master data or from a contract-month request.
 */
package jp.co.welrito.pflashad;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import jp.co.welrito.pflashad.services.LogIntentService;
import jp.co.welrito.pflashad.utils.api.ApiClient;
import jp.co.welrito.pflashad.utils.api.ApiInterface;
import jp.co.welrito.pflashad.utils.api.ApiUtil;
import jp.co.welrito.pflashad.utils.dialog.DialogBase;
import jp.co.welrito.pflashad.utils.dialog.DialogList;
import jp.co.welrito.pflashad.utils.items.ContractMonthItem;
import jp.co.welrito.pflashad.utils.items.FxItem;
import jp.co.welrito.pflashad.utils.items.MarketItem;
import jp.co.welrito.pflashad.utils.items.MarqueeItem;
import jp.co.welrito.pflashad.utils.items.SelectItem;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BaseActivity extends AppCompatActivity {

    protected String TAG = "Pflash";
    /**
     * Keys used both in the launching intent's "args" bundle and in the saved instance state, so
     * onCreate reads either source the same way.
     */
    public static String BUNDLE_ARGS_NAME = "args";
    public static String ARGS_TAGNAME = "tagname";
    public static String ARGS_TAGUNIT = "tagunit";
    public static String ARGS_DISPNAME = "dispname";
    public static String ARGS_UNITNAME = "unitname";
    public static String ARGS_SPOT_FLAG = "spotFlag";
    public static String ARGS_URL = "url";
    public static String ARGS_DIALOG_TAG = "dialog_tag";
    public static final int REQUEST_CODE_WIDGET = 999;

    /**
     * Current brand selection: filled in onCreate, written to preferences by saveSelectBrandData
     * and to the saved state by onSaveInstanceState.
     */
    protected String mTagName;
    protected String mTagUnit;
    protected int mSpotFlag;
    protected String mDispName;
    protected String mUnitName;
    protected String mUrl;
    /**
     * False unless a subclass sets it; when true and "auth_result" is not true in preferences,
     * onResume leaves for MarketActivity instead of calling start().
     */
    protected boolean mInquiryFlag;

    /**
     * Fragment tag of the last dialog shown, empty when none is recorded; it is saved and restored
     * with the state so dismissDialog can still find that dialog after the activity is recreated.
     */
    protected String mDialogTag = "";
    /**
     * 5000 ms, so the FX quotes are requested every 5 seconds while the screen is resumed.
     */
    private final int FX_UPDATE_SPAN = 5000;
    /**
     * 30 * 1000 = 30000 ms, the refresh period of the FX marquee on the news screens.
     */
    private final int MARQUEE_FX_UPDATE_SPAN = 30 * 1000;

    /**
     * Created on the main thread with the activity, so posted runnables run there and can touch
     * views directly.
     */
    private Handler mHandler = new Handler();
    /**
     * The repeating task that is scheduled now, FX or marquee; kept so onPause and the next
     * start() can remove it.
     */
    private Runnable mFxRun;

    public BaseActivity() {
        mInquiryFlag = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Saved state wins over the intent, because after recreation it holds the values current
        // at save time rather than the launch arguments.
        Bundle bd = savedInstanceState;
        if (bd == null) {
            bd = getIntent().getBundleExtra(BUNDLE_ARGS_NAME);
        }
        // With neither bundle the fields keep their defaults: null strings, spot flag 0 and an
        // empty mDialogTag.
        if (bd != null) {
            mTagName = bd.getString(ARGS_TAGNAME, "");
            mTagUnit = bd.getString(ARGS_TAGUNIT, "");
            mDispName = bd.getString(ARGS_DISPNAME, "");
            mUnitName = bd.getString(ARGS_UNITNAME, "");
            mSpotFlag = bd.getInt(ARGS_SPOT_FLAG, 0);
            mUrl = bd.getString(ARGS_URL, "");
            mDialogTag = bd.getString(ARGS_DIALOG_TAG, "");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        SharedPreferences sp = getSharedPreferences("pref", MODE_PRIVATE);
        // Checked before start(), so an unauthenticated inquiry screen starts no polling; if
        // MarketActivity is already in the task, CLEAR_TOP closes the screens above it, this one
        // included.
        if (mInquiryFlag && ! sp.getBoolean("auth_result", false)) {
            showProgress();
            Intent intent = new Intent(getApplicationContext(), MarketActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            return;
        }
        start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the repeating refresh while the screen is hidden; start() from onResume schedules
        // it again.
        if (mHandler != null && mFxRun != null) {
            mHandler.removeCallbacks(mFxRun);
        }
    }

    protected void start() {
        // Clears the remembered brand on every start; only saveSelectBrandData writes these keys
        // back, so they hold a brand only when a screen calls it after start().
        SharedPreferences sp = getSharedPreferences("pref", MODE_PRIVATE);
        final SharedPreferences.Editor editor = sp.edit();
        editor.putString("last_show_tagname", "");
        editor.putString("last_show_tag_dispname", "");
        editor.putInt("last_show_tag_spot_flag", 0);
        editor.apply();
        // A reload starts over, so the runnable posted by the previous start() is removed first.
        if (mFxRun != null) {
            mHandler.removeCallbacks(mFxRun);
        }
        // The layout picks the mode: an FX label means FX polling every 5 s; a marquee on the news
        // or news detail screen means FX marquee text every 30 s; any other case reaches the
        // single news marquee call below, which returns at once when there is no marquee view.
        if (findViewById(R.id.fx_label_usdjpy) != null) {
            mFxRun = new Runnable() {
                public void run() {
                    setFx();
                    // The runnable reposts itself right after sending its request, not after the
                    // answer, so polls keep a fixed 5 s rhythm whatever the response time.
                    mHandler.postDelayed(this, FX_UPDATE_SPAN);
                }
            };
            // post instead of postDelayed makes the first quote request at once.
            mHandler.post(mFxRun);
        } else if (findViewById(R.id.marquee) != null) {
            Context context = findViewById(R.id.marquee).getContext();
            // The simple class name of the marquee's context is compared to decide whether this is
            // one of the two news screens.
            String name = context.getClass().getSimpleName();
            if (name.equals(NewsActivity.class.getSimpleName()) || name.equals(NewsDetailActivity.class.getSimpleName())) {
                mFxRun = new Runnable() {
                    public void run() {
                        setMarquee(ApiUtil.MARQUEE_TYPE_FX);
                        mHandler.postDelayed(this, MARQUEE_FX_UPDATE_SPAN);
                    }
                };
                mHandler.post(mFxRun);
                // Returns here so the news marquee below does not overwrite the FX text the
                // runnable fills in.
                return;
            }
        }
        setMarquee(ApiUtil.MARQUEE_TYPE_NEWS);
    }

    protected void reload() {
        // Reached from OnClickReload; running start() again clears the remembered brand and
        // restarts the refresh.
        start();
    }

    protected void dismissDialog() {
        // When no fragment has this tag, because it is already closed or was never shown, the tag
        // is kept as it is.
        DialogFragment dialog = (DialogFragment) getSupportFragmentManager().findFragmentByTag(mDialogTag);
        if (dialog != null) {
            dialog.dismiss();
            mDialogTag = "";
        }
    }

    public void showDialog(String dialogType, Bundle args) {
        // Recorded before the add so dismissDialog and OnClickDialogPositiveBtn target this
        // dialog; a later show overwrites it, so only the newest dialog is reachable this way.
        mDialogTag = dialogType;
        DialogBase dialog = new DialogBase();
        dialog.setArguments(args);
        // Also called from responses, which may arrive after the screen saved its state.
        getSupportFragmentManager().beginTransaction().add(dialog, mDialogTag).commitAllowingStateLoss();
    }

    protected void showDialog(final String dialogType, final String message, final boolean cancelable) {
        Bundle args = new Bundle();
        // A message dialog whose positive button uses the close label; cancelable is passed
        // through to the dialog's arguments.
        args.putString("message", message);
        args.putInt("positiveId", R.string.close_btn);
        args.putInt("negativeId", DialogBase.VIEW_GONE);
        args.putBoolean("cancelable", cancelable);
        showDialog(dialogType, args);
    }

    protected void showProgress() {
        // Both views are optional in layouts, hence the null checks; the footer goes INVISIBLE,
        // not GONE, so it keeps its space and the layout does not shift.
        if (findViewById(R.id.progress) != null) {
            findViewById(R.id.progress).setVisibility(View.VISIBLE);
        }
        if (findViewById(R.id.footer_menu_holder) != null) {
            findViewById(R.id.footer_menu_holder).setVisibility(View.INVISIBLE);
        }
    }

    protected void dismissProgress() {
        if (findViewById(R.id.progress) != null) {
            findViewById(R.id.progress).setVisibility(View.GONE);
        }
        if (findViewById(R.id.footer_menu_holder) != null) {
            findViewById(R.id.footer_menu_holder).setVisibility(View.VISIBLE);
        }
    }

    public void OnClickDialogPositiveBtn(View view) {
        // Copied first because dismissDialog empties mDialogTag when it finds the dialog. Example:
        // tag "error" is copied, the dialog is dismissed, then the switch finishes the screen; tag
        // "select_tagname" matches no case and only the dialog closes.
        String dialogType = mDialogTag;
        dismissDialog();
        switch (dialogType) {
            // エラーダイアログの場合は画面を閉じる
            case "reg_error":
            case "error":
                finish();
                break;
        }
    }

    public void OnClickDialogNegativeBtn(View view) {
        dismissDialog();
    }

    public void showToast(String str) {
        Toast.makeText(getApplicationContext(), str, Toast.LENGTH_SHORT).show();
    }

    protected void sendLog(String name) {
        // The screen name goes to LogIntentService in the "screen_name" extra.
        Intent intent = new Intent(getApplicationContext(), LogIntentService.class);
        intent.putExtra("screen_name", name);
        startService(intent);
    }

    private void setFx() {
        // Called by the 5 s runnable, building a new client and request each time; Retrofit on
        // Android delivers the callbacks on the main thread, so the views are set directly.
        Call<FxItem> call = ApiClient.getClient(getApplicationContext()).create(ApiInterface.class).getFx("GetFx");
        call.enqueue(new Callback<FxItem>() {
            @Override
            public void onResponse(Call<FxItem> call, Response<FxItem> response) {
                // Anything but an HTTP success with a body whose result code is API_RESULT_OK
                // clears all six FX fields.
                if (response.isSuccessful() && response.body() != null && response.body().getResultCode() == ApiUtil.API_RESULT_OK) {
                    for (FxItem.Data data : response.body().getData()) {
                        TextView valueView;
                        TextView timeView;
                        // Only the three known pairs are shown; any other type is skipped with
                        // continue, and its entry changes nothing.
                        switch (data.getType()) {
                            case "usdjpy":
                                valueView = findViewById(R.id.fx_value_usdjpy);
                                timeView = findViewById(R.id.fx_time_usdjpy);
                                break;
                            case "eurjpy":
                                valueView = findViewById(R.id.fx_value_eurjpy);
                                timeView = findViewById(R.id.fx_time_eurjpy);
                                break;
                            case "eurusd":
                                valueView = findViewById(R.id.fx_value_eurusd);
                                timeView = findViewById(R.id.fx_time_eurusd);
                                break;
                            default:
                                continue;
                        }
                        // The format string receives bid first, then ask.
                        valueView.setText(String.format(getString(R.string.fx_value_form), data.getBid(), data.getAsk()));
                        timeView.setText(data.getTime());
                    }
                } else {
                    reset();
                }

            }

            @Override
            public void onFailure(Call<FxItem> call, Throwable t) {
                reset();
            }
            // Empties the value and the time of every pair, so quotes from an earlier poll do not
            // stay on screen after a failed one.
            private void reset() {
                ((TextView) findViewById(R.id.fx_value_usdjpy)).setText("");
                ((TextView) findViewById(R.id.fx_value_eurjpy)).setText("");
                ((TextView) findViewById(R.id.fx_value_eurusd)).setText("");
                ((TextView) findViewById(R.id.fx_time_usdjpy)).setText("");
                ((TextView) findViewById(R.id.fx_time_eurjpy)).setText("");
                ((TextView) findViewById(R.id.fx_time_eurusd)).setText("");
            }
        });
    }

    /**
     * no selects the marquee content; start() passes MARQUEE_TYPE_FX or MARQUEE_TYPE_NEWS.
     */
    public void setMarquee(final int no) {
        if (findViewById(R.id.marquee) == null) {
            return;
        }
        Call<MarqueeItem> call = ApiClient.getClient(getApplicationContext()).create(ApiInterface.class).getMarquee("GetMarquee", no);
        call.enqueue(new Callback<MarqueeItem>() {
            @Override
            public void onResponse(Call<MarqueeItem> call, Response<MarqueeItem> response) {
                TextView tv = findViewById(R.id.marquee);
                // Unlike setFx, no result code is checked; any successful response with a body is
                // shown.
                if (response.isSuccessful() && response.body() != null) {
                    tv.setText(response.body().getData());
                    // A TextView set to marquee ellipsizing scrolls only while selected.
                    tv.setSelected(true);
                } else {
                    tv.setText("");
                }
            }

            @Override
            public void onFailure(Call<MarqueeItem> call, Throwable t) {
                TextView tv = findViewById(R.id.marquee);
                tv.setText("");
            }
        });
    }

    public void showSelectBrandDialog() {
        // "mst_list" holds a JSON list of brands stored in preferences; when it is empty, no list
        // can be built and a network error toast is shown instead.
        String strMstList = getSharedPreferences("pref", MODE_PRIVATE).getString("mst_list", "");
        if (StringUtils.isEmpty(strMstList)) {
            Toast.makeText(getApplicationContext(), R.string.error_api_network, Toast.LENGTH_SHORT).show();
            return;
        }
        Type listType = new TypeToken<ArrayList<MarketItem.Data>>(){}.getType();
        // Only fields marked with @Expose are read from the JSON.
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        ArrayList<MarketItem.Data> mstList = gson.fromJson(strMstList, listType);

        ArrayList<SelectItem.Data> dataList = new ArrayList<>();
        // True only when this activity is ContractMonthActivity.
        boolean isHistory = getClass().getSimpleName().equals(ContractMonthActivity.class.getSimpleName());

        for(MarketItem.Data data: mstList) {
            if (isHistory && data.getSpotFlag() == ApiUtil.CONTRACTMONTH_SPOT) {
                // ContractMonthActivity ではスポット銘柄を除く
                continue;
            }
            // The display name serves both as the label and as dispname, and the tag name both as
            // value and as tagname, so a chosen row carries the whole brand.
            SelectItem.Data d = new SelectItem.Data();
            d.setName(data.getDispName());
            d.setValue(data.getTagName());
            d.setDispname(data.getDispName());
            d.setTagname(data.getTagName());
            d.setSpotFlag(data.getSpotFlag());
            dataList.add(d);
        }

        Bundle bundle = new Bundle();
        bundle.putString("title", getString(R.string.select_title_brand));
        bundle.putParcelableArrayList("item", dataList);

        mDialogTag = "select_tagname";

        DialogList dialog = new DialogList();
        dialog.setArguments(bundle);
        // show() commits normally, as this runs right away from a user action while the screen is
        // active.
        dialog.show(getSupportFragmentManager(), mDialogTag);
    }

    public void showSelectTagUnitDialog(String tagname, int spotFlag) {
        // Asks the server for the contract months of the given tagname and spotFlag; each returned
        // entry becomes one row of the list.
        Call<ContractMonthItem> call = ApiClient.getClient(this).create(ApiInterface.class)
                .getCmList("getContractMonth", 0, tagname, spotFlag);
        call.enqueue(new Callback<ContractMonthItem>() {
            @Override
            public void onResponse(Call<ContractMonthItem> call, Response<ContractMonthItem> response) {
                // An empty list is handled like a failed response, so no empty dialog is opened.
                if (! response.isSuccessful() || response.body() == null || response.body().getData().size() == 0) {
                    showToast(getString(R.string.error_api_server));
                    return;
                }

                ArrayList<SelectItem.Data> dataList = new ArrayList<>();
                for(ContractMonthItem.Data data: response.body().getData()) {
                    SelectItem.Data d = new SelectItem.Data();
                    d.setName(data.getTagnameFmt());
                    d.setValue(data.getTagnameLong());
                    d.setDispname(data.getDispname());
                    // The spot flag arrives as a string and is parsed to an int here.
                    d.setSpotFlag(Integer.parseInt(data.getSpotFlag()));
                    d.setTagname(data.getTagname());
                    dataList.add(d);
                }

                Bundle bundle = new Bundle();
                bundle.putString("title", getString(R.string.select_title_contract_month));
                bundle.putParcelableArrayList("item", dataList);

                mDialogTag = "select_tag_unit";

                DialogList dialog = new DialogList();
                dialog.setArguments(bundle);
                // The response may come after the screen went to the background and saved its
                // state; the dialog is then still added and shows when the screen returns.
                getSupportFragmentManager().beginTransaction().add(dialog, mDialogTag).commitAllowingStateLoss();
            }

            @Override
            public void onFailure(Call<ContractMonthItem> call, Throwable t) {
                showToast(getString(R.string.error_api_network));
            }
        });
    }

    public void OnClickFooterMenu(View v) {

        // The footer view's context is used to learn, by simple class name, whether the tapped tab
        // belongs to the screen now shown.
        Context ctx = v.getContext();
        String name = ctx.getClass().getSimpleName();
        Intent intent;

        switch (v.getId()) {
            case R.id.footer_menu_top:
                // トップページへ
                intent = new Intent(getApplicationContext(), MarketActivity.class);
                // When the tapped tab is the current screen, that screen is finished before the
                // new intent is started.
                if (name.equals(MarketActivity.class.getSimpleName())) {
                    MarketActivity a = (MarketActivity) ctx;
                    a.finish();
                }
                break;
            case R.id.footer_menu_chart:
                intent = new Intent(getApplicationContext(), ChartActivity.class);
                // いま居るActivityを閉じる
                if (name.equals(ChartActivity.class.getSimpleName())) {
                    ChartActivity a= (ChartActivity) ctx;
                    a.finish();
                }
                break;
            case R.id.footer_menu_news:
                intent = new Intent(getApplicationContext(), NewsActivity.class);
                if (name.equals(NewsActivity.class.getSimpleName())) {
                    NewsActivity a = (NewsActivity) ctx;
                    a.finish();
                } else if (name.equals(NewsDetailActivity.class.getSimpleName())) {
                    NewsDetailActivity a = (NewsDetailActivity) ctx;
                    a.finish();
                }
                break;
            case R.id.footer_menu_inquiry:
                SharedPreferences sp = getSharedPreferences("pref", MODE_PRIVATE);
                // The inquiry tab opens the menu only when "auth_result" is stored as true, and
                // the login screen otherwise.
                if (sp.getBoolean("auth_result", false)) {
                    intent = new Intent(getApplicationContext(), InquiryMenuActivity.class);
                    if (name.equals(InquiryMenuActivity.class.getSimpleName())) {
                        InquiryMenuActivity a = (InquiryMenuActivity) ctx;
                        a.finish();
                    }
                } else {
                    intent = new Intent(getApplicationContext(), InquiryLoginActivity.class);
                    if (name.equals(InquiryLoginActivity.class.getSimpleName())) {
                        InquiryLoginActivity a = (InquiryLoginActivity) ctx;
                        a.finish();
                    }
                }
                break;
            default:
                // Any other view id opens nothing.
                return;
        }
        // SINGLE_TOP reuses the target when it is already at the top of the task instead of
        // stacking a second copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    public void OnClickReload(View v) {
        reload();
    }

    public void OnClickMenuIcon(View v) {
        Intent intent = new Intent(getApplicationContext(), MenuActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    /**
     * Persists the current brand as the last one shown; start() clears these same three keys.
     */
    protected void saveSelectBrandData() {
        final SharedPreferences sp = getSharedPreferences("pref", MODE_PRIVATE);
        final SharedPreferences.Editor editor = sp.edit();
        editor.putString("last_show_tagname", mTagName);
        editor.putString("last_show_tag_dispname", mDispName);
        editor.putInt("last_show_tag_spot_flag", mSpotFlag);
        editor.apply();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Writes the same keys onCreate reads, so a recreated activity takes its values from here
        // rather than from the intent.
        outState.putString(ARGS_TAGNAME, mTagName);
        outState.putString(ARGS_TAGUNIT, mTagUnit);
        outState.putString(ARGS_DISPNAME, mDispName);
        outState.putString(ARGS_UNITNAME, mUnitName);
        outState.putInt(ARGS_SPOT_FLAG, mSpotFlag);
        outState.putString(ARGS_URL, mUrl);
        outState.putString(ARGS_DIALOG_TAG, mDialogTag);
        super.onSaveInstanceState(outState);
    }
}
