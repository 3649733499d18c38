/*
 * Shows the home page news feed: pages of news JSON are fetched over HTTP, parsed with Gson and
 * handed to a main-looper Handler, while up to three ad sources (gdt, stt, csj) load in parallel
 * and each result is padded to three items. When a news page arrives soon after an ad load, the
 * handler waits until about two seconds after the request started, or until all three done flags
 * are set, before merging the page (message 600) and moving the ads into the adapter's list in a
 * configured order. Scrolling near the end calls checkLoadMore, which asks for the next page and,
 * by the refresh strategy, may start another ad batch. The flags pageLoading, waitForAds,
 * isTimeout and the done flags link the SDK callbacks, a Timer thread and the handler, so they
 * must be set and cleared in the order the code uses. onViewCreated builds the list and starts the
 * first load; refresh and reloadOnShow start again from page one.
 */
package com.tormetra.wbrowser.webhost;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.browser.sdk.interfaces.STTAdError;
import com.browser.sdk.interfaces.feedlist.STTFeedListNativeAdListener;
import com.browser.sdk.interfaces.feedlist.STTNativeAd;
import com.browser.sdk.interfaces.feedlist.STTNativeAdData;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tormetra.publiccode.activity.news.NewsDetailsActivity;
import com.tormetra.publiccode.bean.NewsBean;
import com.tormetra.publiccode.dgAd.ParadigmAPIUtil;
import com.tormetra.publiccode.net.http.client.NewsHttpClient;
import com.tormetra.publiccode.util.AdConfig;
import com.tormetra.publiccode.util.AdManagerHolder;
import com.tormetra.publiccode.util.AdStatsUtil;
import com.tormetra.publiccode.util.AppUtils;
import com.tormetra.publiccode.util.BrowserUtil;
import com.tormetra.publiccode.util.MyCompanyDataReportUtil;
import com.tormetra.publiccode.util.TrackingUtil;
import com.tormetra.wbrowser.BrowserApplication;
import com.tormetra.wbrowser.BrowserUtils;
import com.tormetra.wbrowser.SplashAdActivity;
import com.tormetra.wbrowser.adapter.NewsListAdapter;
import com.tormetra.wbrowser.core.controller.ControllerHost;
import com.tormetra.wbrowser.core.controller.Tab;
import com.tormetra.wbrowser.entity.FileEntity;
import com.tormetra.wbrowser.utils.AppFlags;
import com.tormetra.wbrowser.utils.PrefUtils;
import com.tormetra.wbrowser.view.HomeListviewHeader;
import com.popapkPlugin.dialog.PopApkDialog;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;

