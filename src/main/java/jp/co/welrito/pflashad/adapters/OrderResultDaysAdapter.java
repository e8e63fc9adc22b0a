/*
 * Lists per-day order totals in a ListView: day, count, received quantity and profit or loss, each
 * number followed by a unit label read from resources in the constructor. The profit-or-loss text
 * takes its colour from the item's own colour string.
 */
package jp.co.welrito.pflashad.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import jp.co.welrito.pflashad.R;
import jp.co.welrito.pflashad.utils.items.OrderResultDaysItem;

public class OrderResultDaysAdapter extends BaseAdapter {
    private LayoutInflater layoutInflater;
    private ArrayList<OrderResultDaysItem.Data> list;
    private String LABEL_CNT;
    private String LABEL_PRICE;
    /**
     * Suffix for the count column; for example, a count of "3" is shown as "3" followed by this
     * label.
     */
    private String LABEL_NUM;

    public OrderResultDaysAdapter(Context context, ArrayList<OrderResultDaysItem.Data> list) {
        layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.list = list;
        LABEL_CNT = context.getString(R.string.value_label_cnt);
        LABEL_PRICE = context.getString(R.string.value_label_price);
        LABEL_NUM = context.getString(R.string.order_result_num);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public OrderResultDaysItem.Data getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot identify a day.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is ignored.
        View v = layoutInflater.inflate(R.layout.list_item_order_result_days, null);
        // The item's colour string is passed to Color.parseColor, so it must be in a form that
        // method accepts.
        OrderResultDaysItem.Data item = list.get(position);
        ((TextView)v.findViewById(R.id.day)).setText(item.getDay());
        ((TextView)v.findViewById(R.id.cnt)).setText(item.getCnt() + LABEL_NUM);
        ((TextView)v.findViewById(R.id.recv_qty)).setText(item.getRecvQty() + LABEL_CNT);
        ((TextView)v.findViewById(R.id.profit_loss)).setText(item.getProfitLoss() + LABEL_PRICE);
        ((TextView)v.findViewById(R.id.profit_loss)).setTextColor(Color.parseColor(item.getColor()));
        return v;
    }
}
