/*
 * reload reads the running tasks (getDownloads(3) plus all video tasks) and the finished ones from
 * CacheInitializer, then derives the category counts from the finished list. The screen shows
 * these as three stacked lists. Live updates come from a broadcast receiver, the video cache
 * listener and the bound DownloadService. Each update either patches one row or asks reloadLater
 * for a full reload, which the static flags defer while the screen is paused or a list is
 * selecting. editingAdapter alone says which list is selecting: startSelectMode sets it,
 * endSelectMode clears it, and refresh pairs endSelectMode with reload.
 */
package com.tormetra.wbrowser;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.media.cache.VideoDownloadManager;
import com.media.cache.d_2;
import com.media.cache.g.a;
import com.media.cache.model.VideoTaskItem;
import com.tc.lib.core.DownloadManager;
import com.tc.lib.core.DownloadService;
import com.tc.lib.entity.DownloadEntity;
import com.tormetra.publiccode.SelectionCallback;
import com.tormetra.wbrowser.adapter.BrowserDownloadAdapter;
import com.tormetra.wbrowser.adapter.BrowserDownloadingAdapter;
import com.tormetra.wbrowser.adapter.FileManagerAdapter;
import com.tormetra.wbrowser.adapter.ItemClickListener;
import com.tormetra.wbrowser.entity.FileManagerEntity;

import java.util.ArrayList;
import java.util.List;

import download.cache.data.db.CacheInitializer;
import download.cache.data.db.DownloadDbHelper;

/**
 * The download screen: the file categories with their counts (a tap opens DownloadDetailActivity),
 * the running downloads and video caches (BrowserDownloadingAdapter: progress, pause, resume) and
 * the finished ones (BrowserDownloadAdapter: open, delete, download a missing file again). A long
 * press in either list starts its select mode, with select all and delete in the bottom bar.
 * The lists come from the download table; the download library's and the video cache's reports
 * update the running list while the screen is in front.
 */
