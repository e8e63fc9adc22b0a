/*
 * Shows a 20-row order book of sell and buy quotes plus price indicators for the selected
 * contract, fed by telegrams from a socket. On resume it resolves the contract unit, fetching the
 * contract-month list when none is set, builds the rows once and opens a SocketUtil whose lines
 * reach updateQuotation(String). Tab-split telegrams starting with "1" update book rows, and those
 * starting with "2" update open, high, low, current and other indicators. mQuoteList carries the
 * last volume per price between telegrams so that volume changes can flash. The socket is closed
 * in onPause and onDestroy and recreated on the next resume.
 */
package jp.co.welrito.pflashad;

import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import jp.co.welrito.pflashad.utils.AnimationUtil;
import jp.co.welrito.pflashad.utils.AppUtil;
import jp.co.welrito.pflashad.utils.SocketUtil;
import jp.co.welrito.pflashad.utils.api.ApiClient;
import jp.co.welrito.pflashad.utils.api.ApiInterface;
import jp.co.welrito.pflashad.utils.api.ApiUtil;
import jp.co.welrito.pflashad.utils.items.ContractMonthItem;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class QuotationActivity extends AuthAppActivity {

    /**
     * Null whenever no socket is open; connectStart creates one only while this is null, and
     * onPause and onDestroy finish it and reset it to null so a later resume opens a fresh one.
     */
    private SocketUtil mSocketUtil = null;
    /**
     * Rows 0–9 hold sell quotes and rows 10–19 buy quotes; the price-column loops and the sell and
     * buy position formulas assume exactly this count.
     */
    private final int LINE_CNT = 20;
    /**
     * True while all rows are shown, false while only rows 5–14 are; only mHolderListener flips
     * it.
     */
    private boolean mViewFull = false;
    /**
     * Maps a price string to the last non-empty volume seen for it, shared by sell and buy rows; a
     * price already present lets the next update for it compare volumes and flash up or down.
     */
    private Map<String, String> mQuoteList = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quotation);
    }

    /**
     * ログを送信する.
     */
    private void sendLog() {
        String logTitle = getString(R.string.activity_title_quotation) + " - " + mDispName + "（" + mTagUnit + "）";
        sendLog(logTitle);
    }

    /**
     * 画面描画.
     */
    private void setMainView() {
        //参照ユニット名
        mUnitName = mSpotFlag == ApiUtil.CONTRACTMONTH_SPOT ? "　" : mTagUnit.substring(7, 9) + "/" + mTagUnit.substring(9, 11);
        ((TextView) findViewById(R.id.contract_unit)).setText(mUnitName);

        // The unit label set just before takes characters 7–8 and 9–10 of a non-spot mTagUnit, so
        // it must be at least 11 characters long. Rows are inflated only while the holder has
        // fewer than LINE_CNT children, so repeated resumes reuse the existing rows instead of
        // appending more.
        LinearLayout holder = findViewById(R.id.quotation_holder);
        //気配値
        if (holder.getChildCount() < LINE_CNT) {
            //気配値ホルダーにonClickリスナをセット
            holder.setOnClickListener(mHolderListener);
            LayoutInflater layoutInflater = (LayoutInflater) getSystemService(
                    LAYOUT_INFLATER_SERVICE);

            // Backgrounds alternate by index: even indices get list_item_odd and odd ones
            // list_item_even, so row 5, the first visible row, starts on list_item_even.
            for (int idx = 0; idx < LINE_CNT; idx++) {
                int listItem = idx % 2 == 0 ? R.drawable.list_item_odd : R.drawable.list_item_even;
                LinearLayout layout = (LinearLayout) layoutInflater.inflate(R.layout.list_item_quotation, null);
                layout.setBackgroundResource(listItem);

                //初期表示（5〜14行目の計10行）以外は非表示
                if (idx < 5 || idx > 14) {
                    // Only rows 5–14 start visible, that is the five sell rows 5–9 nearest the
                    // middle and the five buy rows 10–14; rows 0–4 and 15–19 stay gone until the
                    // holder is tapped.
                    layout.setVisibility(View.GONE);
                }
                holder.addView(layout);
            }
        }

        //socket開始
        connectStart();
    }

    // 気配値ホルダーのタップで全表示と折りたたみを切り替える
    View.OnClickListener mHolderListener = (View v) -> {
        // The listener is set on the holder itself, and View.findViewById returns the view when
        // its own id matches, so holder here is v.
        LinearLayout holder = v.findViewById(R.id.quotation_holder);

        //気配値全表示を折りたたみへ
        if (mViewFull) {
            // Collapsing hides rows 0–4 and 15 onward and gives rows 5–14 back the initial
            // striping, where even indices use list_item_odd.
            mViewFull = false;
            int listItem;
            for (int idx = 0; idx < 5; idx++) {
                //気配値を非表示に
                holder.getChildAt(idx).setVisibility(View.GONE);
                AnimationUtil.setTapAnimation(holder.getChildAt(idx));
            }
            for (int idx = 5; idx < 15; idx++) {
                listItem = idx % 2 == 0 ? R.drawable.list_item_odd : R.drawable.list_item_even;
                holder.getChildAt(idx).setBackgroundResource(listItem);
                AnimationUtil.setTapAnimation(holder.getChildAt(idx));
            }
            for (int idx = 15; idx < holder.getChildCount(); idx++) {
                //気配値を非表示に
                holder.getChildAt(idx).setVisibility(View.GONE);
                AnimationUtil.setTapAnimation(holder.getChildAt(idx));
            }
            //気配値を全表示へ
        } else {
            // Expanding shows every row and swaps the striping so even indices get list_item_even;
            // the top visible row therefore uses list_item_even in both states, row 0 here and row
            // 5 when collapsed.
            mViewFull = true;
            int listItem;
            for (int idx = 0; idx < holder.getChildCount(); idx++) {
                listItem = idx % 2 == 0 ? R.drawable.list_item_even : R.drawable.list_item_odd;
                holder.getChildAt(idx).setBackgroundResource(listItem);
                holder.getChildAt(idx).setVisibility(View.VISIBLE);
                AnimationUtil.setTapAnimation(holder.getChildAt(idx));
            }
        }
    };

    /**
     * 銘柄選択ボタンのリスナ.
     */
    View.OnClickListener mSelectBrandBtnListener = (View v) -> showSelectBrandDialog();

    /**
     * 気配値を更新.
     *
     * @param telegram 電文
     */
    public void updateQuotation(String telegram) {
        //"**"・"***"の場合は何もしない
        if (telegram.trim().equals("**")) {
            // Telegrams that trim to "**" or "***" are dropped before splitting and also skip the
            // connectStart call below.
            return;
        }
        if (telegram.trim().equals("***")) {
            return;
        }
        // 電文をタブで分割
        String [] fields = telegram.split("\\t");
        //先頭の要素が"1"なら気配値更新、"2"なら指標値更新
        if (fields[0].trim().equals("1")) {
            // Field 0 picks the update: for "1" the whole array goes to the book update, which
            // reads from field 2; for "2" it goes to the indicator update, which reads fields
            // 1–17. Any other value changes nothing on screen.
            updateQuotationVal(fields);
        } else if (fields[0].trim().equals("2")) {
            updateQuotation(fields);
        }
        // Runs after every handled telegram, but connectStart creates a socket only when none
        // exists, so while one is open this does nothing.
        connectStart();
    }

    /**
     * 指標更新表示.
     *
     * 値が"#"以外の項目のみ表示を更新する
     *
     * @param quotation 電文の要素
     */
    private void updateQuotation(String[] quotation) {
        //標準文字色
        int default_color = AppUtil.getColor(getApplicationContext(), R.color.text_base);

        //始値
        String open = quotation[1].trim();
        // Any field equal to "#" leaves its view unchanged; each time is the field right after its
        // price and goes through getHourFormat, so "0905" shows as "09:05".
        if (!open.equals("#")) {
            ((TextView) findViewById(R.id.open)).setText(open);

            String open_hour = quotation[2].trim();
            ((TextView) findViewById(R.id.open_hour)).setText(getHourFormat(open_hour));
        }
        //高値
        String high = quotation[3].trim();
        if (!high.equals("#")) {
            ((TextView) findViewById(R.id.high)).setText(high);

            String high_hour = quotation[4].trim();
            ((TextView) findViewById(R.id.high_hour)).setText(getHourFormat(high_hour));
        }
        //安値
        String low = quotation[5].trim();
        if (!low.equals("#")) {
            ((TextView) findViewById(R.id.low)).setText(low);

            String low_hour = quotation[6].trim();
            ((TextView) findViewById(R.id.low_hour)).setText(getHourFormat(low_hour));
        }
        //現在値
        String current = quotation[7].trim();
        if (!current.equals("#")) {
            ((TextView) findViewById(R.id.current)).setText(current);
            ((TextView) findViewById(R.id.current_top)).setText(current);

            String current_hour = quotation[8].trim();
            ((TextView) findViewById(R.id.current_hour)).setText(getHourFormat(current_hour));

            //現在値の気配値リストをカラー表示
            LinearLayout holder = findViewById(R.id.quotation_holder);
            // When the current price changes, every row's price column (child 1) is compared as
            // text with it; matching rows get the current_text color and all others go back to
            // text_base.
            for (int quo_i = 0; quo_i < LINE_CNT; quo_i++) {
                LinearLayout list = (LinearLayout)holder.getChildAt(quo_i);
                TextView quotation_nameView =  (TextView)list.getChildAt(1);
                if(quotation_nameView.getText().equals(current)) {
                    //現在値の色は特別な色にする
                    quotation_nameView.setTextColor(AppUtil.getColor(getApplicationContext(), R.color.current_text));
                } else {
                    quotation_nameView.setTextColor(default_color);
                }
            }
        }
        //前日比
        String change = quotation[9].trim();
        // Both change views get the same text and a color that AppUtil.getColorByValue picks from
        // the change string.
        if (!change.equals("#")) {
            ((TextView) findViewById(R.id.change)).setText(change);
            ((TextView) findViewById(R.id.change)).setTextColor(AppUtil.getColor(getApplicationContext(), AppUtil.getColorByValue(change)));
            ((TextView) findViewById(R.id.change_top)).setText(change);
            ((TextView) findViewById(R.id.change_top)).setTextColor(AppUtil.getColor(getApplicationContext(), AppUtil.getColorByValue(change)));
        }
        //売気配
        String ask = quotation[12].trim();
        // Field order is bid at 10, bid volume at 11, ask at 12 and ask volume at 13, so this ask
        // block reads later indices than the bid block below it.
        if (!ask.equals("#")) {
            ((TextView) findViewById(R.id.ask)).setText(ask);
        }
        //売気配数量
        String ask_cnt = quotation[13].trim();
        if (!ask_cnt.equals("#")) {
            ((TextView) findViewById(R.id.ask_cnt)).setText(ask_cnt);
        }
        //買気配
        String bid = quotation[10].trim();
        if (!bid.equals("#")) {
            ((TextView) findViewById(R.id.bid)).setText(bid);
        }
        //買気配数量
        String bid_cnt = quotation[11].trim();
        if (!bid_cnt.equals("#")) {
            ((TextView) findViewById(R.id.bid_cnt)).setText(bid_cnt);
        }
        //出来高
        String volume = quotation[14].trim();
        if (!volume.equals("#")) {
            ((TextView) findViewById(R.id.volume)).setText(volume);
        }
        //清算値
        String settlement = quotation[15].trim();
        if (!settlement.equals("#")) {
            // 0の場合は空表示
            if (settlement.equals("0")){
                ((TextView) findViewById(R.id.settlement)).setText("");
            } else {
                ((TextView) findViewById(R.id.settlement)).setText(settlement);
            }
        }
        //フラグ
        String flag = quotation[16].trim();
        if (!flag.equals("#")) {
            //フラグが「*」または「D」の場合は、区分に応じて限月表示の色を変える
            if (flag.equals("*") || flag.equals("D")) {
                // Field 17 is read only when the flag is "*" or "D"; any other non-"#" flag resets
                // the unit label to text_base.
                String cb = quotation[17].trim();
                ((TextView) findViewById(R.id.contract_unit)).setTextColor(AppUtil.getColor(getApplicationContext(), AppUtil.getColorByCb(cb)));
            } else {
                // もとの色にもどす
                ((TextView) findViewById(R.id.contract_unit)).setTextColor(default_color);
            }
        }
    }

    /**
     * 気配値を更新.
     *
     * 3番目以降の要素（種別,位置または値段,値段,数量）を順に反映する
     *
     * @param quotation 電文の要素
     */
    private void updateQuotationVal(String[] quotation) {
        LinearLayout holder = findViewById(R.id.quotation_holder);
        // Field 1 is not read; each field from index 2 on is a comma-separated entry whose first
        // part is its kind. "s" and "b" entries carry position, price and volume, while "gs" and
        // "gb" carry only the best price.
        for (int quo_i = 2; quo_i < quotation.length; quo_i++) {
            //カンマ区切り文字列分割
            String [] fields = quotation[quo_i].trim().split(",");
            //種別フラグ
            String type = fields[0].trim();
            LinearLayout list;
            TextView ctlTitle;
            TextView ctlVolume;
            TextView ctlPrice;
            // Computed again for each entry; it is the color that flashes fade back to and that
            // highlights are cleared to.
            int default_color = AppUtil.getColor(getApplicationContext(), R.color.text_base);
            switch (type) {
            case "s": //売気配
                //売気配の表示位置は上側（位置1〜10が9〜0行目）
                int displayPos_s = Math.abs(Integer.parseInt(fields[1].trim()) -10);
                list = (LinearLayout)holder.getChildAt(displayPos_s);

                ctlTitle = (TextView)list.getChildAt(0);
                // ctlTitle and ctlVolume both point at child 0, the sell-volume column; child 1 is
                // the price column shared with buy rows.
                ctlVolume = (TextView) list.getChildAt(0);
                ctlPrice = (TextView)list.getChildAt(1);
                String askVolume = fields[3].trim();
                String askPrice = fields[2].trim();
                // The flash runs only when this price was seen before and the row is visible;
                // hidden rows still get their text updated. Both the stored and the new volume
                // must parse as integers here, otherwise Integer.parseInt throws.
                if (mQuoteList.containsKey(askPrice)) {
                    if (list.getVisibility() == View.VISIBLE) {
                        //数量に変更があった場合、アニメーション
                        String beforeVal = StringUtils.defaultString(mQuoteList.get(askPrice), "0");
                        int afterVal;
                        // Example: stored "30" and new "25" give the down color, "30" to "40"
                        // gives up, and an equal volume gives text_base.
                        if (Integer.parseInt(beforeVal) > Integer.parseInt(askVolume)) {
                            //数量が減っていたらdown色
                            afterVal = AppUtil.getColor(getApplicationContext(), R.color.down);
                        } else if (Integer.parseInt(beforeVal) < Integer.parseInt(askVolume)) {
                            //数量が増えていたらup色
                            afterVal = AppUtil.getColor(getApplicationContext(), R.color.up);
                        } else {
                            afterVal = default_color;
                        }
                        AnimationUtil.updateAnimation(ctlTitle, afterVal,default_color);
                    }
                }
                ctlVolume.setText(askVolume);
                ctlPrice.setText(askPrice);
                ctlPrice.setTextColor(default_color);
                // If the new price equals the text of the current-price view, all 20 price cells
                // are reset first so only this cell keeps current_text.
                if(((TextView)findViewById(R.id.current)).getText().toString().equals(askPrice)){
                    //値段が現在値と等しい場合は、既存の気配値の色を戻す
                    for (int line_i = 0; line_i < LINE_CNT; line_i++) {
                        LinearLayout list_n = (LinearLayout)holder.getChildAt(line_i);
                        TextView quotation_nameView =  (TextView)list_n.getChildAt(1);
                        quotation_nameView.setTextColor(default_color);
                    }
                    //現在値の気配の部分の色を特別な色にして表示
                    ctlPrice.setTextColor(AppUtil.getColor(getApplicationContext(), R.color.current_text));
                }
                // An empty volume is not stored, so the last non-empty volume stays the baseline
                // for that price.
                if (!askVolume.equals("")) {
                    //数量を保持
                    mQuoteList.remove(askPrice);
                    mQuoteList.put(askPrice, askVolume);
                }
                break;
            case "gs": //最良売気配
                String ask_title = fields[1].trim();
                // Searches only sell rows 0–9 for the best ask price. The matching row is
                // highlighted and its child 0 volume copied to ask_cnt, and every other sell row's
                // price loses its color, including a current-price highlight.
                for (int idx = 0; idx < 10; idx++) {
                    list = (LinearLayout) holder.getChildAt(idx);
                    ctlTitle = (TextView) list.getChildAt(1);

                    if (ctlTitle.getText().equals(fields[1].trim())) {
                        // 同じ値段の行を特別な色にする
                        ctlTitle.setTextColor(AppUtil.getColor(getApplicationContext(), R.color.current_text));
                        ((TextView) findViewById(R.id.ask)).setText(ask_title);
                        //その行の数量を表示
                        TextView ask_cnt = (TextView) list.getChildAt(0);
                        ((TextView) findViewById(R.id.ask_cnt)).setText(ask_cnt.getText());
                    } else {
                        // 色を戻す
                        ctlTitle.setTextColor(default_color);
                    }
                }
                break;
            case "b": //買気配
                //買気配の表示位置は下側（位置1〜10が10〜19行目）
                int displayPos_b = Integer.parseInt(fields[1].trim()) + 9;
                list = (LinearLayout)holder.getChildAt(displayPos_b);
                ctlTitle = (TextView)list.getChildAt(2);
                // Buy rows keep their volume in child 2 and their price in child 1, the mirror of
                // the sell layout.
                ctlVolume = (TextView) list.getChildAt(2);
                ctlPrice = (TextView)list.getChildAt(1);
                String bidVolume = fields[3].trim();
                String bidPrice = fields[2].trim();
                // Same rule as for sell rows: flash only for a known price on a visible row, with
                // both volumes parsing as integers.
                if (mQuoteList.containsKey(bidPrice)) {
                    if (list.getVisibility() == View.VISIBLE) {
                        //数量に変更があった場合、アニメーション
                        String beforeVal = StringUtils.defaultString(mQuoteList.get(bidPrice), "0");
                        int afterVal;
                        if (Integer.parseInt(beforeVal) > Integer.parseInt(bidVolume)) {
                            afterVal = AppUtil.getColor(getApplicationContext(), R.color.down);
                        } else if (Integer.parseInt(beforeVal) < Integer.parseInt(bidVolume)) {
                            afterVal = AppUtil.getColor(getApplicationContext(), R.color.up);
                        } else {
                            afterVal = default_color;
                        }
                        AnimationUtil.updateAnimation(ctlTitle, afterVal,default_color);
                    }
                }
                ctlVolume.setText(bidVolume);
                ctlPrice.setText(bidPrice);
                ctlPrice.setTextColor(default_color);
                if(((TextView)findViewById(R.id.current)).getText().toString().equals(bidPrice)){
                    //値段が現在値と等しい場合は、既存の気配値の色を戻す
                    for (int line_i = 0; line_i < LINE_CNT; line_i++) {
                        LinearLayout list_n = (LinearLayout)holder.getChildAt(line_i);
                        TextView quotation_nameView =  (TextView)list_n.getChildAt(1);
                        quotation_nameView.setTextColor(default_color);
                    }
                    //現在値の気配の部分の色を特別な色に
                    ctlPrice.setTextColor(AppUtil.getColor(getApplicationContext(), R.color.current_text));
                }
                if (!bidVolume.equals("")) {
                    mQuoteList.remove(bidPrice);
                    mQuoteList.put(bidPrice, bidVolume);
                }
                break;
            case "gb": //最良買気配
                String bid_title = fields[1].trim();
                // Best bid search covers bid rows 10–19 and copies the matching row's child 2 volume
                // into bid_cnt.
                for (int idx = 10; idx < LINE_CNT; idx++) {
                    list = (LinearLayout) holder.getChildAt(idx);
                    ctlTitle = (TextView) list.getChildAt(1);

                    if (ctlTitle.getText().equals(fields[1].trim())) {
                        // 同じ値段の行を特別な色にする
                        ctlTitle.setTextColor(AppUtil.getColor(getApplicationContext(), R.color.current_text));

                        ((TextView) findViewById(R.id.bid)).setText(bid_title);
                        //その行の数量を表示
                        TextView bid_cnt = (TextView) list.getChildAt(2);
                        ((TextView) findViewById(R.id.bid_cnt)).setText(bid_cnt.getText());
                    } else {
                        // 色を戻す
                        ctlTitle.setTextColor(default_color);
                    }
                }
                break;
            // An unknown kind is skipped, and the entries after it in the same telegram are still
            // processed.
            default:
                break;
            }
        }
    }

    /**
     * 時間表記フォーマット.
     *
     * @param time
     * @return formatted time
     */
    private String getHourFormat(String time) {

        // Needs at least four characters and uses only the first four: "1530" and "153012" both
        // give "15:30", while "930" gives an empty string.
        if (time.length() < 4) {
            return "";
        }

        return time.substring(0, 2) + ":" + time.substring(2, 4);

    }

    @Override
    public void onResume() {
        super.onResume();

        // Resolves the contract and reopens the socket each time the screen comes back, because
        // onPause closes the socket.
        prepareRestart();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closing here stops updates while the screen is not in front; nulling the field lets
        // connectStart create a new socket on resume.
        if (mSocketUtil != null) {
            mSocketUtil.finish();
            mSocketUtil = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mSocketUtil != null) {
            mSocketUtil.finish();
            mSocketUtil = null;
        }
    }

    /**
     * 参照ユニットが未設定ならTAG名から限月リストを取得し、画面のセットアップを開始.
     */
    private void prepareRestart() {
        // The title is HTML built by formatting a string resource with mDispName, and tapping it
        // opens the brand-selection dialog.
        Spanned spanned = Html.fromHtml(String.format(getString(R.string.contract_month_title_format), mDispName));
        TextView title = findViewById(R.id.title);
        title.setText(spanned);
        title.setOnClickListener(mSelectBrandBtnListener);
        // With no contract unit yet, fetches the contract-month list for mTagName and takes the
        // first entry's long tag name. On failure or an empty list nothing more happens, so no
        // rows are built and no socket opens.
        if (StringUtils.isEmpty(mTagUnit)) {
            ApiInterface service = ApiClient.getClient(getApplicationContext()).create(ApiInterface.class);
            Call<ContractMonthItem> call = service.getCmList("getContractMonth", 0, mTagName, 0);
            call.enqueue(new Callback<ContractMonthItem>() {
                @Override
                public void onResponse(Call<ContractMonthItem> call, Response<ContractMonthItem> response) {
                    if (response.isSuccessful() && response.body() != null && response.body().getData().size() != 0) {
                        //先頭の限月を対象とする
                        mTagUnit = response.body().getData().get(0).getTagnameLong();
                        prepareRestartTarget(); //気配値画面のセットアップへ
                    }
                }

                @Override
                public void onFailure(Call<ContractMonthItem> call, Throwable t) {
                }
            });
        } else {
            prepareRestartTarget(); //気配値画面のセットアップへ
        }
    }

    /**
     * Order matters: setMainView needs mTagUnit and already calls connectStart, so the second
     * connectStart below finds the socket already created and does nothing.
     */
    private void prepareRestartTarget() {
        //ログ送信
        sendLog();

        //メイン表示
        setMainView();
        //選択銘柄の情報を保存
        saveSelectBrandData();

        //socket開始
        connectStart();
    }

    /**
     * socket接続を実施.
     */
    private void connectStart() {
        // すでにsocketが作成されている場合は接続しない
        if (mSocketUtil == null && !StringUtils.isEmpty(mTagUnit)) {
            // Host and port come from string resources, with the port parsed as an int. The method
            // name string matches the public updateQuotation(String), and mTagUnit followed by "."
            // is passed as the last argument.
            mSocketUtil = new SocketUtil(
                    getString(R.string.telegram_host),
                    Integer.parseInt(getString(R.string.telegram_port_quotation)),
                    "updateQuotation",
                    this,
                    mTagUnit + ".");
            mSocketUtil.start();
        }
    }
}
