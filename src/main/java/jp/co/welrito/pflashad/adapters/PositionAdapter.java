/*
 * Lists held positions in a ListView using two row layouts: a total row when the item's type id
 * equals POSITION_TYPE_ID_TOTAL and a normal row otherwise. The total row shows ask and bid
 * counts; a normal row shows contract month, side, total quantity and execution price. Both kinds
 * show profit or loss, coloured by the item's colour string.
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
import jp.co.welrito.pflashad.utils.items.PositionItem;

public class PositionAdapter extends BaseAdapter {
    private LayoutInflater layoutInflater;
    private ArrayList<PositionItem.Data> list;
    private String LABEL_CNT;
    private String LABEL_PRICE;

    public PositionAdapter(Context context, ArrayList<PositionItem.Data> list) {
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
    public PositionItem.Data getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v;
        PositionItem.Data item = list.get(position);
        // The layout chosen here must agree with the second type check below, since ask and bid
        // are looked up only in the total layout and side_name, total_qty and exec_price only in
        // the normal one.
        if(item.getTypeId() == ApiUtil.POSITION_TYPE_ID_TOTAL) {
            v = layoutInflater.inflate(R.layout.list_item_position_total, null);
        }
        else {
            v = layoutInflater.inflate(R.layout.list_item_position, null);
        }
        ((TextView)v.findViewById(R.id.disp_name)).setText(item.getDispName());
        if(item.getTypeId() == ApiUtil.POSITION_TYPE_ID_TOTAL) {
            ((TextView)v.findViewById(R.id.ask)).setText(item.getAsk() + LABEL_CNT);
            ((TextView)v.findViewById(R.id.bid)).setText(item.getBid() + LABEL_CNT);
        }
        else {
            ((TextView) v.findViewById(R.id.contract_month)).setText(item.getContractMonth());
            TextView sideName = v.findViewById(R.id.side_name);
            sideName.setText(item.getSideName());
            // The side colour comes from the item as a string and must be in a form
            // Color.parseColor accepts.
            sideName.setTextColor(Color.parseColor(item.getSideNameColor()));
            ((TextView) v.findViewById(R.id.total_qty)).setText(item.getTotalQty() + LABEL_CNT);
            ((TextView) v.findViewById(R.id.exec_price)).setText(item.getExecPrice() + LABEL_PRICE);
        }
        // profit_loss is read for both kinds of row, so both layouts must contain a view with this
        // id.
        TextView profitLoss = v.findViewById(R.id.profit_loss);
        profitLoss.setText(item.getProfitAndLoss());
        profitLoss.setTextColor(Color.parseColor(item.getProfitAndLossColor()));
        return v;
    }
}
