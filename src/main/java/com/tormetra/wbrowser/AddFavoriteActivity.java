/*
 * Builds the folder list once in onCreate, a made-up top-level entry followed by the stored
 * folders. Every selection goes through chooseFolder, which keeps the check marks, chosenFolderId
 * and the two-step path in step: at start-up, from either list, and after a new folder is made.
 * save validates the two fields and writes through DownloadViewHolder, and it finishes only when
 * the write succeeds. bookmarkStore is null when DatabaseManager has no database; saving then
 * fails with a toast and new folders are refused.
 */
package com.tormetra.wbrowser;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tormetra.publiccode.entity.UrlEntity;
import com.tormetra.wbrowser.adapter.ChoseFolderAdapter;
import com.tormetra.wbrowser.adapter.ChoseFolderBottomAdapter;
import com.tormetra.wbrowser.database.DatabaseManager;
import com.tormetra.wbrowser.database.DownloadViewHolder;
import com.tormetra.wbrowser.utils.ActivityUtils;

import java.util.ArrayList;

/**
 * Adds a bookmark ("collecttype" 2, the page's "title" and "url") or edits one ("collecttype" 1,
 * the bookmark in "UrlEntity"), in the folder "parentfileid" (0 is the top level) unless another
 * folder is chosen. The folders to choose from are listed with a check on the chosen one
 * (ChoseFolderAdapter); the chosen folder's path is shown beside "location" (ChoseFolderBottomAdapter,
 * a tap on a name chooses that folder). "New folder" adds a top-level folder and chooses it.
 * An entry handed in for editing that is no bookmark (a history row) is saved as a new bookmark.
 */
public class AddFavoriteActivity extends RootActivity implements View.OnClickListener {

    /**
     * Compared with getType() of the handed-in entity to decide whether it is edited in place or
     * saved as a new bookmark.
     */
    private static final int TYPE_BOOKMARK = 2;

    private EditText titleEdit;
    private EditText urlEdit;
    /**
     * Non-null only when editing; save then updates this same object instead of creating one.
     */
    private UrlEntity editedBookmark;
    private DownloadViewHolder bookmarkStore;
    /**
     * Never stored; chooseFolder falls back to it and always puts it first in path.
     */
    private UrlEntity rootFolder;
    /**
     * The root entry, then the stored folders, then any folder created here. The list is shared by
     * reference with folderAdapter, so every change needs a notify.
     */
    private final ArrayList<UrlEntity> folders = new ArrayList<>();
    /**
     * At most two entries, the root and then the chosen folder, rebuilt by chooseFolder and shared
     * by reference with pathAdapter.
     */
    private final ArrayList<UrlEntity> path = new ArrayList<>();
    private ChoseFolderAdapter folderAdapter;
    private ChoseFolderBottomAdapter pathAdapter;
    /**
     * The id that save writes to. onCreate reads it from the extra, then chooseFolder replaces it
     * with the id of the entry it actually found.
     */
    private long chosenFolderId;

