/*
 * Shows a list of video results as cards, each with a thumbnail, author, title and a
 * minutes-and-seconds duration. Tapping a card passes that video's play URL, title, author, play
 * count and thumbnail URL to the listener. Each bind reads night mode and text-only mode from
 * ThemeUtil to pick colours. In text-only mode, a plain colour replaces the thumbnail loaded with
 * Glide.
 */
package com.tormetra.publiccode.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.tormetra.publiccode.R;
import com.tormetra.publiccode.bean.NewsVideoBean;
import com.tormetra.publiccode.util.ThemeUtil;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

//继承RecyclerView.Adapter
public class RecyclerplaybackAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Read on every bind and count. The constructor stores the caller's list itself, so the caller
     * changes it and then notifies the adapter.
     */
    private ArrayList<NewsVideoBean.ResultBean> videos;
    private Context context;
    /**
     * May be null. onBindViewHolder then attaches no click handler.
     */
    private VideoClickListener listener;

    public RecyclerplaybackAdapter(Context context, ArrayList<NewsVideoBean.ResultBean> videos, VideoClickListener listener) {
        this.context = context;
        this.videos = videos;
        this.listener = listener;
    }

    public interface VideoClickListener {
        void onVideoSelected(String url, String title, String author, String playCount,String cardImage);
    }

    /**
     * Parses ms as a long of milliseconds and keeps only the minutes within the hour and the
     * seconds within the minute, so hours are dropped: "3725000" gives 125000 ms past the hour,
     * which is 2 minutes and 5 seconds, so the result is "02 : 05". Input that is not numeric
     * throws NumberFormatException.
     */
    public static String formatDuration(String ms) {
        long duration = Long.parseLong(ms);
        long minutes = duration % (1000 * 60 * 60) / (1000 * 60);
        String minute;
        String second;
        // minutes % 10 == minutes is true for 0 to 9, and those values get a leading zero. The
        // seconds line below uses the same test.
        minute = minutes % 10 == minutes ? "0" + minutes : minutes + "";
        long seconds = duration % (1000 * 60) / 1000;
        second = seconds % 10 == seconds ? "0" + seconds : seconds + "";
        return minute + " : " + second;
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    //绑定ViewHolder
    @Override
    public void onBindViewHolder(@NonNull @NotNull RecyclerView.ViewHolder holder, final int position) {
        final NewsVideoBean.ResultBean video = videos.get(position);
        final ViewHolder videoHolder = (ViewHolder) holder;
        // The theme is checked on every bind, so a change of mode shows on rows bound after it.
        if (ThemeUtil.isNightMode(context)){
            videoHolder.title.setTextColor(Color.parseColor("#FFFFFF"));
            videoHolder.author.setTextColor(Color.parseColor("#999999"));
            videoHolder.bottomBar.setBackgroundColor(Color.parseColor("#222222"));
            videoHolder.cardLayout.setBackgroundColor(Color.parseColor("#111111"));

        }
        // Text-only mode skips the network image and paints the thumbnail with a plain colour that
        // matches the theme.
        if (ThemeUtil.isTextOnlyMode(context)){
            if (ThemeUtil.isNightMode(context)){
                videoHolder.title.setTextColor(Color.parseColor("#FFFFFF"));
                videoHolder.thumbnail.setBackgroundColor(Color.parseColor("#232323"));
            }else {
                videoHolder.title.setTextColor(Color.parseColor("#111111"));
                videoHolder.thumbnail.setBackgroundColor(Color.parseColor("#f5f5f5"));
            }
        }else {
            //缩略图用glide加载出来
            Glide.with(context).load(video.getThumbnailurl()).into(videoHolder.thumbnail);}
        videoHolder.author.setText(video.getAuthor());
        videoHolder.title.setText(video.getVideoname());
        // The duration is turned into a string because formatDuration parses a string.
        videoHolder.duration.setText(formatDuration(video.getDuration()+""));
        // The handler captures the video bound here, so a tap reports the item this row shows.
        if (listener != null) {
            //按钮设置监听
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onVideoSelected(video.getPlayurl(),video.getVideoname(),video.getAuthor(), video.getPlaycount()+"",video.getThumbnailurl());
                }
            });
        }
    }

    @NonNull
    /*获取ViewHolder*/
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull @NotNull ViewGroup parent, int viewType) {
        // The inflated card is handed to ViewHolder, which looks up its subviews once so that
        // binds only set contents.
        View view = LayoutInflater.from(context).inflate(R.layout.recycler_playback, null, false);
        return new ViewHolder(view);
    }

    /*实例ViewHolder内容*/
    public class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Subviews of one card, looked up by id when the card is inflated.
         */
        private final ImageView thumbnail;
        private final TextView author;
        private final TextView title;
        private final TextView duration;
        private final View bottomBar;
        private final ConstraintLayout cardLayout;

        public ViewHolder(@NonNull @NotNull View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.url_video_image);
            author = itemView.findViewById(R.id.aut_name);
            title = itemView.findViewById(R.id.title_tv_playback);
            duration = itemView.findViewById(R.id.time_video_tx);
            bottomBar = itemView.findViewById(R.id.view_s);
            cardLayout = itemView.findViewById(R.id.play_cons);
        }
    }


}
