/*
 * onCreateView builds the adapter and its listeners, and onResume calls refreshList, which asks
 * the subclass's loadItems for rows and hands them to the adapter. Deletions go back through the
 * subclass's deleteItem. The views and adapter exist only between onCreateView and onDestroyView,
 * so the public methods first check that they are still there. Edit-mode state is split between
 * adapter.inEditMode, each entity's check flag, the adapter's all-selected flag and the select-all
 * box, and setEditMode and refreshList reset these together.
 */
package com.tormetra.wbrowser.fragment;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tormetra.publiccode.entity.UrlEntity;
import com.tormetra.publiccode.noveltranscode.db.BookmarkDao;
import com.tormetra.publiccode.noveltranscode.db.DatabaseHelper;
import com.tormetra.wbrowser.FolderDetailActivity;
import com.tormetra.wbrowser.R;
import com.tormetra.wbrowser.adapter.BookmarkReorderCallback;
import com.tormetra.wbrowser.adapter.MyFragmentAdapter;
import com.tormetra.wbrowser.adapter.SearchFragmentPagerAdapter;
import com.tormetra.wbrowser.database.DatabaseManager;
import com.tormetra.wbrowser.database.DownloadViewHolder;
import com.tormetra.wbrowser.database.LabelDao;
import com.tormetra.wbrowser.view.dialog.ConfirmDialog;

import java.util.ArrayList;

/**
 * One page of the bookmark / history screens (BookmarkHistoryScreen, NewSearchScreen): the rows of
 * loadItems in a MyFragmentAdapter list, an empty text, and a bottom bar. A tapped row goes to
 * searchListener (a folder opens FolderDetailActivity instead); a long press offers to delete the
 * row. The bar's edit mode checks rows (one by one or all) and deletes them, and lets bookmarks be
 * dragged into a new order; the history page also clears the whole history.
 * <p>
 * Arguments: "type" (0 or 2 bookmarks, 1 history, 3 novel bookmarks) and "isadd" (rows offer
 * adding their site to the home favorites).
 */
public abstract class BaseFragment extends Fragment {

    /**
     * The "type" argument of the history page; only that page gets the clear button and the
     * history empty text.
     */
    private static final int TYPE_HISTORY = 1;

    /**
     * Set in onAttach; null before the fragment is attached.
     */
    protected Context context;
    /**
     * Null until assigned; while it is null, taps open nothing (see openUrl).
     */
    protected SearchFragmentPagerAdapter.SearchListener searchListener;
    protected View contentLayout;
    protected View listLayout;
    protected TextView emptyView;
    protected View firstDivider;
    protected View secondDivider;
    protected View thirdDivider;
    protected View fourthDivider;

    /**
     * Read from the arguments in onCreateView; 0 when there are none.
     */
    private int type;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private MyFragmentAdapter adapter;
    private View normalBar;
    private View editBar;
    /**
     * Shows whether every row is checked. The adapter's check-all callback keeps it in step, and
     * refreshList and setEditMode reset it.
     */
    private CheckBox selectAllBox;

    /**
     * The rows to show, read from the database; null when they could not be read.
     */
    public abstract ArrayList<UrlEntity> loadItems();

    /**
     * Deletes row i of the list last loaded and shows the list again.
     */
    public abstract void deleteItem(int i);

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Stored for the adapter, DAOs and dialogs created later.
        this.context = context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Bundle args = getArguments();
        // Missing arguments mean type 0, a bookmark page, with no add-to-favorites.
        type = args == null ? 0 : args.getInt("type");
        boolean isAdd = args != null && args.getBoolean("isadd");

        View root = inflater.inflate(R.layout.fragment_url_list, container, false);
        contentLayout = root.findViewById(R.id.url_list_content);
        listLayout = root.findViewById(R.id.url_list_list);
        emptyView = root.findViewById(R.id.url_list_empty);
        firstDivider = root.findViewById(R.id.url_list_divider_top);
        secondDivider = root.findViewById(R.id.url_list_divider_clear);
        thirdDivider = root.findViewById(R.id.url_list_divider_delete);
        fourthDivider = root.findViewById(R.id.url_list_divider_done);
        normalBar = root.findViewById(R.id.url_list_normal_bar);
        editBar = root.findViewById(R.id.url_list_edit_bar);
        selectAllBox = root.findViewById(R.id.url_list_select_all);
        recyclerView = root.findViewById(R.id.url_list_recycler);

        // Type 3 gets the novel text; 0, 2 and any other value get the bookmark text.
        emptyView.setText(type == TYPE_HISTORY ? R.string.bookmarks_history_empty
                : type == 3 ? R.string.bookmarks_fiction_empty : R.string.bookmarks_empty);

