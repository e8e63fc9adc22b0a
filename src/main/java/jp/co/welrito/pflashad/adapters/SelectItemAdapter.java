/*
 * Presents selectable name and value pairs in a ListView. Each row shows the name and carries the
 * value in the name view's tag under tag_select_key, so a click handler can read the chosen key
 * from the row alone. getList returns the same list the adapter displays.
 */
package jp.co.welrito.pflashad.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import jp.co.welrito.pflashad.R;
import jp.co.welrito.pflashad.utils.items.SelectItem;

public class SelectItemAdapter extends BaseAdapter {
    private LayoutInflater layoutInflater;
    private ArrayList<SelectItem.Data> list;

    public SelectItemAdapter(Context context, ArrayList<SelectItem.Data> list) {
        layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public SelectItem.Data getItem(int position) {
        return list.get(position);
    }

    public ArrayList<SelectItem.Data> getList() {
        return list;
    }

    @Override
    public long getItemId(int position) {
        // Unlike the other list adapters, the id here is the row's position.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = layoutInflater.inflate(R.layout.list_item_select_item, null);
        SelectItem.Data item = list.get(position);
        TextView name = v.findViewById(R.id.name);
        name.setText(item.getName());
        // The value is tagged on the name TextView, not on the row root, so readers must look up
        // R.id.name first.
        name.setTag(R.string.tag_select_key, item.getValue());
        return v;
    }
}
