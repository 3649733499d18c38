/*
 * Hosts the search pages under the address field: a ViewPager fed by SearchFragmentPagerAdapter
 * and a PagerSlidingTabStrip titling its pages. Every list's pick goes to the same listener, which
 * loads the URL in the current tab. The owner drives it through onShow, onHide, setVpSelectItem
 * and applyTheme.
 */
package com.tormetra.wbrowser.view;

import android.app.Activity;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.tormetra.wbrowser.R;
import com.tormetra.wbrowser.adapter.SearchFragmentPagerAdapter;
import com.tormetra.wbrowser.core.controller.BrowserController2;
import com.tormetra.wbrowser.core.controller.BrowserController3;

/**
 * The screen under the address field while the user types: history, novel bookmarks and bookmarks
 * in tabbed pages. Picking an entry loads it in the current tab.
 */
public class NewSearchScreen extends LinearLayout {
    private final ViewPager viewPager;
    private final SearchFragmentPagerAdapter adapter;

    /**
     * @param position the page shown first
     */
    public NewSearchScreen(Activity activity, BrowserController3 controller, BrowserController2 ui, int position) {
        super(activity);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        // Taps fall through to the page below unless the screen takes them.
        setClickable(true);
        LayoutInflater.from(activity).inflate(R.layout.new_search_screen, this);
        PagerSlidingTabStrip tabStrip = findViewById(R.id.new_search_screen_tabs);
        viewPager = findViewById(R.id.new_search_screen_pager);
        // The activity must be a FragmentActivity, or this cast throws; the pages are fragments
        // managed by its support fragment manager.
        adapter = new SearchFragmentPagerAdapter(((FragmentActivity) activity).getSupportFragmentManager(), activity);
        adapter.setSearchListener(url -> ui.loadUrlInCurrentTab(url));
        viewPager.setAdapter(adapter);
        tabStrip.setShouldExpand(true);
        tabStrip.setTextColorResource(R.color.views_tab_text);
        tabStrip.setIndicatorColorResource(R.color.views_accent);
        tabStrip.setUnderlineColorResource(R.color.views_divider);
        // The strip builds one title per adapter page, so the adapter must be set on the pager
        // before this call.
        tabStrip.setViewPager(viewPager);
        // Chosen after the strip is attached, so the strip's page listener is already registered
        // when the pager moves.
        viewPager.setCurrentItem(position);
    }

    public void setVpSelectItem(int position) {
        viewPager.setCurrentItem(position);
    }

    /**
     * The lists are read again each time the screen comes back.
     */
    public void onShow() {
        adapter.reload();
    }

    public void onHide() {
        adapter.scrollToTop();
    }

    public void applyTheme(TypedValue background) {
        // A colour value is used directly; otherwise a resource reference is applied; a value that
        // is neither leaves the background as it was.
        if (background.type >= TypedValue.TYPE_FIRST_COLOR_INT && background.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            setBackgroundColor(background.data);
        } else if (background.resourceId != 0) {
            setBackgroundResource(background.resourceId);
        }
        // The pages are re-themed after the screen's own background.
        adapter.applyTheme();
    }
}
