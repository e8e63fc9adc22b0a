/*
 * Lists order results in a ListView, one freshly inflated row per entry with name, contract month,
 * side, quantity, price and trade date. Quantity and price are followed by unit labels that the
 * constructor reads once from string resources. Rows whose data type equals the limit-order type
 * also show profit or loss and the opposite time and price. All other rows hide those fields
 * together with their labels and dividers.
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
import jp.co.welrito.pflashad.utils.api.ApiUtil;
import jp.co.welrito.pflashad.utils.items.OrderResultItem;

public class OrderResultAdapter extends BaseAdapter {
    private LayoutInflater layoutInflater;
    private ArrayList<OrderResultItem.Data> list;
    /**
     * Unit suffixes are read once in the constructor rather than on each getView.
     */
    private String LABEL_CNT;
    private String LABEL_PRICE;

    public OrderResultAdapter(Context context, ArrayList<OrderResultItem.Data> list) {
        layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.list = list;
        LABEL_CNT = context.getString(R.string.value_label_cnt);
        LABEL_PRICE = context.getString(R.string.value_label_price);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public OrderResultItem.Data getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot identify an entry.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Because each row is inflated new, fields hidden for one entry never carry over to
        // another.
        View v = layoutInflater.inflate(R.layout.list_item_order_result, null);
        // The side colour string goes through Color.parseColor, so it must be in a form that
        // method accepts, such as "#RRGGBB" or a colour name.
        OrderResultItem.Data item = list.get(position);
        ((TextView)v.findViewById(R.id.disp_name)).setText(item.getDispName());
        ((TextView)v.findViewById(R.id.contract_month)).setText(item.getContractMonth());
        ((TextView)v.findViewById(R.id.side_name)).setText(item.getSideName());
        ((TextView)v.findViewById(R.id.side_name)).setTextColor(Color.parseColor(item.getSideNameColor()));
        ((TextView)v.findViewById(R.id.cnt)).setText(item.getRecvQty() + LABEL_CNT);
        ((TextView)v.findViewById(R.id.p_exec_price)).setText(item.getPExecPrice() + LABEL_PRICE);
        ((TextView)v.findViewById(R.id.trade_date)).setText(item.getTradeDate());
        if(item.getDataType() == ApiUtil.ORDER_RESULT_DATA_TYPE_LIMIT_ORDER) {
            ((TextView) v.findViewById(R.id.profit_loss)).setText(item.getProfitLoss());
            ((TextView) v.findViewById(R.id.opposite_time)).setText(item.getOppositeTime());
            ((TextView) v.findViewById(R.id.opposite_price)).setText(item.getOppositePrice());
        }
        else {
            // The dividers are hidden along with the labels and values so that no empty separators
            // remain after the trade date.
            v.findViewById(R.id.trade_date_divider).setVisibility(View.GONE);
            v.findViewById(R.id.profit_loss_label).setVisibility(View.GONE);
            v.findViewById(R.id.profit_loss).setVisibility(View.GONE);
            v.findViewById(R.id.profit_loss_divider).setVisibility(View.GONE);
            v.findViewById(R.id.opposite_time_label).setVisibility(View.GONE);
            v.findViewById(R.id.opposite_time).setVisibility(View.GONE);
            v.findViewById(R.id.opposite_time_divider).setVisibility(View.GONE);
            v.findViewById(R.id.opposite_price_label).setVisibility(View.GONE);
            v.findViewById(R.id.opposite_price).setVisibility(View.GONE);
        }
        return v;
    }
}
