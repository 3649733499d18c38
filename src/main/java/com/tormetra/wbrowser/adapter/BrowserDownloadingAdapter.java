/*
 * Shows file downloads (DownloadEntity) and cached video tasks (VideoTaskItem) in one RecyclerView
 * list, and lets the user pause, resume, play, select and delete them. onBindViewHolder branches
 * on each item's type to fill the row and attach click handlers. Pause and resume go to the
 * DownloadService manager or to VideoCacheManager, and each change is reported to the
 * CacheInitializer callback. Outside progress updates arrive through addOrUpdateItem,
 * updateVideoTask and markEntityPaused, which find rows by URL. Deletion runs from
 * showDeleteConfirm to a background thread and then to the handler, which removes rows on the UI
 * thread; selectMode, selectedItems and each item's own select flag have to stay in step
 * throughout.
 */
package com.tormetra.wbrowser.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tormetra.publiccode.SelectionCallback;
import com.tormetra.publiccode.view.LoadingDialog;
import com.tormetra.wbrowser.BrowserApplication;
import com.tormetra.wbrowser.DownloadManagerActivity;
import com.tormetra.wbrowser.ServiceUtils;
import com.tormetra.wbrowser.VideoFullScreenPlayActivity;
import com.tormetra.wbrowser.utils.ConfigUtils;
import com.tormetra.wbrowser.utils.FileUtils;
import com.tormetra.wbrowser.utils.ActivityUtils;
import com.tormetra.wbrowser.utils.LoginUtils;
import com.tormetra.wbrowser.view.dialog.ConfirmDialog;
import com.tormetra.wbrowser.webViewVideo.DownloadVideoUtil;
import com.media.cache.VideoCacheManager;
import com.media.cache.model.VideoTaskItem;
import com.tc.lib.core.DownloadService;
import com.tc.lib.entity.DownloadEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.adblockplus.libadblockplus.R;

import download.cache.data.db.CacheInitializer;

public class BrowserDownloadingAdapter extends RecyclerView.Adapter<BrowserDownloadingAdapter.DownloadItemHolder> {

    /**
     * Both the per-row removal messages and the final completion message use this code, and the
     * handler ignores any other value.
     */
    private final int updateMessageId = 102;
    private final Context context;
    /**
     * Mixes DownloadEntity and VideoTaskItem objects, and anything that is not a DownloadEntity is
     * cast to VideoTaskItem, so only these two types may be stored. The constructor swaps this
     * default for the caller's list, so inserts and removals here change the caller's list object
     * too.
     */
    private ArrayList<Object> items = new ArrayList<>();
    private boolean loading = false;
    /**
     * Receives the persistence side of every action: pause flags, saved downloads and removals of
     * entities and video tasks.
     */
    private final CacheInitializer callback;
    /**
     * URLs deleted while this adapter lives; addOrUpdateItem will not insert them again until
     * clearDeletedUrls empties the list.
     */
    private final List<String> deletedUrls = new ArrayList<>();
    private boolean selectMode = false;
    /**
     * Mirrors the items whose select flag is set and feeds the counts given to the selection
     * listener; deleteItem decides what to delete from each item's own flag, not from this list.
     */
    private final List<Object> selectedItems = new ArrayList<>();
    /**
     * Created by showDeleteProgress and dismissed and cleared by the handler once the delete pass
     * sends its completion message.
     */
    private LoadingDialog progressDialog;

    public BrowserDownloadingAdapter(Context context, ArrayList<Object> items, CacheInitializer callback) {
        this.context = context;
        this.items = items;
        this.callback = callback;
    }

    /**
     * Stays null until setDownloadService is called; while it is null, entity action clicks do
     * nothing and deleteItem skips the manager delete.
     */
    private DownloadService.DownloadBinder downloadService;

    /**
     * Called with onSelectionStart on a long press, and with onSelectionChanged(count,
     * allSelected) after each selection change made by a row.
     */
    private SelectionCallback selectionListener;

