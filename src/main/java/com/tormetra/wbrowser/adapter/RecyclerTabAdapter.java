/*
 * Builds the home news feed: a header at position 0, a footer showing loading or end-of-list at
 * the last position, and news rows with express ad views mixed in between. getItemCount,
 * getItemViewType, getNewsIndex and getAdIndex share one layout rule set by adInterval and the
 * sizes of newsList and adItems. The first ad sits at position 2, and each later ad comes
 * adInterval positions after the one before, while adItems has ads left. A news position maps back
 * to a newsList index by subtracting the header and the ads placed before it. onCreateViewHolder
 * builds a holder per view type, and onBindViewHolder fills it, attaches ad views and queues show
 * reports.
 */
package com.tormetra.wbrowser.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.tormetra.publiccode.bean.NewsBean;
import com.tormetra.publiccode.dgAd.ParadigmAPIUtil;
import com.tormetra.publiccode.util.ErrorReporter;
import com.tormetra.publiccode.util.MyCompanyDataReportUtil;
import com.tormetra.publiccode.util.LoadStateUtil;
import com.tormetra.publiccode.util.ViewUtil;
import com.tormetra.wbrowser.BrowserApplication;
import com.tormetra.wbrowser.utils.ImageLoader;
import com.tormetra.wbrowser.utils.LayoutConfig;
import com.tormetra.wbrowser.utils.StatsUtil;
import com.tormetra.wbrowser.view.HomeListviewHeader;
import com.qq.e.ads.nativ.NativeExpressADView;

import java.util.List;

import org.adblockplus.libadblockplus.R;

