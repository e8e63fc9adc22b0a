/*
 * Binds market quotes into RecyclerView rows and flashes the high, low and current prices when
 * they change. Each MarketItem.Data holds the previous high, low and current values plus one
 * update flag per field. onBindViewHolder compares the new values with the previous ones, animates
 * once for each flag that is set, clears that flag, then saves the new values as the previous
 * ones. One click listener is attached to every row, and the bound item is placed in the row's tag
 * for that listener to read.
 */
package jp.co.welrito.pflashad.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import jp.co.welrito.pflashad.R;
import jp.co.welrito.pflashad.utils.AnimationUtil;
import jp.co.welrito.pflashad.utils.AppUtil;
import jp.co.welrito.pflashad.utils.items.MarketItem;

public class MarketAdapter extends RecyclerView.Adapter<MarketAdapter.MarketViewHolder> {

    /**
     * Held by reference and returned as-is by getList, so callers change rows by editing this list
     * and then notifying the adapter.
     */
    private ArrayList<MarketItem.Data> list;
    private Context context;
    private View.OnClickListener listViewListener;

    public MarketAdapter(ArrayList<MarketItem.Data> list, Context context, View.OnClickListener listViewListener) {
        this.list = list;
        this.context = context;
        this.listViewListener = listViewListener;
    }

    public ArrayList<MarketItem.Data> getList() {
        return list;
    }

    @Override
    public MarketViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearLayout v = (LinearLayout) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_market, parent, false);
        // The same listener serves every row; it can recover the row's data from the
        // tag_select_item tag set in onBindViewHolder.
        v.setOnClickListener(listViewListener);
        return new MarketViewHolder(v);
    }

    @Override
    public void onBindViewHolder(MarketViewHolder holder, int position){
        LinearLayout view = holder.mView;
        // Any exception while binding silently ends the bind, leaving the row with whatever had
        // been set up to that point.
        try {
            TextView dispName = view.findViewById(R.id.disp_name);
            TextView contractMonth = view.findViewById(R.id.contract_month);
            MarketItem.Data data = list.get(position);
            view.setTag(R.string.tag_select_item, data);
            dispName.setText(data.getDispName());
            contractMonth.setText(data.getContractMonth());
            TextView current = view.findViewById(R.id.current);
            TextView high = view.findViewById(R.id.high);
            TextView low = view.findViewById(R.id.low);
            TextView change = view.findViewById(R.id.change);
            ImageView state = view.findViewById(R.id.state);
            current.setText(data.getCurrent());
            high.setText(data.getHigh());
            low.setText(data.getLow());
            change.setText(data.getChange());
            ((TextView) view.findViewById(R.id.volume)).setText(data.getVolume());
            // The colour of the change text is chosen by AppUtil from the change value itself, not
            // from the previous quote.
            change.setTextColor(AppUtil.getColor(context, AppUtil.getColorByValue(data.getChange())));
            int default_color = AppUtil.getColor(context, R.color.text_base);
            int up_color = AppUtil.getColor(context, R.color.up);
            int down_color = AppUtil.getColor(context, R.color.down);
            // "1" shows an up arrow and "2" shows a down arrow. Any other state clears the image,
            // because a recycled row may still hold the arrow from an earlier item.
            switch (data.getState()) {
                case "1": {
                    state.setImageResource(R.drawable.ic_arrow_up);
                    break;
                }
                case "2": {
                    state.setImageResource(R.drawable.ic_arrow_down);
                    break;
                }
                default: {
                    state.setImageDrawable(null);
                    state.setBackgroundColor(AppUtil.getColor(context, android.R.color.transparent));
                }
            }
            // Only when the circuit-breaker field is "*" or "D" does the contract month take its
            // colour from the cb status; otherwise it is reset to the base colour for recycled
            // rows.
            if (data.getCircuitBreaker().equals("*") || data.getCircuitBreaker().equals("D")) {
                contractMonth.setTextColor(AppUtil.getColor(context, AppUtil.getColorByCb(data.getCbStatus())));
            } else {
                contractMonth.setTextColor(default_color);
            }
            String _high = data.getHigh();
            // This pattern only requires digits, dots and an optional leading minus, which is
            // enough because high is compared by string equality, not parsed. For example, "105"
            // against a previous "100" gives the up colour, and "100" against "100" gives the
            // default colour.
            if (_high.matches("-?[\\d\\.]+") && data.getPreHigh().matches("-?[\\d\\.]+")) {
                if (data.getHighUpdateFlag()) {
                    // High flashes in the up colour whenever its text differs, whichever way it
                    // moved. The flag is cleared so a later rebind of the same item does not flash
                    // again.
                    AnimationUtil.updateAnimation(high, (!_high.equals(data.getPreHigh()) ? up_color : default_color), default_color);
                    data.setHighUpdateFlag(false);
                } else {
                    high.setTextColor(default_color);
                }
            } else {
                high.setTextColor(default_color);
            }
            String _low = data.getLow();
            if (_low.matches("-?[\\d\\.]+") && data.getPreLow().matches("-?[\\d\\.]+")) {
                if (data.getLowUpdateFlag()) {
                    // Mirrors the high case: any change to low flashes in the down colour.
                    AnimationUtil.updateAnimation(low, (!_low.equals(data.getPreLow()) ? down_color : default_color), default_color);
                    data.setLowUpdateFlag(false);
                } else {
                    low.setTextColor(default_color);
                }
            } else {
                low.setTextColor(default_color);
            }
            String _current = data.getCurrent();
            // Both must be numbers for parseDouble, e.g. "-12.5"; "1.2.3" falls through to the
            // default colour.
            if (_current.matches("-?\\d+(\\.\\d+)?") && data.getPreCurrent().matches("-?\\d+(\\.\\d+)?")) {
                // The flag is cleared before the comparison, so the animation runs at most once
                // per update.
                if (data.getCurrentUpdateFlag()) {
                    data.setCurrentUpdateFlag(false);
                    Double currentDouble = Double.parseDouble(data.getCurrent());
                    Double preCurrentDouble = Double.parseDouble(data.getPreCurrent());
                    int color = default_color;
                    // Double.compareTo returns -1, 0 or 1. For example, current "101.5" against a
                    // previous "100" gives 1 and the up colour, and an equal value keeps the
                    // default colour.
                    if (currentDouble.compareTo(preCurrentDouble) == 1) {
                        color = up_color;
                    } else if (currentDouble.compareTo(preCurrentDouble) == -1) {
                        color = down_color;
                    }
                    AnimationUtil.updateAnimation(current, color, default_color);
                } else {
                    current.setTextColor(default_color);
                }
            } else {
                current.setTextColor(default_color);
            }
            // The previous values are saved on every bind, even when no flag was set, so the next
            // comparison is always against what was last shown.
            data.setPreHigh(_high);
            data.setPreLow(_low);
            data.setPreCurrent(_current);
        } catch (Exception e) {
        }
    }

    @Override
    public int getItemCount(){
        return list.size();
    }

    public MarketItem.Data getItem(int position) {
        return list.get(position);
    }

    /**
     * Linear scan that returns the first row whose tag name matches, or -1 when no row matches.
     */
    public int getItemPosByTagName(String tagName) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getTagName().equals(tagName)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Keeps the row's root LinearLayout so binding can look up its child views.
     */
    static class MarketViewHolder extends RecyclerView.ViewHolder {
        LinearLayout mView;

        MarketViewHolder(LinearLayout v) {
            super(v);
            mView = v;
        }
    }
}