    @NonNull
    @Override
    public DownloadItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_downloading, null);
        return new DownloadItemHolder(itemView);
    }

    @Override
    public int getItemCount() {
        // A null list counts as an empty adapter.
        return items == null ? 0 : items.size();
    }

    /**
     * Shared by every video row, so a second action click within 1000 ms on any video row is
     * turned away, not only on the same row.
     */
    private long lastClickTime = 0;

    @Override
    public void onBindViewHolder(@NonNull DownloadItemHolder holder, int position) {
        Object item = null;
        // Positions past the end of the list leave the row as it was instead of throwing.
        if (items != null && items.size() > position) {
            item = items.get(position);
        }
        if (item == null) {
            return;
        }

        // 根据是否选择模式显示/隐藏复选框
        holder.checkBox.setVisibility(selectMode ? View.VISIBLE : View.GONE);

        if (item instanceof DownloadEntity) {
            DownloadEntity entity = (DownloadEntity) item;

            // The bar's maximum is the total byte count and its progress is downloadSize, so
            // entity rows fill by bytes rather than by percent.
            holder.progressBar.setMax(entity.totalSize);
            // 本地下载文件项
            holder.sizeView.setText(entity.downloadSize + "/" + entity.totalSize);
            holder.nameView.setText(entity.FileName);

            holder.actionIconView.setVisibility(View.VISIBLE);
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.statusView.setVisibility(View.VISIBLE);

            // 初始化下载项视图
            holder.sizeView.setText(ActivityUtils.formatProgressSize(entity.downloadSize, entity.totalSize));
            // Entity rows never show the delete or play buttons; an entity is deleted only through
            // selection mode.
            holder.deleteView.setVisibility(View.GONE);
            holder.playLayout.setVisibility(View.GONE);

            // 设置文件图标
            int resourceId = R.drawable.icon_music;
            if (entity.FileName.endsWith(".apk")) {
                resourceId = R.drawable.browser_icon_apk;
            } else if (entity.FileName.endsWith(".txt")) {
                resourceId = R.drawable.icon_txt;
            } else if (entity.FileName.endsWith(".mp3") || entity.FileName.endsWith(".wma")) {
                resourceId = R.drawable.icon_music;
            } else if (entity.FileName.endsWith(".rm") || entity.FileName.endsWith(".rmvb") || entity.FileName.endsWith(".avi") || entity.FileName.endsWith(".mp4") ||
                    entity.FileName.endsWith(".f4v") || entity.FileName.endsWith(".mkv") || entity.FileName.endsWith(".wmv") || entity.FileName.endsWith(".mov") ||
                    entity.FileName.endsWith(".webm") || entity.FileName.endsWith(".flv") || entity.FileName.endsWith(".swf") || entity.FileName.endsWith(".3gp")) {
                resourceId = R.drawable.icon_video;
            } else if (entity.FileName.endsWith(".zip")) {
                resourceId = R.drawable.zip_icon;
            } else if (entity.FileName.endsWith(".pdf")) {
                resourceId = R.drawable.pdf_icon;
            } else if (entity.FileName.endsWith(".xls") || entity.FileName.endsWith(".xlsx")) {
                resourceId = R.drawable.excel_icon;
            } else if (entity.FileName.endsWith(".doc") || entity.FileName.endsWith(".docx")) {
                resourceId = R.drawable.word_icon;
            } else if (entity.FileName.endsWith(".ppt") || entity.FileName.endsWith(".pptx")) {
                resourceId = R.drawable.excel_icon_copy;
            } else {
                resourceId = R.drawable.icon_other;
            }
            holder.iconView.setImageResource(resourceId);

            // 处理点击事件
            holder.contentLayout.setOnClickListener(v -> {
                toggleEntitySelection(holder, entity, v);
            });

            // 根据下载状态设置UI
            switch (entity.state) {
                case 1002:
                    holder.actionIconView.setImageResource(R.drawable.download_pause);
                    int preDownloadSize = entity.predownloadSize;
                    if (preDownloadSize != 0) {
                        // Speed is the growth since the previous update: with downloadSize
                        // 5,000,000 and predownloadSize 4,000,000 it is 1,000,000 bytes. When
                        // predownloadSize is 0 the difference would equal the whole downloaded
                        // size, so no speed is shown.
                        int downloadSpeed = entity.downloadSize - preDownloadSize;
                        // formatSizeWithSign may put a leading '-' on a negative difference;
                        // removeLeadingSign strips it so a size is shown without a sign.
                        holder.statusView.setText(removeLeadingSign(ActivityUtils.formatSizeWithSign(downloadSpeed)));
                    }
                    break;
                case 1004:
                    holder.actionIconView.setImageResource(R.drawable.download_resume);
                    holder.statusView.setText("已暂停");
                    break;
                default:
                    break;
            }

            holder.progressBar.setProgress(entity.downloadSize);

            // 处理操作按钮点击事件
            holder.actionLayout.setOnClickListener(v -> onEntityActionClick(entity, holder, position, v));

            // 处理长按事件
            holder.contentLayout.setOnLongClickListener(v -> onLongClickEntity(entity, v));

            // 同步复选框状态
            boolean isSelected = entity.isSelect();
            // The checkbox follows the item's flag so a reused view shows no stale check. Outside
            // selection mode, any leftover selection is dropped; inside it, an item that is not
            // selected is taken out of the list.
            holder.checkBox.setChecked(isSelected);
            if (selectedItems.size() > 0) {
                if (!selectMode) {
                    selectedItems.clear();
                } else if (!isSelected) {
                    selectedItems.remove(entity);
                }
            }
        } else {
            // 视频任务项
            VideoTaskItem task = (VideoTaskItem) item;

            // Video rows work in percent (0 to 100) because no total size is known, which is why
            // the size text pairs the downloaded amount with an unknown-size label.
            holder.progressBar.setMax(100);
            holder.sizeView.setText(ActivityUtils.formatSize(task.getDownloadSize()) + "/" + "未知大小");
            holder.nameView.setText(task.getFileName());

            holder.actionIconView.setVisibility(View.VISIBLE);
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.statusView.setVisibility(View.VISIBLE);

            // 设置文件图标
            String lowerCaseUrl = task.getUrl().toLowerCase();
            // The query string is cut off before the extension test: "…/song.MP3?t=1" is
            // lowercased and split to "…/song.mp3", so it gets the music icon.
            String[] urlParts = lowerCaseUrl.split("\\?");
            if (urlParts[0].endsWith(".mp3")) {
                holder.iconView.setImageResource(R.drawable.icon_music);
            } else {
                holder.iconView.setImageResource(R.drawable.icon_video);
            }

            // Selection mode hides both per-row buttons. Otherwise delete is shown, and play is
            // shown only when DownloadVideoUtil finds the task's file and the URL is not an mp3.
            if (selectMode) {
                holder.deleteView.setVisibility(View.GONE);
                holder.playLayout.setVisibility(View.GONE);
            } else {
                holder.deleteView.setVisibility(View.VISIBLE);
                if (DownloadVideoUtil.getVideoTaskFile(task) != null && !urlParts[0].endsWith(".mp3")) {
                    holder.playLayout.setVisibility(View.VISIBLE);
                }
            }

            // Resets the colour because the failure state turns the text red and holders are
            // reused.
            holder.statusView.setTextColor(Color.parseColor("#666666"));

            holder.contentLayout.setOnClickListener(v -> {
                toggleItemSelection(holder, task, v);
            });

            holder.playLayout.setOnClickListener(v -> {
                playVideo(task, v);
            });

            // Deletes this one task after the same confirm as the selection.
            holder.deleteView.setOnClickListener(v -> {
                // The flag and the list entry are set first because deleteItem deletes by the
                // flag, and the confirm dialog starts that delete.
                task.setSelect(true);
                selectedItems.add(task);
                showDeleteConfirm();
            });

            // Removes a rotation left on the icon by an earlier bind in the waiting state.
            if (holder.actionIconView.getAnimation() != null) {
                holder.actionIconView.clearAnimation();
            }

            // States -1 and 0 show the waiting label with the resume icon; 1 shows the spinning
            // waiting icon; 2 to 4 show the pause icon and speed; 6 shows red failure text; 7
            // shows the paused label. Any other state leaves the icon and status untouched.
            switch (task.getTaskState()) {
                case -1:
                case 0:
                    holder.statusView.setText("等待中…");
                    holder.actionIconView.setImageResource(R.drawable.download_resume);
                    break;
                case 1:
                    showWaitingAnimation(holder.actionIconView, holder.statusView);
                    holder.statusView.setText("等待中…");
                    break;
                case 2:
                case 3:
                case 4:
                    holder.actionIconView.setImageResource(R.drawable.download_pause);
                    holder.statusView.setText(task.getSpeedString());
                    break;
                case 6:
                    holder.actionIconView.setImageResource(R.drawable.download_resume);
                    holder.statusView.setTextColor(Color.RED);
                    holder.statusView.setText("失败,请重试");
                    break;
                case 7:
                    holder.actionIconView.setImageResource(R.drawable.download_resume);
                    holder.statusView.setText("已暂停");
                    break;
                default:
                    break;
            }

            // The cast truncates, so a task at 42.9 percent shows 42.
            holder.progressBar.setProgress((int) task.getPercent());

            holder.actionLayout.setOnClickListener(v -> {
                onVideoActionClick(task, holder, v);
            });

            holder.contentLayout.setOnLongClickListener(v -> {
                return onLongClickVideo(task, v);
            });

            // 同步复选框状态
            boolean isSelected = task.isSelect();
            holder.checkBox.setChecked(isSelected);
            if (selectedItems.size() > 0) {
                if (!selectMode) {
                    selectedItems.clear();
                } else if (!isSelected) {
                    selectedItems.remove(task);
                }
            }
        }
    }

    /**
     * Enters selection mode with this task selected, tells the listener that selection started and
     * gives the new count, then rebinds every row so all checkboxes appear. Returning true
     * consumes the long press so no click follows it.
     */
    private boolean onLongClickVideo(VideoTaskItem task, View v) {
        selectMode = true;
        task.setSelect(true);
        selectionListener.onSelectionStart();
        selectedItems.add(task);
        selectionListener.onSelectionChanged(selectedItems.size(), selectedItems.size() == items.size());
        notifyDataSetChanged();
        return true;
    }

    private void onVideoActionClick(VideoTaskItem task, DownloadItemHolder holder, View v) {
        // A null network state means no connection and stops here; a false value goes on but later
        // shows the mobile-data notice.
        Boolean networkState = ActivityUtils.getNetworkState(context);
        if (networkState == null) {
            ActivityUtils.showMessage((Activity) context, "网络未连接，请检查网络设置", 4 * 1000);
            return;
        }

        // Debounce: clicks within 1000 ms of the last accepted video click are rejected, and only
        // accepted clicks move lastClickTime.
        long currentTimeMillis = System.currentTimeMillis();
        if (currentTimeMillis - lastClickTime < 1000) {
            ActivityUtils.showToast((Activity) context, "你点太快了");
            return;
        }
        lastClickTime = currentTimeMillis;

        // Waiting states only show a toast. States 3 and 4 pause, showing the paused UI before the
        // manager call and reporting 1 to the callback. States 6 and 7 restart, showing the
        // waiting spinner and reporting 0. State 2 and any other state do nothing.
        switch (task.getTaskState()) {
            case -1:
            case 0:
            case 1:
                Toast.makeText(context, "等待中…", Toast.LENGTH_LONG).show();
                break;
            case 3:
            case 4:
                holder.actionIconView.setImageResource(R.drawable.download_resume);
                holder.statusView.setText("已暂停");
                VideoCacheManager.getInstance().pauseTask(task);
                callback.updateVideoPauseState(1, task.getUrl(), networkState);
                break;
            case 6:
            case 7:
                showWaitingAnimation(holder.actionIconView, holder.statusView);
                VideoCacheManager.getInstance().startTask(task);
                if (!networkState) {
                    ActivityUtils.showMessage((Activity) context, "正在使用移动数据下载", 4 * 1000);
                }
                callback.updateVideoPauseState(0, task.getUrl(), networkState);
                break;
        }
    }

    /**
     * Same flow as onLongClickVideo, for a file download: enter selection mode, select this
     * entity, notify the listener and rebind all rows.
     */
    private boolean onLongClickEntity(DownloadEntity entity, View v) {
        selectMode = true;
        entity.setSelect(true);
        selectionListener.onSelectionStart();
        selectedItems.add(entity);
        selectionListener.onSelectionChanged(selectedItems.size(), selectedItems.size() == items.size());
        notifyDataSetChanged();
        return true;
    }

    private void onEntityActionClick(DownloadEntity entity, DownloadItemHolder holder, int position, View v) {
        // The whole action needs a bound service that has a manager; without one, the click has no
        // effect and nothing is saved.
        if (downloadService != null && downloadService.getManager() != null) {
            Boolean networkState = ActivityUtils.getNetworkState(context);
            if (networkState == null) {
                ActivityUtils.showMessage((Activity) context, "网络未连接，请检查网络设置", 4 * 1000);
                return;
            }

            switch (entity.state) {
                // Pausing: updateEntityState turns 1002 into 1004 and rebinds the row, ifPause is
                // set to 1, the callback records the pause, and then the manager pauses the item
                // at the captured position.
                case 1002:
                    holder.statusView.setText("已暂停");
                    updateEntityState(position, entity.state);
                    entity.ifPause = 1;
                    callback.updatePauseState(1, entity.Url, networkState);
                    try {
                        downloadService.getManager().pauseDownload((DownloadEntity) items.get(position), context);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 1003:
                case 1004:
                    // Resuming from 1003 or 1004: the state becomes 1002 first so the row rebinds
                    // as running, and ifPause is cleared.
                    updateEntityState(position, entity.state);
                    entity.ifPause = 0;
                    // If the service is not running, the manager starts the download and the
                    // service is started too; from API 26 (Android O) it must be a
                    // foreground-service start.
                    if (!ServiceUtils.isServiceRunning(context.getApplicationContext(), DownloadService.class.getName())) {
                        downloadService.getManager().startDownload((DownloadEntity) items.get(position), context);
                        Intent intent = new Intent(context.getApplicationContext(), DownloadService.class);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            context.startForegroundService(intent);
                        } else {
                            context.startService(intent);
                        }
                    } else if (downloadService.getManager().isRunning() && downloadService.getManager().containsTask(entity)) {
                        try {
                            downloadService.getManager().resumeDownload((DownloadEntity) items.get(position), context);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            downloadService.getManager().startDownload((DownloadEntity) items.get(position), context);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (!networkState) {
                        ActivityUtils.showMessage((Activity) context, "正在使用移动数据下载", 4 * 1000);
                    }
                    callback.updatePauseState(0, entity.Url, networkState);
                    break;
            }
            // Runs after every state that reaches the switch, handled or not, so the entity is
            // persisted in its current state.
            callback.saveDownload(entity);
        }
    }

    /**
     * Returns the index of the first item of the requested kind whose URL equals url (isLocalFile
     * true for entities, false for video tasks), or null when none matches; it never returns a
     * negative index.
     */
    private Integer findItemIndex(String url, boolean isLocalFile) {
        for (int i = 0; i < items.size(); i++) {
            Object item = items.get(i);
            if (item instanceof DownloadEntity) {
                if (((DownloadEntity) item).Url.equals(url) && isLocalFile) {
                    return i;
                }
            } else if (((VideoTaskItem) item).getUrl().equals(url) && !isLocalFile) {
                return i;
            }
        }
        return null;
    }

    /**
     * Replaces the list reference without notifying RecyclerView; the caller must notify if the
     * contents changed.
     */
    public void setItems(ArrayList<Object> items) {
        this.items = items;
    }

    public void setDownloadService(DownloadService.DownloadBinder service) {
        this.downloadService = service;
    }

    /**
     * Copies only the task state onto the stored task and rebinds that row; progress and other
     * fields of the stored object stay as they were.
     */
    public void updateVideoTask(VideoTaskItem task) {
        Integer index = findItemIndex(task.getUrl(), false);
        if (index == null) {
            return;
        }
        if (index >= 0) {
            ((VideoTaskItem) items.get(index)).setTaskState(task.getTaskState());
            notifyItemChanged(index);
        } else {
            notifyDataSetChanged();
        }
    }

    public void addOrUpdateItem(Object item) {
        // An empty list is left unchanged here, so the first item has to come through the
        // constructor or setItems.
        if (items.size() == 0) {
            return;
        }
        if (item instanceof DownloadEntity) {
            DownloadEntity entity = (DownloadEntity) item;
            Integer index = findItemIndex(entity.Url, true);
            // An unknown entity URL goes to the top unless it was deleted this session; a known
            // one has four progress fields copied onto the stored object, so its select flag
            // survives.
            if (index == null) {
                if (!deletedUrls.contains(entity.Url)) {
                    items.add(0, entity);
                    setItems(items);
                    notifyItemInserted(0);
                }
                return;
            }
            ((DownloadEntity) items.get(index)).downloadSize = entity.downloadSize;
            ((DownloadEntity) items.get(index)).predownloadSize = entity.predownloadSize;
            ((DownloadEntity) items.get(index)).totalSize = entity.totalSize;
            ((DownloadEntity) items.get(index)).state = entity.state;
            if (index >= 0) {
                notifyItemChanged(index);
            } else {
                notifyDataSetChanged();
            }
        } else {
            VideoTaskItem task = (VideoTaskItem) item;
            Integer index = findItemIndex(task.getUrl(), false);
            // Video tasks in state 5 or at 100 percent are neither inserted nor updated. Otherwise
            // an unknown task is inserted at the top and a known one replaces the stored object,
            // which also brings in the incoming object's select flag.
            if (!deletedUrls.contains(task.getUrl())
                    && task.getTaskState() != 5
                    && task.getPercent() != 100) {
                if (index == null) {
                    items.add(0, task);
                    setItems(items);
                    notifyItemInserted(0);
                } else {
                    items.set(index, task);
                    if (index >= 0) {
                        notifyItemChanged(index);
                    } else {
                        notifyDataSetChanged();
                    }
                }
            }
        }
    }

    /**
     * Toggles the state: 1002 becomes 1004, and 1001, 1003 or 1004 becomes 1002; other states stay
     * as they are but the row still rebinds. If the position holds a video task, the
     * ClassCastException is caught and printed.
     */
    private void updateEntityState(int position, int currentState) {
        if (items != null && items.size() > 0 && position < items.size()) {
            try {
                DownloadEntity entity = (DownloadEntity) items.get(position);
                switch (currentState) {
                    case 1002:
                        entity.state = 1004;
                        break;
                    case 1001:
                    case 1003:
                    case 1004:
                        entity.state = 1002;
                        break;
                }
                if (position >= 0) {
                    notifyItemChanged(position);
                } else {
                    notifyDataSetChanged();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows the waiting icon turning at a constant speed. fillAfter keeps the last frame, and the
     * status text is reset to grey with the waiting label.
     */
    private void showWaitingAnimation(ImageView imageView, TextView textView) {
        imageView.setImageResource(R.drawable.download_waiting);
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.rotate_waiting);
        animation.setFillEnabled(true);
        animation.setFillAfter(true);
        animation.setInterpolator(new LinearInterpolator());
        imageView.setAnimation(animation);
        animation.start();

        textView.setTextColor(Color.parseColor("#666666"));
        textView.setText("等待中…");
    }

    private void playVideo(VideoTaskItem task, View v) {
        // Plays only when DownloadVideoUtil finds the task's local file, passing the task's URL
        // and file name; otherwise it shows a toast.
        if (DownloadVideoUtil.getVideoTaskFile(task) != null) {
            VideoFullScreenPlayActivity.startPlay(context, task.getUrl(), task.getFileName(), false);
        } else {
            Toast.makeText(context, "情况异常，不可播放", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sets the stored entity to 1004, the state that onBindViewHolder draws with the resume icon
     * and paused label, then rebinds its row.
     */
    public void markEntityPaused(DownloadEntity entity) {
        Integer index = findItemIndex(entity.Url, true);
        if (index == null) {
            return;
        }
        ((DownloadEntity) items.get(index)).state = 1004;
        if (index >= 0) {
            notifyItemChanged(index);
        } else {
            notifyDataSetChanged();
        }
    }

    public boolean toggleSelectAll() {
        // If anything is unselected, this selects all; otherwise it deselects all. selectedItems
        // then holds every item or none.
        boolean isSelectAll = selectedItems.size() != items.size();
        selectedItems.clear();
        for (Object item : items) {
            if (item instanceof DownloadEntity) {
                ((DownloadEntity) item).setSelect(isSelectAll);
            } else {
                ((VideoTaskItem) item).setSelect(isSelectAll);
            }
            if (isSelectAll) {
                selectedItems.add(item);
            }
        }
        notifyDataSetChanged();
        return isSelectAll;
    }

    /**
     * Only leaving selection mode empties selectedItems; item flags are kept and nothing is
     * rebound, so the caller must notify the adapter.
     */
    public void setSelectMode(boolean mode) {
        this.selectMode = mode;
        if (!mode) {
            selectedItems.clear();
        }
    }

    public void setSelectionListener(SelectionCallback listener) {
        this.selectionListener = listener;
    }

    private void showDeleteProgress() {
        // The dialog is stored in a field so the handler can dismiss it when the delete pass
        // completes.
        LoadingDialog.Builder builder = new LoadingDialog.Builder(context);
        builder.setType(7);
        progressDialog = builder.create();
        progressDialog.show();
    }

    private void toggleEntitySelection(DownloadItemHolder holder, DownloadEntity entity, View v) {
        // Checkbox visibility serves as the selection-mode test. The checkbox, the item flag and
        // selectedItems change together, and the listener gets the count and whether every item is
        // selected (for example, 3 of 3 gives true).
        if (holder.checkBox.getVisibility() != View.GONE) {
            boolean newSelection = !holder.checkBox.isChecked();
            holder.checkBox.setChecked(newSelection);
            entity.setSelect(newSelection);
            if (!newSelection) {
                selectedItems.remove(entity);
            } else {
                selectedItems.add(entity);
            }
            selectionListener.onSelectionChanged(selectedItems.size(), selectedItems.size() == items.size());
        }
    }

    private void toggleItemSelection(DownloadItemHolder holder, VideoTaskItem task, View v) {
        // Same toggle as toggleEntitySelection, applied to a video task.
        if (holder.checkBox.getVisibility() != View.GONE) {
            boolean newSelection = !holder.checkBox.isChecked();
            holder.checkBox.setChecked(newSelection);
            task.setSelect(newSelection);
            if (!newSelection) {
                selectedItems.remove(task);
            } else {
                selectedItems.add(task);
            }
            selectionListener.onSelectionChanged(selectedItems.size(), selectedItems.size() == items.size());
        }
    }

    private String removeLeadingSign(String text) {
        // "-1.2MB" becomes "1.2MB"; a null or empty string, or one without a leading '-', is
        // returned unchanged.
        if (!TextUtils.isEmpty(text) && text.startsWith("-")) {
            return text.substring(1);
        }
        return text;
    }

    /**
     * Messages with obj carry the index of a row just deleted and take only that row out of the
     * list. A message without obj is the completion signal: it refreshes the activity and dismisses
     * the progress dialog. The no-argument Handler binds to the Looper of the thread that builds the
     * adapter, the UI thread that binds the rows, which is where these calls run.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == updateMessageId) {
                if (msg.obj != null) {
                    // The (int) cast unboxes the Integer so that items.remove(int) removes by
                    // index rather than calling remove(Object), which would look for an equal
                    // element.
                    items.remove((int) msg.obj);
                    notifyItemRemoved((int) msg.obj);
                } else {
                    ((DownloadManagerActivity) context).refresh();
                    // Dismisses the progress dialog and clears the field after the activity
                    // refresh.
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                }
            }
        }
    };

    /**
     * Runs off the main thread and walks the list from the end, so the handler's removal of index i
     * never shifts the indices still to visit. Each item's exception is caught so one failure does
     * not stop the rest. The final empty message tells the handler the pass is done.
     */
    private void deleteSelectedItems() {
        new Thread() {
            @Override
            public void run() {
                if (items != null && items.size() > 0) {
                    for (int i = items.size() - 1; i >= 0; i--) {
                        try {
                            deleteItem(items.get(i), i);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Sent after all the per-row messages from this thread, so the same handler queue
                // processes it last.
                handler.sendEmptyMessage(updateMessageId);
            }
        }.start();
    }

    /**
     * Skips items whose select flag is clear. An entity is deleted in the manager when the service
     * is bound, removed from the callback's records, and its file is deleted from both the
     * download directory and the cache directory. A video task is removed from the callback and
     * from VideoCacheManager.
     */
    private void deleteItem(Object item, int position) {
        String url;
        if (item instanceof DownloadEntity) {
            DownloadEntity entity = (DownloadEntity) item;
            if (!entity.isSelect()) {
                return;
            }
            if (downloadService != null) {
                downloadService.getManager().deleteDownload(entity, context);
            }
            callback.removeDownload(entity);
            FileUtils.deleteFile(LoginUtils.basePath + LoginUtils.subDir + File.separator + LoginUtils.downloadDir + File.separator, entity.FileName);
            FileUtils.deleteFile(BrowserApplication.savedPath + LoginUtils.cacheDir, entity.FileName);
            url = entity.Url;
        } else {
            VideoTaskItem task = (VideoTaskItem) item;
            if (!task.isSelect()) {
                return;
            }
            callback.removeVideoTask(task);
            VideoCacheManager.getInstance().removeTask(task);
            url = task.getUrl();
        }
        // The row leaves the list, through the handler, only after its task and files are removed.
        // Its URL then goes into deletedUrls so a later progress callback cannot bring it back.
        Message message = handler.obtainMessage();
        message.what = updateMessageId;
        message.obj = position;
        handler.sendMessage(message);
        deletedUrls.add(url);
        // Sets the config refresh flag and the activity's static reloadRequired to false after
        // each deleted row.
        ConfigUtils.setRefreshFlag(context, false);
        DownloadManagerActivity.reloadRequired = false;
    }

    /**
     * Only confirming starts a delete, showing the progress dialog and then launching the
     * background pass; close and cancel do nothing, so the selection stays as it was.
     */
    public void showDeleteConfirm() {
        ConfirmDialog confirmDialog = new ConfirmDialog(context, new ConfirmDialog.ConfirmCallback() {
            @Override
            public void close() {
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onConfirm() {
                try {
                    showDeleteProgress();
                    deleteSelectedItems();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, R.style.MyDialogStyle);
        confirmDialog.setTitle(context.getString(R.string.sure_to_exit_browser));
        confirmDialog.setNegativeButton("取消");
        confirmDialog.setPositiveButton("确认");
        confirmDialog.setCancelable(true);
        confirmDialog.show();
        // initView is called after show.
        confirmDialog.initView();
    }

    /**
     * Lets addOrUpdateItem insert URLs deleted earlier in this session again.
     */
    public void clearDeletedUrls() {
        deletedUrls.clear();
    }

    /**
     * Looks up each child view once per inflated row, so binds reuse the stored references instead
     * of searching the view tree again.
     */
    static class DownloadItemHolder extends RecyclerView.ViewHolder {
        ImageView iconView;

        TextView statusView;
        TextView sizeView;
        TextView deleteView;
        TextView nameView;
        ProgressBar progressBar;
        ImageView actionIconView;

        CheckBox checkBox;

        LinearLayout actionLayout;
        RelativeLayout contentLayout;
        RelativeLayout playLayout;

        public DownloadItemHolder(View itemView) {
            super(itemView);
            contentLayout = itemView.findViewById(R.id.content_layout);
            iconView = itemView.findViewById(R.id.iv_cover);
            nameView = itemView.findViewById(R.id.tv_title);
            progressBar = itemView.findViewById(R.id.progress);
            sizeView = itemView.findViewById(R.id.tv_size);
            statusView = itemView.findViewById(R.id.tv_status);
            actionIconView = itemView.findViewById(R.id.iv_start);
            checkBox = itemView.findViewById(R.id.checkbox);
            actionLayout = itemView.findViewById(R.id.action_layout);
            deleteView = itemView.findViewById(R.id.tv_delete);
            playLayout = itemView.findViewById(R.id.play_layout);
        }
    }
}