import org.adblockplus.libadblockplus.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class HomeNewsFragment extends BaseHomeFragment {
    /**
     * Static, so it is shared by every instance; the last newInstance call sets it, and most
     * lifecycle methods dereference it without a null check.
     */
    private static ControllerHost browserController;

    // 当前的Tab
    private Tab currentTab;
    /**
     * Pixel widths for news images, computed from the shorter screen side in onCreateView and
     * passed to the adapter when onViewCreated builds it.
     */
    int largeImageWidth, smallImageWidth;
    private NewsListAdapter newsAdapter;
    /**
     * Stays null when the host activity does not implement HomeNewsCallback; it is handed to the
     * header as is.
     */
    private HomeNewsCallback listener;
    private Context attachedActivity;
    public static boolean splashPending = true;

    View footerView;
    RecyclerView recyclerView;
    /**
     * Starts true and becomes false when message 600 merges a page or when retries run out.
     */
    boolean pageLoading = true;
    private int lastVisiblePosition;
    private ScrollView scrollView;
    /**
     * Counts consecutive failed requests; a successful parse sets it back to zero.
     */
    private int retryCount = 0;
    private STTNativeAd sttNativeAd;
    private TTAdNative csjAdNative;
    /**
     * The list given to the adapter in onViewCreated; message 600 appends each page to it, and
     * refresh, reloadOnShow and showSplash empty it.
     */
    private ArrayList<NewsBean> newsList = new ArrayList<>();
    private ArrayList<NewsBean> pendingNews = new ArrayList<>();//缓存的数据
    /**
     * Holds the page last asked for: buildNewsUrl raises it when news is present and resets it to
     * 1 on an empty list, and a failure lowers it again.
     */
    public int pageNum = 1;
    private int pageSize = 10;
    private String channelId = "0";
    /**
     * True once a page was merged without waiting for every ad source; ad callbacks that arrive
     * after that post 601 to flush at once instead of setting their done flag.
     */
    private boolean isTimeout = false;
    /**
     * Set by loadAds and consumed by the next message 100, so only the first page after an ad load
     * waits for ads.
     */
    private boolean waitForAds = false;
    /**
     * Per-batch ad lists, one per source; each holds three items once loaded and flushToAdapter
     * empties all of them after copying.
     */
    private List<STTNativeAdData> sttAds = new ArrayList<>();
    private List<NativeExpressADView> gdtAds = new ArrayList<>();
    private List<TTNativeExpressAd> csjAds = new ArrayList<>();

    /**
     * All ads shown so far across batches, in display order; checkLoadMore compares the adapter's
     * ad group index with two thirds of its size.
     */
    private ArrayList displayList = new ArrayList();
    /**
     * The three done flags tell the Timer in message 100 that a source has finished; a source
     * skipped by loadAds is marked done at once.
     */
    private boolean gdtDone = false;
    private boolean sttDone = false;
    private boolean csjDone = false;

    /**
     * Set when stt is enabled but there is no network; read by loadAds and by
     * AdConfig.getRefreshStrategy.
     */
    private boolean adNetworkFailed = false;//广告加载失败
    /**
     * Set whenever stt is enabled in loadAds; read by the csj branch there and by
     * getRefreshStrategy.
     */
    private boolean hasCsjSlot = false;

    /**
     * Keeps message 1001 from asking for the first page twice; refresh sets it back to false.
     */
    boolean firstPageLoaded = false;
    /**
     * Scratch list that flushToAdapter clears and rebuilds in display order for each batch.
     */
    private ArrayList interleavedAds = new ArrayList();

    /**
     * requestStartTime and responseTime give how long the request took; message 100 waits only for
     * what is left of two seconds.
     */
    private long requestStartTime = 0; // 开始时间
    private long responseTime = 0; // 响应时间


    /**
     * Milliseconds counted by the Timer ticks in message 100, reset to zero when the wait ends.
     */
    private int waitedMillis = 0;
    /**
     * Set once loadAds gets past the ad-block and splash checks, so refreshIfNeeded starts the
     * first ad load just once.
     */
    private boolean loadStarted = false;

    HomeListviewHeader header;
    /**
     * Read from AppFlags in onViewCreated; while false, requestNews returns without a request and
     * the scroll view with the header is shown instead of the list.
     */
    private boolean useNativeList = false;

    /**
     * Implemented by the host activity; onNewsUrlSelected forwards to loadUrl unless overridden.
     */
    public interface HomeNewsCallback {
        void loadUrl(String url);

        default void onNewsUrlSelected(String url) {
            loadUrl(url);
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 100: // 新闻请求成功，等待广告或超时后合并
                    // Drops the page when the host activity is gone or finishing.
                    if (context == null || ((Activity) context).isFinishing()) {
                        return;
                    }
                    // parseNewsJson puts an ArrayList here, which sendNewsToHandler later casts
                    // back to ArrayList.
                    Collection<? extends NewsBean> pageNews = (Collection<? extends NewsBean>) msg.obj;
                    if (waitForAds) {
                        waitForAds = false;
                        // Example: request sent at 0 ms and answered at 2500 ms gives delay -500,
                        // so the page is merged at once with timeout true.
                        long delay = 2000 - (responseTime - requestStartTime);
                        if (delay <= 0) {
                            sendNewsToHandler(true, pageNews);
                        } else {
                            Timer timer = new Timer();
                            // The TimerTask runs on a timer thread, not the main thread, so it
                            // only posts results back through sendNewsToHandler. waitedMillis
                            // counts milliseconds in 30 ms steps: a 1300 ms wait ends on the tick
                            // where it reaches 1320.
                            timer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    // Kept false while the wait runs, so ad callbacks in this
                                    // window set their done flags rather than posting 601.
                                    isTimeout = false;
                                    waitedMillis += 30;
                                    if (waitedMillis > delay) {
                                        cancel();
                                        timer.cancel();
                                        waitedMillis = 0;
                                        sendNewsToHandler(true, pageNews);
                                    } else {
                                        // All sources finished early: merge with timeout false,
                                        // and the flushToAdapter in message 600 shows the new ads
                                        // with this page.
                                        if (gdtDone && sttDone && csjDone) {
                                            cancel();
                                            timer.cancel();
                                            sendNewsToHandler(false, pageNews);
                                            waitedMillis = 0;
                                        }
                                    }
                                }
                            }, 0, 30);
                        }
                    } else {
                        // No ad load is waiting, so the page is merged at once and ads that come
                        // later are flushed through 601.
                        sendNewsToHandler(true, pageNews);
                    }
                    break;
                case 600: // 更新新闻列表
                    Bundle bundle = (Bundle) msg.obj;
                    newsList.addAll(bundle.getParcelableArrayList("tempNewsList"));
                    // pageLoading false is what lets the scroll listener ask for the next page.
                    // checkLoadMore sets it to true while a page is in flight.
                    pageLoading = false;
                    // Kept for the ad callbacks that arrive after this merge.
                    isTimeout = bundle.getBoolean("isTimeOut");
                    // Runs on every merge, moving whatever ads have arrived so far into
                    // displayList, even none.
                    flushToAdapter();
                    break;
                case 601: // 刷新广告列表
                    // Posted by dispatchAdsIfTimedOut when a source answers after the page was
                    // merged.
                    flushToAdapter();
                    break;
                case 1100: // 请求失败后重试
                    // onNewsRequestError already lowered pageNum, so buildNewsUrl raises it back
                    // and the same page is asked for; with no news yet it stays 1.
                    requestNews(buildNewsUrl());
                    break;
                case 1001: // 请求第一页新闻
                    if (context == null || ((Activity) context).isFinishing()) {
                        return;
                    }
                    // Runs only while no first page has been asked for and pageNum is still 1.
                    pendingNews.clear();
                    if (!firstPageLoaded) {
                        if (pageNum != 1) {
                            return;
                        }
                        requestNews(buildNewsUrl());
                        firstPageLoaded = true;
                    }
                    break;
            }
        }
    };

    /**
     * Renders each csj ad, reports clicks with a tracking URL when online and shows a thank-you
     * toast on dislike, then stores the list and flushes or marks csj done.
     */
    private void renderCsjAds(List<TTNativeExpressAd> ads) {
        for (TTNativeExpressAd ad : ads) {
            ad.render();
            ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                @Override
                public void onAdClicked(View view, int type) {
                    if (BrowserUtil.isNetworkConnected(context)) {
                        AdStatsUtil.recordClick(context, 5);
                        // The platform and ad type are added as extra query parameters.
                        String url = TrackingUtil.buildTrackingUrl(context, "click") + "&adplatform=csj&adtype=信息流";
                        NewsHttpClient.sendUrl(context, url);
                    }
                }

                @Override
                public void onAdShow(View view, int type) {
                }

                @Override
                public void onRenderFail(View view, String msg, int code) {
                }

                @Override
                public void onRenderSuccess(View view, float width, float height) {
                }
            });
            // The dislike callback takes an Activity, so context must be one here.
            ad.setDislikeCallback((Activity) context, new TTAdDislike.DislikeInteractionCallback() {
                @Override
                public void onSelected(int position, String value, boolean enforce) {
                    Toast.makeText(context, "感谢您的反馈，我们将为您带来更优质的广告体验", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onCancel() {
                }

                @Override
                public void onShow() {
                }
            });
        }
        csjAds = ads;
        // If the page was already merged, these ads are flushed now through 601 and csj stays not
        // done, as the wait is over.
        dispatchAdsIfTimedOut();
        if (isTimeout) {
            csjDone = false;
        } else {
            csjDone = true;
        }
    }

    /**
     * Fills interleavedAds with three entries per item of adList; slot index % 3 is matched to
     * order 1, 2 or 3, checking gdtOrder first, then csjOrder, else stt. Example: three items
     * each, gdtOrder 2 and csjOrder 3 give stt0, gdt0, csj0, stt1, gdt1, csj1 and so on; every
     * source list needs at least adList.size() items.
     */
    private void interleaveThreeWay(List adList) {
        // 按配置顺序三路交替排列，共 3N 项
        for (int index = 0; index < adList.size() * 3; index++) {
            // index / 3 (after removing the slot offset) picks which item of the chosen source
            // goes in.
            int position = index % 3;
            if (position == 0) {
                if (AdConfig.gdtOrder == 1) {
                    interleavedAds.add(index, gdtAds.get(index / 3));
                } else if (AdConfig.csjOrder == 1) {
                    interleavedAds.add(index, csjAds.get(index / 3));
                } else {
                    interleavedAds.add(index, sttAds.get(index / 3));
                }
            } else if (position == 1) {
                if (AdConfig.gdtOrder == 2) {
                    interleavedAds.add(index, gdtAds.get((index - 1) / 3));
                } else if (AdConfig.csjOrder == 2) {
                    interleavedAds.add(index, csjAds.get((index - 1) / 3));
                } else {
                    interleavedAds.add(index, sttAds.get((index - 1) / 3));
                }
            } else {
                if (AdConfig.gdtOrder == 3) {
                    interleavedAds.add(index, gdtAds.get((index - 2) / 3));
                } else if (AdConfig.csjOrder == 3) {
                    interleavedAds.add(index, csjAds.get((index - 2) / 3));
                } else {
                    interleavedAds.add(index, sttAds.get((index - 2) / 3));
                }
            }
        }
    }

    /**
     * Alternates two lists into interleavedAds, and firstLeads decides which list leads each
     * pair. With two lists of three, the result is six entries: first, second, first, second, and
     * so on.
     */
    private void interleaveTwoWay(List firstList, List secondList, boolean firstLeads) {
        for (int index = 0; index < firstList.size() + secondList.size(); index++) {
            int position = index % 2;
            if (position == 0) {
                if (firstLeads) {
                    interleavedAds.add(index, firstList.get(index / 2));
                } else {
                    interleavedAds.add(index, secondList.get(index / 2));
                }
            } else {
                if (firstLeads) {
                    interleavedAds.add(index, secondList.get((index - 1) / 2));
                } else {
                    interleavedAds.add(index, firstList.get((index - 1) / 2));
                }
            }
        }
    }

    /**
     * Repeats the list until it has at least three items, then trims to three: [a, b] becomes [a,
     * b, a, b] and then [a, b, a]; [a] becomes [a, a, a]; four items keep the first three. An
     * empty list never grows, so every caller checks for at least one item first.
     */
    private List padToThree(List adList) {
        if (adList.size() == 3) {
            return adList;
        }
        ArrayList resultList = new ArrayList();
        while (resultList.size() < 3) {
            resultList.addAll(adList);
        }
        if (resultList.size() > 3) {
            int gap = resultList.size() - 3;
            for (int i = 0; i < gap; i++) {
                resultList.remove(resultList.size() - 1);
            }
        }
        return resultList;
    }

    /**
     * Changes pageNum as a side effect, so each call moves to the next page: with ten news loaded
     * and pageNum 1 it asks for page 2. Callers empty newsList first when they want page 1.
     */
    private String buildNewsUrl() {
        if (newsList.size() > 0) {
            pageNum++;
        } else {
            pageNum = 1;
        }
        return "https://service.browser.example/service/getnewslistforsafebrowser?mac=" + AppUtils.getMacAddress(context) + "&device=" + AppUtils.getDeviceId(context)
                        + "&Pnum=" + pageNum + "&Size=" + pageSize + "&typeId=0&rnd=" + AppUtils.randomString(6) + "&ld=" + BrowserUtil.getLaunchId(context);
    }

    /**
     * Creates the csj ad client lazily; if no ad manager is available it returns without setting
     * csjDone, so the wait in message 100 ends on its timer.
     */
    private void loadCsjAds() {
        if (csjAdNative == null) {
            initCsjAdNative();
        }
        if (csjAdNative == null) {
            return;
        }
        // A configured width is converted by AppUtils.convertWidth; zero means the default of 330.
        int expressWidth = AppFlags.expressWidth;
        if (expressWidth != 0) {
            expressWidth = com.tormetra.wbrowser.utils.AppUtils.convertWidth(expressWidth);
        } else {
            expressWidth = 330;
        }
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(context.getString(R.string.csj_messageid_news))
                .setSupportDeepLink(true).setImageAcceptedSize(640, 320).setExpressViewAcceptedSize(expressWidth, 0)
                .setAdCount(3)
                .build();
        csjAdNative.loadNativeExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                String log = "csj没有广告: " + message + "_" + code;
                // The source counts as done only while the wait is still running.
                csjDone = !isTimeout;
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // An empty result sets no done flag, so the timer ends the wait.
                if (ads == null || ads.size() <= 0) {
                    return;
                }
                renderCsjAds(padToThree(ads));
            }
        });
    }

    /**
     * Loads three gdt ads at the same width rule as csj; clicks are reported with a tracking URL
     * when online.
     */
    private void loadGdtAds() {
        int expressWidth = AppFlags.expressWidth;
        if (expressWidth != 0) {
            expressWidth = com.tormetra.wbrowser.utils.AppUtils.convertWidth(expressWidth);
        } else {
            expressWidth = 330;
        }
        NativeExpressAD nativeExpressAD = new NativeExpressAD(context, new ADSize(expressWidth, -2), context.getString(R.string.gdt_messageid_news), new NativeExpressAD.NativeExpressADListener() {
            @Override
            public void onADClicked(NativeExpressADView adView) {
                if (BrowserUtil.isNetworkConnected(context)) {
                    AdStatsUtil.recordClick(context, 5);
                    String url = TrackingUtil.buildTrackingUrl(context, "click") + "&adplatform=gdt&adtype=信息流";
                    NewsHttpClient.sendUrl(context, url);
                }
            }

            @Override
            public void onADCloseOverlay(NativeExpressADView nativeExpressADView) {
            }

            @Override
            public void onADClosed(NativeExpressADView adView) {
            }

            @Override
            public void onADExposure(NativeExpressADView nativeExpressADView) {
            }

            @Override
            public void onADLeftApplication(NativeExpressADView nativeExpressADView) {
            }

            @Override
            public void onADLoaded(List<NativeExpressADView> adList) {
                if (adList == null || adList.size() <= 0) {
                    return;
                }
                // Padded to three so all sources have equal size when mixed.
                gdtAds = padToThree(adList);
                // Same rule as csj: a late answer is flushed at once and does not mark gdt done.
                dispatchAdsIfTimedOut();
                if (isTimeout) {
                    gdtDone = false;
                } else {
                    gdtDone = true;
                }
            }

            @Override
            public void onADOpenOverlay(NativeExpressADView nativeExpressADView) {
            }

            @Override
            public void onNoAD(AdError adError) {
                String log = "gdt没有广告: " + adError.getErrorMsg() + "_" + adError.getErrorCode();
                // The source counts as done only while the wait is still running.
                gdtDone = !isTimeout;
            }

            @Override
            public void onRenderFail(NativeExpressADView adView) {
            }

            @Override
            public void onRenderSuccess(NativeExpressADView nativeExpressADView) {
            }
        });
        nativeExpressAD.setVideoOption(new VideoOption.Builder().setAutoPlayPolicy(0).setAutoPlayMuted(true).build());
        nativeExpressAD.setVideoPlayPolicy(1);
        nativeExpressAD.loadAD(3);
    }

    /**
     * Asks the stt SDK for three ads; an exception from load is printed and sets no done flag, so
     * the timer ends the wait.
     */
    private void loadSttAds() {
        sttNativeAd = new STTNativeAd(getResources().getString(R.string.stt_messageid_news), 3, new STTFeedListNativeAdListener() {
            @Override
            public void onAdError(STTAdError errorCode) {
                String log = "onAdError" + errorCode.getMessage() + errorCode.getCode();
                sttDone = !isTimeout;
            }

            @Override
            public void onAdLoaded(List<STTNativeAdData> nativeAds) {
                if (nativeAds != null && nativeAds.size() > 0) {
                    String log = "onAdLoaded" + nativeAds.size() + nativeAds.get(0).toString();
                    // Padded to three; an empty or null list sets no done flag.
                    sttAds = padToThree(nativeAds);
                    dispatchAdsIfTimedOut();
                    if (isTimeout) {
                        sttDone = false;
                    } else {
                        sttDone = true;
                    }
                }
            }
        });
        try {
            sttNativeAd.load((Activity) context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Picks a mix from which sources have ads: one source is copied as is, two are alternated by
     * their order numbers, three go through mixAllThreeSources. Example: three gdt and three stt
     * with gdtOrder 1 and sttOrder 2 give g0, s0, g1, s1, g2, s2. With no ads nothing is added,
     * but the adapter still gets displayList.
     */
    private void flushToAdapter() {
        interleavedAds.clear();
        boolean hasGdtAds = gdtAds.size() > 0;
        boolean hasSttAds = sttAds.size() > 0;
        boolean hasCsjAds = csjAds.size() > 0;
        if (hasGdtAds && !hasSttAds && !hasCsjAds) {
            interleavedAds.addAll(gdtAds);
        } else if (hasSttAds && !hasGdtAds && !hasCsjAds) {
            interleavedAds.addAll(sttAds);
        } else if (hasCsjAds && !hasSttAds && !hasGdtAds) {
            interleavedAds.addAll(csjAds);
        } else if (hasGdtAds && hasSttAds && !hasCsjAds) {
            mixTwoAdLists(gdtAds, sttAds, AdConfig.gdtOrder < AdConfig.sttOrder);
        } else if (hasGdtAds && !hasSttAds && hasCsjAds) {
            mixTwoAdLists(gdtAds, csjAds, AdConfig.gdtOrder < AdConfig.csjOrder);
        } else if (!hasGdtAds && hasSttAds && hasCsjAds) {
            mixTwoAdLists(sttAds, csjAds, AdConfig.sttOrder < AdConfig.csjOrder);
        } else if (hasGdtAds && hasSttAds && hasCsjAds) {
            mixAllThreeSources();
        }
        // Ads accumulate across batches; the source lists are emptied right after so the next
        // batch starts clean.
        displayList.addAll(interleavedAds);
        gdtAds.clear();
        sttAds.clear();
        csjAds.clear();
        if (newsAdapter != null) {
            newsAdapter.setAdList(displayList);
        }
        // Clearing this lets checkLoadMore start the next ad batch.
        adLoading = false;
    }

    /**
     * When one source is strictly smallest, the three-way mix uses its size and the last items of
     * the other two are alternated after it; with every source padded to three, the equal-size
     * branch is the one taken.
     */
    private void mixAllThreeSources() {
        if (gdtAds.size() < sttAds.size() && gdtAds.size() < csjAds.size()) {
            interleaveThreeWay(gdtAds);
            List partialStt = sttAds.subList(sttAds.size() - gdtAds.size(), sttAds.size());
            List partialCsj = csjAds.subList(csjAds.size() - gdtAds.size(), csjAds.size());
            mixTwoAdLists(partialStt, partialCsj, AdConfig.sttOrder < AdConfig.csjOrder);
        } else if (sttAds.size() < gdtAds.size() && sttAds.size() < csjAds.size()) {
            interleaveThreeWay(sttAds);
            List partialGdt = gdtAds.subList(gdtAds.size() - sttAds.size(), gdtAds.size());
            List partialCsj = csjAds.subList(csjAds.size() - sttAds.size(), csjAds.size());
            mixTwoAdLists(partialGdt, partialCsj, AdConfig.gdtOrder < AdConfig.csjOrder);
        } else if (csjAds.size() < gdtAds.size() && csjAds.size() < sttAds.size()) {
            interleaveThreeWay(csjAds);
            List partialGdt = gdtAds.subList(gdtAds.size() - csjAds.size(), gdtAds.size());
            List partialStt = sttAds.subList(sttAds.size() - csjAds.size(), sttAds.size());
            mixTwoAdLists(partialGdt, partialStt, AdConfig.gdtOrder < AdConfig.sttOrder);
        } else if (gdtAds.size() == sttAds.size() && gdtAds.size() == csjAds.size()) {
            interleaveThreeWay(gdtAds);
        }
    }

    /**
     * Alternates two lists with firstLeads choosing who goes first; when the first list is longer
     * the arguments are swapped and the flag negated, so the same source still leads, and the
     * longer list's last items are appended.
     */
    private void mixTwoAdLists(List firstList, List secondList, boolean firstLeads) {
        if (firstList.size() < secondList.size()) {
            interleaveTwoWay(firstList, secondList, firstLeads);
            List rest = secondList.subList(secondList.size() - firstList.size(), secondList.size());
            interleavedAds.addAll(rest);
        } else if (firstList.size() == secondList.size()) {
            interleaveTwoWay(firstList, secondList, firstLeads);
        } else {
            interleaveTwoWay(secondList, firstList, !firstLeads);
            List rest = firstList.subList(firstList.size() - secondList.size(), firstList.size());
            interleavedAds.addAll(rest);
        }
    }

    /**
     * Parses in two steps: the body becomes a list of NewsBean, then each item's miniimg field is
     * parsed again as a JSON list of MiniimgBean.
     */
    private void parseNewsJson(String json) {
        try {
            Gson gson = new Gson();
            Type newsListType = new TypeToken<List<NewsBean>>() {
            }.getType();
            ArrayList<NewsBean> pageNews = gson.fromJson(json, newsListType);
            for (int i = 0; i < pageNews.size(); i++) {
                Type miniimgListType = new TypeToken<List<NewsBean.MiniimgBean>>() {
                }.getType();
                List<NewsBean.MiniimgBean> miniimgList = gson.fromJson(pageNews.get(i).getMiniimg(), miniimgListType);
                pageNews.get(i).setMiniimgList(miniimgList);
            }

            retryCount = 0;
            com.tormetra.wbrowser.utils.AppUtils.onEvent("HomeIKSRequestSuccess");
            // Read by message 100 to work out how much of the two-second wait is left.
            responseTime = System.currentTimeMillis();
            // An empty page posts nothing to the handler. It only flags newsEmpty and updates the
            // footer, so the list and pageLoading stay as they are.
            if (pageNews.size() > 0) {
                AppUtils.newsEmpty = false;
                Message msg = messageHandler.obtainMessage();
                msg.obj = pageNews;
                msg.what = 100;
                messageHandler.sendMessage(msg);
            } else {
                AppUtils.newsEmpty = true;
                if (newsAdapter != null) {
                    newsAdapter.refreshFooter(true);
                }
            }
            com.tormetra.wbrowser.utils.AppUtils.onEvent("HomeDGRequestSuccess");
        } catch (Exception e) {
            e.printStackTrace();
            // A malformed or empty body is a failed request: the page is asked for again.
            onNewsRequestError(e.toString());
        }
    }

    private void onNewsRequestError(String error) {
        // The failed page was not loaded, so pageNum goes back and the retry (or the next scroll)
        // asks for the same page again.
        if (newsList.size() > 0) {
            pageNum--;
        }
        // Retries up to ten times in a row, 500 ms apart, through message 1100. After that,
        // pageLoading becomes false.
        if (retryCount < 10) {
            messageHandler.sendEmptyMessageDelayed(1100, 500);
            retryCount++;
        } else {
            pageLoading = false;
        }
    }

    /**
     * All three done flags are reset before any load starts, so callbacks from an earlier batch
     * cannot end the new wait. When loadMore is false, AdConfig is reloaded first.
     */
    private void loadAds(boolean loadMore) {
        if (BrowserUtil.shouldBlockAds(context)) {
            return;
        }
        // Reread on each load; refresh reloads ads only while it is true.
        splashEnabled = PrefUtils.isSplashEnabled(context);
        if (!splashEnabled) {
            return;
        }
        // These flags are set before any source starts, because a source can call back before
        // loadAds returns.
        loadStarted = true;
        waitForAds = true;
        isTimeout = false;
        gdtDone = false;
        csjDone = false;
        sttDone = false;
        if (!loadMore) {
            AdConfig.refreshConfig(context);
        }
        // A source whose done flag is set in these branches is treated as finished, so the wait in
        // message 100 does not hold for it.
        if (AdConfig.sttEnabled) {
            if (!AdConfig.gdtDisabled && !AdConfig.csjDisabled) {
                if (BrowserUtil.hasNetworkAccess(context)) {
                    loadSttAds();
                } else {
                    // With no network stt is skipped and marked done, and the failure is kept for
                    // the gdt branch below and the refresh strategy.
                    adNetworkFailed = true;
                    sttDone = true;
                }
            }
            hasCsjSlot = true;
        } else {
            sttDone = true;
        }

        if (!AdConfig.gdtDisabled && !adNetworkFailed) {
            gdtDone = true;
        } else {
            loadGdtAds();
        }
        if (!AdConfig.csjDisabled && !hasCsjSlot) {
            csjDone = true;
        } else {
            loadCsjAds();
        }
    }

    /**
     * If AdManagerHolder has no manager yet, csjAdNative stays null and loadCsjAds returns.
     */
    private void initCsjAdNative() {
        TTAdManager adManager = AdManagerHolder.getManager();
        if (adManager == null) {
            return;
        }
        csjAdNative = adManager.createAdNative(context);
    }

    /**
     * Records the start time for the ad wait and sends parse results or errors to parseNewsJson
     * and onNewsRequestError; exceptions thrown while sending are printed.
     */
    private void requestNews(String url) {
        try {
            if (!useNativeList) {
                return;
            }
            url += "&shownews=1";
            requestStartTime = System.currentTimeMillis();
            NewsHttpClient.request(attachedActivity, url, response -> {
                parseNewsJson(response);
            }, error -> {
                onNewsRequestError(error);
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Packs the page and the timeout flag in a Bundle and posts message 600, so the merge runs on
     * the handler's thread even when called from the Timer thread.
     */
    private void sendNewsToHandler(boolean timeout, Collection<? extends NewsBean> pageNews) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("isTimeOut", timeout);
        bundle.putParcelableArrayList("tempNewsList", (ArrayList<? extends Parcelable>) pageNews);
        Message msg = messageHandler.obtainMessage();
        msg.what = 600;
        msg.obj = bundle;
        messageHandler.sendMessage(msg);
    }

    /**
     * pageLoading is set to true first so further scroll events do not queue another page while
     * this one loads.
     */
    private void checkLoadMore() {
        try {
            pageLoading = true;
            requestNews(buildNewsUrl());
            // Strategy 1 starts a new ad batch for every page unless one is loading; 2 or more
            // only when the list nears the end of the ads shown; below 1 no ads are loaded.
            int strategy = AdConfig.getRefreshStrategy(adNetworkFailed, hasCsjSlot);
            if (strategy == 1) {
                if (!adLoading) {
                    adLoading = true;
                    loadAds(true);
                }
            } else if (strategy >= 2) {
                // Example: with 9 ads in displayList the threshold is 9 * 2 / 3 = 6, so a batch
                // starts once the last item's ad group index reaches 6.
                int groupIndex = newsAdapter.getAdGroupIndex(newsAdapter.getItemCount() - 1);
                if (groupIndex >= displayList.size() * 2 / 3 && !adLoading) {
                    adLoading = true;
                    loadAds(true);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean splashEnabled = false;
    /**
     * Set by checkLoadMore before loadAds(true) and cleared by flushToAdapter, so at most one
     * scroll-started batch is in flight.
     */
    private boolean adLoading = false;

    /**
     * The controller is static, so the most recent call sets it for every instance; each fragment
     * keeps its own tab.
     */
    public static HomeNewsFragment newInstance(ControllerHost controller, Tab tab) {
        browserController = controller;
        HomeNewsFragment fragment = new HomeNewsFragment();
        fragment.currentTab = tab;
        return fragment;
    }

    /**
     * Posts rather than flushing directly, so the flush runs on the handler's thread whatever
     * thread the SDK called back on.
     */
    private void dispatchAdsIfTimedOut() {
        if (isTimeout) {
            messageHandler.sendEmptyMessage(601);
        }
    }

    /**
     * True once any news has been loaded.
     */
    public boolean canGoForward() {
        return newsList != null && newsList.size() > 0;
    }

    public void scrollToTop() {
        if (recyclerView != null) {
            recyclerView.scrollToPosition(0);
        }
    }

    /**
     * Empties the news list and hides the footer; it uses footerView and header, so it needs
     * onViewCreated to have run.
     */
    public void showSplash() {
        newsList.clear();
        if (newsAdapter != null) {
            newsAdapter.notifyDataSetChanged();
        }
        footerView.setVisibility(View.GONE);
        header.setBtnBg(false);
    }

    /**
     * Resets newsEmpty and pageNum even when home news is off. newsList is emptied before
     * buildNewsUrl so the request asks for page 1; when splash is enabled all ad lists are emptied
     * and ads are reloaded with fresh config.
     */
    public void refresh() {
        AppUtils.newsEmpty = false;
        pageNum = 1;
        if (!PrefUtils.isHomeNewsEnabled(context)) {
            return;
        }
        scrollToTop();
        newsList.clear();
        if (newsAdapter != null) {
            newsAdapter.notifyDataSetChanged();
        }
        requestNews(buildNewsUrl());
        firstPageLoaded = false;
        if (splashEnabled) {
            gdtAds.clear();
            sttAds.clear();
            csjAds.clear();
            displayList.clear();
            loadAds(false);
        }
        header.refreshIfNeeded();
        browserController.refreshWeather();
    }

    /**
     * Starts the first ad load only if none has started yet.
     */
    public void refreshIfNeeded() {
        if (header != null) {
            header.requestRefresh();
        }
        if (!loadStarted) {
            if (PrefUtils.isHomeNewsEnabled(context)) {
                loadAds(false);
            }
        }
    }

    /**
     * Resolves colours from the current theme, applies the background to the list, passes the
     * values to the header and binds the weather again.
     */
    public void applyTheme() {
        TypedValue background = new TypedValue();
        TypedValue divider = new TypedValue();
        TypedValue button = new TypedValue();
        Resources.Theme theme = context.getTheme();
        Resources resources = getResources();
        TypedValue textColor = new TypedValue();
        theme.resolveAttribute(R.attr.item_background, background, true);
        theme.resolveAttribute(R.attr.divider_background, textColor, true);
        theme.resolveAttribute(R.attr.list_divider, divider, true);
        theme.resolveAttribute(R.attr.text_index_holder, button, true);
        recyclerView.setBackgroundResource(background.resourceId);
        if (newsAdapter != null) {
            newsAdapter.notifyDataSetChanged();
        }
        header.applyTheme(background, textColor, divider);
        FileEntity fileInfo = browserController.getWeatherInfo();
        if (fileInfo != null) {
            header.bindWeather(fileInfo);
        }
    }

    public void refreshLabels() {
        // The header acts on this flag later.
        header.needRefresh = true;
    }

    /**
     * Consumed by onHiddenChanged when the fragment is next shown.
     */
    public boolean needsRefresh = false;

    public void markNeedsRefresh() {
        needsRefresh = true;
    }

    /**
     * Starts news again from page 1 and loads ads only when none have been shown yet.
     */
    public void reloadOnShow() {
        footerView.setVisibility(View.VISIBLE);
        newsList.clear();
        pageNum = 1;
        requestNews(buildNewsUrl());
        header.setBtnBg(true);
        if (displayList.size() == 0) {
            loadAds(false);
        }
    }

    /**
     * In fullscreen mode it hides the mask and turns the analytics flag off. Image widths use the
     * shorter side: at 1080 x 2340 and 3x density, 46 dp is 138 px, so small is (1080 - 138) / 4 =
     * 235 and large is 942 / 3 = 314.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (BrowserApplication.fullscreenMode) {
            browserController.hideMask();
            BrowserApplication.analyticsEnabled = false;
        }
        FileEntity fileInfo = browserController.getWeatherInfo();
        if (fileInfo != null) {
            header.bindWeather(fileInfo);
        }
        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();
        if (width > height) {
            width = display.getHeight();
        }
        smallImageWidth = (width - com.tormetra.wbrowser.utils.AppUtils.dp2px(46)) / 4;
        largeImageWidth = (width - com.tormetra.wbrowser.utils.AppUtils.dp2px(46)) / 3;
    }

    /**
     * A failed cast leaves listener null; the exception is ignored.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        attachedActivity = activity;
        try {
            listener = (HomeNewsCallback) activity;
        } catch (ClassCastException e) {
        }
    }

    /**
     * Here the large width uses 36 dp: at 1080 px and 3x density it is (1080 - 108) / 3 = 324.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();
        if (width > height) {
            width = display.getHeight();
        }
        largeImageWidth = (width - com.tormetra.wbrowser.utils.AppUtils.dp2px(36)) / 3;
        smallImageWidth = (width - com.tormetra.wbrowser.utils.AppUtils.dp2px(46)) / 4;
        return inflater.inflate(R.layout.fragment_home_news, container, false);
    }

    /**
     * Removes queued messages, such as pending 1100 retries, so they do not run after destroy.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (messageHandler != null) {
            messageHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * When shown again it refreshes the bars for this fragment's tab and applies a pending
     * needsRefresh, then in fullscreen mode resets browser state and turns analytics off.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        if (!hidden) {
            browserController.refreshBars(currentTab);
            pauseHeader();
            if (needsRefresh) {
                if (PrefUtils.isHomeNewsEnabled(context)) {
                    reloadOnShow();
                } else {
                    showSplash();
                }
                needsRefresh = false;
            }

            if (BrowserApplication.fullscreenMode) {
                browserController.hidePageProgress();
                browserController.setFullscreenMode(true);
                BrowserUtils.refreshBrowserState(context);
                browserController.clearSession();
                BrowserApplication.analyticsEnabled = false;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // header is created in onViewCreated, so this relies on the view having been made.
        header.refreshIfNeeded();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        splashEnabled = PrefUtils.isSplashEnabled(context);
        // splashPending is static, so the splash activity is started at most once per process. The
        // other branch shows the pop-up dialog instead.
        if (splashPending && splashEnabled && !BrowserUtil.shouldBlockAds(context) && !AppUtils.isSplashBlocked(context)) {
            splashPending = false;
            Intent intent = new Intent(context, SplashAdActivity.class);
            ((Activity) context).startActivityForResult(intent, 601);
            ((Activity) context).overridePendingTransition(0, 0);
        } else {
            PopApkDialog popAd = new PopApkDialog((Activity) context, R.drawable.pop_apk_image, 1, null);
            popAd.show();
        }
        // Read before any requestNews call, since requestNews does nothing while it is false.
        useNativeList = AppFlags.isNativeListEnabled(context);
        LayoutInflater inflater = LayoutInflater.from(attachedActivity);
        pageNum = 1;
        String url = "https://service.browser.example/service/getnewslistforsafebrowser?mac=" + AppUtils.getMacAddress(context) + "&device=" + AppUtils.getDeviceId(context) + "&Pnum=";
        recyclerView = view.findViewById(R.id.news_recycler_view);
        scrollView = view.findViewById(R.id.scroll_view_auto);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(layoutManager);
        header = new HomeListviewHeader(context, listener, browserController);
        footerView = inflater.inflate(R.layout.home_listview_footer, null);
        footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // Built after the widths from onCreateView are known.
        newsAdapter = new NewsListAdapter(newsList, context, largeImageWidth, smallImageWidth);
        if (useNativeList) {
            scrollView.setVisibility(View.GONE);
            newsAdapter.setHeader(header);
            newsAdapter.setReportSource(channelId);
            recyclerView.setAdapter(newsAdapter);
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    if (newsList.size() == 0) {
                        return;
                    }
                    if (!pageLoading) {
                        // Example: 21 items make itemCount 20; with the last visible at 17 the gap
                        // is 3, so the next page is asked for.
                        int itemCount = newsAdapter.getItemCount() - 1;
                        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                        if (layoutManager instanceof LinearLayoutManager) {
                            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
                            lastVisiblePosition = linearLayoutManager.findLastVisibleItemPosition();
                            if (itemCount - lastVisiblePosition <= 3) {
                                checkLoadMore();
                            }
                        }
                    }
                }
            });
            newsAdapter.setOnItemClickListener(new NewsListAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int position, View view) {
                    if (newsList.size() == 0) {
                        return;
                    }
                    // Position 0 is the header, so it opens no news; other positions are mapped to
                    // a news index by the adapter.
                    if (position != 0) {
                        if (!AppFlags.clickEnabled) {
                            return;
                        }
                        int newsPosition = newsAdapter.getNewsPosition(position);
                        NewsBean newsInfo = (NewsBean) newsAdapter.getItem(newsPosition);
                        com.tormetra.wbrowser.utils.AppUtils.onEvent("HomeIKSClickAction");
                        MyCompanyDataReportUtil.isStartAddReportItem = true;
                        MyCompanyDataReportUtil.addNeedReportNewsForMyCompany(channelId, newsInfo.getDnewsid(), "click", newsInfo.getIsvideo());
                        MyCompanyDataReportUtil.trackShow(context);
                        // Items with abilitytype "4" are also reported through ParadigmAPIUtil.
                        if ("4".equals(newsInfo.getAbilitytype())) {
                            ParadigmAPIUtil.addNeedReportNews(context, "1_" + newsInfo.getDnewsid(), "rec_click", newsInfo.getRequestid(), 0, 0);
                            ParadigmAPIUtil.trackShow(context);
                            com.tormetra.wbrowser.utils.AppUtils.onEvent("HomeDGClickAction");
                        }
                        String newsId = newsInfo.getDnewsid();
                        Intent intent = new Intent(getContext(), NewsDetailsActivity.class);
                        intent.putExtra("newsId", newsId);
                        AppUtils.startActivitySafely(getContext(), intent);
                    }
                }
            });
        } else {
            scrollView.setVisibility(View.VISIBLE);
            scrollView.addView(header);
        }
        // First load: page 1 of news and a first ad batch with fresh config.
        if (PrefUtils.isHomeNewsEnabled(context)) {
            requestNews(buildNewsUrl());
            loadAds(false);
        } else {
            footerView.setVisibility(View.GONE);
        }
    }

    /**
     * Despite the name, it asks the header to refresh if needed.
     */
    public void pauseHeader() {
        if (header != null) {
            header.refreshIfNeeded();
        }
    }

    public void setHeaderData(FileEntity fileInfo) {
        // The weather can arrive before the view (and its header) is made; onActivityCreated
        // binds it then.
        if (header != null) header.bindWeather(fileInfo);
    }
}