        // The store is null when the database can't be opened; the adapter then shows no
        // favorites.
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        DownloadViewHolder bookmarkStore = db == null ? null : new DownloadViewHolder(db, context);
        // The list starts empty and refreshList fills it in onResume. Any URL the adapter reports
        // through this callback goes to openUrl, so it passes the same listener and empty-URL
        // checks as a row tap.
        adapter = new MyFragmentAdapter(context, new ArrayList<UrlEntity>(), isAdd, bookmarkStore,
                url -> openUrl(url));
        // Both listeners receive adapter positions, which getItem checks again before use.
        adapter.setClickListener((view, position) -> onItemClick(position));
        adapter.setLongClickListener((view, position) -> confirmDelete(position));
        adapter.setCheckAllListener(allChecked -> {
            // Acts only when the box disagrees, so repeated reports of the same state cause no
            // redraw.
            if (allChecked != selectAllBox.isChecked()) {
                selectAllBox.setChecked(allChecked);
                adapter.setAllSelected(allChecked);
                adapter.notifyDataSetChanged();
            }
        });
        // Dragging is allowed only while the page type is 0 or 2, so history and novel pages never
        // reorder. The method reference reads the adapter's list on each call, so it follows the
        // list refreshList puts in.
        ItemTouchHelper touchHelper = new ItemTouchHelper(new BookmarkReorderCallback(adapter, adapter::getEntities, bookmarkStore,
                () -> type == 0 || type == 2));
        touchHelper.attachToRecyclerView(recyclerView);
        adapter.setItemTouchHelper(touchHelper);
        layoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        // Edit and done switch modes; delete asks before removing the checked rows.
        root.findViewById(R.id.url_list_edit).setOnClickListener(v -> setEditMode(true));
        root.findViewById(R.id.url_list_done).setOnClickListener(v -> setEditMode(false));
        root.findViewById(R.id.url_list_delete).setOnClickListener(v -> confirmDeleteChecked());
        // The click has already toggled the box, so its new state decides whether every row is
        // checked or unchecked.
        selectAllBox.setOnClickListener(v -> selectAll(selectAllBox.isChecked()));
        // Only the history page shows the clear button and the divider beside it.
        if (type == TYPE_HISTORY) {
            View clearButton = root.findViewById(R.id.url_list_clear);
            clearButton.setVisibility(View.VISIBLE);
            secondDivider.setVisibility(View.VISIBLE);
            clearButton.setOnClickListener(v -> confirmClearHistory());
        }
        return root;
    }

    /**
     * The list is read again each time the page comes to the front, e.g. back from editing a
     * bookmark.
     */
    @Override
    public void onResume() {
        super.onResume();
        refreshList();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Released with the view. refreshList, release and scrollTo return early while these are
        // null, so calls that arrive after the view is gone do nothing.
        recyclerView = null;
        layoutManager = null;
        adapter = null;
    }

    /**
     * The bookmarks and history of the browser database.
     */
    public LabelDao getUrlDao() {
        // Builds a new dao over the shared connection on each call. The database can be null here,
        // so the dao's methods can throw, which confirmClearHistory catches.
        return new LabelDao(DatabaseManager.getInstance().getDatabase(), context);
    }

    /**
     * The novel bookmarks of the novel reader's database.
     */
    public BookmarkDao getFictionDao() {
        return new BookmarkDao(DatabaseHelper.getInstance(context).getDatabase(), context);
    }

    /**
     * Shows loadItems' rows; the checks are cleared. Does nothing before the page's view exists,
     * and keeps the rows shown when loadItems fails.
     */
    public void refreshList() {
        // Before onCreateView or after onDestroyView there is no list to fill.
        if (adapter == null) {
            return;
        }
        ArrayList<UrlEntity> items = loadItems();
        if (items == null) {
            return;
        }
        adapter.setEntities(items);
        // A freshly read list starts with the select-all state cleared, whatever it was before.
        adapter.setAllSelected(false);
        selectAllBox.setChecked(false);
        adapter.notifyDataSetChanged();
        // The empty text shows only when the read succeeded and returned no rows.
        emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Leaves edit mode and drops the rows shown; the next refreshList reads them again.
     */
    public void release() {
        if (adapter == null) {
            return;
        }
        // Leaves edit mode first, while the rows are still held, so their checks are cleared
        // before the rows are dropped.
        setEditMode(false);
        // A null list is allowed here, because getItem and checkAll treat it as empty.
        adapter.setEntities(null);
        adapter.notifyDataSetChanged();
    }

    /**
     * Scrolls the list so that row position starts offsetY pixels below its top. The list only
     * scrolls vertically, so offsetX moves nothing.
     */
    public void scrollTo(int position, float offsetX, float offsetY) {
        if (layoutManager == null) {
            return;
        }
        // Stops any running fling first, so it doesn't move the list on after the jump.
        recyclerView.stopScroll();
        // The offset is truncated: 12.7 pixels becomes 12.
        layoutManager.scrollToPositionWithOffset(position, (int) offsetY);
    }

    private UrlEntity getItem(int position) {
        ArrayList<UrlEntity> items = adapter == null ? null : adapter.getEntities();
        // Positions outside the list, such as RecyclerView.NO_POSITION (-1) or a row removed since
        // the tap, give null.
        if (items == null || position < 0 || position >= items.size()) {
            return null;
        }
        return items.get(position);
    }

    private void openUrl(String url) {
        // An empty or null URL, such as a folder's, is ignored.
        if (searchListener != null && !TextUtils.isEmpty(url)) {
            searchListener.onSearch(url);
        }
    }

    /**
     * A folder opens its own screen; the URL picked there comes back to the activity as result 90
     * with "result", as from the bookmark/history screen.
     */
    private void onItemClick(int position) {
        UrlEntity entity = getItem(position);
        if (entity == null) {
            return;
        }
        if (entity.getFiletype() == 1) {
            Intent intent = new Intent(context, FolderDetailActivity.class);
            // The folder's _id and title go to the detail screen as its parent id and name.
            intent.putExtra("parentfileid", entity.getId());
            intent.putExtra("createfoldername", entity.getTitle());
            // Started from the activity rather than the fragment, so the result reaches the
            // activity's handler, with request code 0.
            requireActivity().startActivityForResult(intent, 0);
            return;
        }
        openUrl(entity.getUrl());
    }

    private void setEditMode(boolean editing) {
        // Set directly on the adapter; notifyDataSetChanged below redraws the rows in the new
        // mode.
        adapter.inEditMode = editing;
        if (!editing) {
            // Leaving clears every row's check; entering keeps the rows' checks as they are.
            checkAll(false);
        }
        adapter.setAllSelected(false);
        selectAllBox.setChecked(false);
        // The two bars swap, so exactly one is visible at a time.
        normalBar.setVisibility(editing ? View.GONE : View.VISIBLE);
        editBar.setVisibility(editing ? View.VISIBLE : View.GONE);
        adapter.notifyDataSetChanged();
    }

    private void checkAll(boolean checked) {
        ArrayList<UrlEntity> items = adapter.getEntities();
        if (items != null) {
            for (UrlEntity entity : items) {
                entity.setCheck(checked);
            }
        }
    }

    private void selectAll(boolean checked) {
        // The row flags and the adapter's all-selected flag are set together, so rows and box
        // agree after the redraw.
        checkAll(checked);
        adapter.setAllSelected(checked);
        adapter.notifyDataSetChanged();
    }

    private void confirmDelete(final int position) {
        // A long press on a row that no longer exists shows no dialog.
        if (getItem(position) == null) {
            return;
        }
        // The position is captured at the long press, and deleteItem runs with it only if the user
        // confirms.
        showConfirm(getString(R.string.bookmarks_delete_one_message), () -> deleteItem(position));
    }

    /**
     * Deletes the checked rows from the last one up, so each index still names the same row after
     * the rows below it are gone.
     */
    private void confirmDeleteChecked() {
        // Indexes are gathered in ascending order, e.g. [1, 3] when rows 1 and 3 are checked.
        final ArrayList<Integer> checked = new ArrayList<>();
        ArrayList<UrlEntity> items = adapter.getEntities();
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).isCheck()) {
                    checked.add(i);
                }
            }
        }
        // With nothing checked, no dialog appears.
        if (checked.isEmpty()) {
            return;
        }
        showConfirm(getString(R.string.bookmarks_delete_checked_message), () -> {
            // For [1, 3], row 3 goes first, then row 1, which is still at index 1.
            for (int i = checked.size() - 1; i >= 0; i--) {
                deleteItem(checked.get(i));
            }
        });
    }

    private void confirmClearHistory() {
        showConfirm(getString(R.string.bookmarks_clear_history_message), () -> {
            try {
                // Can throw, for example when the database could not be opened; the failure is
                // logged and the list is read again anyway.
                getUrlDao().deleteByType(TYPE_HISTORY);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Runs whether or not the delete worked, so the list shows what is still stored.
            refreshList();
        });
    }

    private void showConfirm(String message, final Runnable onConfirm) {
        // Close and cancel do nothing; only the confirm button runs onConfirm.
        ConfirmDialog dialog = new ConfirmDialog(context, new ConfirmDialog.ConfirmCallback() {
            @Override
            public void close() {
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onConfirm() {
                onConfirm.run();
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
