/*
 * Supplies the three pages of the bookmark and history screen: bookmarks, fiction bookmarks and
 * history, in that order. The constructor builds each fragment once, giving each a "type" argument
 * (0, 3 and 1 respectively) and the shared isadd flag. getItem returns those same instances by
 * position. The remaining methods pass one call to all three fragments, for the search listener,
 * release and scroll reset.
 */
package com.tormetra.wbrowser.adapter;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.tormetra.wbrowser.fragment.BookmarkFragment;
import com.tormetra.wbrowser.fragment.FictionBookmarkFragment;
import com.tormetra.wbrowser.fragment.HistoryFragment;
import com.tormetra.wbrowser.R;

/**
 * 书签历史页面Pager Adapter
 */
public class BookmarkHistoryFragmentPagerAdapter extends FragmentPagerAdapter {

    private BookmarkFragment bookmarkFragment;
    private FictionBookmarkFragment fictionFragment;
    private HistoryFragment historyFragment;
    /**
     * Its length sets the page count, so the titles must stay in the same order as getItem's
     * positions.
     */
    private String[] titles;

    public BookmarkHistoryFragmentPagerAdapter(FragmentManager fm, Context context, boolean isadd) {
        super(fm);
        titles = new String[]{context.getString(R.string.book_mark), context.getString(R.string.tv_fiction_bookmark), context.getString(R.string.his)};
        historyFragment = HistoryFragment.newInstance(1);
        Bundle hbundle = new Bundle();
        hbundle.putInt("type", 1);
        hbundle.putBoolean("isadd", isadd);
        // setArguments replaces any arguments bundle the fragment already holds, so the type and
        // isadd values set here are the ones the fragment sees.
        historyFragment.setArguments(hbundle);
        fictionFragment = FictionBookmarkFragment.newInstance(1);
        Bundle fictionbundle = new Bundle();
        fictionbundle.putInt("type", 3);
        fictionbundle.putBoolean("isadd", isadd);
        fictionFragment.setArguments(fictionbundle);
        bookmarkFragment = BookmarkFragment.newInstance(0);
        Bundle bmbundle = new Bundle();
        bmbundle.putInt("type", 0);
        bmbundle.putBoolean("isadd", isadd);
        bookmarkFragment.setArguments(bmbundle);
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public Fragment getItem(int position) {
        // Any position other than 0 or 1 falls through to the history page.
        if (position == 0) {
            return bookmarkFragment;
        } else if (position == 1) {
            return fictionFragment;
        } else {
            return historyFragment;
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    /**
     * All three pages report to the same listener.
     */
    public void setSearchListener(SearchFragmentPagerAdapter.SearchListener listener) {
        historyFragment.setSearchListener(listener);
        bookmarkFragment.setSearchListener(listener);
        fictionFragment.setSearchListener(listener);
    }

    public void releaseFragments() {
        historyFragment.release();
        bookmarkFragment.release();
        fictionFragment.release();
    }

    /**
     * Resets every page to its start, not only the visible one.
     */
    public void resetScroll() {
        historyFragment.scrollTo(0, 0.0F, 0.0F);
        bookmarkFragment.scrollTo(0, 0.0F, 0.0F);
        fictionFragment.scrollTo(0, 0.0F, 0.0F);
    }
}
