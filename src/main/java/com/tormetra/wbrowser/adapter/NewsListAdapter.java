/*
 * Builds the home news feed for a RecyclerView: news items from a NewsBean list mixed with ad
 * objects from three ad SDKs, plus an optional header row and a loading footer. getItemCount and
 * getItemViewType share one piece of arithmetic over newsData, adList and adInterval.
 * getNewsPosition and getAdGroupIndex turn an adapter position back into an index into either
 * list. onCreateViewHolder inflates one layout per view type, and onBindViewHolder fills it,
 * attaching SDK ad views to their containers and queuing exposure reports for news rows. setAdList
 * and refreshFooter send their own notifications; any other change to the lists needs a notify
 * call from the caller.
 */
package com.tormetra.wbrowser.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.browser.sdk.interfaces.STTAdError;
import com.browser.sdk.interfaces.feedlist.STTNativeAdData;
import com.browser.sdk.interfaces.feedlist.STTNativeAdListener;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.tormetra.publiccode.bean.NewsBean;
import com.tormetra.publiccode.dgAd.ParadigmAPIUtil;
import com.tormetra.publiccode.net.http.client.NewsHttpClient;
import com.tormetra.publiccode.util.AdStatsUtil;
import com.tormetra.publiccode.util.BrowserUtil;
import com.tormetra.publiccode.util.MyCompanyDataReportUtil;
import com.tormetra.publiccode.util.TrackingUtil;
import com.tormetra.wbrowser.BrowserApplication;
import com.tormetra.wbrowser.utils.AppFlags;
import com.tormetra.wbrowser.utils.AppUtils;
import com.tormetra.wbrowser.utils.ImageLoader;
import com.tormetra.wbrowser.view.HomeListviewHeader;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.adblockplus.libadblockplus.R;

/**
 * Flattens newsData and the ad objects in adList into one list, with an optional header at
 * position 0 and a footer at the end. With the default adInterval of 5, ad rows sit at positions
 * 2, 7, 12 and so on. Every other row maps back to newsData through getNewsPosition.
 */
