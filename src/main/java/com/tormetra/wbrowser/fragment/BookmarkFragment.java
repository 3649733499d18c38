/*
 * Shows saved bookmarks as one pager page, loading them through the url DAO and deleting them by
 * list index. loadItems keeps the last loaded list in urls, and deleteItem indexes into that same
 * list. A delete therefore relies on loadItems having run since the last change. applyTheme
 * recolours the shared layout pieces from the current theme's attributes.
 */
package com.tormetra.wbrowser.fragment;

import android.content.res.Resources;
import android.database.sqlite.SQLiteFullException;
import android.os.Bundle;
import android.util.TypedValue;
import android.widget.Toast;

import com.tormetra.publiccode.entity.UrlEntity;
import com.tormetra.wbrowser.R;
import com.tormetra.wbrowser.adapter.SearchFragmentPagerAdapter;
import com.tormetra.wbrowser.utils.ConfigUtils;
import com.tormetra.wbrowser.utils.SettingsManager;

import java.util.ArrayList;

public class BookmarkFragment extends BaseFragment {
    private ArrayList<UrlEntity> urls;

    /**
     * Stores pageNumber under "position"; the pager later replaces this bundle with its own.
     */
    public static BookmarkFragment newInstance(int pageNumber) {

        BookmarkFragment fragment = new BookmarkFragment();
        Bundle args = new Bundle();
        args.putInt("position", pageNumber);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 加载书签数据
     */
    @Override
    public ArrayList<UrlEntity> loadItems() {

        // A failed query returns null instead of the cached list, while urls keeps its previous
        // value.
        try {
            urls = getUrlDao().queryBookmarks(0L);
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
            // Index i refers to the list from the last loadItems call. refreshList then reloads,
            // so the view and urls match the database again.
            getUrlDao().deleteBookmark(urls.get(i));
            refreshList();

            // After the delete, a nonzero url count clears the empty flag, and a count of zero
            // leaves the flag as it was.
            int count = ConfigUtils.getUrlCount(context);
            if (count != 0) SettingsManager.getInstance().setUrlListEmpty(false);
        } catch (SQLiteFullException e) {
            // Full storage shows its own toast; any other failure says the delete failed.
            Toast.makeText(context, "存储空间已满，请及时清理", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Toast.makeText(context, "删除失败", Toast.LENGTH_SHORT).show();
        }
    }

    public void applyTheme() {
        try {
            Resources resource = context.getResources();


            TypedValue tvText = new TypedValue();
            TypedValue tvItem = new TypedValue();
            TypedValue tvTextTheme = new TypedValue();
            Resources.Theme theme = context.getTheme();
            // Resolving with resolveRefs true makes resourceId the final resource each attribute
            // points to. Those ids are used below for the backgrounds and the empty-text colour.
            theme.resolveAttribute(R.attr.text_color, tvText, true);
            theme.resolveAttribute(R.attr.item_background, tvItem, true);
            theme.resolveAttribute(R.attr.text_index_holder, tvTextTheme, true);


            contentLayout.setBackgroundResource(tvItem.resourceId);
            listLayout.setBackgroundResource(tvItem.resourceId);
            emptyView.setBackgroundResource(tvText.resourceId);

            emptyView.setTextColor(resource.getColor(tvTextTheme.resourceId));

        } catch (Exception e) {
            // Any failure while applying is only logged, and the steps already done stay applied.
            e.printStackTrace();
        }
    }
}