public class RecyclerTabAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Also a divisor in every index calculation, and getItemCount divides by adInterval - 1, so
     * the value must be at least 2.
     */
    private int adInterval; //广告间隔
    /**
     * Raw list of loaded ads, each a NativeExpressADView or a TTNativeExpressAd. Element k fills
     * the k-th ad slot. getItemViewType reads its size without a null check, so it must be
     * non-null once news is present.
     */
    private List adItems;
    private List<NewsBean> newsList;
    /**
     * When non-null, shown at position 0 as the APP_BANNER row.
     */
    private HomeListviewHeader header;
    LayoutInflater inflater;
    private ItemClickListener itemClickListener;
    private Context context;
    /**
     * Size forced onto single-image thumbnails. itemHeight is also given to each image of a
     * three-image row.
     */
    int itemWidth;
    int itemHeight;
    /**
     * Only channel "0" triggers reportExposure. The value is also passed to every news show
     * report.
     */
    private String channelId;
    /**
     * Holds the view most recently inflated in onCreateViewHolder.
     */
    View inflatedView;
    /**
     * View type codes returned by getItemViewType and switched on when holders are created and
     * bound.
     */
    private static final int LARGE_IMAGE = 0;
    private static final int THREE_IMAGE = 1;
    private static final int SINGLE_BIG_IMAGE=2;
    private static final int GDT_EXPRESS_ITEM = 3;
    private static final int THREE_IMAGE_SIZED=4;
    private static final int CSJ_EXPRESS_ITEM = 5;
    private static final int FEED_EXPRESS_ITEM = 7;
    private static final int FOOTER=11;
    private static final int APP_BANNER=10;
    private static final int HEADER=8;

    /**
     * Sends an exposure event for the first five news items only. It is keyed by newsList index 0
     * to 4, not by adapter position, and other indices send nothing. It runs on every bind, so
     * scrolling back to a top item reports it again.
     */
    private void reportExposure(int position) {
        if (position==0){
            StatsUtil.report("firstexposure");
        }
        if (position==1){
            StatsUtil.report("secondexposure");
        }
        if (position==2){
            StatsUtil.report("thirdexposure");
        }
        if (position==3){
            StatsUtil.report("fourthexposure");
        }
        if (position==4){
            StatsUtil.report("fifthexposure");
        }
    }


    /**
     * Wraps the header view as is, with no subview lookups.
     */
    public class Holder extends RecyclerView.ViewHolder {

        public Holder(View itemView) {
            super(itemView);
        }
    }


    /**
     * Picks the ad view type from the runtime class of the ad in this position's slot. An object
     * of neither class gets GDT_EXPRESS_ITEM.
     */
    private int getAdViewType(int position) {
        int type = GDT_EXPRESS_ITEM;
        int index = getAdIndex(position);//计算position处
        if (adItems.get(index) instanceof NativeExpressADView) {
            //广点通模版广告
            type = GDT_EXPRESS_ITEM;
        } else if (adItems.get(index) instanceof TTNativeExpressAd) {
            //穿山甲模板广告
            type = CSJ_EXPRESS_ITEM;
        }
        return type;
    }

    //返回list总长度
    @Override
    public int getItemCount() {
        // With no news the list is one row at position 0. getItemViewType makes it the header when
        // header is set and the footer otherwise.
        if (newsList == null||newsList.size()==0) {
            return 1;
        } else if (adItems != null && adItems.size() > 0) {
            // Worked case for the formula below: 3 news, 4 ads and adInterval 5 give 3 <= 16, so
            // (3 + 3) / 4 = 1 ad. That makes 6 rows: header, news 0, ad, news 1, news 2, footer.
            int adSize=adItems.size();
            int newsListSize=newsList.size();
            // An ad follows the first news and then every adInterval - 1 news. With 40 news, 10 ads
            // and adInterval 5, 40 <= 40 adds 10 ads. With 50 news, 50 > 40 adds all 10 ads. The +2
            // below is the header and the footer.
            int itemSize=newsListSize+((newsListSize<=adSize*(adInterval-1))?(newsListSize+adInterval-2)/(adInterval-1):adSize);
            return itemSize+2;
        } else {
            // No ads: header, every news item, then footer.
            return newsList.size()+2;

        }
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so it stays with the row, not with the item, when rows
        // shift.
        return position;
    }


    //返回具体的类型值
    @Override
    public int getItemViewType(int position) {
        // The header check runs first. Apart from that, the last position is the footer.
        if (position == 0 && header != null)
            return APP_BANNER;
        else if (position == getItemCount() - 1)
            return FOOTER;
        else {
            // adPosition is the ad slot this position would hold. Ads sit at positions 2, 2 +
            // adInterval, 2 + 2 * adInterval and so on, while a slot with that index exists in
            // adItems.
            int positionTemp = position;
            int pos = positionTemp - 1;
            int adPosition = pos / adInterval;
            int adCount = adItems.size();
            if (adItems.size() > 0) {
                // Inside the first adInterval positions only position 2 is an ad. With adInterval
                // 5, position 1 is news 0, position 2 is ad 0, and positions 3 and 4 are news 1
                // and 2.
                if (position < adInterval) {
                    if (position == 2) {
                        return getAdViewType(position);
                    } else {
                        int temp=getNewsIndex(position);
                        // A miniimgsize of "3" selects the three-image layout. Any other value,
                        // null included, gives the single-image layout.
                        if (TextUtils.equals(newsList.get(temp).getMiniimgsize(), "3"))

                            return THREE_IMAGE;
                        else
                            return LARGE_IMAGE;
                    }
                } else if (adPosition < 0 || (position - 2) % adInterval != 0 || adPosition + 1 > adCount) {
                    // News row: either the position is not a slot or every ad is already placed.
                    // With adInterval 5 and 2 ads, position 12 has adPosition 11 / 5 = 2, and 2 +
                    // 1 > 2, so it is news index 9.
                    int temp=getNewsIndex(position);

                    if (TextUtils.equals(newsList.get(temp).getMiniimgsize(), "3"))

                        return THREE_IMAGE;
                    else
                        return LARGE_IMAGE;
                } else {
                    return getAdViewType(position);
                }
            } else {
                // With no ads adCount is 0, so adPosition + 1 > adCount always holds and every
                // middle row is news at index position - 1.
                if (adPosition < 0 || (position - 2) % adInterval != 0 || (position - 3) % 15 == 0 || adPosition + 1 > adCount) {
                    int temp=position-1;
                    if (TextUtils.equals(newsList.get(temp).getMiniimgsize(), "3"))
                        return THREE_IMAGE;
                    else
                        return LARGE_IMAGE;
                } else {
                    return getAdViewType(position);
                }
            }
        }
    }

    public interface ItemClickListener {
        void onItemClick(int position, View view);
    }

    /**
     * Inflates the layout for the view type against parent, so its layout params apply, and wraps
     * it in the matching holder. A type no case handles returns null.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // For position 0 getItemViewType returns APP_BANNER, not HEADER, so the header normally
        // arrives through the APP_BANNER case.
        if (header != null && viewType == HEADER) {
            holder = new Holder(header);
        } else {
            switch (viewType) {
                case LARGE_IMAGE:
                    inflatedView = inflater.inflate(R.layout.news_item, parent, false);
                    holder = new SingleImageHolder(inflatedView);
                    break;
                case THREE_IMAGE:
                    inflatedView = inflater.inflate(R.layout.news_item_thirdpic, parent, false);
                    holder = new ThreeImageHolder(inflatedView);
                    break;
                case THREE_IMAGE_SIZED:
                    inflatedView=inflater.inflate(R.layout.news_item_thirdpic,parent,false);
                    holder = new ThreeImageSizedHolder(inflatedView);
                    break;
                case SINGLE_BIG_IMAGE:
                    inflatedView = inflater.inflate(R.layout.news_ad_item, parent, false);
                    holder = new SingleBigImageHolder(inflatedView);
                    break;
                case CSJ_EXPRESS_ITEM:
                    inflatedView = inflater.inflate(R.layout.news_csj_ad_item, parent, false);
                    holder = new CsjAdHolder(inflatedView);
                    break;
                case GDT_EXPRESS_ITEM:
                    inflatedView = inflater.inflate(R.layout.news_gdt_ad_item, parent, false);
                    holder = new GdtAdHolder(inflatedView);
                    break;
                case FEED_EXPRESS_ITEM:
                    holder = new ExpressAdHolder(inflater.inflate(R.layout.layout_feedlist_item_express_ad, null, false));
                    break;
                // The single header view instance is reused as the row's item view.
                case APP_BANNER:
                    holder = new Holder(header);
                    break;
                case FOOTER:
                    inflatedView = inflater.inflate(R.layout.home_listview_footer, parent, false);
                    holder = new FooterHolder(inflatedView);
                    break;
            }
        }
        return holder;
    }

    /**
     * Binds inside one try block. Any error, such as a news item with fewer images than its layout
     * reads, goes to ErrorReporter and leaves the row partly filled instead of stopping the list.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        try {
            // The handler reports the position captured at this bind. Footer rows get no handler.
            if (itemClickListener != null) {
                int type = getItemViewType(position);
                if (type != FOOTER) {
                    viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            itemClickListener.onItemClick(position, v);
                        }
                    });
                }
            }

            int itemViewType = getItemViewType(position);

            // Exposure events count only for channel "0" and only for news rows, using the
            // newsList index.
            if ("0".equals(channelId)) {
                if (itemViewType == LARGE_IMAGE || itemViewType == THREE_IMAGE || itemViewType == THREE_IMAGE_SIZED) {
                    int tempPosition = getNewsIndex(position);
                    reportExposure(tempPosition);
                }
            }

            switch (itemViewType) {
                case LARGE_IMAGE:
                    SingleImageHolder singleHolder = (SingleImageHolder) viewHolder;
                    // Forces the thumbnail to itemWidth by itemHeight. Further on, night mode dims
                    // the image and greys the text; both theme branches set the same three values,
                    // so a recycled row keeps nothing from the other theme.
                    ViewGroup.LayoutParams layoutParams = singleHolder.image.getLayoutParams();
                    layoutParams.width = itemWidth;
                    layoutParams.height = itemHeight;
                    singleHolder.image.setLayoutParams(layoutParams);

                    //Truth for newsList, not "i"
                    int temp=getNewsIndex(position);
                    //单图新闻
                    if (BrowserApplication.nightMode) {
                        singleHolder.image.setAlpha(0.6f);
                        singleHolder.divider.setBackgroundColor(context.getResources().getColor(R.color.line_news_night));
                        singleHolder.title.setTextColor(Color.parseColor("#999999"));
                    } else {
                        singleHolder.image.setAlpha(1.0f);
                        singleHolder.divider.setBackgroundColor(context.getResources().getColor(R.color.line_news_right));
                        singleHolder.title.setTextColor(Color.parseColor("#424242"));
                    }

                    singleHolder.title.setText(newsList.get(temp).getTopic());
                    singleHolder.time.setText(StatsUtil.formatTime(newsList.get(temp).getNewsdate()));
                    // The first two news items, indices 0 and 1, replace the formatted date with a
                    // fixed label.
                    if (temp < 2) {
                        singleHolder.time.setText("刚刚");
                    }
                    singleHolder.source.setText(newsList.get(temp).getNewssource());
                    // Only the first mini image is loaded. An empty list throws, and the catch
                    // below handles it.
                    ImageLoader.loadImage(context, ((NewsBean.MiniimgBean) newsList.get(temp).getMiniimgList().get(0)).getSrc(), singleHolder.image);

                    // Ability type "4" also queues a Paradigm show report keyed by "1_" plus the
                    // news id. Every news row then queues a show report for channelId, and both
                    // happen on each bind.
                    if ("4".equals(newsList.get(temp).getAbilitytype())) {
                        ParadigmAPIUtil.addNeedReportNews(BrowserApplication.appContext, "1_" + newsList.get(temp).getDnewsid(), "rec_show", newsList.get(temp).getRequestid(), 0, 0);
                        StatsUtil.report("HomeDGShowAction");
                    }
                    MyCompanyDataReportUtil.addNeedReportNewsForMyCompany(channelId, newsList.get(temp).getDnewsid(), "show", "0");
                    break;
                case THREE_IMAGE:
                    ThreeImageHolder threeImageHolder = (ThreeImageHolder) viewHolder;
                    // The badge image is hidden on every bind of this row type.
                    threeImageHolder.baiduImage.setVisibility(View.GONE);
                    // The same LayoutParams object, with its height set to itemHeight, is given to
                    // all three images, so they share one instance.
                    ViewGroup.LayoutParams params = threeImageHolder.image1.getLayoutParams();
                    params.height = itemHeight;
                    threeImageHolder.image1.setLayoutParams(params);
                    threeImageHolder.image2.setLayoutParams(params);
                    threeImageHolder.image3.setLayoutParams(params);
                    int temp2=getNewsIndex(position);
                    if (BrowserApplication.nightMode) {
                        threeImageHolder.image1.setAlpha(0.6f);
                        threeImageHolder.image2.setAlpha(0.6f);
                        threeImageHolder.image3.setAlpha(0.6f);
                        threeImageHolder.divider.setBackgroundColor(context.getResources().getColor(R.color.line_news_night));
                        threeImageHolder.title.setTextColor(Color.parseColor("#999999"));
                    } else {
                        threeImageHolder.image1.setAlpha(1.0f);
                        threeImageHolder.image2.setAlpha(1.0f);
                        threeImageHolder.image3.setAlpha(1.0f);
                        threeImageHolder.divider.setBackgroundColor(context.getResources().getColor(R.color.line_news_right));
                        threeImageHolder.title.setTextColor(Color.parseColor("#424242"));
                    }

                    threeImageHolder.title.setText(newsList.get(temp2).getTopic());
                    threeImageHolder.time.setText(StatsUtil.formatTime(newsList.get(temp2).getNewsdate()));
                    if (temp2 < 2) {
                        threeImageHolder.time.setText("刚刚");
                    }
                    threeImageHolder.source.setText(newsList.get(temp2).getNewssource());
                    // Needs at least three mini images. With fewer, the call throws and the rest
                    // of the row is left unbound.
                    ImageLoader.loadImage(context, ((NewsBean.MiniimgBean) newsList.get(temp2).getMiniimgList().get(0)).getSrc(), threeImageHolder.image1);
                    ImageLoader.loadImage(context, ((NewsBean.MiniimgBean) newsList.get(temp2).getMiniimgList().get(1)).getSrc(), threeImageHolder.image2);
                    ImageLoader.loadImage(context, ((NewsBean.MiniimgBean) newsList.get(temp2).getMiniimgList().get(2)).getSrc(), threeImageHolder.image3);
                    if ("4".equals(newsList.get(temp2).getAbilitytype())) {
                        ParadigmAPIUtil.addNeedReportNews(BrowserApplication.appContext, "1_" + newsList.get(temp2).getDnewsid(), "rec_show", newsList.get(temp2).getRequestid(), 0, 0);
                        StatsUtil.report("HomeDGShowAction");
                    }
                    MyCompanyDataReportUtil.addNeedReportNewsForMyCompany(channelId, newsList.get(temp2).getDnewsid(), "show", "0");
                    break;
                case GDT_EXPRESS_ITEM:
                    GdtAdHolder gdtAdHolder = (GdtAdHolder) viewHolder;
                    FrameLayout adContainer = gdtAdHolder.adContainer;
                    // A zero LayoutConfig.expressAdHeight leaves the container at its inflated
                    // height.
                    if (LayoutConfig.expressAdHeight != 0) {
                        adContainer.getLayoutParams().height = LayoutConfig.expressAdHeight;
                    }
                    // The slot at 2 + k * adInterval maps to adItems index k. The bounds check
                    // skips the row if the list holds fewer ads.
                    int index = getAdIndex(position);
                    if (index < adItems.size()) {
                        NativeExpressADView nativeExpressADView = (NativeExpressADView) adItems.get(index);
                        // Reattaches only when the container does not already show this ad, so
                        // rebinding the same row does not render it again. A view can have only
                        // one parent, so the ad is first removed from whichever container held it
                        // before.
                        if (adContainer.getChildCount() <= 0 || adContainer.getChildAt(0) != nativeExpressADView) {
                            if (adContainer.getChildCount() > 0)
                                adContainer.removeAllViews();
                            if (nativeExpressADView.getParent() != null) {
                                ((ViewGroup) nativeExpressADView.getParent()).removeView(nativeExpressADView);
                            }
                            adContainer.addView(nativeExpressADView);
                            nativeExpressADView.render();
                        }
                    }
                    break;
                case CSJ_EXPRESS_ITEM:
                    CsjAdHolder csjAdHolder = (CsjAdHolder) viewHolder;
                    int csjIndex = getAdIndex(position);
                    if (csjIndex < adItems.size()) {
                        TTNativeExpressAd ttNativeExpressAd = (TTNativeExpressAd) adItems.get(csjIndex);
                        if (csjAdHolder.adContainer != null) {
                            View expressView = ttNativeExpressAd.getExpressAdView();
                            // The view is added only when it has no parent. If another container
                            // still holds it, this container keeps its old content.
                            if (expressView != null && expressView.getParent() == null) {
                                csjAdHolder.adContainer.removeAllViews();
                                csjAdHolder.adContainer.addView(expressView);
                            }
                        }
                    }
                    break;
                case FOOTER:
                    FooterHolder footerHolder = (FooterHolder) viewHolder;
                    // LoadStateUtil.isEndOfList switches the footer between the end-of-list text
                    // and the animated loading image.
                    if (LoadStateUtil.isEndOfList) {
                        footerHolder.loadingText.setText("到底啦...");
                        ViewUtil.setVisibility(footerHolder.loadingText, View.VISIBLE);
                        ViewUtil.setVisibility(footerHolder.loadingImage, View.GONE);
                    } else {
                        ViewUtil.setVisibility(footerHolder.loadingText, View.GONE);
                        ViewUtil.setVisibility(footerHolder.loadingImage, View.VISIBLE);
                        //加载动画
                        ViewUtil.loadImage(footerHolder.loadingImage, BrowserApplication.appContext, R.drawable.loading_browser);
                    }
                    break;
            }
        } catch (Throwable e) {
            ErrorReporter.report(context, e);
        }
    }

    /**
     * Subviews of a single-image news row, looked up once per inflated row.
     */
    class SingleImageHolder extends RecyclerView.ViewHolder {
        private TextView title;
        private TextView time;
        private TextView source;
        private ImageView image;
        private TextView divider;
        public SingleImageHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.single_title);
            time = (TextView) itemView.findViewById(R.id.single_time);
            source = (TextView) itemView.findViewById(R.id.single_source);
            image = (ImageView) itemView.findViewById(R.id.single_img);
            divider=(TextView) itemView.findViewById(R.id.divideLine_s);
        }
    }

    /**
     * Subviews of a three-image news row. baiduImage is the badge hidden at bind time.
     */
    class ThreeImageHolder extends RecyclerView.ViewHolder {
        private TextView title;
        private TextView time;
        private TextView source;
        private ImageView image1,image2,image3;
        private TextView divider;
        private ImageView baiduImage;
        public ThreeImageHolder(View itemView) {
            super(itemView);

            title = (TextView) itemView.findViewById(R.id.third_title);
            time = (TextView) itemView.findViewById(R.id.third_time);
            source = (TextView) itemView.findViewById(R.id.third_source);
            image1 = (ImageView) itemView.findViewById(R.id.third_img1);
            image2 = (ImageView) itemView.findViewById(R.id.third_img2);
            image3 = (ImageView) itemView.findViewById(R.id.third_img3);
            divider=(TextView) itemView.findViewById(R.id.divideLine_third);
            baiduImage = (ImageView) itemView.findViewById(R.id.thirdpic_baidu_iv);

        }
    }

    private class ThreeImageSizedHolder extends RecyclerView.ViewHolder {
        private TextView title;
        private TextView time;
        private TextView source;
        private ImageView image1,image2,image3;
        private TextView divider;
        private ImageView baiduImage;
        public ThreeImageSizedHolder(View itemView) {
            super(itemView);

            title = (TextView) itemView.findViewById(R.id.third_title);
            time = (TextView) itemView.findViewById(R.id.third_time);
            source = (TextView) itemView.findViewById(R.id.third_source);
            image1 = (ImageView) itemView.findViewById(R.id.third_img1);
            image2 = (ImageView) itemView.findViewById(R.id.third_img2);
            image3 = (ImageView) itemView.findViewById(R.id.third_img3);
            divider=(TextView) itemView.findViewById(R.id.divideLine_third);
            baiduImage = (ImageView) itemView.findViewById(R.id.thirdpic_baidu_iv);
            ViewGroup.LayoutParams params = image1.getLayoutParams();
            params.height = itemHeight;
            image1.setLayoutParams(params);
            image2.setLayoutParams(params);
            image3.setLayoutParams(params);

        }
    }

    private class ExpressAdHolder extends RecyclerView.ViewHolder {
        private FrameLayout adContainer;

        private ExpressAdHolder(View itemView) {
            super(itemView);
            adContainer = (FrameLayout) itemView.findViewById(R.id.express_ad_container);
        }
    }
    class SingleBigImageHolder extends RecyclerView.ViewHolder {
        private TextView title;
        private ImageView bigImage;
        private TextView downText;
        private TextView source;

        public SingleBigImageHolder(View itemView) {
            super(itemView);

            title = (TextView) itemView.findViewById(R.id.news_item_title);
            bigImage = (ImageView) itemView.findViewById(R.id.news_item_big_image);
            downText = (TextView) itemView.findViewById(R.id.down_text);
            source = (TextView) itemView.findViewById(R.id.news_item_source);
        }
    }

        /**
         * Text and animated image of the footer row.
         */
        class FooterHolder extends RecyclerView.ViewHolder {
        private TextView loadingText;
        private ImageView loadingImage;

        public FooterHolder(View itemView) {
            super(itemView);
            this.loadingText = (TextView) itemView.findViewById(R.id.loading_home);
            loadingImage = (ImageView) itemView.findViewById(R.id.iv_loading);
        }
    }

    /**
     * Container that receives a NativeExpressADView at bind time.
     */
    private class GdtAdHolder extends RecyclerView.ViewHolder {
        private FrameLayout adContainer;

        public GdtAdHolder(View itemView) {
            super(itemView);
            adContainer = (FrameLayout) itemView.findViewById(R.id.express_ad_container);
        }
    }

    /**
     * Container that receives a TTNativeExpressAd's express view at bind time.
     */
    private class CsjAdHolder extends RecyclerView.ViewHolder {
        private FrameLayout adContainer;

        public CsjAdHolder(View itemView) {
            super(itemView);
            adContainer = (FrameLayout) itemView.findViewById(R.id.news_csj_ad_item_framelayout);
        }
    }

    /**
     * Uses a stride of adInterval from position 1, so with 5 positions 1 to 5 give 0 and positions
     * 6 to 10 give 1.
     */
    public int getAdIndex(int position) {
        // Ad positions 2, 2 + adInterval, 2 + 2 * adInterval give 0, 1, 2, which matches the slot
        // order in getItemViewType. With adInterval 5, position 7 gives 6 / 5 = 1.
        int temp=position;
        int result=  (temp-1) / adInterval;
        return result;
    }
    /**
     * Maps an adapter position to a newsList index by removing the header and the ads before it.
     * Without ads it returns position - 1. With ads, position 1 gives 0, and the ad rows are
     * subtracted after that. With adInterval 5 and enough ads, position 3 gives 2 - 0 - 1 = 1 and
     * position 8 gives 7 - 1 - 1 = 5.
     */
    public int getNewsIndex(int position){
        int result = position-1;
        int singleAdInterval= adInterval;
        if (adItems != null && adItems.size() > 0) {
            int adSize = adItems.size();
            if (result <= 1) {
                return result;
            } else if ((result-1) / singleAdInterval <= adSize - 1) {
                result = result - (result-1) / singleAdInterval-1;
            } else {
                result = result - adSize;
            }
        }
        return result;
    }
}
