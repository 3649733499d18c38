/*
 * Shows a white list of history entries filtered by a typed key and loads the tapped entry's URL
 * in the current tab through the controller. search rebuilds the shared matches list from the full
 * history each time, and the inner adapter reads that same list, so list positions and indexes
 * into matches always agree.
 */
package com.tormetra.wbrowser.view;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.tormetra.publiccode.entity.UrlEntity;
import com.tormetra.wbrowser.R;
import com.tormetra.wbrowser.core.controller.BrowserController2;
import com.tormetra.wbrowser.database.DatabaseManager;
import com.tormetra.wbrowser.database.LabelDao;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The history entries whose title or address contains the text typed in the address field.
 * Tapping one loads it in the current tab.
 */
public class HistoryView extends ListView {
    /**
     * The single source for the adapter and the click listener; it is only replaced in place by
     * search, never swapped.
     */
    private final List<UrlEntity> matches = new ArrayList<>();
    private final HistoryAdapter adapter = new HistoryAdapter();

    public HistoryView(Context context, BrowserController2 ui) {
        super(context);
        setBackgroundColor(Color.WHITE);
        setAdapter(adapter);
        // Position is an index into matches, valid because the adapter reports matches.size() as
        // its count.
        setOnItemClickListener((parent, view, position, id) ->
                ui.loadUrlInCurrentTab(matches.get(position).getUrl()));
    }

    /**
     * Matching ignores case; the history keeps its own order.
     */
    public void search(String text) {
        matches.clear();
        // Locale.ROOT keeps lowercasing the same on every device locale, and the same conversion
        // is applied to title and URL below.
        String key = text.toLowerCase(Locale.ROOT);
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        // With no database or an empty key the list stays cleared, so an emptied address field
        // shows no rows.
        if (db != null && !key.isEmpty()) {
            for (UrlEntity entity : new LabelDao(db, getContext()).queryHistory()) {
                // A null title or URL counts as empty, so the entry can still match on its other
                // field.
                String title = entity.getTitle() == null ? "" : entity.getTitle().toLowerCase(Locale.ROOT);
                String url = entity.getUrl() == null ? "" : entity.getUrl().toLowerCase(Locale.ROOT);
                if (title.contains(key) || url.contains(key)) {
                    matches.add(entity);
                }
            }
        }
        // The adapter is notified even when nothing matched, so rows from the previous search
        // disappear.
        adapter.notifyDataSetChanged();
    }

    private class HistoryAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return matches.size();
        }

        @Override
        public Object getItem(int position) {
            return matches.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are just positions, since the rows have no stable key.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused as is; both text fields are overwritten below, so no old
            // content survives.
            View row = convertView != null ? convertView
                    : LayoutInflater.from(getContext()).inflate(R.layout.history_view_item, parent, false);
            UrlEntity entity = matches.get(position);
            ((TextView) row.findViewById(R.id.history_view_item_title)).setText(entity.getTitle());
            ((TextView) row.findViewById(R.id.history_view_item_url)).setText(entity.getUrl());
            return row;
        }
    }
}
