/*
 * onCreate wires the views and an adapter that starts with an empty list. onResume, which always
 * follows onCreate, fills the adapter through refreshList, and every delete also ends in
 * refreshList, so rows are always re-read from the database rather than patched. Clicks, edit
 * mode, the checked delete and the drag callback all read the list held by the adapter, so
 * whatever refreshList sets is what they see next. Deletes use a fresh LabelDao each time, while
 * the adapter and drag callback share the one bookmarkStore made here.
 */
package com.tormetra.wbrowser;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tormetra.publiccode.entity.UrlEntity;
import com.tormetra.wbrowser.adapter.BookmarkReorderCallback;
import com.tormetra.wbrowser.adapter.FolderDetailAdapter;
import com.tormetra.wbrowser.database.DatabaseManager;
import com.tormetra.wbrowser.database.DownloadViewHolder;
import com.tormetra.wbrowser.database.LabelDao;
import com.tormetra.wbrowser.view.dialog.ConfirmDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The bookmarks of one folder ("parentfileid", its name in "createfoldername"), opened from a
 * folder row of the bookmark list. A tapped bookmark goes back as result 90 with its URL in
 * "result", the form the browser loads; a long press offers to delete it. Edit mode checks
 * bookmarks and deletes them, edits one (AddFavoriteActivity) and drags them into a new order.
 */
public class FolderDetailActivity extends RootActivity implements View.OnClickListener {

    private long folderId;
    private FolderDetailAdapter adapter;
    private DownloadViewHolder bookmarkStore;
    private TextView editModeButton;
    private View deleteButton;
    private TextView emptyView;

    @Override
    public int getLayoutId() {
        return R.layout.activity_folder_detail;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra gives folder 0, and that id is used both for the query and for the
        // adapter.
        folderId = getIntent().getLongExtra("parentfileid", 0);
        String folderName = getIntent().getStringExtra("createfoldername");
        ((TextView) findViewById(R.id.folder_detail_title)).setText(folderName);
        editModeButton = findViewById(R.id.folder_detail_edit_mode);
        deleteButton = findViewById(R.id.folder_detail_delete);
        emptyView = findViewById(R.id.folder_detail_empty);
        findViewById(R.id.folder_detail_back).setOnClickListener(this);
        editModeButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);

        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        // Null when no database is open; the adapter and the drag callback receive it unchanged.
        bookmarkStore = db == null ? null : new DownloadViewHolder(db, this);
        RecyclerView list = findViewById(R.id.folder_detail_list);
        list.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        adapter = new FolderDetailAdapter(this, new ArrayList<UrlEntity>(), bookmarkStore, folderId, folderName);
        adapter.setOnItemClickListener((v, position) -> {
            // getItem gives null for a stale position, in which case the tap is ignored and the
            // screen stays open.
            UrlEntity entity = getItem(position);
            if (entity != null) {
                setResult(90, new Intent().putExtra("result", entity.getUrl()));
                finish();
            }
        });
        adapter.setOnItemLongClickListener((v, position) -> {
            final UrlEntity entity = getItem(position);
            if (entity != null) {
                // The single bookmark is wrapped in a one-item list so confirmDelete serves both
                // this path and the checked-delete button.
                confirmDelete(getString(R.string.bookmarks_delete_one_message), Collections.singletonList(entity));
            }
        });
        // The callback reads the list through adapter::getEntities on each use, so it works on
        // whatever list the latest refreshList set, not the empty one given here.
        ItemTouchHelper touchHelper = new ItemTouchHelper(new BookmarkReorderCallback(adapter, adapter::getEntities, bookmarkStore, () -> true));
        touchHelper.attachToRecyclerView(list);
        adapter.setItemTouchHelper(touchHelper);
        list.setAdapter(adapter);
    }

    /**
     * Read again each time, e.g. back from editing a bookmark.
     */
    @Override
    protected void onResume() {
        super.onResume();
        refreshList();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.folder_detail_back) {
            finish();
        } else if (id == R.id.folder_detail_edit_mode) {
            // The mode toggles from the adapter's own flag, so the button and the rows always
            // agree on it.
            setEditMode(!adapter.editMode);
        } else if (id == R.id.folder_detail_delete) {
            List<UrlEntity> checked = adapter.getCheckedEntities();
            // With nothing checked the button does nothing and no dialog opens.
            if (!checked.isEmpty()) {
                confirmDelete(getString(R.string.bookmarks_delete_checked_message), checked);
            }
        }
    }

    /**
     * Keeps the rows shown when the database can't be read.
     */
    private void refreshList() {
        ArrayList<UrlEntity> items;
        // A null database or a failed query throws here, and the catch returns before setEntities,
        // so the old rows and empty view stay as they were.
        try {
            items = new LabelDao(DatabaseManager.getInstance().getDatabase(), this).queryBookmarks(folderId);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        adapter.setEntities(items);
        adapter.notifyDataSetChanged();
        // The empty view shows only for an empty result, for example after the folder's last
        // bookmark is deleted.
        emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private UrlEntity getItem(int position) {
        ArrayList<UrlEntity> items = adapter.getEntities();
        // With 3 bookmarks, positions 0 to 2 are returned, while 3 or -1 give null.
        if (items == null || position < 0 || position >= items.size()) {
            return null;
        }
        return items.get(position);
    }

    private void setEditMode(boolean editing) {
        adapter.editMode = editing;
        // Leaving edit mode unchecks every bookmark, so the next session starts with none checked
        // and a delete cannot pick up old choices.
        if (!editing && adapter.getEntities() != null) {
            for (UrlEntity entity : adapter.getEntities()) {
                entity.setCheck(false);
            }
        }
        editModeButton.setText(editing ? R.string.bookmarks_done : R.string.bookmarks_edit);
        deleteButton.setVisibility(editing ? View.VISIBLE : View.GONE);
        // Rows are redrawn so they show the new mode and the cleared checks.
        adapter.notifyDataSetChanged();
    }

    private void confirmDelete(String message, final List<UrlEntity> entities) {
        ConfirmDialog dialog = new ConfirmDialog(this, new ConfirmDialog.ConfirmCallback() {
            @Override
            public void close() {
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onConfirm() {
                // One failure stops the loop: bookmarks already deleted stay deleted and the rest
                // remain.
                try {
                    LabelDao dao = new LabelDao(DatabaseManager.getInstance().getDatabase(), FolderDetailActivity.this);
                    for (UrlEntity entity : entities) {
                        dao.deleteBookmark(entity);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // This runs even after an error, so the list shows what the database holds now.
                refreshList();
            }
        }, R.style.MyDialogStyle);
        dialog.setMessage(message);
        dialog.setNegativeButton(getString(R.string.dialog_cancel));
        dialog.setPositiveButton(getString(R.string.dialog_confirm));
        dialog.setCancelable(true);
        dialog.show();
        dialog.initView();
    }
}