public class NewsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Receives the adapter position, which also counts the header and ad rows; pass it through
     * getNewsPosition to reach newsData.
     */
    public static interface OnItemClickListener{
        void onItemClick(int position, View view);
    }

    private static final int TYPE_IMAGE_SINGLE = 0;

    private static final int TYPE_IMAGE_THREE = 1;

    /**
     * 广告
     */
    private static final int TYPE_AD = 2;

    /**
     * 广点通
     */
    private static final int TYPE_GDT_AD = 3;

    /**
     * 采用三图的 广告
     */
    private static final int TYPE_IMAGE_THREE_AD = 4;

    /**
     * 穿山甲
     */
    private static final int TYPE_CSJ_AD = 5;

    /**
     * STT广告
     */
    private static final int TYPE_STT_AD = 7;
    private static final int TYPE_HEADER = 8;
    private static final int TYPE_FOOTER = 11;

    /**
     * getItemViewType returns this for row 0 when a header is set, and onCreateViewHolder wraps
     * the header view for it.
     */
    private static final int TYPE_HOTWORDHEADER = 10;

    /**
     * The count depends on newsData, adList and adInterval. After any of them changes, the list
     * must be notified, as setAdList does with a full refresh.
     */
    @Override
    public int getItemCount() {
        //a.没有新闻数据时只有一个条目
        if (newsData == null || newsData.size() == 0) {
            // With no news, this single row is the header if one is set and the footer otherwise,
            // because getItemViewType tests position 0 for the header before it tests for the last
            // row.
            return 1;
        }
        //b.广告个数大于0
        if (adList != null && adList.size() > 0) {
            int adSize = adList.size();
            // Each ad can be followed by adInterval - 1 news rows, so this is the most news the
            // ads can spread over; for example 4 ads at interval 5 cover 16 news.
            int maxMergeAdSize = adSize * (adInterval - 1);
            // The 2 is the header and the footer. Example: 10 ads and 10 news gives 10 + 3 + 2 =
            // 15 rows (ads at 2, 7 and 12). 2 ads and 20 news is more than 8, so it gives
            // 20 + 2 + 2 = 24.
            int newsSize = newsData.size();
            //b.1 新闻的数量不超过 四倍的广告的数量
            if (newsSize <= maxMergeAdSize) {
                //第一条新闻之后一个广告位，此后每四条新闻一个广告位
                return newsSize + (newsSize + adInterval - 2) / (adInterval - 1) + 2;
            } else {
                //b.2 新闻的数量超过 四倍的广告的数量
                return newsSize + adSize + 2;
            }
        }
        //c.没有广告的时候
        return newsData.size() + 2;
    }


    @Override
    public int getItemViewType(int position) {

        // Row 0 becomes the header only when one is set; otherwise row 0 falls through to the news
        // and ad rules below.
        if (position == 0 && header != null)
            return TYPE_HOTWORDHEADER;
        // The footer is checked before any index math, so the last row never reads newsData.
        if (position == getItemCount() - 1) {
            return TYPE_FOOTER;
        }

        // Gives the group of adInterval rows this position falls in, counted from row 1: positions
        // 1 to 5 give 0 and positions 6 to 10 give 1.
        int viewGroupIndex = (position - 1) / adInterval;
        // adList is read without a null check, so setAdList must never be given null.
        int adSize = adList.size();

        //该新闻列表有广告位的时候,需要除去广告位，获得新闻流的下标
        if (adList.size() > 0) {
            //目前 在 第一个广告位之前，包括第一个
            if (position < adInterval) {
                //首个广告位页
                if (position == 2) {
                    // Row 2 is the first ad slot whenever adList has an ad, so the class of
                    // adList.get(0) decides its type.
                    return getAdViewType(position);
                }
                // The other rows below adInterval are news: a miniimgsize of "3" picks the
                // three-image layout, and any other value picks the single-image one.
                if (TextUtils.equals(newsData.get(getNewsPosition(position)).getMiniimgsize(), "3")) {
                    return TYPE_IMAGE_THREE;
                }
                return TYPE_IMAGE_SINGLE;
            } else {
                //第一个广告位往后
                if (viewGroupIndex >= 0 && (position - 2) % adInterval == 0 && viewGroupIndex + 1 <= adSize) {
                    // Ad rows sit at 2 + k * adInterval only while k is less than adSize; with 2
                    // ads, row 7 is an ad but row 12 is news.
                    return getAdViewType(position);
                } else {
                    if (TextUtils.equals(newsData.get(getNewsPosition(position)).getMiniimgsize(), "3")) {
                        return TYPE_IMAGE_THREE;
                    }
                    return TYPE_IMAGE_SINGLE;
                }
            }
        } else {
            //该新闻列表不带有广告位的时候
            if (viewGroupIndex >= 0 && (position - 2) % adInterval == 0 && (position - 3) % 15 != 0 && viewGroupIndex + 1 <= adSize) {
                return getAdViewType(position);
            } else {
                // With no ads, every row between header and footer is news, and its index is
                // position - 1 because row 0 is the header slot.
                if (TextUtils.equals(newsData.get(position - 1).getMiniimgsize(), "3")) {
                    return TYPE_IMAGE_THREE;
                }
                return TYPE_IMAGE_SINGLE;
            }
        }
    }

    /**
     * The constructor keeps the caller's list itself and reads it directly, so news appended to it
     * appear only after a notify call.
     */
    private List<NewsBean> newsData;//新闻列表数据
    private Context context;
    private String reportSource;

    LayoutInflater inflater;
    /**
     * A raw list of ad objects from different SDKs; getAdViewType picks each row's type from the
     * runtime class of its entry.
     */
    private List adList = new ArrayList();//广告列表数据
    /**
     * Must be at least 2, since getItemCount divides by adInterval - 1; each ad group spans this
     * many rows.
     */
    private int adInterval = 5;//广告位间隔

    private OnItemClickListener clickListener;//条目监听
    /**
     * Image sizes set in the constructor: single-image rows use both, and three-image rows use
     * only the height.
     */
    int itemHeight;
    int itemWidth;
    // 首页列表的头部
    private HomeListviewHeader header;

    Resources.Theme theme; //  主题样式
    TypedValue themeValue = new TypedValue();


    /**
     * Sets the header without notifying the list; the type of row 0 depends on it, so set it
     * before the first layout or notify afterwards.
     */
    public void setHeader(HomeListviewHeader header) {
        this.header = header;
    }

    public NewsListAdapter(List<NewsBean> newsData, Context context, int viewGroupWidth, int viewGroupHeight) {
        theme = context.getTheme();
        // Resolves the item_bg_color theme attribute into themeValue, following references because
        // the last argument is true.
        theme.resolveAttribute(R.attr.item_bg_color, themeValue, true);
        this.newsData = newsData;
        this.inflater = LayoutInflater.from(context);
        this.itemHeight = viewGroupHeight;
        this.itemWidth = viewGroupWidth;
        this.context = context;
    }

    /**
     * Only a value of "0" turns on the numbered exposure events in onBindViewHolder; the value is
     * also passed to every MyCompanyDataReportUtil report.
     */
    public void setReportSource(String reportSource) {
        this.reportSource = reportSource;
    }

    /**
     * Overwritten by onCreateViewHolder for every type except the header and STT rows. It holds
     * whichever row view was inflated last.
     */
    View lastInflatedView = null;//最近使用的新闻或广告的布局

    private String logTag = "homefragment";//过滤信息tag

    public void setOnItemClickListener(OnItemClickListener listener) {
        clickListener = listener;
    }

    /**
     * Indexes newsData directly, so the argument must be a news index, not an adapter position;
     * convert it with getNewsPosition first.
     */
    public Object getItem(int position) {
        return newsData.get(position);
    }


    /**
     * 发送数据的Android埋点数据
     */
    private void reportExposure(int position) {
        // Takes a news index, so only news items 0 to 4 fire an event and any later item sends
        // nothing.
        if (position == 0){
            AppUtils.onEvent("firstexposure");
        }
        if (position == 1){
            AppUtils.onEvent("secondexposure");
        }
        if (position == 2){
            AppUtils.onEvent("thirdexposure");
        }
        if (position == 3){
            AppUtils.onEvent("fourthexposure");
        }
        if (position == 4){
            AppUtils.onEvent("fifthexposure");
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        try {

            // The listener is attached during bind, so a listener set later reaches only rows
            // bound after that; the header row is not excluded here and gets it too.
            if (clickListener != null) {
                int clickType = getItemViewType(position);
                // Ad rows are left to the ad's own click handling.
                if (clickType != TYPE_FOOTER && clickType != TYPE_GDT_AD && clickType != TYPE_CSJ_AD && clickType != TYPE_STT_AD) {
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The row's position at tap time, so a row shifted since its bind
                            // still opens its own item.
                            clickListener.onItemClick(holder.getAdapterPosition(), v);
                        }
                    });
                }
            }
            int viewType = getItemViewType(position);
            // Exposure events fire only when reportSource is "0", and only for news-type rows.
            if ("0".equals(reportSource) && (viewType == TYPE_IMAGE_SINGLE || viewType == TYPE_IMAGE_THREE || viewType == TYPE_IMAGE_THREE_AD)) {
                reportExposure(getNewsPosition(position));
            }
            switch (viewType) {
                case TYPE_IMAGE_THREE:

                    ThreeImageNewsHolder threeImageNewsHolder = (ThreeImageNewsHolder) holder;
                    // Three-image news rows always hide the baidu icon.
                    threeImageNewsHolder.baiduIcon.setVisibility(View.GONE);
                    // One LayoutParams object, taken from image1 with only its height changed, is
                    // given to all three images.
                    ViewGroup.LayoutParams layoutParams = threeImageNewsHolder.image1.getLayoutParams();
                    layoutParams.height = itemHeight;
                    threeImageNewsHolder.image1.setLayoutParams(layoutParams);
                    threeImageNewsHolder.image2.setLayoutParams(layoutParams);
                    threeImageNewsHolder.image3.setLayoutParams(layoutParams);

                    int threeNewsIndex = getNewsPosition(position);
                    //黑夜模式下展示
                    if (BrowserApplication.nightMode) {
                        threeImageNewsHolder.image1.setAlpha(0.6f);
                        threeImageNewsHolder.image2.setAlpha(0.6f);
                        threeImageNewsHolder.image3.setAlpha(0.6f);
                        threeImageNewsHolder.dividerView.setBackgroundColor(context.getResources().getColor(R.color.line_news_night));
                        threeImageNewsHolder.titleText.setTextColor(Color.parseColor("#999999"));
                    } else {
                        threeImageNewsHolder.image1.setAlpha(1f);
                        threeImageNewsHolder.image2.setAlpha(1f);
                        threeImageNewsHolder.image3.setAlpha(1f);
                        threeImageNewsHolder.dividerView.setBackgroundColor(context.getResources().getColor(R.color.line_news_right));
                        threeImageNewsHolder.titleText.setTextColor(Color.parseColor("#424242"));
                    }
                    threeImageNewsHolder.titleText.setText(newsData.get(threeNewsIndex).getTopic());
                    threeImageNewsHolder.timeText.setText(AppUtils.formatNewsDate(newsData.get(threeNewsIndex).getNewsdate()));//处理时间
                    // News items 0 and 1 always show "刚刚" in place of the formatted date.
                    if (threeNewsIndex < 2) {
                        threeImageNewsHolder.timeText.setText("刚刚");
                    }
                    threeImageNewsHolder.sourceText.setText(newsData.get(threeNewsIndex).getNewssource());
                    //加载图片
                    ImageLoader.load(context, newsData.get(threeNewsIndex).getMiniimgList().get(0).getSrc(), threeImageNewsHolder.image1);
                    // A three-image item needs at least three miniimg entries; a shorter list
                    // throws here, the catch below reports it, and the row stays partly bound.
                    ImageLoader.load(context, newsData.get(threeNewsIndex).getMiniimgList().get(1).getSrc(), threeImageNewsHolder.image2);
                    ImageLoader.load(context, newsData.get(threeNewsIndex).getMiniimgList().get(2).getSrc(), threeImageNewsHolder.image3);
                    // Items with abilitytype "4" also go to ParadigmAPIUtil under the id "1_" +
                    // dnewsid. This report and the one below run on every bind, so a row scrolled
                    // back into view reports again.
                    if ("4".equals(newsData.get(threeNewsIndex).getAbilitytype())) {
                        //新闻三图模式的曝光上报
                        ParadigmAPIUtil.addNeedReportNews(BrowserApplication.appContext, "1_" + newsData.get(threeNewsIndex).getDnewsid(), "rec_show", newsData.get(threeNewsIndex).getRequestid(), 0, 0);
                        AppUtils.onEvent("HomeDGShowAction");
                    }
                    //我司数据上报曝光
                    MyCompanyDataReportUtil.addNeedReportNewsForMyCompany(reportSource, newsData.get(threeNewsIndex).getDnewsid(), "show", "0");
                    break;
                case TYPE_IMAGE_SINGLE:
                    SingleImageNewsHolder singleImageNewsHolder = (SingleImageNewsHolder) holder;
                    ViewGroup.LayoutParams imageParams = singleImageNewsHolder.image.getLayoutParams();
                    // Single-image rows take both sizes from the constructor, unlike three-image
                    // rows.
                    imageParams.width = itemWidth;
                    imageParams.height = itemHeight;
                    singleImageNewsHolder.image.setLayoutParams(imageParams);

                    int singleNewsIndex = getNewsPosition(position);
                    //黑夜模式下展示
                    if (BrowserApplication.nightMode) {
                        singleImageNewsHolder.image.setAlpha(0.6f);
                        singleImageNewsHolder.dividerView.setBackgroundColor(context.getResources().getColor(R.color.line_news_night));
                        singleImageNewsHolder.titleText.setTextColor(Color.parseColor("#999999"));
                    } else {
                        singleImageNewsHolder.image.setAlpha(1f);
                        singleImageNewsHolder.dividerView.setBackgroundColor(context.getResources().getColor(R.color.line_news_right));
                        singleImageNewsHolder.titleText.setTextColor(Color.parseColor("#424242"));
                    }
                    singleImageNewsHolder.titleText.setText(newsData.get(singleNewsIndex).getTopic());
                    singleImageNewsHolder.timeText.setText(AppUtils.formatNewsDate(newsData.get(singleNewsIndex).getNewsdate()));
                    if (singleNewsIndex < 2) {
                        singleImageNewsHolder.timeText.setText("刚刚");
                    }
                    singleImageNewsHolder.sourceText.setText(newsData.get(singleNewsIndex).getNewssource());
                    // Needs at least one miniimg entry, or the catch below reports the exception.
                    ImageLoader.load(context, newsData.get(singleNewsIndex).getMiniimgList().get(0).getSrc(), singleImageNewsHolder.image);

                    //核心能力的数据上报
                    if ("4".equals(newsData.get(singleNewsIndex).getAbilitytype())) {
                        //新闻单图模式的上报
                        ParadigmAPIUtil.addNeedReportNews(BrowserApplication.appContext, "1_" + newsData.get(singleNewsIndex).getDnewsid(), "rec_show", newsData.get(singleNewsIndex).getRequestid(), 0, 0);
                        AppUtils.onEvent("HomeDGShowAction");
                    }
                    //我司数据上报曝光
                    MyCompanyDataReportUtil.addNeedReportNewsForMyCompany(reportSource, newsData.get(singleNewsIndex).getDnewsid(), "show", "0");
                    break;
                case TYPE_FOOTER:
                    FooterHolder footerHolder = (FooterHolder) holder;
                    // Follows the feed's global newsEmpty flag (an empty page was returned), not
                    // the argument of refreshFooter.
                    if (com.tormetra.publiccode.util.AppUtils.newsEmpty) {
                        footerHolder.loadingText.setText("到底啦...");
                    } else {
                        footerHolder.loadingText.setText("加载中...");
                    }
                    break;
                case TYPE_GDT_AD:
                    GdtAdHolder gdtHolder = (GdtAdHolder) holder;
                    FrameLayout adContainer = gdtHolder.adContainer;
                    // A nonzero AppFlags.adHeight overrides the container height; zero keeps the
                    // height from the layout.
                    if (AppFlags.adHeight != 0) {
                        adContainer.getLayoutParams().height = AppFlags.adHeight;
                    }
                    // Gives the same index that getItemViewType used for this row; for example,
                    // position 7 gives 1.
                    int gdtIndex = getAdGroupIndex(position);
                    //还是小于 广告位数量
                    if (gdtIndex < adList.size()) {
                        NativeExpressADView ad = (NativeExpressADView) adList.get(gdtIndex);
                        // The container already shows this ad, so the bind stops here and the ad
                        // is not rendered again.
                        if (adContainer.getChildCount() > 0 && adContainer.getChildAt(0) == ad) {
                            break;
                        }
                        if (adContainer.getChildCount() > 0) {
                            adContainer.removeAllViews();
                        }
                        // A view can have only one parent, and addView would throw if the ad were
                        // still inside another holder's container.
                        if (ad.getParent() != null) {
                            ((ViewGroup) ad.getParent()).removeView(ad);
                        }
                        adContainer.addView(ad);
                        ad.render();
                    }
                    break;
                case TYPE_CSJ_AD:

                    CsjAdHolder csjHolder = (CsjAdHolder) holder;
                    int csjIndex = getAdGroupIndex(position);
                    //还是小于 广告位数量
                    if (csjIndex < adList.size()) {
                        TTNativeExpressAd csjAd = (TTNativeExpressAd) adList.get(csjIndex);
                        if (csjHolder.adContainer != null) {
                            View expressView = csjAd.getExpressAdView();
                            // Only an express view that has no parent is attached, so a view still
                            // held by another holder's container leaves this container unchanged.
                            if (expressView != null && expressView.getParent() == null) {
                                csjHolder.adContainer.removeAllViews();
                                csjHolder.adContainer.addView(expressView);
                            }
                        }
                    }
                    break;
                case TYPE_STT_AD:
                    SttAdHolder sttHolder = (SttAdHolder) holder;
                    // For ad rows at 2 + 5k, both position and position - 1 give k: position 7
                    // gives 6 / 5 = 1 and 5 / 5 = 1.
                    int index = getAdGroupIndex(position - 1);
                    if (index < adList.size()) {
                        STTNativeAdData sttAd = (STTNativeAdData) adList.get(index);
                        if(!sttAd.isRecycled()){
                            // A non-empty container means this holder was bound before, so its
                            // first child is reused as the content root instead of inflating a new
                            // one.
                            boolean isBinded = sttHolder.adContainer.getChildCount() != 0;
                            View rootView = !isBinded ? View.inflate(context, R.layout.layout_feedlist_item_express_ad_content, null) : sttHolder.adContainer.getChildAt(0);
                            TextView title = rootView.findViewById(R.id.express_ad_title);
                            ImageView img = rootView.findViewById(R.id.express_ad_iv);
                            if (AppFlags.adHeight != 0) {
                                img.getLayoutParams().height = AppFlags.adHeight;
                            }
                            title.setText(sttAd.getDesc());
                            // Uses the icon URL when the ad has no image URL.
                            ImageLoader.load(context, TextUtils.isEmpty(sttAd.getImageUrl()) ? sttAd.getIconUrl() : sttAd.getImageUrl(), img);
                            List<View> clickableViews = new ArrayList<>();
                            clickableViews.add(img);
                            clickableViews.add(title);
                            FrameLayout.LayoutParams params = null;
                            if (isBinded) {
                                params = new FrameLayout.LayoutParams(0, 0);
                            }
                            // Casts the context to Activity, so STT rows need an Activity context;
                            // any other context throws here and the catch reports it.
                            sttAd.bindActivity((Activity) context);
                            View adView = sttAd.bindView(rootView, null, params, clickableViews, new STTNativeAdListener() {

                                @Override
                                public void onADExposed() {
                                }

                                @Override
                                public void onADClicked() {
                                    //上报点击量
                                    if (BrowserUtil.isReportEnabled(context)) {
                                        // The click is counted only when BrowserUtil reports that
                                        // reporting is enabled; the event URL gets the stt
                                        // platform and the feed ad type appended.
                                        AdStatsUtil.recordAdClick(context, 5);
                                        NewsHttpClient.request(context, TrackingUtil.buildEventUrl(context, "click") + "&adplatform=stt&adtype=信息流");
                                    }
                                }

                                @Override
                                public void onAdError(STTAdError error) {
                                }
                            });
                            // The container is cleared only after bindView returns, because on a
                            // rebind the content root came out of this container.
                            if (isBinded) {
                                sttHolder.adContainer.removeAllViews();
                            }
                            if (adView.getParent() != null) {
                                ((ViewGroup) adView.getParent()).removeView(adView);
                            }
                            sttHolder.adContainer.addView(adView);
                        }
                    }
                    break;
            }
        } catch (Throwable e) {
            //上报绑定过程中的异常
            MobclickAgent.reportError(context, e);
        }
    }

    /**
     * Ads shift every news row after them, so the whole data set is refreshed instead of single
     * rows.
     */
    public void setAdList(List adList) {
        this.adList = adList;
        super.notifyDataSetChanged();
    }

    /**
     * Rebinds only the last row, and does nothing when the count is 1 because there is no separate
     * footer then.
     */
    public void refreshFooter(boolean hasMore) {

        if (getItemCount() > 1) {
            super.notifyItemChanged(getItemCount() - 1);
        }
    }


    public class HeaderHolder extends RecyclerView.ViewHolder {
        public HeaderHolder(View headerView) {
            super(headerView);
        }
    }


    class ThreeImageNewsHolder extends RecyclerView.ViewHolder {
        private TextView titleText;
        private TextView timeText;
        private TextView sourceText;
        private ImageView image1;
        private ImageView image2;
        private ImageView image3;
        private TextView dividerView;
        private ImageView baiduIcon;

        public ThreeImageNewsHolder(View view) {
            super(view);
            titleText = view.findViewById(R.id.third_title);
            timeText = view.findViewById(R.id.third_time);
            sourceText = view.findViewById(R.id.third_source);
            image1 = view.findViewById(R.id.third_img1);
            image2 = view.findViewById(R.id.third_img2);
            image3 = view.findViewById(R.id.third_img3);
            dividerView = view.findViewById(R.id.divideLine_third);
            baiduIcon = view.findViewById(R.id.thirdpic_baidu_iv);
        }
    }

    class SingleImageNewsHolder extends RecyclerView.ViewHolder {
        private TextView titleText;
        private TextView timeText;
        private TextView sourceText;
        private ImageView image;
        private TextView dividerView;

        public SingleImageNewsHolder(View view) {
            super(view);
            titleText = view.findViewById(R.id.single_title);
            timeText = view.findViewById(R.id.single_time);
            sourceText = view.findViewById(R.id.single_source);
            image = view.findViewById(R.id.single_img);
            dividerView = view.findViewById(R.id.divideLine_s);
        }
    }

    private class GdtAdHolder extends RecyclerView.ViewHolder {
        private FrameLayout adContainer;

        public GdtAdHolder(View view) {
            super(view);
            adContainer = view.findViewById(R.id.express_ad_container);
        }
    }

    /**
     * Sizes the three images to itemHeight at creation; the text views are looked up but not kept,
     * and onBindViewHolder has no case for this type.
     */
    private class ThreeImageAdHolder extends RecyclerView.ViewHolder {
        private ImageView image1;
        private ImageView image2;
        private ImageView image3;

        public ThreeImageAdHolder(View view) {
            super(view);
            TextView title = view.findViewById(R.id.third_title);
            TextView source = view.findViewById(R.id.third_time);
            TextView des = view.findViewById(R.id.third_source);
            image1 = view.findViewById(R.id.third_img1);
            image2 = view.findViewById(R.id.third_img2);
            image3 = view.findViewById(R.id.third_img3);
            TextView dividerView = view.findViewById(R.id.divideLine_third);
            ImageView icon = view.findViewById(R.id.thirdpic_baidu_iv);
            ViewGroup.LayoutParams layoutParams = image1.getLayoutParams();
            layoutParams.height = itemHeight;
            image1.setLayoutParams(layoutParams);
            image2.setLayoutParams(layoutParams);
            image3.setLayoutParams(layoutParams);
        }
    }

    private class CsjAdHolder extends RecyclerView.ViewHolder {
        private FrameLayout adContainer;

        public CsjAdHolder(View view) {
            super(view);
            adContainer = view.findViewById(R.id.news_csj_ad_item_framelayout);

        }
    }

    private class SttAdHolder extends RecyclerView.ViewHolder {
        private FrameLayout adContainer;

        private SttAdHolder(View view) {
            super(view);
            adContainer = view.findViewById(R.id.express_ad_container);
        }
    }


    class FooterHolder extends RecyclerView.ViewHolder {
        private TextView loadingText;

        public FooterHolder(View view) {

            super(view);
            loadingText = itemView.findViewById(R.id.loading_home);
        }
    }

    /**
     * 根据当前的 列表项的位置，获取代表哪个新闻流中的数据
     *
     * @param position 当前列表中的位置   =0 是 HeadView
     */
    public int getNewsPosition(int position) {
        // Removes the header row, so position 1 becomes news index 0.
        position = position - 1;
        if (adList != null && adList.size() > 0) {

            int p = position;

            int adGroupIndex = (p - 1) / adInterval;
            int adSize = adList.size();

            // p values of 0 and 1 (positions 1 and 2) are returned unchanged.
            if (p > 1) { //除了第0条和第1条都应该减去广告位的数量
                // position already holds p here, so this value equals adGroupIndex; the test asks
                // whether this row is still within the groups that have an ad.
                if ((position - 1) / adInterval <= adSize - 1) {
                    // Subtracts the adGroupIndex + 1 ad rows that come before this row. Example:
                    // position 8 gives p 7, skips ads at 2 and 7, and returns 5.
                    position = p - adGroupIndex - 1;
                } else {
                    // Past the last ad, every ad comes before this row: with 2 ads, position 13
                    // gives p 12 and news index 10.
                    position = p - adSize;
                }
            }
        }
        // With no ads the result is simply position - 1.
        return position;
    }

    /**
     * @param position 列表中的位置
     * @return 广告类型，无法识别时返回 TYPE_GDT_AD
     */
    private int getAdViewType(int position) {
        //广告位索引
        int groupIndex = getAdGroupIndex(position);
        //判断是什么广告源进行渲染
        if (adList.get(groupIndex) instanceof NativeExpressADView) {
            // getItemViewType calls this only with a valid index: row 2 gives 0 on a non-empty
            // list, and later rows are checked against adSize first.
            return TYPE_GDT_AD;
        } else if (adList.get(groupIndex) instanceof TTNativeExpressAd) {
            return TYPE_CSJ_AD;
        } else if (adList.get(groupIndex) instanceof STTNativeAdData) {
            return TYPE_STT_AD;
        }
        return TYPE_GDT_AD;
    }

    /**
     * @param position 新闻列表中的列表项位置（非新闻流的位置）
     */
    public int getAdGroupIndex(int position) {
        // Example: positions 2, 7 and 12 give 0, 1 and 2. Callers compare the result with
        // adList.size() before indexing.
        return (position - 1) / adInterval;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        if (header != null && viewType == TYPE_HEADER) {
            return new HeaderHolder(header);
        }
        switch (viewType) {
            case TYPE_HOTWORDHEADER:
                // Wraps the single header view passed to setHeader.
                viewHolder = new HeaderHolder(header);
                break;
            case TYPE_IMAGE_SINGLE:
                lastInflatedView = inflater.inflate(R.layout.news_item_single_image, parent, false);
                viewHolder = new SingleImageNewsHolder(lastInflatedView);
                break;
            case TYPE_IMAGE_THREE:
                lastInflatedView = inflater.inflate(R.layout.news_item_three_image, parent, false);
                viewHolder = new ThreeImageNewsHolder(lastInflatedView);
                break;
            case TYPE_IMAGE_THREE_AD:
                lastInflatedView = inflater.inflate(R.layout.news_item_three_image, parent, false);
                viewHolder = new ThreeImageAdHolder(lastInflatedView);
                break;
            case TYPE_AD:
                lastInflatedView = inflater.inflate(R.layout.news_ad_item, parent, false);
                viewHolder = new NewsAdHolder(lastInflatedView);
                break;
            case TYPE_GDT_AD:
                lastInflatedView = inflater.inflate(R.layout.news_item_gdtad, parent, false);
                viewHolder = new GdtAdHolder(lastInflatedView);
                break;
            case TYPE_CSJ_AD:
                lastInflatedView = inflater.inflate(R.layout.news_item_csjnomal_ad, parent, false);
                viewHolder = new CsjAdHolder(lastInflatedView);
                break;
            case TYPE_FOOTER:
                lastInflatedView = inflater.inflate(R.layout.home_listview_footer, parent, false);
                viewHolder = new FooterHolder(lastInflatedView);
                break;
            case TYPE_STT_AD:
                // Inflated with a null parent, so the layout_ attributes on the XML root are
                // dropped.
                viewHolder = new SttAdHolder(inflater.inflate(R.layout.layout_feedlist_item_express_ad, null, false));
                break;
        }
        // Stays null for a view type that has no case here.
        return viewHolder;
    }

    @Override
    public long getItemId(int position) {
        // The adapter position doubles as the id, so an id follows the row slot rather than the
        // item in it.
        return position;
    }


    /**
     * 新闻广告条目
     */
    class NewsAdHolder extends RecyclerView.ViewHolder {

        /**
         * Looks up the views but keeps none of them; onBindViewHolder has no case for TYPE_AD.
         */
        public NewsAdHolder(View view) {
            super(view);
            TextView newsTitle = view.findViewById(R.id.news_item_title);
            ImageView newsBigImg = view.findViewById(R.id.news_item_big_image);
            TextView downText = view.findViewById(R.id.down_text);
            TextView newsFrom = view.findViewById(R.id.news_item_source_ad);
        }
    }

}
