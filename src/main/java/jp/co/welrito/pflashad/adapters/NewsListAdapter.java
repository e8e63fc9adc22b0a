/*
 * Feeds news entries to a ListView. It inflates a fresh row for each position showing provider,
 * hour and headline, with the background alternating between the even and odd drawables.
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
import jp.co.welrito.pflashad.utils.items.NewsListItem;

public class NewsListAdapter extends BaseAdapter {
    private LayoutInflater layoutInflater;
    private ArrayList<NewsListItem.Data> list;

    public NewsListAdapter(Context context, ArrayList<NewsListItem.Data> list) {
        layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public NewsListItem.Data getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart; callers should use the position
        // or getItem.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new view is inflated on every call and convertView is ignored, so the background is
        // always set from scratch: position 0 gets the even drawable and position 1 the odd one.
        View v = layoutInflater.inflate(R.layout.list_item_news, null);
        if(position % 2 == 0)
            v.setBackgroundResource(R.drawable.list_item_even);
        else
            v.setBackgroundResource(R.drawable.list_item_odd);
        NewsListItem.Data item = list.get(position);
        ((TextView)v.findViewById(R.id.provider)).setText(item.getProvider());
        ((TextView)v.findViewById(R.id.hour)).setText(item.getHour());
        ((TextView)v.findViewById(R.id.title)).setText(item.getHeadline());
        return v;
    }
}
