/*
 * Shows a mixed list of ordinary file downloads (DownloadEntity) and video cache tasks
 * (VideoTaskItem) as RecyclerView rows, each with a name, icon, size, time and a mark when its
 * file is no longer on disk. Outside edit mode a tap opens or plays the file, or passes the row to
 * an ItemClickListener and records it as the pending item. A long press enters edit mode, where
 * taps toggle check boxes and a static selection list follows the checked rows. A confirmed bulk
 * delete runs on a worker thread and posts each row removal back through a Handler. Rows whose
 * file is gone open a dialog that either redownloads the item or drops only its record; every
 * removal adds the item's URL to removedUrls and sends a broadcast.
 */
package com.tormetra.wbrowser.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tormetra.publiccode.SelectionCallback;
import com.tormetra.publiccode.view.LoadingDialog;
import com.tormetra.publiccode.view.CustomDialog;
import com.tormetra.wbrowser.BrowserApplication;
import com.tormetra.wbrowser.DownloadManagerActivity;
import com.tormetra.wbrowser.VideoFullScreenPlayActivity;
import com.tormetra.wbrowser.utils.FileTypeUtils;
import com.tormetra.wbrowser.utils.ConfigUtils;
import com.tormetra.wbrowser.utils.TimeUtils;
import com.tormetra.wbrowser.utils.FileUtils;
import com.tormetra.wbrowser.utils.ActivityUtils;
import com.tormetra.wbrowser.utils.LoginUtils;
import com.tormetra.wbrowser.view.dialog.ConfirmDialog;
import com.tormetra.wbrowser.webViewVideo.DownloadVideoUtil;
import com.media.cache.model.VideoTaskItem;
import com.media.cache.VideoCacheManager;
import com.tc.lib.core.DownloadService;
import com.tc.lib.entity.DownloadEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.adblockplus.libadblockplus.R;

import download.cache.data.db.CacheInitializer;

/**
 * Items are typed Object, and every branch treats anything that is not a DownloadEntity as a
 * VideoTaskItem, so the list must hold only these two types or the casts throw ClassCastException.
 */
public class BrowserDownloadAdapter extends RecyclerView.Adapter<BrowserDownloadAdapter.ItemViewHolder> {

