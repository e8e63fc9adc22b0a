/*
 * Shows a live board of contract months for the selected brand, three cells per row, and opens a
 * quotation screen for the tapped month. On each resume prepareRestart sets the title, asks the
 * API for the month list to lay out empty labelled cells, and opens a socket connection tied to
 * updateContractMonthView. A line of "***" starts buffering a snapshot, "**" rebuilds the grid
 * from that buffer, and any other line updates the one cell whose tag equals its first field. The
 * socket is closed on pause, on destroy and before a brand switch, and mSocketUtil holds at most
 * one connection.
 */
package jp.co.welrito.pflashad;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import jp.co.welrito.pflashad.utils.AnimationUtil;
import jp.co.welrito.pflashad.utils.AppUtil;
import jp.co.welrito.pflashad.utils.SocketUtil;
import jp.co.welrito.pflashad.utils.api.ApiClient;
import jp.co.welrito.pflashad.utils.api.ApiInterface;
import jp.co.welrito.pflashad.utils.items.ContractMonthItem;
import jp.co.welrito.pflashad.utils.items.SelectItem;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ContractMonthActivity extends AuthAppActivity {
    /**
     * Live connection for the current brand; null means none is open, which lets connectStart
     * create a new one.
     */
    private SocketUtil mSocketUtil = null;
    /**
     * True between a "***" line and the following "**" line; while set, incoming lines are
     * buffered in mDataList instead of drawn.
     */
    private boolean mHistoricalFlag = false;
    /**
     * Buffered snapshot lines, created afresh at each "***"; the "**" handler reads them back from
     * last to first.
     */
    private ArrayList<String> mDataList;
    /**
     * Cell tap handler: animates every child of the tapped cell, then builds the argument bundle
     * for QuotationActivity from the current brand fields.
     */
    private View.OnClickListener mListListener = view -> {
        final LinearLayout linearLayout = (LinearLayout) view;
        for (int i = 0; i < linearLayout.getChildCount(); i++) {
            final View child = linearLayout.getChildAt(i);
            AnimationUtil.setTapAnimation(child);
        }
        // The label text with slashes removed is appended to mTagName to form ARGS_TAGUNIT; for
        // example tag "X" and label "1/2" give "X12".
        String month = ((TextView) view.findViewById(R.id.contract_month_label)).getText().toString().replace("/", "");
        Intent intent = new Intent(getApplicationContext(), QuotationActivity.class);
        Bundle args = new Bundle();
        // 限月タグネーム
        args.putString(ARGS_TAGNAME, mTagName);
        // ブランド名
        args.putString(ARGS_DISPNAME, mDispName);
        // ブランドフラグ
        args.putInt(ARGS_SPOT_FLAG, mSpotFlag);
        // 動的テレグラム形成用限月文字列
        args.putString(ARGS_TAGUNIT, mTagName + month);
        // SINGLE_TOP keeps repeated taps from stacking a second copy when QuotationActivity is
        // already on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(BUNDLE_ARGS_NAME, args);
        startActivity(intent);
    };
    /**
     * Tapping the title reopens the brand picker; the chosen item comes back through
     * selectDialogItem.
     */
    View.OnClickListener mSelectBrandBtnListener = view -> showSelectBrandDialog();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contract_month);
    }

    /**
     * Handles one telegram line from the socket; the three ids are the cell slots inside each row
     * layout.
     */
    public void updateContractMonthView(String telegram) {
        LinearLayout mainHolder = findViewById(R.id.main_holder_sl);
        int[] resIds = new int[]{R.id.item_holder_1, R.id.item_holder_2, R.id.item_holder_3};
        // End of snapshot: rebuild the rows from the buffered lines.
        if (telegram.trim().equals("**")) {
            int size = mDataList.size();
            // Rows needed, rounded up: 7 buffered lines give ceil(7/3) = 3 rows, the last holding
            // one cell.
            int endCount = (int) Math.ceil(size / 3.0);
            // Cells are filled from the last buffered line backwards, so the last line received
            // lands in the first slot.
            int index = size - 1;
            for (int i = 0; i < endCount; i++) {
                LinearLayout line = (LinearLayout) LayoutInflater.from(getApplicationContext()).inflate(R.layout.list_item_contract_month_line, null, false);
                for (int j = 0; j < 3; j++) {
                    LinearLayout holder = line.findViewById(resIds[j]);
                    holder.setOnClickListener(mListListener);
                    String[] fields = mDataList.get(index).split("\\t");
                    // This tag is what later single-line updates look up with findViewWithTag to
                    // find the cell.
                    holder.setTag(fields[0].trim());
                    setData(fields, holder);
                    index--;
                    // Stops once every buffered line is placed; slots left in the last row keep
                    // the layout's default content.
                    if (index < 0) {
                        break;
                    }
                }
                // Each new row is inserted at position i, ahead of any rows already present, so
                // older rows are pushed past endCount and removed by the loop below.
                mainHolder.addView(line, i);
            }
            // 不要なビュー削除
            while (mainHolder.getChildCount() > endCount) {
                mainHolder.removeViewAt(endCount);
            }

            // The grid always shows at least two rows; with 0 buffered lines endCount is 0, every
            // old row is removed and two blank rows are added.
            if (endCount < 2) {
                // 不足サイズ追加
                for (int i = endCount; i < 2; i++) {
                    mainHolder.addView(LayoutInflater.from(getApplicationContext()).inflate(R.layout.list_item_contract_month_line, null, false));
                }
            }
            mHistoricalFlag = false;
        } else if (telegram.trim().equals("***")) {
            mHistoricalFlag = true;
            mDataList = new ArrayList<>();
            mainHolder.removeAllViews();
        } else {
            String[] fields = telegram.split("\\t");
            if (mHistoricalFlag) {
                // Lines whose first field is "0" are left out of the snapshot.
                if (!fields[0].trim().equals("0")) {
                    mDataList.add(telegram);
                }
                return;
            }
            // Live update outside a snapshot; if no cell carries this tag the holder is null and
            // setData does nothing.
            LinearLayout holder = mainHolder.findViewWithTag(fields[0].trim());
            setData(fields, holder);
        }
    }

    /**
     * Writes one telegram's fields into a cell. Field order is 0 tag, 1 previous settlement, 2
     * open, 3 high, 4 low, 5 current, 6 change, 7 bid, 8 ask, 9 volume, 10 settlement, 11 time, 12
     * CB status, 13 CB base price; a value of "#" leaves that view unchanged.
     */
    private void setData(String[] fields, LinearLayout holder) {
        if (holder == null) {
            return;
        }
        int defColor = AppUtil.getColor(getApplicationContext(), R.color.text_base);
        int triangleUpColor = AppUtil.getColor(getApplicationContext(), R.color.up);
        int triangleDownColor = AppUtil.getColor(getApplicationContext(), R.color.down);
        // Any exception, such as a line with too few fields, ends the update silently; views set
        // before the failing field keep their new values.
        try {
            String tagname = fields[0].trim();
            holder.setTag(tagname);

            // 限月
            TextView contractMonthLabelTV = holder.findViewById(R.id.contract_month_label);
            contractMonthLabelTV.setText(tagname);

            // 現値
            String current = fields[5].trim();
            TextView currentTV = holder.findViewById(R.id.current);
            if (!current.equals("#")) {
                String textCurrent = currentTV.getText().toString();
                // The flash runs only when both the shown and the new text are numeric, so the
                // first value written into an empty cell appears without animation.
                if (textCurrent.matches("-?[\\d\\.]+") && current.matches("-?[\\d\\.]+")) {
                    int color = AppUtil.getColor(getApplicationContext(), R.color.current_text);
                    Double telCurrent = Double.parseDouble(current);
                    Double textCurrentD = Double.parseDouble(textCurrent);
                    // Double.compareTo gives 1, 0 or -1: a rise flashes the up color, a fall the
                    // down color, and an equal value flashes the plain current_text color.
                    if (telCurrent.compareTo(textCurrentD) == 1) {
                        color = triangleUpColor;
                    } else if (telCurrent.compareTo(textCurrentD) == -1) {
                        color = triangleDownColor;
                    }
                    AnimationUtil.updateAnimation(currentTV, color, AppUtil.getColor(getApplicationContext(), R.color.current_text));
                }
                currentTV.setText(current);
            }

            // 前日比
            TextView changeTV = holder.findViewById(R.id.change);
            String change = fields[6].trim();
            if (!change.equals("#")) {
                changeTV.setText(change);
                changeTV.setTextColor(AppUtil.getColor(getApplicationContext(), AppUtil.getColorByValue(change)));
            }

            // Bid
            String bid = fields[7].trim();
            TextView bidTV = holder.findViewById(R.id.bid);
            if (!bid.equals("#")) {
                bidTV.setText(bid);
            }

            // Ask
            String ask = fields[8].trim();
            TextView askTV = holder.findViewById(R.id.ask);
            if (!ask.equals("#")) {
                askTV.setText(ask);
            }

            // 前日清算値
            TextView preSettlementTV = holder.findViewById(R.id.pre_settlement);
            String preSettlement = fields[1].trim();
            if (!preSettlement.equals("#")) {
                preSettlementTV.setText(preSettlement);
            }

            // 始値
            TextView openTV = holder.findViewById(R.id.open);
            String open = fields[2].trim();
            if (!open.equals("#")) {
                openTV.setText(open);
            }

            // 高値
            String high = fields[3].trim();
            TextView highTV = holder.findViewById(R.id.high);
            if (!high.equals("#")) {
                String tvValue = highTV.getText().toString();
                if (tvValue.matches("-?[\\d\\.]+") && high.matches("-?[\\d\\.]+")) {
                    // 更新アニメーション
                    int color = tvValue.equals(high) ? defColor : triangleUpColor;
                    AnimationUtil.updateAnimation(highTV, color, defColor);
                }
                highTV.setText(high);
            }

            // 安値
            String low = fields[4].trim();
            TextView lowTV = holder.findViewById(R.id.low);
            if (!low.equals("#")) {
                String tvValue = lowTV.getText().toString();
                if (tvValue.matches("-?[\\d\\.]+") && low.matches("-?[\\d\\.]+")) {
                    // 更新アニメーション
                    int color = tvValue.equals(low) ? defColor : triangleDownColor;
                    AnimationUtil.updateAnimation(lowTV, color, defColor);
                }
                lowTV.setText(low);
            }

            // 出来高
            String volume = fields[9].trim();
            TextView volumeTV = holder.findViewById(R.id.volume);
            if (!volume.equals("#")) {
                String tvValue = volumeTV.getText().toString();
                if (tvValue.matches("-?[\\d\\.]+") && volume.matches("-?[\\d\\.]+")) {
                    // 更新アニメーション
                    AnimationUtil.updateAnimation(volumeTV, defColor, defColor);
                }
                volumeTV.setText(volume);
            }

            // 時刻
            String currentHour = fields[11].trim();
            TextView currentHourTV = holder.findViewById(R.id.current_hour);
            if (!currentHour.equals("#")) {
                // A numeric time such as "0930" becomes "09:30"; non-numeric text is shown as
                // received.
                if (currentHour.matches("-?[\\d\\.]+")) {
                    currentHour = currentHour.substring(0, 2) + ":" + currentHour.substring(2, 4);
                }

                String tvCurrentHour = currentHourTV.getText().toString();
                if (tvCurrentHour.matches("\\d+:\\d+")){
                    // 更新アニメーション
                    AnimationUtil.updateAnimation(currentHourTV, defColor, defColor);
                }
                currentHourTV.setText(currentHour);
            }

            // CB
            String cbStatus = fields[12].trim();
            if (!cbStatus.equals("#")) {
                String cbBasePrice = fields[13].trim();
                // "*" and "D" label the cell SCB or DCB and color both the label and the month
                // text by the base price; any other status clears the CB text and restores the
                // default month color.
                switch (cbStatus) {
                    case "*":
                        // SCB
                        int scbColor = AppUtil.getColor(getApplicationContext(), AppUtil.getColorByCb(cbBasePrice));
                        contractMonthLabelTV = holder.findViewById(R.id.contract_month_label);
                        contractMonthLabelTV.setTextColor(scbColor);
                        TextView scbTV = holder.findViewById(R.id.cb);
                        scbTV.setText("SCB");
                        scbTV.setTextColor(scbColor);
                        break;
                    case "D":
                        // DCB
                        int dcbColor = AppUtil.getColor(getApplicationContext(), AppUtil.getColorByCb(cbBasePrice));
                        contractMonthLabelTV = holder.findViewById(R.id.contract_month_label);
                        contractMonthLabelTV.setTextColor(dcbColor);
                        TextView dcbTV = holder.findViewById(R.id.cb);
                        dcbTV.setText("DCB");
                        dcbTV.setTextColor(dcbColor);
                        break;
                    default:
                        // 空（カラーは、defColor）
                        contractMonthLabelTV = holder.findViewById(R.id.contract_month_label);
                        contractMonthLabelTV.setTextColor(defColor);
                        TextView cbTV = holder.findViewById(R.id.cb);
                        cbTV.setText("");
                        break;
                }
            }

            // 清算値
            TextView settlementTV = holder.findViewById(R.id.settlement);
            String settlement = fields[10].trim();
            // A settlement of "0" clears the field rather than showing zero.
            if (settlement.equals("0")) {
                settlementTV.setText("");
            } else {
                if (!settlement.equals("#")) {
                    settlementTV.setText(settlement);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Fetches the month list for mTagName; failed or empty responses are ignored, leaving the grid
     * as it was.
     */
    private void setMonth() {
        ApiInterface apiInterface = ApiClient.getClient(getApplicationContext()).create(ApiInterface.class);
        Call<ContractMonthItem> call = apiInterface.getCmList("getContractMonth", 0, mTagName, 0);
        call.enqueue(new Callback<ContractMonthItem>() {
            @Override
            public void onResponse(Call<ContractMonthItem> call, Response<ContractMonthItem> response) {
                if (!response.isSuccessful() || response.body() == null || response.body().getData() == null) {
                    return;
                }
                ArrayList<ContractMonthItem.Data> contractMonthList = response.body().getData();
                resetContractMonthHolder(contractMonthList);
            }

            @Override
            public void onFailure(Call<ContractMonthItem> call, Throwable t) {
            }
        });
    }

    /**
     * Lays out labelled, tappable cells from the API list, three per row, padded to at least two
     * rows.
     */
    private void resetContractMonthHolder(ArrayList<ContractMonthItem.Data> details) {
        int[] resIds = new int[]{R.id.item_holder_1, R.id.item_holder_2, R.id.item_holder_3};
        LinearLayout mainHolder = findViewById(R.id.main_holder_sl);
        // Builds only when the grid is empty, so rows already drawn from a snapshot are never
        // overwritten.
        if (mainHolder.getChildCount() > 0) {return;}
        mainHolder.removeAllViews();
        int index = 0;
        int size = details.size();
        int endCount = (int) Math.ceil(size / 3.0);
        // 限月の行（3件ずつ）を追加
        for (int i = 0; i < endCount; i++) {
            LinearLayout line = (LinearLayout) LayoutInflater.from(getApplicationContext()).inflate(R.layout.list_item_contract_month_line, null, false);
            for (int j = 0; j < 3; j++) {
                LinearLayout holder = line.findViewById(resIds[j]);
                TextView textView = holder.findViewById(R.id.contract_month_label);
                // A label that already has text is kept.
                if (StringUtils.isEmpty(textView.getText())) {
                    textView.setText(details.get(index).getTagnameFmt());
                }
                holder.setOnClickListener(mListListener);
                index++;
                // For 4 entries this gives 2 rows, the second holding one labelled cell.
                if (index >= size) {
                    break;
                }
            }
            mainHolder.addView(line, i);
        }

        if (endCount < 2) {
            // 不足サイズ追加
            for (int i = endCount; i < 2; i++) {
                mainHolder.addView(LayoutInflater.from(getApplicationContext()).inflate(R.layout.list_item_contract_month_line, null, false));
            }
        }
    }

    /**
     * Switching brand: the old connection is closed and cleared first so that connectStart opens a
     * new one for the new mTagName.
     */
    public void selectDialogItem(SelectItem.Data selectedItem) {
        // 変数保存
        mTagName = selectedItem.getTagname();
        mDispName = selectedItem.getDispname();
        mSpotFlag = selectedItem.getSpotFlag();

        dismissDialog();

        // 通信再接続
        if (mSocketUtil != null) {
            mSocketUtil.finish();
            mSocketUtil = null;
        }
        prepareRestart();
    }

    /**
     * 現在表示している情報を再取得
     */
    private void prepareRestart() {
        // 変数処理
        Spanned title = Html.fromHtml(String.format(getString(R.string.contract_month_title_format), mDispName));
        ((TextView) findViewById(R.id.title)).setText(title);
        findViewById(R.id.title).setOnClickListener(mSelectBrandBtnListener);
        // 限月データ設定
        setMonth();
        // ログ送信
        sendLog(getString(R.string.activity_title_contract_month) + " - " + mDispName + "（" + mTagName + "）");
        // 次回起動時用にセレクト選択データを保存
        saveSelectBrandData();
        connectStart();
    }

    private void connectStart() {
        if (mSocketUtil == null) {
            // The string is the name of updateContractMonthView; keep the two in step if either is
            // renamed.
            mSocketUtil = new SocketUtil(getString(R.string.telegram_host), Integer.parseInt(getString(R.string.telegram_port_contract_month)), "updateContractMonthView", this, mTagName);
            mSocketUtil.start();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume refetches the months, sends the log, saves the selection and reconnects.
        prepareRestart();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closing on pause means no telegrams are drawn while the screen is hidden; onResume
        // reconnects.
        if (mSocketUtil != null) {
            mSocketUtil.finish();
            mSocketUtil  = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mSocketUtil != null) {
            mSocketUtil.finish();
            mSocketUtil  = null;
        }
    }
}
