/*
 * Variant of the video history list that highlights the entry matching the currently selected
 * video or page, using its own row layout. Callers set either URL through the two setters, and
 * bindItem compares each record against them and colours the title accordingly. The setters only
 * store the value, so a new selection appears on rows bound after the call.
 */
package com.tormetra.wbrowser;

import android.content.Context;
import android.graphics.Color;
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
public class VideoHistoryStdAdapter extends BaseAdapter<WebVideBean, VideoHistoryStdAdapter.VideoHistoryHolder> {

    /**
     * Either value may be null. A null value never matches, so with both null every row gets the
     * normal colour.
     */
    private String selectedVideoUrl, selectedPageUrl;

    public VideoHistoryStdAdapter(Context context) {
        super(context);
    }

    public void setSelectedVideoUrl(String videoUrl) {
        selectedVideoUrl = videoUrl;
    }

    public void setSelectedPageUrl(String pageUrl) {
        selectedPageUrl = pageUrl;
    }

    public static class VideoHistoryHolder extends RecyclerView.ViewHolder {
        TextView titleView;

        public VideoHistoryHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.item_title_tv);
        }
    }


    @Override
    protected void bindItem(VideoHistoryHolder holder, final WebVideBean entity, int position) {
        try {
            // A row matches if its video URL equals the selected video URL or its page URL equals
            // the selected page URL. For example, a row with a different video but the selected
            // page URL is still highlighted.
            if ((selectedVideoUrl != null && entity.getVideoUrl().equals(selectedVideoUrl)) || (selectedPageUrl != null && entity.getPageUrl().equals(selectedPageUrl))) {
                TextViewUtils.setTextColor(holder.titleView, Color.parseColor("#027AFF"));
            } else {
                TextViewUtils.setTextColor(holder.titleView, Color.parseColor("#ffffff"));
            }
            TextViewUtils.setText(holder.titleView, entity.getTitle());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected VideoHistoryHolder createViewHolder(View itemView) {
        return new VideoHistoryHolder(itemView);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_video_history_std;
    }
}
