/*
 * Binds home-page shortcut entries to recycled tile views. getView inflates the tile layout once
 * for each new view and caches its three child views in a ViewHolder tag. On every bind it then
 * repaints the circle, the letter, the optional picture and the caption for the entry at that
 * position. The add-site entry is recognised only by its image value, which decides both its
 * letter and its caption.
 */
package com.tormetra.wbrowser.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormetra.wbrowser.BrowserApplication;
import com.tormetra.wbrowser.entity.BookmarkEntity;
import com.tormetra.wbrowser.utils.ImageLoader;

import java.util.List;

import org.adblockplus.libadblockplus.R;

/**
 * The home page's shortcut tiles: one round tile in the entry's colour with the first letter of
 * its title, or its picture when the entry names one by URL. The controller's list ends with the
 * "add site" entry (image "addweburl"), shown as a "+" tile. The list is held by reference: the
 * header changes it and calls notifyDataSetChanged.
 */
public class GridViewAdapter extends BaseAdapter {

    private final Context context;
    private final List<BookmarkEntity> items;
    private final LayoutInflater inflater;

    public GridViewAdapter(Context context, List<BookmarkEntity> items) {
        this.context = context;
        this.items = items;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list gives an empty grid rather than an exception.
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an entry's id shifts when entries before it are
        // inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled view already carries its ViewHolder tag, so findViewById runs only when a
        // tile is first inflated.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.home_shortcut_item, parent, false);
            holder = new ViewHolder();
            holder.letter = convertView.findViewById(R.id.shortcut_letter);
            holder.image = convertView.findViewById(R.id.shortcut_image);
            holder.title = convertView.findViewById(R.id.shortcut_title);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        BookmarkEntity item = items.get(position);
        String title = item.getTitle() == null ? "" : item.getTitle();
        String image = item.getImage();
        boolean addTile = "addweburl".equals(image);

        // A fresh oval is made on each bind, so no two tiles share one background object that a
        // later bind could recolour.
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(parseColor(item.getColor()));
        holder.letter.setBackground(circle);
        // The letter is the title's first char, e.g. "News" gives "N"; a null or empty title gives
        // a blank circle.
        holder.letter.setText(addTile ? "+" : title.isEmpty() ? "" : title.substring(0, 1));
        // Only http or https values load a picture. Any other value, including the add tile's
        // marker, hides the image view and clears it, so a recycled tile never shows an earlier
        // entry's picture.
        if (!addTile && image != null && (image.startsWith("http://") || image.startsWith("https://"))) {
            holder.image.setVisibility(View.VISIBLE);
            ImageLoader.load(context, image, holder.image);
        } else {
            holder.image.setVisibility(View.GONE);
            holder.image.setImageDrawable(null);
        }
        holder.title.setText(addTile ? context.getString(R.string.home_add_site) : title);
        // The caption colour is read from the night-mode flag on every bind, not once at
        // inflation.
        holder.title.setTextColor(Color.parseColor(BrowserApplication.nightMode ? "#d1d1d1" : "#5d5e5e"));
        return convertView;
    }

    /**
     * A missing or malformed colour gives the add tile's green.
     */
    private static int parseColor(String color) {
        // e.g. "#ff0000" parses to red; a value Color cannot read, such as "#12", throws and is
        // caught below.
        if (!TextUtils.isEmpty(color)) {
            try {
                return Color.parseColor(color);
            } catch (IllegalArgumentException e) {
                // falls through to the default
            }
        }
        return Color.parseColor("#4bb466");
    }

    /**
     * Holds the tile's child views, found once and stored as the view's tag.
     */
    private static class ViewHolder {
        TextView letter;
        ImageView image;
        TextView title;
    }
}