    @Override
    public int getLayoutId() {
        return R.layout.activity_add_favorite;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleEdit = findViewById(R.id.add_favorite_name);
        urlEdit = findViewById(R.id.add_favorite_url);
        findViewById(R.id.add_favorite_back).setOnClickListener(this);
        findViewById(R.id.add_favorite_save).setOnClickListener(this);
        findViewById(R.id.add_favorite_new_folder).setOnClickListener(this);

        Intent intent = getIntent();
        // The entity fills the fields even when it is not edited, so it takes precedence over the
        // title and url extras.
        UrlEntity entity = (UrlEntity) intent.getSerializableExtra("UrlEntity");
        // All three conditions must hold; otherwise editedBookmark stays null and save takes the
        // add path.
        if (intent.getIntExtra("collecttype", 2) == 1 && entity != null && entity.getType() == TYPE_BOOKMARK) {
            editedBookmark = entity;
        }
        ((TextView) findViewById(R.id.add_favorite_title)).setText(
                editedBookmark != null ? R.string.bookmarks_edit_title : R.string.bookmarks_add_title);
        if (entity != null) {
            titleEdit.setText(entity.getTitle());
            urlEdit.setText(entity.getUrl());
        } else {
            titleEdit.setText(intent.getStringExtra("title"));
            urlEdit.setText(intent.getStringExtra("url"));
        }
        // The browser and the bookmark list put the top level as an int 0, a folder's screen its
        // folder's id as a long.
        chosenFolderId = intent.getLongExtra("parentfileid", intent.getIntExtra("parentfileid", 0));

        rootFolder = new UrlEntity();
        rootFolder.setTitle(getString(R.string.bookmarks_root_folder));
        rootFolder.setFiletype(1);
        folders.add(rootFolder);
        // Without a database the folder list holds only the root and bookmarkStore stays null,
        // which save and showNewFolderDialog both handle.
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        if (db != null) {
            bookmarkStore = new DownloadViewHolder(db, this);
            folders.addAll(bookmarkStore.getFolders());
        }

        RecyclerView folderList = findViewById(R.id.add_favorite_folders);
        folderList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        folderAdapter = new ChoseFolderAdapter(folders, this);
        // The position indexes folders directly, which is valid because the adapter shows that
        // same list.
        folderAdapter.setOnItemClickListener((v, position) -> chooseFolder(folders.get(position).getId()));
        folderList.setAdapter(folderAdapter);

        RecyclerView pathList = findViewById(R.id.add_favorite_path);
        pathList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        pathAdapter = new ChoseFolderBottomAdapter(path, this);
        // Tapping the root in the path goes back to the top level; tapping the chosen folder
        // chooses it again.
        pathAdapter.setOnItemClickListener((v, position) -> chooseFolder(path.get(position).getId()));
        pathList.setAdapter(pathAdapter);

        // Must run after both adapters exist, since chooseFolder notifies them; an id that matches
        // no folder resolves to the root here.
        chooseFolder(chosenFolderId);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.add_favorite_back) {
            finish();
        } else if (id == R.id.add_favorite_save) {
            save();
        } else if (id == R.id.add_favorite_new_folder) {
            showNewFolderDialog();
        }
    }

    /**
     * A folder that is gone (or an unknown id) leaves the top level chosen.
     */
    private void chooseFolder(long folderId) {
        UrlEntity chosen = rootFolder;
        // There is no break, so with duplicate ids the last matching folder wins.
        for (UrlEntity folder : folders) {
            if (folder.getId() == folderId) {
                chosen = folder;
            }
        }
        // Compared by identity, so exactly one entry, the chosen one, ends up checked.
        for (UrlEntity folder : folders) {
            folder.setCheck(folder == chosen);
        }
        chosenFolderId = chosen.getId();
        path.clear();
        path.add(rootFolder);
        // E.g. choosing the folder with id 7 gives the path [root, folder 7], and choosing the
        // root gives just [root]. Parents of nested folders are not walked, so the path never has
        // more than two steps.
        if (chosen != rootFolder) {
            path.add(chosen);
        }
        folderAdapter.notifyDataSetChanged();
        pathAdapter.notifyDataSetChanged();
    }

    private void save() {
        String title = titleEdit.getText().toString().trim();
        String url = urlEdit.getText().toString().trim();
        // Both fields were trimmed, so input that is only whitespace counts as empty. The first
        // empty field stops the save with its own toast.
        if (title.isEmpty()) {
            ActivityUtils.showToast(this, getString(R.string.enter_title));
            return;
        }
        if (url.isEmpty()) {
            ActivityUtils.showToast(this, getString(R.string.bookmarks_enter_url));
            return;
        }
        try {
            // The result of editBookmark is not checked; only an exception reports a failed edit,
            // while addBookmark reports failure through its return value.
            if (editedBookmark != null) {
                editedBookmark.setTitle(title);
                editedBookmark.setUrl(url);
                bookmarkStore.editBookmark(editedBookmark, chosenFolderId);
                ActivityUtils.showToast(this, getString(R.string.bookmarks_saved));
            } else {
                UrlEntity bookmark = new UrlEntity();
                bookmark.setTitle(title);
                bookmark.setUrl(url);
                if (!bookmarkStore.addBookmark(bookmark, chosenFolderId)) {
                    ActivityUtils.showToast(this, getString(R.string.bookmarks_save_failed));
                    return;
                }
                ActivityUtils.showToast(this, getString(R.string.bookmarks_added));
            }
        } catch (Exception e) {
            // Also a missing database (no store).
            e.printStackTrace();
            ActivityUtils.showToast(this, getString(R.string.bookmarks_save_failed));
            return;
        }
        // Reached only after a successful write; every failure path returns and leaves the screen
        // open for another try.
        finish();
    }

    /**
     * Like a rename in the bookmark list, a name that a bookmark or folder already has is refused.
     */
    private void showNewFolderDialog() {
        // Checked before the dialog opens, because the confirm handler uses bookmarkStore without
        // a null check.
        if (bookmarkStore == null) {
            ActivityUtils.showToast(this, getString(R.string.bookmarks_save_failed));
            return;
        }
        final EditText input = new EditText(this);
        input.setHint(R.string.bookmarks_folder_name_hint);
        input.setSingleLine(true);
        new AlertDialog.Builder(this)
                .setTitle(R.string.bookmarks_new_folder)
                .setView(input)
                .setNegativeButton(R.string.dialog_cancel, null)
                .setPositiveButton(R.string.dialog_confirm, (dialog, which) -> {
                    // Trimmed, so a blank name is refused with the hint text as the message.
                    String name = input.getText().toString().trim();
                    if (name.isEmpty()) {
                        ActivityUtils.showToast(this, getString(R.string.bookmarks_folder_name_hint));
                        return;
                    }
                    // The name is compared exactly with every title from getBookmarks, so the
                    // check is case-sensitive: "Work" is refused only if that exact title exists.
                    for (UrlEntity bookmark : bookmarkStore.getBookmarks()) {
                        if (name.equals(bookmark.getTitle())) {
                            ActivityUtils.showToast(this, getString(R.string.enter_title_exists));
                            return;
                        }
                    }
                    UrlEntity folder = bookmarkStore.addFolder(name);
                    // A null result means the store could not insert the folder; nothing is added
                    // to the list.
                    if (folder == null) {
                        ActivityUtils.showToast(this, getString(R.string.bookmarks_save_failed));
                        return;
                    }
                    // Appended to the shared list before chooseFolder so that chooseFolder finds
                    // it by id and checks it; it shows at the end of the folder list.
                    folders.add(folder);
                    chooseFolder(folder.getId());
                })
                .show();
    }
}
