/*
 * Drives home-screen widgets that show up to four selected market items, each with a display name,
 * current value and change. setTagSelectedTagNameList reads the selections from shared preferences
 * and maps each stored tag name to its display name from a JSON master list; setNameList then
 * draws the labels and starts updates through setTimer. Values come either from a Timer whose task
 * posts callApi to a main-thread Handler or, when the stored interval is 0, from a socket stream
 * that onReceive passes to updateBySocket. Both paths end in updateValue, which writes each record
 * into the slot of its tag. Timer, handler, socket, receiver and selections are static, so the
 * four provider classes share one set, and screen-off or a failed fetch stops it through
 * setTimer(context, true).
 */
package jp.co.welrito.pflashad.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.view.View;
import android.widget.RemoteViews;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.welrito.pflashad.BaseActivity;
import jp.co.welrito.pflashad.R;
import jp.co.welrito.pflashad.SplashActivity;
import jp.co.welrito.pflashad.services.MyBroadcastReceiver;
import jp.co.welrito.pflashad.utils.AppUtil;
import jp.co.welrito.pflashad.utils.SocketUtil;
import jp.co.welrito.pflashad.utils.api.ApiClient;
import jp.co.welrito.pflashad.utils.api.ApiInterface;
import jp.co.welrito.pflashad.utils.api.ApiUtil;
import jp.co.welrito.pflashad.utils.items.MarketItem;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * ホーム画面ウィジェット実装処理
 */
public class PflashAdWidget extends AppWidgetProvider {
    /**
     * Extra keys checked by onReceive, which tests only whether a key is present, except
     * INTENT_UPDATE_DATA, whose value is the socket message.
     */
    public final static String INTENT_SCREEN_OFF = "screenOff";
    public final static String INTENT_SCREEN_ON = "screenOn";
    public final static String INTENT_UPDATE_DATA = "updateData";
    public final static String INTENT_UPDATE_ALL = "updateAll";
    /**
     * Method name handed to SocketUtil in connectStart; it matches updateBySocket.
     */
    public final static String METHOD_NAME_UPDATE_BY_SOCKET = "updateBySocket";
    /**
     * Request code for the header's refresh broadcast, kept apart from the activity request code
     * used for the body click.
     */
    private static final int REQUEST_CODE_UPDATE = 1000;

    /**
     * Screen on/off receiver, registered once on the application context in onEnabled and
     * unregistered in onDisabled.
     */
    private static MyBroadcastReceiver mReceiver;
    /**
     * Non-null only while periodic polling runs; setTimer cancels and nulls it before any restart.
     */
    protected static Timer mTimer;
    /**
     * The handler receives the fetches posted by the timer task; the last posted runnable is kept
     * so that setTimer can remove it, and setTimer nulls both when it stops polling.
     */
    protected static volatile Handler mHandler = new Handler();
    protected static volatile Runnable mUpdateRun;
    /**
     * Selected tag names in slot order; an empty string marks an unselected slot, and slot index i
     * picks the i-th entry of each view id array below.
     */
    protected static ArrayList<String> mSelectedTagNameList = new ArrayList<>();
    /**
     * Display names keyed by tag name; the empty tag maps to the unselected label, so every empty
     * slot shows that same text.
     */
    protected static HashMap<String, String> mSelectedNameList = new HashMap<>();

    /**
     * Number of stored slots read from preferences, matching the four entries of each view id
     * array.
     */
    protected static final int ITEM_MAX = 4;

    protected static SocketUtil mSocketUtil = null;

    /**
     * Container view of each slot, made visible when setNameList draws that slot.
     */
    protected int[] mLayoutList = {
            R.id.item_holder_1, R.id.item_holder_2, R.id.item_holder_3, R.id.item_holder_4
    };

    /**
     * Name label of each slot; updateValue also recolors it by circuit-breaker status.
     */
    protected int[] mLabelList = {
            R.id.disp_name_1, R.id.disp_name_2, R.id.disp_name_3, R.id.disp_name_4
    };

