/*
 * Hosts the browser home page, whose single HomeListviewHeader is moved between two containers.
 * One is a plain ClickScrollView. The other is a HeaderScrollView with an inner headerContainer,
 * used only when the user is logged in and the device is supported. onViewCreated works out device
 * support, registers for EventBus strings and calls initViews, which builds the header and picks
 * its container; a posted resize pass then measures item widths and falls back to the plain
 * container when the header config is off. The tab controller and tab are static, set by
 * newInstance and shared by every instance, so newInstance must run before onActivityCreated uses
 * them.
 */
package com.tormetra.wbrowser.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.tormetra.publiccode.utils.DensityUtils;
import com.tormetra.wbrowser.BrowserApplication;
import com.tormetra.wbrowser.BrowserHelper;
import com.tormetra.wbrowser.R;
import com.tormetra.wbrowser.core.controller.Tab;
import com.tormetra.wbrowser.core.controller.TabController;
import com.tormetra.wbrowser.entity.PageInfo;
import com.tormetra.wbrowser.setting.SettingsManager;
import com.tormetra.wbrowser.utils.ConfigUtils;
import com.tormetra.wbrowser.utils.ActivityUtils;
import com.tormetra.wbrowser.utils.LoginUtils;
import com.tormetra.wbrowser.view.HomeListviewHeader;
import com.tormetra.wbrowser.view.headerScrollView.ClickScrollView;
import com.tormetra.wbrowser.view.headerScrollView.HeaderScrollView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomeFragment extends StatisticFragment {

    public interface HomeActionListener {

        void onAction(String event);
    }

    /**
     * Static, so a later newInstance call replaces the controller and tab seen by every existing
     * HomeFragment.
     */
    private static TabController tabController;
    private static Tab currentTab;
    private ClickScrollView clickScrollView;
    private HeaderScrollView headerScrollView;
    private HomeListviewHeader listHeader;
    private HomeActionListener listener;
    /**
     * A quarter and a third of the shorter screen side less 46 dp, filled in by resizeRunnable.
     */
    int itemWidth;
    int gridItemWidth;
    String umengChannel = "";
    /**
     * Set from ConfigUtils in onViewCreated before initViews reads it; false until then.
     */
    private boolean isSupported = false;
    /**
     * Set by markNeedsRefresh and read once in onHiddenChanged, which then clears it.
     */
    public boolean needsRefresh = false;
    /**
     * Assigned only in showHeaderLayout, so it stays null while only the plain layout has been
     * used.
     */
    private LinearLayout headerContainer;
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
        }
    };

    /**
     * True only after showHeaderLayout; initViews resets it, and showHeaderScrollView and
     * isScrolledToTop act only while it is set.
     */
    private boolean isHeaderShown = false;
    private boolean isPending = false;

    public HomeFragment() {
    }

    /**
     * Stores the controller and tab in the static fields and returns a fresh fragment with no
     * arguments bundle.
     */
    public static HomeFragment newInstance(TabController ctrl, Tab tab) {
        tabController = ctrl;
        currentTab = tab;
        return new HomeFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listener = (HomeActionListener) activity;
        } catch (ClassCastException e) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.homepage_list_more_layout, container,
                false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle bundle) {
        super.onActivityCreated(bundle);
        if (BrowserApplication.needReload) {
            tabController.restoreTabs();
            BrowserApplication.reloadFlag = false;
        }
        // listHeader already exists here because onViewCreated, which runs initViews, comes before
        // onActivityCreated in the fragment lifecycle.
        PageInfo info = tabController.getPageInfo();
        if (info != null) {
            listHeader.setInfo(info);
        }
    }

    private void showNormalLayout() {
        clickScrollView.setVisibility(View.VISIBLE);
        headerScrollView.setVisibility(View.GONE);
        // The header is added only to an empty scroll view, so a second call does not add the same
        // view again, which Android rejects since a view can have only one parent.
        if (clickScrollView.getChildCount() == 0) {
            clickScrollView.addView(listHeader);
        }
    }

    private void showHeaderLayout(View view) {
        isHeaderShown = true;
        clickScrollView.setVisibility(View.GONE);
        headerScrollView.setVisibility(View.VISIBLE);
        headerContainer = (LinearLayout) view
                .findViewById(R.id.headerScrollContainer);

        headerScrollView
                .setTopOffset(ActivityUtils.dpToPx(36));
        if (headerContainer.getChildCount() == 0) {
            headerContainer.addView(listHeader);
        }
        // From the second launch on, message 100 is sent here; on the first launch only the
        // "show_new" event path sends it.
        if (SettingsManager.getInstance().getLaunchCount() > 1) {
            handler.sendEmptyMessage(100);
        }
    }

    /**
     * Sticky, so a "show_new" or "refreshLable" string posted before registration is still
     * delivered when this fragment registers, on the main thread; any other non-empty string is
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void changeUpLoadViewState(String station) {
        if (TextUtils.isEmpty(station)) {
            return;
        }
        if (station.equals("show_new")) {
            if (SettingsManager.getInstance().getLaunchCount() > 1) {
                return;
            }
            // i counts polls: while login or support is missing the loop sleeps 100 ms up to five
            // times, holding the main thread for about 500 ms at most, and message 100 is sent
            // only if both hold afterwards. Example: with isSupported already true and login done
            // during the second sleep, the loop ends with i = 2 and the message is sent.
            int i = 0;
            // Wait briefly for login state and device support before showing the header
            while ((!LoginUtils.isLoggedIn(context) || !isSupported) && i < 5) {
                i++;
                String s = i + "_";
                try {
                    Thread.sleep(100);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            if (LoginUtils.isLoggedIn(context) && isSupported) {
                String s = i + "_";
                handler.sendEmptyMessage(100);
            }
        } else if (station.equals("refreshLable")) {
            requestLabelRefresh();
            // A sticky event can arrive during register, before initViews makes the header;
            // refreshHeader then skips it, and onResume refreshes the header once it is made.
            refreshHeader();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Drops pending 100 messages and any still-queued resizeRunnable, so none of them runs
        // after the fragment is destroyed.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only the show transition does work; hiding the fragment changes nothing here.
        if (!hidden) {
            BrowserApplication.isForeground = true;
            // A failure while stopping the current tab's page load is printed and does not stop
            // the rest of the show path.
            try {
                tabController.getCurrentTab().getWebView().getNativeView()
                        .stopLoading();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Switches back to the tab passed to newInstance.
            tabController.switchTab(currentTab);
            refreshHeader();
            // A pending markNeedsRefresh is settled against the current header setting: when it is
            // on, listHeader moves into the header scroll view, and when it is off, it moves back
            // to the plain list.
            if (needsRefresh) {
                if (ConfigUtils.isHeaderEnabled(context)) {
                    showHeaderScrollView();
                } else {
                    restoreListLayout();
                }
                needsRefresh = false;
            }
            if (BrowserApplication.needReload) {
                // The session is saved before the tabs are reloaded, with auto load switched on
                // first.
                tabController.saveSession();
                tabController.setAutoLoad(true);
                BrowserHelper.prepareReload(context);
                tabController.reloadTabs();
                BrowserApplication.reloadFlag = false;
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Relies on initViews having run; onViewCreated always comes before onResume.
        listHeader.refresh();
    }

    private void initViews(View view) {
        clickScrollView = (ClickScrollView) view.findViewById(R.id.listScrollver);
        headerScrollView = (HeaderScrollView) view.findViewById(R.id.headerScrollView);
        boolean isLogin = LoginUtils.isLoggedIn(context);
        listHeader = new HomeListviewHeader(context,
                listener, tabController);
        // Reset before the layout is chosen, so the flag is true only when showHeaderLayout runs
        // in this pass.
        isHeaderShown = false;
        // The header layout is used only for a logged-in user on a supported device; every other
        // combination uses the plain scroll view.
        if (isLogin) {
            if (isSupported) {
                showHeaderLayout(view);
            } else {
                showNormalLayout();
            }
        } else {
            showNormalLayout();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        isSupported = ConfigUtils.isDeviceSupported(context);
        // The view can be made again while the fragment lives; it stays registered until onDestroy.
        if (!EventBus.getDefault().isRegistered(HomeFragment.this)) {
            EventBus.getDefault().register(HomeFragment.this);
        }
        ((Activity) context).getWindow().getDecorView().post(new Runnable() {
            public void run() {
                handler.post(resizeRunnable);
            }
        });
        initViews(view);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    private Runnable resizeRunnable = new Runnable() {
        @SuppressLint("NewApi")
        @SuppressWarnings("deprecation")
        @Override
        public void run() {
            // Returns early when there is no context or the activity is finishing, since the casts
            // and window access below need a live activity.
            if (context == null || ((Activity) context).isFinishing()) {
                return;
            }
            Display display = ((Activity) context).getWindowManager()
                    .getDefaultDisplay();
            // Uses the shorter side, so the widths match portrait in either orientation. Example:
            // if dpToPx(46) gives 138 on a 1080 x 1920 display, itemWidth is (1080 - 138) / 4 =
            // 235 and gridItemWidth is 942 / 3 = 314 with integer division.
            int width = display.getWidth();
            if (width > display.getHeight()) {
                width = display.getHeight();
            }
            itemWidth = (width - ActivityUtils.dpToPx(46)) / 4;
            gridItemWidth = (width - ActivityUtils.dpToPx(46)) / 3;
            try {
                ApplicationInfo appInfo = context.getPackageManager()
                        .getApplicationInfo(context.getPackageName(),
                                PackageManager.GET_META_DATA);
                // Reads the UMENG_CHANNEL entry of the application meta-data; a
                // NameNotFoundException is printed and leaves the previous value.
                umengChannel = appInfo.metaData.getString("UMENG_CHANNEL");
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            // With the header config off, listHeader is first taken out of headerContainer, as a
            // view can have only one parent, and then put into the plain scroll view if that is
            // empty.
            if (!ConfigUtils.isHeaderEnabled(context)) {
                clickScrollView.setVisibility(View.VISIBLE);
                headerScrollView.setVisibility(View.GONE);
                if (headerContainer != null) {
                    headerContainer.removeView(listHeader);
                }
                if(clickScrollView.getChildCount()==0){
                    clickScrollView.addView(listHeader);
                }
            }
        }
    };

    /**
     * Scrolls only the plain list; the header scroll view is left where it is.
     */
    public void scrollToTop() {
        try {
            if (clickScrollView != null) {
                clickScrollView.scrollTo(0, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resolves the theme attributes with references followed, passes the background, link colour
     * and line colour to the header, then reapplies the current page info if there is any.
     */
    public void applyTheme() {
        TypedValue tvListBg = new TypedValue();
        TypedValue tvTitleBg = new TypedValue();
        TypedValue tvRight = new TypedValue();
        Resources.Theme theme = context.getTheme();
        Resources res = this.getResources();
        TypedValue tt = new TypedValue();
        theme.resolveAttribute(com.tormetra.wbrowser.R.attr.backgroundDrawable,
                tvListBg, true);
        theme.resolveAttribute(com.tormetra.wbrowser.R.attr.layout_line_color, tt,
                true);
        theme.resolveAttribute(com.tormetra.wbrowser.R.attr.layout_background_color,
                tvTitleBg, true);
        theme.resolveAttribute(com.tormetra.wbrowser.R.attr.listItemLinkColor, tvRight,
                true);

        listHeader.applyTheme(tvListBg, tvRight, tt);

        PageInfo info = tabController.getPageInfo();
        if (info != null) {
            listHeader.setInfo(info);
        }
    }

    public void reloadContent() {
        // The density refresh flag is cleared even when the header is disabled and the method
        // returns early.
        DensityUtils.needRefresh = false;
        if (!ConfigUtils.isHeaderEnabled(context)) {
            return;
        }
        scrollToTop();
        listHeader.refresh();
        tabController.refreshTabs();
    }

    public void refreshHeader() {
        if (listHeader != null) {
            listHeader.refresh();
        }
    }

    public boolean canShowHeader() {
        return true;
    }

    public void restoreListLayout() {
        try {
            // Removing listHeader from headerContainer before adding it to clickScrollView keeps
            // it under one parent; any exception is printed and ends the method.
            headerContainer.removeView(listHeader);
            clickScrollView.setVisibility(View.VISIBLE);
            if (clickScrollView.getChildCount() == 0) {
                clickScrollView.addView(listHeader);
            }
            clickScrollView.scrollTo(0, 0);
            headerScrollView.setVisibility(View.GONE);
            // setBtnBg(false) here pairs with setBtnBg(true) in showHeaderScrollView, so the
            // button background follows the current layout.
            listHeader.setBtnBg(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void markNeedsRefresh() {
        needsRefresh = true;
    }

    public void updateHeader(PageInfo info) {
        listHeader.setInfo(info);
    }

    /**
     * Returns true only while the header layout is shown and its scroll view is at the top; in
     * every other case, or on an exception, it returns false.
     */
    public boolean isScrolledToTop() {
        try {
            if (isHeaderShown && headerScrollView != null) {
                return headerScrollView.isAtTop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public void clearHeader() {
        if (listHeader != null)
            listHeader.clear();
    }

    /**
     * Sets a static flag on HomeListviewHeader, so the flag belongs to the class rather than only
     * to listHeader.
     */
    public void requestLabelRefresh() {
        HomeListviewHeader.needsLabelRefresh = true;
    }

    public void showHeaderScrollView() {
        // Without the header layout (not logged in or not supported) headerContainer was never
        // set up, so the header stays in the plain scroll view.
        if (!isHeaderShown) {
            return;
        }
        try {
            // Mirrors restoreListLayout: listHeader leaves the plain scroll view before it is
            // added to headerContainer, and message 100 is sent only when the header config is on.
            clickScrollView.removeView(listHeader);
            clickScrollView.setVisibility(View.GONE);
            if (isHeaderShown) {
                if (ConfigUtils.isHeaderEnabled(context)) {
                    handler.sendEmptyMessage(100);
                }
                headerScrollView.setVisibility(View.VISIBLE);
                headerScrollView.scrollTo(0, 0);
            }
            if (headerContainer.getChildCount() == 0) {
                headerContainer.addView(listHeader);
            }
            listHeader.setBtnBg(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
