/*
 * Serves three fragments to a pager: bookmarks at page 0, the tab list at page 1 and settings for
 * every higher position, with page titles read from three string resources. The constructor builds
 * all three fragments once and keeps them in fields. The scroll, listener, pause and resume
 * methods fan each call out to those same three instances, so they reach exactly the fragments the
 * pager shows.
 */
package com.tormetra.wbrowser.adapter;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.tormetra.wbrowser.webhost.BookmarksFragment;
import com.tormetra.wbrowser.webhost.SettingsFragment;
import com.tormetra.wbrowser.webhost.TabListFragment;

public class BrowserPagerAdapter extends FragmentPagerAdapter {
    private final TabListFragment tabListFragment;
    /**
     * The page count comes from this array's length, so adding a page needs both a new title here
     * and a new branch in getItem.
     */
    private String[] titles;
    private BookmarksFragment bookmarksFragment;
    
    private SettingsFragment settingsFragment;

    public interface OnUrlSelectListener {
        void onUrlSelected(String url);
    }

    public BrowserPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        titles = new String[]{
            context.getString(2131820831),
            context.getString(2131820819),
            context.getString(2131820817)
        };
        
        // Each fragment gets a Bundle with an int "type": bookmarks 1 (plus "type_from" true), tab
        // list 3, settings 2; the bookmarks bundle is attached only after the tab list has been
        // set up.
        bookmarksFragment = BookmarksFragment.newInstance(0);
        Bundle bookmarksArgs = new Bundle();
        bookmarksArgs.putInt("type", 1);
        bookmarksArgs.putBoolean("type_from", true);
        
        tabListFragment = TabListFragment.newInstance(1);
        Bundle tabListArgs = new Bundle();
        tabListArgs.putInt("type", 3);
        tabListFragment.setArguments(tabListArgs);
        
        bookmarksFragment.setArguments(bookmarksArgs);
        
        settingsFragment = SettingsFragment.newInstance(1);
        Bundle settingsArgs = new Bundle();
        settingsArgs.putInt("type", 2);
        settingsFragment.setArguments(settingsArgs);
    }
    
    /**
     * Resets all three fragments to the start whether or not each is the visible page.
     */
    public void scrollToTop() {
        bookmarksFragment.scrollTo(0, 0.0f, 0.0f);
        settingsFragment.scrollTo(0, 0.0f, 0.0f);
        tabListFragment.scrollTo(0, 0.0f, 0.0f);
    }

    /**
     * 设置URL选择监听器
     */
    public void setOnUrlSelectListener(OnUrlSelectListener listener) {
        // One listener is shared by all three fragments, so a URL picked on any page reaches the
        // same callback.
        bookmarksFragment.setOnUrlSelectListener(listener);
        settingsFragment.setOnUrlSelectListener(listener);
        tabListFragment.setOnUrlSelectListener(listener);
    }

    public void pauseFragments() {
        bookmarksFragment.pause();
        settingsFragment.pause();
        tabListFragment.pause();
    }

    public void resumeFragments() {
        settingsFragment.resume();
        bookmarksFragment.resume();
        tabListFragment.resume();
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public Fragment getItem(int position) {
        // Positions other than 0 and 1 fall through to settings, so with a count of 3, page 2 is
        // settings.
        if(position == 0) return bookmarksFragment;
        else if(position == 1) return tabListFragment;
        else return settingsFragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // No bounds check, so a position outside 0 to 2 throws ArrayIndexOutOfBoundsException.
        return titles[position];
    }
}
