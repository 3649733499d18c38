/*
 * Shows a book's chapter list plus one trailing footer row that reports loading status.
 * getItemCount adds one to the chapter count and getItemViewType maps the last position to the
 * footer; onCreateViewHolder and onBindViewHolder branch on that type to build and fill
 * ChapterHolder or FooterHolder. Chapter titles are URL-decoded and coloured as highlighted, night
 * or day. The list given to the constructor is stored and changed in place by the append, prepend,
 * replace, reverse and clear methods, each ending in notifyDataSetChanged.
 */
package com.tormetra.publiccode.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.tormetra.publiccode.R;
import com.tormetra.publiccode.bean.chapter.ChapterEntity;
import com.tormetra.publiccode.util.ByteCodec;
import com.tormetra.publiccode.util.NightModeUtils;
import com.tormetra.publiccode.util.TextCodec;
import com.tormetra.publiccode.util.TextViewUtils;

import java.net.URLDecoder;
import java.util.Collections;
import java.util.List;

public class CatalogueAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    /**
     * The caller's list itself, not a copy, so changes made here are visible to whoever passed it
     * in, and the reverse.
     */
    private List<ChapterEntity> chapters;
    private final int TYPE_ITEM = 1;
    private final int TYPE_FOOTER = 2;
    /**
     * Link of the chapter being read; a row whose link equals it is highlighted.
     */
    private String currentLink = "";
    /**
     * Held in encoded form; onBindViewHolder decodes it with ByteCodec and then TextCodec and
     * highlights chapters whose decoded title appears in the result.
     */
    private String searchText = "";
    private String bookName = "";

    public CatalogueAdapter(Context context, List<ChapterEntity> chapters) {
        this.context = context;
        this.chapters = chapters;
        // The nightMode field initializer runs before this body, so the value read here is the one
        // kept.
        nightMode = NightModeUtils.isNightMode(context);
    }

    @Override
    public int getItemCount() {
        // The extra slot is the footer, so even an empty chapter list yields one row.
        return chapters.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // 最后一项为底部加载栏
        if (position + 1 == getItemCount()) {
            // With 3 chapters, position 3 gives 3 + 1 == 4 == getItemCount(), so only that last
            // slot is the footer.
            return TYPE_FOOTER;
        } else {
            return TYPE_ITEM;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        if (holder instanceof ChapterHolder) {
            ChapterHolder chapterHolder = (ChapterHolder) holder;
            ChapterEntity chapterBean = chapters.get(position);
            String chapterName = "";
            try {
                // If decoding fails, chapterName stays empty and the row shows blank text.
                chapterName = URLDecoder.decode(chapterBean.getTitle(),"UTF-8");
            } catch (Exception e) {}
            TextViewUtils.setText(chapterHolder.titleView, chapterName);
            String searchUrl = this.searchText;
            String chapterTitle = chapterBean.getTitle();
            try {
                // If a decode throws, the assignments after it are skipped. A ByteCodec or
                // TextCodec failure leaves searchUrl as the raw searchText and chapterTitle
                // undecoded. A URL-decoding failure keeps only the decoded searchUrl.
                searchUrl = TextCodec.decode(new String(ByteCodec.decode(this.searchText)));
                chapterTitle = URLDecoder.decode(chapterBean.getTitle(),"utf-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // 与当前链接相同或包含在搜索文本中的章节高亮显示
            if (chapterBean.getLink().equals(getCurrentLink()) || searchUrl.contains(chapterTitle)) {
                // Highlight takes precedence over night mode; the other two colours follow
                // nightMode as last set by the constructor or refreshNightMode.
                TextViewUtils.setTextColor(chapterHolder.titleView, context.getResources().getColor(R.color.fication_blue_ture));
            } else if (nightMode) {
                TextViewUtils.setTextColor(chapterHolder.titleView, context.getResources().getColor(R.color.fiction_frame_tx1_n));
            } else {
                TextViewUtils.setTextColor(chapterHolder.titleView, context.getResources().getColor(R.color.tv_setting_day));
            }
            if (chapterClickListener != null) {
                chapterHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reports the index into chapters at bind time; each mutation method
                        // rebinds rows, so the index follows the current order, including after
                        // reverseChapters.
                        chapterClickListener.onChapterClick(position);
                    }
                });
            }
        }else if(holder instanceof FooterHolder){
            FooterHolder footerHolder = (FooterHolder)holder;
            // The loading animation is requested on every footer bind, whatever the state.
            Glide.with(context).load(R.drawable.loading_browser).into(
                    footerHolder.loadingView);

            // Only the three STATE_ constants change visibility; any other value leaves the views
            // as the layout or the previous bind left them.
            switch (footerState) {
                case STATE_LOADING:
                    footerHolder.loadingView.setVisibility(View.VISIBLE);
                    footerHolder.endView.setVisibility(View.GONE);
                    break;
                case STATE_HIDDEN:
                    footerHolder.loadingView.setVisibility(View.GONE);
                    footerHolder.endView.setVisibility(View.GONE);
                    break;
                case STATE_END:
                    footerHolder.loadingView.setVisibility(View.GONE);
                    footerHolder.endView.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_ITEM) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_catalogue, parent, false);
            return new ChapterHolder(view);
        } else if (viewType == TYPE_FOOTER) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_catalogue_footbar, parent, false);
            return new FooterHolder(view);
        } else {
            return null;
        }
    }

    public void setFooterState(int footerState){
        // Rebinds every row, not just the footer, because notifyDataSetChanged is used.
        this.footerState = footerState;
        notifyDataSetChanged();
    }

    private class ChapterHolder extends RecyclerView.ViewHolder {
        TextView titleView;

        ChapterHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_sort_chapter);
        }
    }

    private class FooterHolder extends RecyclerView.ViewHolder{
        ImageView loadingView;
        TextView endView;
        FooterHolder(View itemView){
            super(itemView);
            loadingView = itemView.findViewById(R.id.tv_loading);
            endView = itemView.findViewById(R.id.ll_end);
        }
    }

    /**
     * 清除数据
     */
    public void clearChapters() {
        chapters.clear();
        notifyDataSetChanged();
    }

    /**
     * 添加章节
     */
    public void appendChapters(List<ChapterEntity> chapters) {
        if (chapters != null && chapters.size() > 0) {
            this.chapters.addAll(chapters);
            notifyDataSetChanged();
        }
    }

    /**
     * 添加章节到前面
     */
    public void prependChapters(List<ChapterEntity> chapters){
        if(chapters != null && chapters.size() > 0){
            // Inserting at index 0 places the given chapters, in their own order, ahead of the
            // existing ones.
            this.chapters.addAll(0, chapters);
            notifyDataSetChanged();
        }
    }

    /**
     * 替换数据
     */
    public void replaceChapters(List<ChapterEntity> chapters) {
        this.chapters.clear();
        if (chapters != null && chapters.size() > 0) {
            this.chapters.addAll(chapters);
        }
        notifyDataSetChanged();
    }

    /**
     * 反转章节
     */
    public void reverseChapters() {
        if (chapters != null && chapters.size() > 0) {
            // Reverses in place, so the caller's list is reversed too.
            Collections.reverse(chapters);
        }
        notifyDataSetChanged();
    }

    public void setCurrentLink(String currentLink){
        // No notify here; the highlight changes only when rows are next bound.
        this.currentLink = currentLink;
    }

    public List<ChapterEntity> getChapters(){
        return chapters;
    }

    public String getCurrentLink() {
        return currentLink;
    }

    public void setOnChapterClickListener(ChapterClickListener chapterClickListener) {
        this.chapterClickListener = chapterClickListener;
    }

    protected ChapterClickListener chapterClickListener;

    public interface ChapterClickListener {
        void onChapterClick(int chapterIndex);
    }

    public void setSearchText(String searchText) {
        // Like setCurrentLink, this takes effect at the next bind.
        this.searchText = searchText;
    }

    private boolean nightMode = false;

    /**
     * 刷新夜间模式
     */
    public void refreshNightMode(){
        // Only rereads the mode; rows keep their colours until they are rebound.
        nightMode = NightModeUtils.isNightMode(context);
    }

    public final int STATE_LOADING = 1;
    public final int STATE_HIDDEN = 2;
    public final int STATE_END = 3;
    /**
     * Starts hidden, so the footer shows neither loading nor end until setFooterState is called.
     */
    private int footerState = STATE_HIDDEN;

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

}
