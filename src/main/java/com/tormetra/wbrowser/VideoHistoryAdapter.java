/*
 * RecyclerView adapter that renders each video history record as a single title line. It supplies
 * the row layout and creates a holder that caches the title view, then binds the record's title
 * into it. Item storage and the item click listener used by VideoHistoryActivity are inherited
 * from BaseAdapter.
 */
package com.tormetra.wbrowser;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tormetra.publiccode.adapter.BaseAdapter;
import com.tormetra.publiccode.util.TextViewUtils;
import com.tormetra.wbrowser.webViewVideo.WebVideBean;

import org.adblockplus.libadblockplus.R;

/**
 * 历史记录适配器
 */
public class VideoHistoryAdapter extends BaseAdapter<WebVideBean, VideoHistoryAdapter.VideoHistoryHolder> {


    public static class VideoHistoryHolder extends RecyclerView.ViewHolder {
        /**
         * Looked up once per holder, so binding does not repeat findViewById.
         */
        TextView titleView;

        public VideoHistoryHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.item_title_tv);
        }
    }

    public VideoHistoryAdapter(Context context) {
        super(context);
    }

    @Override
    protected void bindItem(VideoHistoryHolder holder, final WebVideBean entity, int position) {
        // Only the title is shown; the URLs stay on the entity for the click handler.
        TextViewUtils.setText(holder.titleView, entity.getTitle());

    }

    @Override
    protected VideoHistoryHolder createViewHolder(View itemView) {
        return new VideoHistoryHolder(itemView);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_video_history;
    }


}
