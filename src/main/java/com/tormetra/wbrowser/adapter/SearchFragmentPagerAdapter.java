/*
 * Supplies a three-page pager: history at page 0, fiction bookmarks at 1 and ordinary bookmarks at
 * 2, with titles from string resources in that same order. All three fragments are created once in
 * the constructor, and getItem returns those same instances. That is how setSearchListener,
 * reload, scrollToTop and applyTheme reach the fragments the pager shows. getCount follows the
 * titles array, so adding a page needs a title, a fragment and a getItem branch kept in step.
 */
package com.tormetra.wbrowser.adapter;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.tormetra.wbrowser.R;
import com.tormetra.wbrowser.fragment.BookmarkFragment;
import com.tormetra.wbrowser.fragment.FictionBookmarkFragment;
import com.tormetra.wbrowser.fragment.HistoryFragment;

public class SearchFragmentPagerAdapter extends FragmentPagerAdapter {
    private String[] titles;

    private BookmarkFragment bookmarkFragment;

    private HistoryFragment historyFragment;
    private final FictionBookmarkFragment fictionFragment;

    public SearchFragmentPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        // Title order must match the positions handled in getItem.
        titles = new String[]{
                context.getString(R.string.his),
                context.getString(R.string.tv_fiction_bookmark),
                context.getString(R.string.book_mark)};
        historyFragment = HistoryFragment.newInstance(0);
        Bundle historyBundle = new Bundle();
        // Each bundle carries a "type" value: 1 for history, 3 for fiction and 2 for bookmarks.
        // Only history also gets the "type_from" flag.
        historyBundle.putInt("type", 1);
        historyBundle.putBoolean("type_from",true);

        fictionFragment = FictionBookmarkFragment.newInstance(1);
        Bundle fictionBundle = new Bundle();
        fictionBundle.putInt("type", 3);
        // setArguments replaces the bundle that newInstance built, so the "position" argument set
        // there is no longer in these fragments' arguments.
        fictionFragment.setArguments(fictionBundle);

        historyFragment.setArguments(historyBundle);
        bookmarkFragment = BookmarkFragment.newInstance(1);

        Bundle bookmarkBundle = new Bundle();
        bookmarkBundle.putInt("type", 2);
        bookmarkFragment.setArguments(bookmarkBundle);
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            return historyFragment;
        } else if (position == 1) {
            return fictionFragment;
        }
        // Any position other than 0 or 1 falls through to the bookmark fragment.
        return bookmarkFragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    public void setSearchListener(SearchListener searchListener) {
        historyFragment.setSearchListener(searchListener);
        bookmarkFragment.setSearchListener(searchListener);
        fictionFragment.setSearchListener(searchListener);
    }

    /**
     * Callback handed to every page for opening a url picked from its list.
     */
    public interface SearchListener {
        void onSearch(String url);
    }

    public void reload() {
        historyFragment.refreshList();
        bookmarkFragment.refreshList();
        fictionFragment.refreshList();
    }

    /**
     * Each page is scrolled with position 0 and zero offsets.
     */
    public void scrollToTop() {
        historyFragment.scrollTo(0, 0f, 0f);
        bookmarkFragment.scrollTo(0, 0f, 0f);
        fictionFragment.scrollTo(0, 0f, 0f);
    }

    public void applyTheme() {
        bookmarkFragment.applyTheme();
        historyFragment.applyTheme();
        fictionFragment.applyTheme();
    }

}