public class DownloadManagerActivity extends RootActivity implements View.OnClickListener, SelectionCallback,
        ItemClickListener {

    /**
     * Set when finished downloads were deleted (also by the category screen); the screen reloads
     * on its next resume.
     */
    public static boolean needRefresh = false;
    /**
     * Set when a download changed while the screen was in the background or in select mode; the
     * screen reloads on its next resume or when select mode ends. The running list clears it
     * when it reloads the screen itself after deleting.
     */
    public static boolean reloadRequired = false;

    /**
     * Matched in onActivityResult against the request used for the category screen.
     */
    private static final int REQUEST_CATEGORY = 100;

    /**
     * Null without a database. It is still passed to all three adapters' owners, and reload then
     * leaves every list empty.
     */
    private CacheInitializer downloadDao;
    /**
     * Final and given to runningAdapter at construction; reload refills it in place and passes it
     * to setItems again.
     */
    private final ArrayList<Object> runningItems = new ArrayList<>();
    /**
     * Not final: reload replaces it on every load and hands the new list to
     * finishedAdapter.sortItems, so read the field rather than keep a reference to it.
     */
    private List<Object> finishedItems = new ArrayList<>();
    private final ArrayList<FileManagerEntity> categories = new ArrayList<>();
    private BrowserDownloadingAdapter runningAdapter;
    private BrowserDownloadAdapter finishedAdapter;
    private FileManagerAdapter categoryAdapter;
    private View runningHeader;
    private View finishedHeader;
    private View emptyView;
    private View editBar;
    private TextView selectAllView;
    private TextView deleteView;
    /**
     * The list in select mode, runningAdapter or finishedAdapter; null outside select mode.
     */
    private RecyclerView.Adapter<?> editingAdapter;
    /**
     * Follows onResume and onPause; reports that arrive while it is false only set reloadRequired.
     */
    private boolean resumed;
    /**
     * Remembered so that onDestroy unbinds only when bindService succeeded.
     */
    private boolean bound;
    /**
     * Created in onCreate on the main thread, so posted reloads run there after the reports
     * already queued.
     */
    private final Handler handler = new Handler();

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Any other IBinder leaves both adapters without a service.
            if (service instanceof DownloadService.DownloadBinder) {
                DownloadService.DownloadBinder binder = (DownloadService.DownloadBinder) service;
                runningAdapter.setDownloadService(binder);
                finishedAdapter.setDownloadService(binder.getManager());
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    /**
     * The download library's reports (ACTION_UPDATE) and BrowserController's task changes
     * ("sendbroadrefreshui": type 1 resumed, 2 paused, 3 started again; also sent when a saved
     * video is cached again). A task that starts, finishes or is not listed yet reloads the lists
     * (posted, so BrowserController has recorded it first); progress updates its row.
     */
    private final BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (DownloadManager.ACTION_UPDATE.equals(intent.getAction())) {
                DownloadEntity entity = (DownloadEntity) intent.getSerializableExtra(DownloadManager.EXTRA_ENTITY);
                // A report without an entity is ignored.
                if (entity == null) {
                    return;
                }
                // A download that is waiting or finished changes lists, so the lists reload; so
                // does one whose URL has no file row yet. Otherwise only its row is updated, e.g.
                // a progress report for a URL already listed.
                if (entity.state == DownloadManager.STATE_WAITING || entity.state == DownloadManager.STATE_FINISHED
                        || !isListed(entity.Url, false)) {
                    reloadLater();
                } else {
                    runningAdapter.addOrUpdateItem(entity);
                }
                return;
            }
            // The controller's broadcast carries either kind of task under "entity". A pause
            // patches that row in place, and every other type reloads.
            Object entity = intent.getSerializableExtra("entity");
            if (intent.getIntExtra("type", 0) == 2 && entity instanceof DownloadEntity) {
                runningAdapter.markEntityPaused((DownloadEntity) entity);
            } else if (intent.getIntExtra("type", 0) == 2 && entity instanceof VideoTaskItem) {
                runningAdapter.updateVideoTask((VideoTaskItem) entity);
            } else {
                reloadLater();
            }
        }
    };

    /**
     * The video cache's reports: progress and state changes update the task's row, a finished
     * video moves to the finished list. A removed task (j) is already gone from the lists.
     */
    private final a videoListener = new a() {
        // The callbacks a, b, c, f, g, i and l all go through onVideoChanged, e always reloads,
        // and d, h, j and k do nothing here.
        @Override
        public void a(VideoTaskItem item) {
            onVideoChanged(item);
        }

        @Override
        public void b(VideoTaskItem item) {
            onVideoChanged(item);
        }

        @Override
        public void c(VideoTaskItem item) {
            onVideoChanged(item);
        }

        @Override
        public void d(VideoTaskItem item) {
        }

        @Override
        public void e(VideoTaskItem item) {
            reloadLater();
        }

        @Override
        public void f(VideoTaskItem item) {
            onVideoChanged(item);
        }

        @Override
        public void g(VideoTaskItem item) {
            onVideoChanged(item);
        }

        @Override
        public void h(VideoTaskItem item) {
        }

        @Override
        public void i(VideoTaskItem item) {
            onVideoChanged(item);
        }

        @Override
        public void j(VideoTaskItem item) {
        }

        @Override
        public void k(VideoTaskItem item) {
        }

        @Override
        public void l(VideoTaskItem item) {
            onVideoChanged(item);
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.activity_download_manager;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(R.id.backLay).setOnClickListener(this);
        runningHeader = findViewById(R.id.downloads_running_header);
        finishedHeader = findViewById(R.id.downloads_finished_header);
        emptyView = findViewById(R.id.downloads_empty);
        editBar = findViewById(R.id.downloads_edit_bar);
        selectAllView = findViewById(R.id.downloads_select_all);
        deleteView = findViewById(R.id.downloads_edit_delete);
        findViewById(R.id.downloads_edit_cancel).setOnClickListener(this);
        selectAllView.setOnClickListener(this);
        deleteView.setOnClickListener(this);

        SQLiteDatabase database = DownloadDbHelper.getInstance(this).getDatabase();
        if (database != null) {
            downloadDao = new CacheInitializer(database, this);
        }

        categoryAdapter = new FileManagerAdapter(this, categories);
        // The adapters are built before the lists are set up and before the receiver and listener
        // are registered, because reports call into them.
        runningAdapter = new BrowserDownloadingAdapter(this, runningItems, downloadDao);
        runningAdapter.setSelectionListener(this);
        finishedAdapter = new BrowserDownloadAdapter(this, finishedItems, downloadDao);
        finishedAdapter.setSelectionListener(this);
        finishedAdapter.setItemClickListener(this);
        setUpList(R.id.downloads_categories_rv, categoryAdapter);
        setUpList(R.id.downloads_running_rv, runningAdapter);
        setUpList(R.id.downloads_finished_rv, finishedAdapter);

        // One receiver takes both the library's action and the controller's action; onReceive
        // tells them apart by the action.
        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_UPDATE);
        filter.addAction("cy.browser.core.controller.sendbroadrefreshui");
        // From API 33 the receiver is registered with RECEIVER_NOT_EXPORTED, so broadcasts from
        // other apps are not delivered to it.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(updateReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(updateReceiver, filter);
        }
        d_2.k().h(videoListener);
        // The adapters get the service only later, in onServiceConnected; until then they have
        // none.
        bound = bindService(new Intent(this, DownloadService.class), connection, Context.BIND_AUTO_CREATE);
        reload();
        // Cleared after the first load, which already reflects anything those flags could signal.
        needRefresh = false;
        reloadRequired = false;
    }

    private void setUpList(int id, RecyclerView.Adapter<?> adapter) {
        RecyclerView list = findViewById(id);
        list.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        // The lists scroll with the page around them.
        list.setNestedScrollingEnabled(false);
        list.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        // Both flags are cleared even in select mode; the lists then reload when select mode ends,
        // since refresh always reloads.
        if (needRefresh || reloadRequired) {
            needRefresh = false;
            reloadRequired = false;
            if (editingAdapter == null) {
                reload();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a pending reloadTask so that it cannot run after the activity is destroyed.
        handler.removeCallbacksAndMessages(null);
        unregisterReceiver(updateReceiver);
        VideoDownloadManager.getInstance().removeListener(videoListener);
        if (bound) {
            unbindService(connection);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The category screen may have deleted files.
        if (requestCode == REQUEST_CATEGORY && resultCode == RESULT_OK) {
            // Only sets the flag; onResume runs after the result is delivered and does the reload.
            needRefresh = true;
        }
    }

    @Override
    public void onBackPressed() {
        // The first back press only leaves select mode and reloads; a second one leaves the
        // screen.
        if (editingAdapter != null) {
            refresh();
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.backLay) {
            onBackPressed();
        } else if (id == R.id.downloads_edit_cancel) {
            refresh();
        } else if (id == R.id.downloads_select_all) {
            // toggleSelectAll returns whether everything is now selected, so the count is the
            // whole list or 0; e.g. with 5 running rows, select all gives 5 and toggling again
            // gives 0.
            boolean all;
            int count;
            // Any state other than the running list selecting, including no select mode, is sent
            // to the finished list.
            if (editingAdapter == runningAdapter) {
                all = runningAdapter.toggleSelectAll();
                count = runningItems.size();
            } else {
                all = finishedAdapter.toggleSelectAll();
                count = finishedItems.size();
            }
            onSelectionChanged(all ? count : 0, all);
        } else if (id == R.id.downloads_edit_delete) {
            if (editingAdapter == runningAdapter) {
                runningAdapter.showDeleteConfirm();
            } else if (editingAdapter == finishedAdapter) {
                finishedAdapter.showDeleteConfirm();
            }
        }
    }

    /**
     * Ends the select mode and reloads the lists and the category counts (after the running list
     * deleted the selected tasks, and on leaving select mode).
     */
    public void refresh() {
        // endSelectMode runs first, so reload redraws the lists with select mode already off.
        endSelectMode();
        reload();
    }

    /**
     * Reloads the finished list and the category counts, after rows were removed from it; ends
     * its select mode.
     */
    public void refreshList() {
        // Does exactly what refresh does.
        refresh();
    }

    /**
     * Plays or opens the finished download whose action area was tapped.
     */
    @Override
    public void onItemClick(View view, int position, boolean hasCache) {
        // Positions outside the current finished list are ignored.
        if (position >= 0 && position < finishedItems.size()) {
            DownloadDetailActivity.open(this, finishedItems.get(position));
        }
    }

    @Override
    public void onSelectionChanged(int count, boolean allSelected) {
        selectAllView.setText(allSelected ? R.string.downloads_deselect_all : R.string.downloads_select_all);
        // With nothing selected the button shows the plain delete label instead of a count of 0.
        deleteView.setText(count > 0 ? getString(R.string.downloads_delete_count, count)
                : getString(R.string.downloads_delete));
    }

    /**
     * The finished list entered select mode.
     */
    @Override
    public void onEditStart() {
        startSelectMode(finishedAdapter);
    }

    /**
     * The running list entered select mode.
     */
    @Override
    public void onSelectionStart() {
        startSelectMode(runningAdapter);
    }

    private void startSelectMode(RecyclerView.Adapter<?> adapter) {
        // One list at a time: the other one leaves its select mode.
        if (editingAdapter != null && editingAdapter != adapter) {
            if (editingAdapter == runningAdapter) {
                runningAdapter.setSelectMode(false);
                // The selection flags live on the items themselves, so they are cleared by hand
                // before the list redraws.
                clearSelection(runningItems);
            } else {
                finishedAdapter.setEditMode(false);
                clearSelection(finishedItems);
            }
            editingAdapter.notifyDataSetChanged();
        }
        editingAdapter = adapter;
        // Switching from one list to the other keeps the bar visible; only endSelectMode hides it.
        editBar.setVisibility(View.VISIBLE);
    }

    private void endSelectMode() {
        editingAdapter = null;
        // Both adapters are reset whichever one was selecting. Item flags are not cleared here;
        // refresh follows with reload, which refills both lists from downloadDao.
        runningAdapter.setSelectMode(false);
        finishedAdapter.setEditMode(false);
        editBar.setVisibility(View.GONE);
        // Resets the bar's labels for the next select mode.
        onSelectionChanged(0, false);
    }

    private static void clearSelection(List<Object> items) {
        for (Object item : items) {
            // Every item that is not a DownloadEntity is taken to be a VideoTaskItem, as elsewhere
            // in this class.
            if (item instanceof DownloadEntity) {
                ((DownloadEntity) item).setSelect(false);
            } else {
                ((VideoTaskItem) item).setSelect(false);
            }
        }
    }

    /**
     * Whether the running list has a row of this kind (a file download or a video task) for url.
     */
    private boolean isListed(String url, boolean video) {
        for (Object item : runningItems) {
            // A DownloadEntity row matches only when video is false and a VideoTaskItem row only
            // when video is true, so a file and a video with the same URL are told apart.
            if (item instanceof DownloadEntity ? !video && url.equals(((DownloadEntity) item).Url)
                    : video && url.equals(((VideoTaskItem) item).getUrl())) {
                return true;
            }
        }
        return false;
    }

    /**
     * A new task is loaded with the lists, a listed one takes over the report's object.
     */
    private void onVideoChanged(VideoTaskItem item) {
        // While the screen is paused or selecting, the row is patched and the full reload waits,
        // through reloadRequired, for onResume or the end of select mode.
        if (!resumed || editingAdapter != null) {
            // In select mode the rows keep their objects, so only the state is taken over.
            runningAdapter.updateVideoTask(item);
            reloadRequired = true;
            return;
        }
        // An unlisted task, e.g. one that has just started, reloads the lists so it appears in its
        // proper place.
        if (isListed(item.getUrl(), true)) {
            runningAdapter.addOrUpdateItem(item);
        } else {
            reloadLater();
        }
    }

    /**
     * Reloads once the reports already queued are handled; while the screen is in the background
     * or in select mode, on its return instead.
     */
    private void reloadLater() {
        if (!resumed || editingAdapter != null) {
            reloadRequired = true;
            return;
        }
        // Removing first merges a burst of reports into a single reload.
        handler.removeCallbacks(reloadTask);
        handler.post(reloadTask);
    }

    /**
     * Kept in a field so that the same Runnable can be removed from the handler before each post.
     */
    private final Runnable reloadTask = this::reload;

    /**
     * Loads both lists and the category counts from the download table.
     */
    private void reload() {
        runningItems.clear();
        List<Object> finished = new ArrayList<>();
        // With no downloadDao every list stays empty and the empty view shows.
        if (downloadDao != null) {
            runningItems.addAll(downloadDao.getDownloads(3));
            runningItems.addAll(downloadDao.getVideoTasks());
            finished = DownloadDetailActivity.finishedDownloads(downloadDao);
        }
        // setItems gets the same list object the adapter was built with, refilled above.
        runningAdapter.setItems(runningItems);
        runningAdapter.notifyDataSetChanged();
        finishedItems = finished;
        finishedAdapter.sortItems(finishedItems);

        categories.clear();
        // Every category is rebuilt on each reload, so each one is listed even with a count of 0;
        // e.g. two .apk files and one .zip give 安装包 2, 压缩文件 1 and 0 for the rest.
        for (String name : DownloadDetailActivity.CATEGORIES) {
            int count = 0;
            for (Object item : finishedItems) {
                if (DownloadDetailActivity.getCategory(item).equals(name)) {
                    count++;
                }
            }
            FileManagerEntity category = new FileManagerEntity();
            category.setCategryName(name);
            category.setCategryNum(count);
            categories.add(category);
        }
        categoryAdapter.notifyDataSetChanged();

        runningHeader.setVisibility(runningItems.isEmpty() ? View.GONE : View.VISIBLE);
        finishedHeader.setVisibility(finishedItems.isEmpty() ? View.GONE : View.VISIBLE);
        // The empty view shows only when both lists are empty, while each header hides with its
        // own list.
        emptyView.setVisibility(runningItems.isEmpty() && finishedItems.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
