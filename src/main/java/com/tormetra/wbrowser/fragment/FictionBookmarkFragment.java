/*
 * Lists saved fiction bookmarks as one pager page, reading them through the fiction DAO and
 * deleting through a BookmarkDao built on the shared database. Unlike the other two pages,
 * deleteItem reloads the list before indexing, so index i is taken from a fresh query rather than
 * the cached urls. applyTheme recolours the layouts, the empty view and four dividers from the
 * current theme.
 */
package com.tormetra.wbrowser.fragment;

import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.TypedValue;

import com.tormetra.publiccode.entity.UrlEntity;
import com.tormetra.publiccode.noveltranscode.db.BookmarkDao;
import com.tormetra.publiccode.noveltranscode.db.DatabaseHelper;
import com.tormetra.wbrowser.R;
import com.tormetra.wbrowser.adapter.SearchFragmentPagerAdapter;

import java.util.ArrayList;

public class FictionBookmarkFragment extends BaseFragment {

    /**
     * Starts empty rather than null; loadItems replaces it after each successful query.
     */
    private ArrayList<UrlEntity> urls = new ArrayList<>();

    private BookmarkDao bookmarkWriter;

    public static FictionBookmarkFragment newInstance( int pageNumber) {

        FictionBookmarkFragment fragment = new FictionBookmarkFragment();
        Bundle args = new Bundle();
        //传递pageNum类型对象
        args.putInt("position", pageNumber);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 加载书签数据
     */
    @Override
    public ArrayList<UrlEntity> loadItems() {
        // A failed query returns null and leaves urls unchanged.
        try {
            urls = getFictionDao().queryFictionBookmarks();
        } catch (Exception e) {
            return null;
        }
        return urls;
    }

    public void setSearchListener(SearchFragmentPagerAdapter.SearchListener searchListener) {
        this.searchListener = searchListener;
    }

    @Override
    public void deleteItem(int i) {
        try {
            SQLiteDatabase db = DatabaseHelper.getInstance(context).getDatabase();
            // Without an open database there is nothing to delete from, so the method returns
            // without refreshing.
            if (null == db) {
                return;
            }
            // A new writer is built for each delete and kept in bookmarkWriter.
            bookmarkWriter = new BookmarkDao(db, context);
            // loadItems runs a fresh query here. If it returns null or i is out of range, the
            // exception is caught below and only logged.
            bookmarkWriter.delete(loadItems().get(i));
            refreshList();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void applyTheme() {
        try {
            context.getResources();


            TypedValue tvText = new TypedValue();
            TypedValue tvItem = new TypedValue();
            TypedValue tvTextTheme = new TypedValue();
            Resources.Theme theme = context.getTheme();
            theme.resolveAttribute(R.attr.text_color, tvText, true);
            theme.resolveAttribute(R.attr.item_background, tvItem, true);
            theme.resolveAttribute(R.attr.text_index_holder, tvTextTheme, true);


            contentLayout.setBackgroundResource(tvItem.resourceId);
            listLayout.setBackgroundResource(tvItem.resourceId);
            emptyView.setBackgroundResource(tvText.resourceId);

            // The four dividers take the text-colour resource as their background.
            firstDivider.setBackgroundResource(tvText.resourceId);
            secondDivider.setBackgroundResource(tvText.resourceId);
            thirdDivider.setBackgroundResource(tvText.resourceId);
            fourthDivider.setBackgroundResource(tvText.resourceId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
