/*
 * Supplies the hot-site grid with one name cell per HotSiteItem, reading from the caller's list on
 * every call.
 */
package com.tormetra.wbrowser.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tormetra.wbrowser.R;
import com.tormetra.wbrowser.utils.HotSiteItem;

import java.util.List;

/**
 * The hot-site grid in the first row of MyFragmentAdapter: one name per cell. The grid's item
 * click listener opens the site.
 */
public class HotFragmentAdapter extends BaseAdapter {
    private final Context context;
    private final List<HotSiteItem> items;

    /**
     * The list is kept by reference; notifyDataSetChanged shows later changes to it.
     */
    public HotFragmentAdapter(Context context, List<HotSiteItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list gives an empty grid.
        return items == null ? 0 : items.size();
    }

    @Override
    public HotSiteItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so ids follow list order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell is reused as it is; its name is overwritten on every bind, so it never
        // keeps the old one.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_hot_site, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.hot_site_name)).setText(items.get(position).getName());
        return convertView;
    }
}
