/*
 * Binds chapter titles for a plain catalogue list on top of BaseAdapter, which supplies the item
 * list, the click wiring and the inflation of item_catalogue_list.
 */
package com.tormetra.publiccode.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tormetra.publiccode.R;
import com.tormetra.publiccode.bean.chapter.ChapterEntity;
import com.tormetra.publiccode.util.TextViewUtils;

import java.net.URLDecoder;

public class CatalogueListAdapter extends BaseAdapter<ChapterEntity, CatalogueListAdapter.CatalogueListHolder> {
    /**
     * Fixed at construction and not changed later, so the text colour always follows the mode
     * passed in.
     */
    private boolean nightMode = false;

    public CatalogueListAdapter(Context context, boolean nightMode) {
        super(context);
        this.nightMode = nightMode;
    }

    @Override
    protected void bindItem(CatalogueListHolder holder, ChapterEntity item, int position) {
        String chapterName = "";
        try {
            // A title that fails to decode leaves chapterName empty, so the row is blanked rather
            // than showing the raw title.
            chapterName = URLDecoder.decode(item.getTitle(),"UTF-8");
        } catch (Exception e) {}
        holder.titleView.setTextColor(context.getResources().getColor(nightMode
                ? R.color.fiction_frame_tx1_n
                : R.color.tv_setting_day));
        TextViewUtils.setText(holder.titleView, chapterName);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_catalogue_list;
    }

    @Override
    protected CatalogueListHolder createViewHolder(View view) {
        return new CatalogueListHolder(view);
    }

    public static class CatalogueListHolder extends RecyclerView.ViewHolder {
        TextView titleView;

        public CatalogueListHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_chaptes);
        }
    }
}