    private final Context context;
    /**
     * Replaced by the constructor and by sortItems. The handler, deleteItem and the click
     * callbacks all index into it by adapter position.
     */
    private List<Object> items = new ArrayList<>();
    /**
     * Static, so one selection list is shared by every instance of this adapter and outlives any
     * single adapter. It holds the same objects as items, so removals rely on object equality.
     */
    private static final List<Object> selectedItems = new ArrayList<>();
    /**
     * URLs of downloads deleted, dropped or redownloaded through this adapter; they build up until
     * clearRemovedUrls empties the list.
     */
    private final List<String> removedUrls = new ArrayList<>();
    /**
     * When true, bound rows show their check boxes and taps toggle selection instead of opening
     * files; a long press or setEditMode sets it.
     */
    private boolean editMode;
    private DownloadService.Manager downloadManager;
    private CacheInitializer taskController;
    private SelectionCallback selectionListener;
    private ItemClickListener itemClickListener;
    /**
     * Starts as a bare Object, so getPendingItem never returns null before the first tap. The
     * listener is called before this is assigned, so a getPendingItem call made inside onItemClick
     * still returns the previous item.
     */
    private Object pendingItem = new Object();
    private LoadingDialog progressDialog;
    /**
     * A final int set from a constant, so it can serve as the case label in handleMessage.
     */
    private final int refreshWhat = 101;
    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that creates
     * the adapter. deleteAllItems relies on it to get list and view updates off its worker thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                // A position in obj takes that deleted row out of the list, here on the UI thread
                // that binds the rows. An empty message, sent once after a bulk delete, reloads the
                // whole list through the activity and closes the progress dialog. The context must
                // be a DownloadManagerActivity for the cast to hold.
                case refreshWhat:
                    if (null != msg.obj) {
                        // The (int) cast selects List.remove(int index); passing the Integer
                        // object would call remove(Object) and search for an element equal to it.
                        items.remove((int) msg.obj);
                        notifyItemRemoved((Integer) msg.obj);
                    } else {
                        ((DownloadManagerActivity) context).refreshList();
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }
                    }
                    break;
            }
        }
    };

    /**
     * The list reference is stored as given, so the caller's list and this adapter's rows are the
     * same object; the handler's removals change the caller's list as well.
     */
    public BrowserDownloadAdapter(Context context, List<Object> items, CacheInitializer taskController) {
        this.context = context;
        this.items = items;
        this.taskController = taskController;
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return items == null ? 0 : items.size();
    }

    /**
     * Returns the live static list itself, so callers see and can change the adapter's selection.
     */
    public List<Object> getSelectedItems() {
        return selectedItems;
    }

    /**
     * Turning edit mode off empties the shared selection but leaves each item's own select flag
     * unchanged and triggers no rebind; the rows change only on the next notify.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        if (!editMode) {
            selectedItems.clear();
        }
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * The download service's task controls, once it is bound; until then a finished download is
     * deleted without asking the service, which has no task of it.
     */
    public void setDownloadService(DownloadService.Manager downloadManager) {
        this.downloadManager = downloadManager;
    }

    @Override
    public void onBindViewHolder(@NonNull final ItemViewHolder holder, int position) {
        Object data = null;
        // A position past the end of the list leaves data null, and the holder keeps whatever it
        // showed before.
        if (items != null && items.size() > position) {
            data = items.get(position);
        }
        if (null == data) {
            return;
        }
        ///当前项的图标类型
        int iconRes = 0;
        if (data instanceof DownloadEntity) {
            final DownloadEntity entity = (DownloadEntity) data;
            holder.nameText.setText(entity.FileName);
            holder.badgeView.setVisibility(View.GONE);
            // Checked again on every bind, so a file removed outside the app shows as deleted the
            // next time its row is bound, and its action area is hidden.
            File localFile = getLocalFile(entity.FileName);
            if (null == localFile) {
                holder.statusText.setVisibility(View.VISIBLE);
                holder.actionLayout.setVisibility(View.GONE);
                holder.statusText.setText("已删除");
            } else {
                holder.statusText.setVisibility(View.GONE);
                holder.actionLayout.setVisibility(View.VISIBLE);
            }

            // The stored timestamp is divided by 1000 before formatting, with the remainder
            // dropped; 5999 becomes 5.
            holder.timeText.setText(TimeUtils.formatTime(entity.lastTimestamp / 1000));
            holder.dateText.setText(TimeUtils.formatDate(entity.lastTimestamp / 1000));

            holder.sizeText.setText(ActivityUtils.formatSize(entity.totalSize));
            // An APK takes its icon from the file itself, so iconRes stays 0 and the shared
            // setImageResource below is skipped. If localFile is null, getAbsolutePath throws and
            // the catch falls back to the generic APK icon.
            if (entity.FileName.endsWith(".apk")) {
                iconRes = 0;
                try {
                    holder.iconView.setImageDrawable(FileUtils.getApkIcon(context, localFile.getAbsolutePath()));
                } catch (Exception e) {
                    holder.iconView.setImageResource(R.drawable.browser_icon_apk);
                }
            } else if (entity.FileName.endsWith(".txt")) {
                iconRes = R.drawable.icon_txt;
            } else if (FileTypeUtils.isAudioFile(entity.FileName)) {
                iconRes = R.drawable.icon_music;
            } else if (FileTypeUtils.isVideoFile(entity.FileName)) {
                iconRes = R.drawable.icon_video;
            } else if (entity.FileName.endsWith(".rar")) {
                iconRes = R.drawable.rar_icon;
            } else if (entity.FileName.endsWith(".zip")) {
                iconRes = R.drawable.zip_icon;
            } else if (entity.FileName.endsWith(".pdf")) {
                iconRes = R.drawable.pdf_icon;
            } else if (entity.FileName.endsWith(".xls") || entity.FileName.endsWith(".xlsx")) {
                iconRes = R.drawable.excel_icon;
            } else if (entity.FileName.endsWith(".doc") || entity.FileName.endsWith(".docx")) {
                iconRes = R.drawable.word_icon;
            } else if (entity.FileName.endsWith(".ppt") || entity.FileName.endsWith(".pptx")) {
                iconRes = R.drawable.excel_icon_copy;
            } else {
                ///例如*.sh文件默认用这个
                iconRes = R.drawable.icon_other;
            }

            // Only the APK branch leaves iconRes at 0, and that branch has already set the icon.
            if (iconRes != 0) {
                holder.iconView.setImageResource(iconRes);
            }

            // A tap on the action area goes through onEntityClick, which acts only outside edit
            // mode.
            holder.actionLayout.setOnClickListener(v -> onEntityClick(holder, entity, position, v));

            holder.contentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Check-box visibility stands for edit mode as it was at the last bind, not
                    // the current editMode field.
                    if (holder.checkBox.getVisibility() == View.GONE) {
                        ///打开文件
                        File file = getLocalFile(entity.FileName);
                        if (null != file) {
                            FileUtils.openFile(context, file, entity);
                        } else {
                            showDeletedDialog(entity, position);
                        }
                    } else {
                        // Flips the box and the entity's own flag together, so a later rebind
                        // restores the same checked state from entity.isSelect().
                        boolean isChecked = !holder.checkBox.isChecked();
                        holder.checkBox.setChecked(isChecked);
                        entity.setSelect(isChecked);
                        if (!isChecked) {
                            selectedItems.remove(entity);
                        } else {
                            selectedItems.add(entity);
                        }
                        // selectionListener must be set before any edit-mode tap. The second
                        // argument compares counts only; with 3 rows and 3 selected it is true.
                        selectionListener.onSelectionChanged(selectedItems.size(), selectedItems.size() == items.size());
                    }
                }
            });
            // State 1004 shows as paused. For 1002 the text is replaced only once predownloadSize
            // is nonzero; with downloadSize 8000 and predownloadSize 6000, formatSpeed gets
            // 2000.
            switch (entity.state) {
                //已暂停
                case 1004:
                    holder.statusText.setText("已暂停");
                    break;
                //下载中
                case 1002:
                    if (entity.predownloadSize != 0) {
                        int remaining = entity.downloadSize - entity.predownloadSize;
                        holder.statusText.setText(ActivityUtils.formatSpeed(remaining));
                    }
                    break;
            }
            // The long press is handled even in edit mode, where onEntityLongClick does nothing;
            // returning true keeps a normal click from also firing.
            holder.contentLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    onEntityLongClick(entity, v);
                    return true;
                }
            });
            holder.checkBox.setVisibility(editMode ? View.VISIBLE : View.GONE);
            boolean isSelect = entity.isSelect();
            holder.checkBox.setChecked(isSelect);
            // Bind-time reconciliation: outside edit mode any bind empties the whole selection,
            // and in edit mode a row whose item is unselected is dropped from it.
            if (selectedItems.size() > 0) {
                if (!editMode) {
                    selectedItems.clear();
                } else {
                    ///某个不选中
                    if (!isSelect) {
                        selectedItems.remove(entity);
                    }
                }
            }
        } else {
            final VideoTaskItem item = (VideoTaskItem) data;
            holder.badgeView.setVisibility(View.GONE);
            // A cached copy is labelled with .m3u8 and a downloaded file with .mp4. When neither
            // exists, the bare name is shown along with the status text.
            if (null == DownloadVideoUtil.getCachedFile(item)) {
                ///还需要判断下载文件是否存在
                if (null == DownloadVideoUtil.getDownloadFile(item)) {
                    holder.statusText.setVisibility(View.VISIBLE);
                    holder.statusText.setText("已删除");
                    holder.nameText.setText(item.getFileName());
                } else {
                    holder.statusText.setVisibility(View.GONE);
                    holder.nameText.setText(item.getFileName() + ".mp4");
                }
            } else {
                holder.nameText.setText(item.getFileName() + ".m3u8");
                holder.statusText.setVisibility(View.GONE);
            }
            holder.timeText.setText(TimeUtils.formatTime(item.getDownloadTime() / 1000));
            holder.dateText.setText(TimeUtils.formatDate(item.getDownloadTime() / 1000));
            holder.sizeText.setText(ActivityUtils.formatSize(item.getDownloadSize()));


            // The URL is lower-cased and cut at the first '?'; a path ending in A.MP3?t=1 becomes
            // a.mp3 and gets the music icon.
            if (item.getUrl().toLowerCase().split("\\?")[0].endsWith(".mp3")) {
                holder.iconView.setImageResource(R.drawable.icon_music);
            } else {
                holder.iconView.setImageResource(R.drawable.icon_video);
            }
            // For videos, a tap on the content area plays the file or toggles selection, and a tap
            // on the action area goes to the item-click listener.
            holder.contentLayout.setOnClickListener(v -> onVideoItemClick(holder, item, position, v));
            holder.actionLayout.setOnClickListener(v -> onVideoCheckClick(holder, item, position, v));
            // Does the same as onEntityLongClick, but for a video task.
            holder.contentLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (!editMode) {
                        editMode = true;
                        item.setSelect(true);
                        selectedItems.add(item);
                        selectionListener.onEditStart();
                        selectionListener.onSelectionChanged(selectedItems.size(), selectedItems.size() == items.size());
                        notifyDataSetChanged();
                    }
                    return true;
                }
            });
            holder.checkBox.setVisibility(editMode ? View.VISIBLE : View.GONE);
            boolean isSelect = item.isSelect();
            holder.checkBox.setChecked(isSelect);
            if (selectedItems.size() > 0) {
                if (!editMode) {
                    selectedItems.clear();
                } else {
                    ///某个不选中
                    if (!isSelect) {
                        selectedItems.remove(item);
                    }
                }
            }
        }
    }

    /**
     * In edit mode a tap on the action area does nothing. Outside it, a present file reaches the
     * listener with false as its last argument, and a missing one opens the deleted-file dialog.
     */
    private void onEntityClick(@NonNull final ItemViewHolder holder, final DownloadEntity entity, final int position, View v) {
        if (holder.checkBox.getVisibility() == View.GONE) {
            if (null != getLocalFile(entity.FileName)) {
                itemClickListener.onItemClick(v, position, false);
                pendingItem = entity;
            } else {
                showDeletedDialog(entity, position);
            }
        }
    }

    /**
     * Called on every bind and tap, so the file's existence is checked afresh each time rather
     * than cached.
     */
    private File getLocalFile(String fileName) {
        // The path is basePath + subDir, then the download folder, then the file name. The method
        // returns null when nothing exists there.
        String path = LoginUtils.basePath + LoginUtils.subDir + File.separator + LoginUtils.downloadDir + File.separator + fileName;
        File localFile = new File(path);
        if (localFile.exists()) {
            return localFile;
        }
        return null;
    }

    /**
     * Acts only on the press that enters edit mode: it selects the pressed entity, calls
     * onEditStart and then the count callback, and rebinds every row so the check boxes appear.
     * selectionListener must already be set.
     */
    private void onEntityLongClick(DownloadEntity entity, View v) {
        if (!editMode) {
            editMode = true;
            entity.setSelect(true);
            selectedItems.add(entity);
            selectionListener.onEditStart();
            selectionListener.onSelectionChanged(selectedItems.size(), selectedItems.size() == items.size());
            notifyDataSetChanged();
        }
    }

    /**
     * Outside edit mode it plays the cached copy first and falls back to the downloaded file. If
     * neither exists, it shows the deleted-file dialog.
     */
    private void onVideoItemClick(@NonNull final ItemViewHolder holder, VideoTaskItem item, int position, View v) {
        if (holder.checkBox.getVisibility() == View.GONE) {
            File cacheFile = DownloadVideoUtil.getCachedFile(item);
            if (null != cacheFile) {
                VideoFullScreenPlayActivity.startPlay(context, item, cacheFile.getAbsolutePath());
            } else {
                ///实际路径去播放？
                File downloadFile = DownloadVideoUtil.getDownloadFile(item);
                if (null != downloadFile) {
                    VideoFullScreenPlayActivity.startPlay(context, item, downloadFile.getAbsolutePath());
                } else {
                    showDeletedDialog(item, position);
                }
            }
        } else {
            boolean isChecked = !holder.checkBox.isChecked();
            holder.checkBox.setChecked(isChecked);
            item.setSelect(isChecked);
            if (!isChecked) {
                selectedItems.remove(item);
            } else {
                selectedItems.add(item);
            }
            selectionListener.onSelectionChanged(selectedItems.size(), selectedItems.size() == items.size());
        }
    }

    /**
     * The listener's last argument is true when a cached copy exists and false when only the
     * downloaded file does; pendingItem is set after the call in both cases.
     */
    private void onVideoCheckClick(@NonNull final ItemViewHolder holder, VideoTaskItem item, int position, View v) {
        if (holder.checkBox.getVisibility() == View.GONE) {
            File cacheFile = DownloadVideoUtil.getCachedFile(item);
            if (null != cacheFile) {
                itemClickListener.onItemClick(v, position, true);
                pendingItem = item;
            } else {
                File downloadFile = DownloadVideoUtil.getDownloadFile(item);
                if (null != downloadFile) {
                    itemClickListener.onItemClick(v, position, false);
                    pendingItem = item;
                } else {
                    showDeletedDialog(item, position);
                }
            }
        }
    }

    /**
     * 删除单个
     */
    private void deleteItem(Object data, final int position) {
        try {
            if (data instanceof DownloadEntity) {
                final DownloadEntity entity = (DownloadEntity) data;
                ///防止此处引起误删
                if (!entity.isSelect()) {
                    return;
                }
                ///删除数据库
                if (downloadManager != null) {
                    downloadManager.getHelper().deleteEntity(entity, context);
                }
                taskController.removeDownload(entity);
                ///删除文件
                String filePath = LoginUtils.basePath + LoginUtils.subDir + File.separator + LoginUtils.downloadDir + File.separator;
                FileUtils.deleteFile(filePath, entity.FileName);
                FileUtils.deleteFile(BrowserApplication.savedPath + LoginUtils.cacheDir, entity.FileName);

                // The handler removes the entry on the UI thread; the worker walks from the end, so
                // the entries it has still to read keep their indices.
                Message msg = handler.obtainMessage();
                msg.what = refreshWhat;
                msg.obj = position;
                handler.sendMessage(msg);
                removedUrls.add(entity.Url);
                ConfigUtils.setRefreshFlag(context, false);

                Intent intent = new Intent();
                intent.setAction("refresh_notice");
                context.sendBroadcast(intent);
                // A static flag on the activity, set only after the row removal has been queued.
                DownloadManagerActivity.needRefresh = true;
            } else {
                ///删除视频任务以及缓存
                final VideoTaskItem item = (VideoTaskItem) data;
                ///防止此处引起误删
                if (!item.isSelect()) {
                    return;
                }
                // The task record is removed first and then its cache entry; no removal message is
                // sent if either throws.
                taskController.removeVideoTask(item);
                VideoCacheManager.getInstance().removeCache(item);

                Message msg = handler.obtainMessage();
                msg.what = refreshWhat;
                msg.obj = position;
                handler.sendMessage(msg);

                removedUrls.add(item.getUrl());
                ConfigUtils.setRefreshFlag(context, false);

                Intent intent = new Intent();
                intent.setAction("refresh_notice");
                context.sendBroadcast(intent);
                DownloadManagerActivity.needRefresh = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除全部选中项
     */
    private void deleteAllItems() {
        // Walks from the last row down. With 3 rows where rows 0 and 2 are selected, it queues
        // removal of 2, skips 1, then queues removal of 0; the handler removes them in that order,
        // so each index is still valid. The final empty message is queued on the same handler
        // after every removal message, so the full reload and the dialog dismissal run last.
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

                ///刷新界面
                handler.sendEmptyMessage(refreshWhat);
            }
        }.start();
    }

    /**
     * Nothing happens when the selection is empty. Cancel and close do nothing and keep the
     * selection; confirm shows the progress dialog before the worker starts, so the handler's
     * final message has a dialog to dismiss.
     */
    public void showDeleteConfirm() {
        if (selectedItems.size() > 0) {
            ConfirmDialog dialog = new ConfirmDialog(context, new ConfirmDialog.ConfirmCallback() {
                @Override
                public void close() {
                }

                @Override
                public void onCancel() {
                }

                @Override
                public void onConfirm() {

                    try {
                        showProgressDialog();
                        deleteAllItems();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, R.style.MyDialogStyle);
            dialog.setMessage(context.getString(R.string.sure_to_exit_browser));
            dialog.setNegativeButton("取消");
            dialog.setPositiveButton("确认");
            dialog.setCancelable(true);
            dialog.show();
            dialog.initView();
        }
    }

    /**
     * Overwrites any earlier dialog reference; the handler dismisses the one stored here and sets
     * the field back to null.
     */
    private void showProgressDialog() {
        LoadingDialog.Builder builder = new LoadingDialog.Builder(context);
        builder.setType(7);
        progressDialog = builder.create();
        progressDialog.show();
    }

    /**
     * The only place removedUrls is emptied.
     */
    public void clearRemovedUrls() {
        removedUrls.clear();
    }

    /**
     * timeText is found by tv_date and dateText by tv_time, so formatTime output goes to the view
     * with id tv_date.
     */
    static class ItemViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout contentLayout;
        ImageView iconView;
        LinearLayout actionLayout;
        TextView nameText;
        TextView timeText;
        TextView sizeText;
        TextView dateText;
        TextView statusText;
        ImageView badgeView;
        CheckBox checkBox;

        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            contentLayout = itemView.findViewById(R.id.container);
            iconView = itemView.findViewById(R.id.iv_icon);
            actionLayout = itemView.findViewById(R.id.ll_reopen);
            nameText = itemView.findViewById(R.id.tv_title);
            sizeText = itemView.findViewById(R.id.tv_size);
            timeText = itemView.findViewById(R.id.tv_date);
            dateText = itemView.findViewById(R.id.tv_time);
            statusText = itemView.findViewById(R.id.tv_reopen);
            badgeView = itemView.findViewById(R.id.iv_badge);
            checkBox = itemView.findViewById(R.id.checkbox);
        }
    }

    /**
     * Needed before any long press or edit-mode tap, since those callbacks call it without a null
     * check.
     */
    public void setSelectionListener(SelectionCallback listener) {
        this.selectionListener = listener;
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with a null parent, so the layout_ attributes of the XML root are not applied
        // and RecyclerView gives the row its default layout params.
        View view = LayoutInflater.from(context).inflate(R.layout.item_file, null);
        return new ItemViewHolder(view);
    }

    /**
     * Returns true at the first missing file. For a video only the cached copy is checked, not the
     * downloaded file. A null list or a failed cast is caught, and the method then returns false.
     */
    public boolean hasMissingFiles() {
        boolean result = false;
        try {
            ///判断是否有文件已被手动删除
            for (Object data : items) {
                if (data instanceof DownloadEntity) {
                    final DownloadEntity entity = (DownloadEntity) data;
                    if (null == getLocalFile(entity.FileName)) {
                        return true;
                    }
                } else {
                    final VideoTaskItem item = (VideoTaskItem) data;
                    if (null == DownloadVideoUtil.getCachedFile(item)) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Not cancelable, so it closes only through the cancel icon or the redownload and delete
     * actions, which dismiss it on success.
     */
    private void showDeletedDialog(Object data, int position) {
        CustomDialog dialog = new CustomDialog(context, R.style.MyDialogStyle);
        dialog.setCancelable(false);
        dialog.show();
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setContentView(R.layout.layout_delete_confirm);
        ImageView imgCancel = window.findViewById(R.id.img_cancel);
        TextView tvConfirm = window.findViewById(R.id.tv_confirm);
        tvConfirm.setText("文件已删除");
        TextView tvRedownload = window.findViewById(R.id.tv_bykh);
        tvRedownload.setText("重新下载");
        TextView tvDelete = window.findViewById(R.id.tv_deposit);
        tvDelete.setText("删除");

        imgCancel.setOnClickListener(v -> dialog.dismiss());
        tvRedownload.setOnClickListener(v -> redownloadItem(data, position, dialog, v));

        tvDelete.setOnClickListener(v -> deleteRecord(data, position, dialog, v));
    }

    /**
     * 仅删除记录
     */
    private void deleteRecord(Object data, int position, CustomDialog dialog, View v) {
        try {
            if (data instanceof DownloadEntity) {
                final DownloadEntity entity = (DownloadEntity) data;
                ///删除数据库记录
                if (downloadManager != null) {
                    downloadManager.getHelper().deleteEntity(entity, context);
                }
                taskController.removeDownload(entity);
                removedUrls.add(entity.Url);
            } else {
                final VideoTaskItem item = (VideoTaskItem) data;
                removedUrls.add(item.getUrl());
                VideoCacheManager.getInstance().removeCache(item);
                taskController.removeVideoTask(item);
            }
            removeItem(position);
            ConfigUtils.setRefreshFlag(context, false);
            dialog.dismiss();

            Intent intent = new Intent();
            intent.setAction("refresh_notice");
            context.sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every exception is ignored here, including a failed cast when the context is not a
     * DownloadManagerActivity; the row removal still happens before the cast.
     */
    private void removeItem(int position) {
        try {
            items.remove(position);
            if (position >= 0) {
                notifyItemRemoved(position);
            } else {
                notifyDataSetChanged();
            }
            ((DownloadManagerActivity) context).refreshList();
        } catch (Exception e) {
        }
    }

    /**
     * 重新下载
     */
    private void redownloadItem(Object data, int position, CustomDialog dialog, View v) {
        try {
            if (data instanceof DownloadEntity) {
                final DownloadEntity entity = (DownloadEntity) data;
                ///通知重新下载并删除数据库记录
                Intent intent = new Intent("download_file_redownload_wbrowser");
                intent.putExtra("downloadEntity", entity);
                context.sendBroadcast(intent);

                if (downloadManager != null) {
                    downloadManager.getHelper().deleteEntity(entity, context);
                }
                taskController.removeDownload(entity);
                removedUrls.add(entity.Url);
            } else {
                ///删除缓存以及缓存文件
                final VideoTaskItem item = (VideoTaskItem) data;
                removedUrls.add(item.getUrl());
                VideoCacheManager.getInstance().removeCache(item);
                // Both the cache entry and its file are removed, the video is cached afresh, and
                // the broadcast with type 3 follows.
                VideoCacheManager.getInstance().deleteCacheFile(item);
                VideoCacheManager.getInstance().startTask(item);

                Intent intent = new Intent("cy.browser.core.controller.sendbroadrefreshui");
                intent.putExtra("type", 3);
                context.sendBroadcast(intent);
            }
            removeItem(position);
            ConfigUtils.setRefreshFlag(context, false);
            dialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 进行排序
     */
    public void sortItems(List<Object> downLoadList) {
        Collections.sort(downLoadList, new Comparator<Object>() {
            @Override
            public int compare(Object left, Object right) {
                long leftTime = 0;
                long rightTime = 0;
                if (left instanceof DownloadEntity) {
                    leftTime = ((DownloadEntity) left).lastTimestamp;
                } else {
                    leftTime = ((VideoTaskItem) left).getDownloadTime();
                }
                if (right instanceof DownloadEntity) {
                    rightTime = ((DownloadEntity) right).lastTimestamp;
                } else {
                    rightTime = ((VideoTaskItem) right).getDownloadTime();
                }
                return Long.compare(rightTime, leftTime);
            }
        });
        this.items = downLoadList;
        notifyDataSetChanged();
    }

    /**
     * Selects everything unless the counts already match, in which case it clears everything. With
     * 2 of 5 selected, all 5 become selected and it returns true; with 5 of 5, or an empty list,
     * it deselects and returns false. selectionListener is not called.
     */
    public boolean toggleSelectAll() {
        boolean selectAll = selectedItems.size() != items.size();
        selectedItems.clear();
        if (selectAll) {
            // 把所有的状态设置为选中
            for (Object item : items) {
                if (item instanceof DownloadEntity) {
                    ((DownloadEntity) item).setSelect(true);
                    selectedItems.add(item);
                } else {
                    ((VideoTaskItem) item).setSelect(true);
                    selectedItems.add(item);
                }
            }
        } else {
            for (Object item : items) {
                if (item instanceof DownloadEntity) {
                    ///取消选择
                    ((DownloadEntity) item).setSelect(false);
                } else {
                    ((VideoTaskItem) item).setSelect(false);
                }
            }
        }

        notifyDataSetChanged();
        return selectAll;
    }

    /**
     * Returns the item from the last action-area tap that reached the listener, or the placeholder
     * Object if there has been none.
     */
    public Object getPendingItem() {
        return pendingItem;
    }
}
