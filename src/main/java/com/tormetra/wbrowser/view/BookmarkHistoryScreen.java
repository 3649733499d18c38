/*
 * Tabbed pager screen that inflates activity_history, styles a PagerSlidingTabStrip, and binds a
 * BookmarkHistoryFragmentPagerAdapter to the ViewPager under it. The host context must be a
 * BookmarkHistoryActivity, because the adapter is built on that activity's fragment manager. A URL
 * chosen on any page travels from the adapter's search listener to the BookmarkCallback, and the
 * pager moves to initialPage once setup ends.
 */
package com.tormetra.wbrowser.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;

import com.tormetra.wbrowser.BookmarkHistoryActivity;
import com.tormetra.wbrowser.adapter.BookmarkHistoryFragmentPagerAdapter;
import com.tormetra.wbrowser.adapter.SearchFragmentPagerAdapter;
import com.tormetra.wbrowser.utils.AppUtils;

import org.adblockplus.libadblockplus.R;

public class BookmarkHistoryScreen extends FrameLayout
{
    private ViewPager viewPager;
    private PagerSlidingTabStrip tabStrip;
    private BookmarkHistoryFragmentPagerAdapter pagerAdapter;
    private Context context;
    private BookmarkHistoryActivity.BookmarkCallback listener;
    private int initialPage;
    private boolean privateMode;

    public BookmarkHistoryScreen(Context context, BookmarkHistoryActivity.BookmarkCallback listener, int initialPage, boolean privateMode)
    {
        // Every field is assigned before setupViews, which reads context, listener, privateMode
        // and initialPage.
        super(context);
        this.context = context;
        this.listener = listener;
        this.initialPage = initialPage;
        this.privateMode = privateMode;
        setupViews();
    }

    private void setupViews() {
        LayoutInflater.from(context).inflate(R.layout.activity_history, this);

        tabStrip = findViewById(R.id.tabs);
        viewPager = findViewById(R.id.pager);

        // Sizes are given in dp and turned into pixels by AppUtils.dp2px, and the text size is
        // scaled by AppUtils.scaleTextSize.
        tabStrip.setShouldExpand(true);
        tabStrip.setTextColorResource(R.drawable.tab_text_color_selector);
        tabStrip.setTextSize(AppUtils.scaleTextSize(16f));
        tabStrip.setIndicatorColorResource(R.color.blue_normal);
        tabStrip.setIndicatorHeight(AppUtils.dp2px(3));
        tabStrip.setIndicatorInteval(AppUtils.dp2px(5));
        tabStrip.setUnderlineHeight(AppUtils.dp2px(1));
        tabStrip.setUnderlineColorResource(R.color.gray);
        // Converts 4 dp using the screen density, for example 4 × 2.75 = 11 px; the int cast drops
        // any fraction.
        int pageMargin = (int) TypedValue
            .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
                    .getDisplayMetrics());
        viewPager.setPageMargin(pageMargin);

        // The context is cast to BookmarkHistoryActivity, so any other Context type throws
        // ClassCastException here.
        pagerAdapter = new BookmarkHistoryFragmentPagerAdapter(((BookmarkHistoryActivity) context).getSupportFragmentManager(), context, privateMode);
        pagerAdapter.setSearchListener(new SearchFragmentPagerAdapter.SearchListener() {
            @Override
            public void onSearch(String  url) {
                // Pages report the chosen URL here, and it is passed unchanged to the callback
                // given to the constructor.
                listener.onUrlSelected(url);
            }
        });
        viewPager.setAdapter(pagerAdapter);

        tabStrip.setViewPager(viewPager);
        // The page listener is set on the strip after it is bound to the pager; of its three
        // callbacks, only scrolling does any work.
        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Fires on every frame of a swipe, so resetScroll runs repeatedly while paging.
                pagerAdapter.resetScroll();
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // The pager already starts on page 0, so only other pages need an explicit setCurrentItem.
        if (initialPage != 0) {
            viewPager.setCurrentItem(initialPage);
        }
    }

}