    /**
     * Current-value text of each slot.
     */
    protected int[] mCurrentList= {
            R.id.current_1, R.id.current_2, R.id.current_3, R.id.current_4
    };

    /**
     * Change text of each slot, colored by its value in updateValue.
     */
    protected int[] mChangeList = {
            R.id.change_1, R.id.change_2, R.id.change_3, R.id.change_4
    };

    /**
     * ・ウィジェット起動処理
     *
     * @param context Context
     */
    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        // The count spans all four classes, so the receiver is registered only when the first
        // widget of any size is placed; for example, adding a first 2-slot widget beside an
        // existing 1-slot widget gives a count of 2 and returns here.
        if (getAppWidgetCnt(context) > 1) {
            return;
        }
        // Loads the selections so that later setNameList calls have labels to draw.
        setTagSelectedTagNameList(context);

        // The receiver is registered on the application context so that it stays registered after
        // this broadcast is handled.
        mReceiver = new MyBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        context.getApplicationContext().registerReceiver(mReceiver, intentFilter);
        super.onEnabled(context);
    }

    /**
     * タグ・銘柄値を設定
     *
     * @param context Context
     */
    private void setTagSelectedTagNameList(Context context) {
        // Fresh collections each call, so a reload does not append to old selections.
        mSelectedNameList = new HashMap<>();
        mSelectedTagNameList = new ArrayList<>();
        SharedPreferences sharedPreferences = context.getSharedPreferences("pref", Context.MODE_PRIVATE);

        // mst_list holds a JSON array of market items, which Gson turns into the lookup list for
        // display names.
        String mstListJson = sharedPreferences.getString("mst_list", "");
        Type listType = new TypeToken<ArrayList<MarketItem.Data>>() {}.getType();
        ArrayList<MarketItem.Data> list = new GsonBuilder().create().fromJson(mstListJson, listType);
        // Slot i reads widget_tagname_i, for i from 0 to 3. An empty value adds an empty slot; a
        // stored tag adds one slot per matching master item, so a tag missing from the master list
        // adds nothing and the later slots move up one position.
        for (int i = 0; i < ITEM_MAX; i++) {
            String tagName = sharedPreferences.getString("widget_tagname_" + i, "");
            if (StringUtils.isEmpty(tagName)) {
                mSelectedTagNameList.add("");
                mSelectedNameList.put("", context.getString(R.string.form_select_unselected));
            } else {
                for (MarketItem.Data item : list) {
                    if (item.getTagName().equals(tagName)) {
                        mSelectedTagNameList.add(tagName);
                        mSelectedNameList.put(tagName, item.getDispName());
                    }
                }
            }
        }
    }

    /**
     * 定期更新設定処理
     *
     * @param isOff boolean
     * @param context Context
     */
    private void setTimer(Context context, boolean isOff) {
        // Interval in milliseconds for Timer.schedule; a value of 0 selects the socket stream
        // instead of polling.
        SharedPreferences sharedPreferences = context.getSharedPreferences("pref", Context.MODE_PRIVATE);
        int updateTime = sharedPreferences.getInt("widget_update_interval", ApiUtil.WIDGET_UPDATE_INTERVALS_DEFAULT);

        // The running socket and timer are stopped first, so a restart does not leave two update
        // sources.
        if (mSocketUtil != null) {
            mSocketUtil.finish();
            mSocketUtil = null;
        }

        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
            // Removing mUpdateRun drops a fetch that the timer task has posted but that has not
            // yet run.
            mHandler.removeCallbacks(mUpdateRun);
            mHandler = null;
            mUpdateRun = null;
        }

        // Off shows status_off on the widgets of this class and leaves their values as they are.
        if (isOff) {
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget);
            AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
            int[] widgetIds = getAppWidgetIds(context);
            remoteViews.setViewVisibility(R.id.status_off, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.status_on, View.GONE);
            widgetManager.partiallyUpdateAppWidget(widgetIds, remoteViews);
        } else {
            // With an interval of 0, values are pushed over a socket rather than fetched.
            if (updateTime == 0) {
                connectStart(context);
            } else {
                // After the teardown above, mTimer is null here. The task runs at once and then
                // every updateTime milliseconds; with 5000 it fetches now and again every 5 s, and
                // the new handler is bound to the calling thread's looper.
                if (mTimer == null) {
                    mTimer = new Timer();
                    mHandler = new Handler();
                    mTimer.schedule(new UpdateTimerTask(context), 0, updateTime);
                }
            }
        }
    }

    /**
     * ブロードキャスト受信処理
     *
     * @param context Context
     * @param intent Intent
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        // The extras choose the path: a socket message updates values, a refresh or screen-on
        // reloads selections and redraws labels (which restarts updates), and screen-off stops
        // updates.
        if (intent.hasExtra(INTENT_UPDATE_DATA)) {
            updateBySocket(Objects.requireNonNull(intent.getStringExtra(INTENT_UPDATE_DATA)), context);
        } else if (intent.hasExtra(INTENT_UPDATE_ALL) || intent.hasExtra(INTENT_SCREEN_ON)) {
            int[] widgetIds = getAppWidgetIds(context);
            // With no widgets of this class there is nothing to redraw.
            if (widgetIds.length == 0) {
                return;
            }
            setTagSelectedTagNameList(context);
            setNameList(context, widgetIds, true);
        } else if (intent.hasExtra(INTENT_SCREEN_OFF)) {
            setTimer(context, true);
        }
    }

    /**
     * ホーム画面ロード時の呼び出し
     *
     * @param context Context
     * @param appWidgetManager AppWidgetManager
     * @param appWidgetIds int[]
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Redraws from the current static selections without rereading preferences.
        setNameList(context, appWidgetIds, true);
    }

    /**
     * 銘柄名のセット
     *
     * @param context Context
     * @param appWidgetIds int[]
     * @param isFirst boolean
     */
    public int setNameList(Context context, int[] appWidgetIds, boolean isFirst) {
        ArrayList<String> nameList = new ArrayList<>();
        AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);

        // Only the first getCellCnt slots are drawn; a PflashAdWidget3 with four selected tags
        // labels slots 0 to 2.
        int loopCnt = getCellCnt();
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget);
        int i = 0;
        int positiveCnt = 0;
        for (String tagName : mSelectedTagNameList) {
            remoteViews.setViewVisibility(mLayoutList[i], View.VISIBLE);
            nameList.add(mSelectedNameList.get(tagName));
            remoteViews.setTextViewText(mLabelList[i], mSelectedNameList.get(tagName));
            // Counts the selected tags among the drawn slots; slots "" and "X" in a 1-cell widget
            // give 0, so no updates start.
            if (!tagName.equals("")) {
                positiveCnt++;
            }
            i++;
            if (i == loopCnt) {
                break;
            }
        }
        remoteViews.setOnClickPendingIntent(R.id.main_holder, PendingIntent.getActivity(
                context,
                BaseActivity.REQUEST_CODE_WIDGET,
                new Intent(context, SplashActivity.class),
                PendingIntent.FLAG_UPDATE_CURRENT
        ));
        // Tapping the header sends a broadcast carrying INTENT_UPDATE_ALL, the extra that
        // onReceive treats as a reload request.
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        intent.putExtra(INTENT_UPDATE_ALL, true);
        remoteViews.setOnClickPendingIntent(R.id.header_holder, PendingIntent.getBroadcast(
                context,
                REQUEST_CODE_UPDATE,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT
        ));

        // Updates start only when a drawn slot has a tag; otherwise the status views are not set
        // here and any running timer or socket is left as it is.
        if (positiveCnt > 0) {
            remoteViews.setViewVisibility(R.id.status_off, View.GONE);
            remoteViews.setViewVisibility(R.id.status_on, View.VISIBLE);
            setTimer(context, false);
        }
        // A full update replaces the widgets' views, unlike the partial updates used for values.
        widgetManager.updateAppWidget(appWidgetIds, remoteViews);
        return positiveCnt;
    }

    /**
     * ウィジェット継承先のクラスにより表示数を決定する
     *
     * @return int
     */
    protected int getCellCnt() {
        int returnValue;
        // Chooses by runtime class name, so each subclass gets its slot count without overriding:
        // PflashAdWidget3 gives 3, and any other name gives 1.
        switch (getClass().getSimpleName()) {
            case "PflashAdWidget":
                returnValue = 1;
                break;
            case "PflashAdWidget2":
                returnValue = 2;
                break;
            case "PflashAdWidget3":
                returnValue = 3;
                break;
            case "PflashAdWidget4":
                returnValue = 4;
                break;
            default:
                returnValue = 1;
        }
        return returnValue;
    }

    /**
     * APIからデータ取得
     *
     * @param context Context
     */
    private void callApi(Context context) {
        int[] appWidgetIds = getAppWidgetIds(context);
        // With no widgets of this class left, updates are stopped instead of fetching.
        if (appWidgetIds.length == 0) {
            setTimer(context, true);
            return;
        }
        HashMap<String, String> postData = new HashMap<>();
        // Keys are numbered from 1 and include empty slots: tags "A", "", "B" post tagname1=A,
        // tagname2=, tagname3=B.
        int i = 1;
        for(String tagName : mSelectedTagNameList) {
            postData.put("tagname" + i, tagName);
            i++;
        }
        ApiInterface apiInterface = ApiClient.getClient(context).create(ApiInterface.class);
        Call<MarketItem> call = apiInterface.getWidgetData(postData);

        // updateEachWidgetValue gets data only for a successful HTTP response whose result code is
        // API_RESULT_OK; every other outcome, including failure, passes null.
        call.enqueue(new Callback<MarketItem>() {
            @Override
            public void onResponse(Call<MarketItem> call, Response<MarketItem> response) {
                if (response.isSuccessful() && response.body() != null && response.body().getResultCode() == ApiUtil.API_RESULT_OK) {
                    updateEachWidgetValue(context, response.body().getData());
                } else {
                    updateEachWidgetValue(context, null);
                }
            }

            @Override
            public void onFailure(Call<MarketItem> call, Throwable t) {
                updateEachWidgetValue(context, null);
            }
        });
    }

    /**
     * ソケット通信からデータを取得してウィジェットを更新する
     *
     * @param message String
     * @param context Context
     */
    public void updateBySocket(String message, Context context) {
        // A trimmed message of exactly "**" changes nothing.
        if (message.trim().equals("**")) {
            return;
        }

        ArrayList<MarketItem.Data> data = new ArrayList<>();
        MarketItem.Data record = (new MarketItem()).new Data();

        // A trimmed "***" becomes one record with every field empty; updateValue then writes empty
        // current and change text into the first unselected slot, if there is one.
        if (message.trim().equals("***")) {
            record.setTagName("");
            record.setCurrent("");
            record.setChange("");
            record.setCircuitBreaker("");
            record.setCbStatus("");
        } else {
            // Otherwise the fields are tab-separated: 0 tag, 2 current, 3 change, 4
            // circuit-breaker flag, 5 its status, with field 1 not read. Fewer than six fields, or
            // a tag that is not selected, ends without an update.
            String[] messageList = message.split("\\t");
            if (messageList.length < 6) {
                return;
            }
            record.setTagName(messageList[0].trim());
            if (mSelectedTagNameList.indexOf(record.getTagName()) == -1) {
                return;
            }
            record.setCurrent(messageList[2].trim());
            record.setChange(messageList[3].trim());
            record.setCircuitBreaker(messageList[4].trim());
            record.setCbStatus(messageList[5].trim());
        }
        data.add(record);

        // Only widgets of this class are updated, while API results go to all four classes.
        updateValue(context, getAppWidgetIds(context), data);
    }

    /**
     * ウィジェットの値を更新する
     *
     * @param context Context
     * @param data ArrayList
     */
    private void updateEachWidgetValue(Context context, ArrayList<MarketItem.Data> data) {
        // API results go to the widgets of all four classes.
        int[] appWidgetIds = getAllAppWidgetIds(context);
        updateValue(context, appWidgetIds, data);
        // On failure the values stay as they are, because updateValue ignores null, and a
        // screen-off broadcast is sent, which onReceive handles by stopping updates.
        if (data == null) {
            Intent closeIntent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            closeIntent.putExtra(INTENT_SCREEN_OFF, true);
            context.sendBroadcast(closeIntent);
        }
    }

    /**
     * ウィジェットの値を更新する
     *
     * @param context Context
     * @param appWidgetIds int[]
     * @param data ArrayList
     */
    private void updateValue(Context context, int[] appWidgetIds, ArrayList<MarketItem.Data> data) {
        // Null data comes from a failed fetch, so nothing is drawn.
        if (appWidgetIds.length == 0 || data == null) {
            return;
        }
        AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget);
        // At most getCellCnt records are applied, and the loop stops at the first record whose tag
        // is not selected.
        int loopIndex = getCellCnt();
        int i = 0;
        for (MarketItem.Data item : data) {
            if (loopIndex <= i) {
                break;
            }
            // Each record goes to the slot of its tag, not to its position in data, so records can
            // arrive in any order.
            int number = mSelectedTagNameList.indexOf(item.getTagName());

            if (number == -1) {
                break;
            }
            if (data.size() <= i){
                remoteViews.setTextViewText(mCurrentList[number], "");
                remoteViews.setTextViewText(mChangeList[number], "");
            } else {
                // "#" in a field keeps the text already shown; a new change value also sets its
                // color through AppUtil.getColorByValue.
                if (!item.getCurrent().equals("#")) {
                    remoteViews.setTextViewText(mCurrentList[number], item.getCurrent());
                }
                if (!item.getChange().equals("#")) {
                    remoteViews.setTextViewText(mChangeList[number], item.getChange());
                    remoteViews.setTextColor(
                                mChangeList[number],
                            AppUtil.getColor(context, AppUtil.getColorByValue(item.getChange()))
                    );
                }
                // A circuit-breaker flag of "*" or "D" colors the name by cb status, any other
                // value except "#" resets it to text_base, and null or "#" leaves the color
                // unchanged.
                if (item.getCircuitBreaker() != null && !item.getCircuitBreaker().equals("#")) {
                    if (item.getCircuitBreaker().equals("*") || item.getCircuitBreaker().equals("D")) {
                        int cbColor = AppUtil.getColor(context, AppUtil.getColorByCb(item.getCbStatus()));
                        remoteViews.setTextColor(mLabelList[number], cbColor);
                    } else {
                        remoteViews.setTextColor(
                                mLabelList[number],
                                AppUtil.getColor(context, R.color.text_base)
                        );
                    }
                }
            }
            i++;
        }
        // The partial update changes only the texts and colors set here, so the labels and click
        // handlers from setNameList are kept.
        widgetManager.partiallyUpdateAppWidget(appWidgetIds, remoteViews);
        widgetManager.notifyAppWidgetViewDataChanged(appWidgetIds, R.id.root_holder);
    }

    /**
     * ウィジェットが全てから無くなった時の処理
     *
     * @param context Context
     */
    @Override
    public void onDisabled(Context context) {
        // Both checks below count all four classes, so the shared updates and the receiver stop
        // only once no widget of any size remains.
        int[] ids = getAllAppWidgetIds(context);

        if (ids.length == 0) {
            setTimer(context, true);
        }
        if (getAppWidgetCnt(context) == 0 && mReceiver != null) {
            context.getApplicationContext().unregisterReceiver(mReceiver);
            mReceiver = null;
            mSelectedTagNameList = new ArrayList<>();
            mSelectedNameList = new HashMap<>();
        }
    }

    /**
     * ウィジェットのIDを取得する
     *
     * @param context Context
     * @return int[]
     */
    private int[] getAppWidgetIds(Context context) {
        // Returns ids for the runtime class only, so a PflashAdWidget2 sees just 2-slot widgets.
        ComponentName widgetCom = new ComponentName(context, this.getClass());
        return AppWidgetManager.getInstance(context).getAppWidgetIds(widgetCom);
    }

    /**
     * すべてのウィジェットのIDを取得する
     *
     * @param context Context
     * @return int[]
     */
    private int[] getAllAppWidgetIds(Context context) {
        int[] ids1 = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, PflashAdWidget.class));
        int[] ids2 = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, PflashAdWidget2.class));
        int[] ids3 = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, PflashAdWidget3.class));
        int[] ids4 = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, PflashAdWidget4.class));
        // Concatenates in class order; with 1, 0, 2 and 0 ids, class 3's ids start at offset 1 and
        // the total length is 3.
        int[] ids = new int[ids1.length + ids2.length + ids3.length + ids4.length];

        System.arraycopy(ids1, 0, ids, 0, ids1.length);
        System.arraycopy(ids2, 0, ids, ids1.length, ids2.length);
        System.arraycopy(ids3, 0, ids, ids1.length + ids2.length, ids3.length);
        System.arraycopy(ids4, 0, ids, ids1.length + ids2.length + ids3.length, ids4.length);
        return ids;
    }

    /**
     * ウィジェットの設置数を取得する
     *
     * @param context Context
     * @return int
     */
    private int getAppWidgetCnt(Context context) {
        // Total across the four classes; onEnabled and onDisabled use it to act only for the first
        // and the last widget.
        return AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, PflashAdWidget.class)).length
                + AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, PflashAdWidget2.class)).length
                + AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, PflashAdWidget3.class)).length
                + AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, PflashAdWidget4.class)).length;
    }

    /**
     * 定期更新処理
     */
    class UpdateTimerTask extends TimerTask {
        /**
         * Context kept from setTimer for the fetch.
         */
        private Context mContext;
        UpdateTimerTask(Context context) {
            mContext = context;
        }
        @Override
        public void run() {
            // setTimer may cancel the timer and null the handler on the main thread meanwhile,
            // so each shared field is read once.
            Handler handler = mHandler;
            // The fetch runs on the handler's thread, not on the Timer thread, and storing the
            // runnable lets setTimer remove it while it is still queued.
            Runnable updateRun = () -> callApi(mContext);
            mUpdateRun = updateRun;
            if (handler != null) {
                handler.post(updateRun);
            }
        }
    }

    /**
     * ソケット通信開始
     *
     * @param context Context
     */
    private void connectStart(Context context) {
        // Only one socket at a time; setTimer clears mSocketUtil before calling here.
        if (mSocketUtil != null) {
            return;
        }
        // Each non-empty tag is followed by four spaces, and tags are joined by one space: tags A
        // and B give "A     B    ", with five spaces between them.
        String tagNames = "";
        for (String tagName : mSelectedTagNameList) {
            if (tagName.equals("")) {
                continue;
            }
            tagNames += (tagNames.equals("") ? "" : " ") + tagName + "    ";
        }
        // Host and port come from string resources, and the port text must parse as an int.
        mSocketUtil = new SocketUtil(
                context.getString(R.string.telegram_host),
                Integer.parseInt(context.getString(R.string.telegram_port_widget)),
                METHOD_NAME_UPDATE_BY_SOCKET,
                context,
                tagNames
        );
        mSocketUtil.start();
    }
}
