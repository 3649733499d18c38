/*
 * Feeds SortItem entries into a grid whose cell layout is a single TextView. The inflated or
 * recycled view is cast straight to TextView and rewritten on each bind, so nothing from an
 * earlier site survives in a reused cell.
 */
package com.tormetra.wbrowser.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tormetra.wbrowser.BrowserApplication;
import com.tormetra.wbrowser.utils.SortItem;

import java.util.List;

import org.adblockplus.libadblockplus.R;

/**
 * The home page's site grid (the first 50 sort sites): one cell per site with its name, or its
 * URL when it has none. The text colour follows day or night mode at each bind, so the header's
 * notifyDataSetChanged after a theme change recolours the cells.
 */
public class SortGridViewAdapter extends BaseAdapter {

    private final List<SortItem> items;
    private final LayoutInflater inflater;

    public SortGridViewAdapter(Context context, List<SortItem> items) {
        this.items = items;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the site's own, not its position, so it stays with the site if the list is
        // reordered.
        return items.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView nameView;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.home_sort_item, parent, false);
        }
        // The home_sort_item layout must have a TextView as its root; any other root makes this
        // cast throw.
        nameView = (TextView) convertView;
        SortItem item = items.get(position);
        // A site whose name is null or empty shows its URL instead.
        nameView.setText(TextUtils.isEmpty(item.getName()) ? item.getUrl() : item.getName());
        nameView.setTextColor(Color.parseColor(BrowserApplication.nightMode ? "#d1d1d1" : "#5d5e5e"));
        return convertView;
    }
}
