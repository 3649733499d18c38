/*
 * Shows browsing history as a pager page, loaded through the url DAO into the history field, which
 * deleteItem indexes by position. After a delete, refreshList reloads the list. A storage-full
 * error on delete gets its own toast, and every other failure gets a general one. applyTheme
 * recolours the layouts and the empty text from the theme.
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

import java.util.ArrayList;

public class HistoryFragment extends BaseFragment {

    private ArrayList<UrlEntity> history;

    public static HistoryFragment newInstance(int pageNumber) {

        HistoryFragment fragment = new HistoryFragment();
        Bundle args = new Bundle();
        //传递pageNum类型对象
        args.putInt("position", pageNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public ArrayList<UrlEntity> loadItems() {
        try {
            // A failed query returns null, and history keeps whatever the last successful query
            // gave.
            history = getUrlDao().queryHistory();
        } catch (Exception e) {
            return null;
        }
        return history;
    }

    public void setSearchListener(SearchFragmentPagerAdapter.SearchListener searchListener) {
        this.searchListener = searchListener;
    }

    @Override
    public void deleteItem(int i) {
        try {
            // Index i must come from the list the last loadItems returned, since history is that
            // cached list.
            getUrlDao().deleteHistory(history.get(i));
            refreshList();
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
            theme.resolveAttribute(R.attr.text_color, tvText, true);
            theme.resolveAttribute(R.attr.item_background, tvItem, true);
            theme.resolveAttribute(R.attr.text_index_holder, tvTextTheme, true);


            contentLayout.setBackgroundResource(tvItem.resourceId);
            listLayout.setBackgroundResource(tvItem.resourceId);
            emptyView.setBackgroundResource(tvText.resourceId);

            // The empty view's text colour comes from text_index_holder, while its background uses
            // text_color.
            emptyView.setTextColor(resource.getColor(tvTextTheme.resourceId));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
