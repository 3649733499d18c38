/*
 * Lists finished downloads from a DownloadEntity list, showing an icon, name, size and version
 * with an action button that either opens the installed app or starts install handling. Removing
 * an item, through the long-press confirm or the missing-file dialog, goes through the download
 * manager of a DownloadService binder and then drops the row from the list. The binder is supplied
 * after construction by setDownloadServiceBinder, and the list can be swapped through setData;
 * both are read at click time.
 */
package com.tormetra.wbrowser.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import download.cache.data.db.CacheInitializer;
import sdk.download.base.config.DownloadCenter;
import sdk.download.base.config.DownloadPaths;

import com.tormetra.wbrowser.BrowserApplication;
import com.tormetra.wbrowser.utils.AppFlags;
import com.tormetra.wbrowser.utils.AppUtils;
import com.tormetra.wbrowser.utils.FileUtils;
import com.tormetra.wbrowser.utils.ThreadPool;
import com.tormetra.wbrowser.view.dialog.ConfirmDialog;
import com.tc.lib.core.DownloadService;
import com.tc.lib.entity.DownloadEntity;

import java.io.File;
import java.util.List;

import org.adblockplus.libadblockplus.R;

public class DownloadedAdapter extends BaseAdapter {

    /**
     * The list is held by reference, so rows removed here are removed from the caller's list too.
     */
    List <DownloadEntity> mdownloadedList;
    Context mContext;
    /**
     * Stays null until setDownloadServiceBinder runs; both dialog buttons, the long-press confirm
     * and getCurrentDownNum go through it.
     */
    DownloadService.DownloadBinder binder;
    private CacheInitializer mDownloadDao;
    private final static int OPENFILENAME = 100;

    public DownloadedAdapter(Context context, List<DownloadEntity> downloadedList, CacheInitializer downloadDao) {
        mContext = context;
        mdownloadedList = downloadedList;
        mDownloadDao = downloadDao;
    }

    /**
     * Counts how many entries returned by getDownloads(2) the download manager currently reports
     * as downloading; the re-download button compares this with its limit of five. An empty list
     * gives 0.
     */
    private int getCurrentDownNum(){
        int sum = 0;
        List<DownloadEntity> downloadingList = mDownloadDao.getDownloads(2);
        for (int i = 0; i < downloadingList.size(); i++) {
            if(binder.getDownloadManager().isDownloading(downloadingList.get(i))){
                sum++;
            }
        }
        return sum;
    }

    private void openFile(final DownloadEntity entity, final File file, final String packgeName) {
        ThreadPool.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                Bundle bundle = new Bundle();
                bundle.putSerializable("entity",entity);
            }
        });
    }

    /**
     * Reports whether packageName is installed by asking PackageManager for its info: a
     * NameNotFoundException means not installed, and any successful lookup means installed.
     */
    public static boolean isAppInstalled(Context context, String packageName) {

        final PackageManager pm = context.getPackageManager();
        boolean installed = false;
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    private void showDeleteDialog(final DownloadEntity entity, final int position) {
        // The cast throws ClassCastException unless the adapter was built with an Activity
        // context.
        AlertDialog.Builder builder = new AlertDialog.Builder((Activity)mContext);
        builder.setCancelable(false);
        final AlertDialog dialog = builder.create();
        dialog.show();
        // The custom layout is put on the window only after show(), because showing the
        // AlertDialog installs its own content first; the views below can only be found once this
        // layout is in place.
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setContentView(R.layout.downloaded_redownload_dialog);
        TextView tvTitle = window.findViewById(R.id.tv_notify_title);
        tvTitle.setText("文件已删除");
        TextView btnRedown = window.findViewById(R.id.btn_redownload);
        btnRedown.setText("重新下载");
        TextView btnDelete = window.findViewById(R.id.btn_delete);
        btnDelete.setText("删除");
        btnRedown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Example: with five entries already downloading, sum is 5, the toast appears and
                // nothing is broadcast or removed; with four, the re-download goes ahead.
                int sum = getCurrentDownNum();
                if (sum >= 5) {
                    Toast.makeText(mContext, "最多同时下载5个游戏", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The re-download is handed off by a broadcast carrying the entity; the old record
                // and row are then removed so the item no longer shows as finished.
                Intent redownload_intent = new Intent("download_file_redownload_wbrowser");
                redownload_intent.putExtra("downloadEntity", entity);
                mContext.sendBroadcast(redownload_intent);
                binder.getDownloadManager().removeDownload(entity, mContext);
                // position is the one captured when the row was bound; notifyDataSetChanged then
                // rebinds every row so later clicks see fresh positions.
                mdownloadedList.remove(position);
                notifyDataSetChanged();
                dialog.cancel();
            }
        });

        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                binder.getDownloadManager().removeDownload(entity,mContext);
                mdownloadedList.remove(position);
                notifyDataSetChanged();
                dialog.cancel();
            }
        });
    }

    @Override
    public int getCount() {
        return mdownloadedList.size();
    }

    @Override
    public Object getItem(int position) {
        return mdownloadedList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        DownloadedViewHolder holder;
        if (convertView == null) {
            holder = new DownloadedViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.download_history_item, null);
            holder.thumbnail = convertView.findViewById(R.id.iv_downloaded_thumb);
            holder.nameText = convertView.findViewById(R.id.tv_downloaded_name);
            holder.versionText= convertView.findViewById(R.id.tv_downloaded_version);
            holder.sizeText = convertView.findViewById(R.id.tv_downloaded_size);
            holder.actionButton = convertView.findViewById(R.id.btn_download);
            holder.container = convertView.findViewById(R.id.layout_author);
            holder.progressText = convertView.findViewById(R.id.tv_down_percentage);
            holder.speedText = convertView.findViewById(R.id.tv_down_speed);
            convertView.setTag(holder);
        } else {
            holder = (DownloadedViewHolder) convertView.getTag();
        }
        final DownloadEntity entity = mdownloadedList.get(position);
        // APK icons are looked up first in the app's download directory, then under the saved
        // path's cache folder, falling back to a generic APK icon when neither file yields one;
        // any other file type gets a generic icon.
        if (entity.FileName.endsWith(".apk")) {
            Drawable downloadDirIcon = FileUtils.getApkIcon(mContext, AppFlags.storageRoot + AppFlags.appDir +
                    File.separator + AppFlags.downloadDir + File.separator + entity.FileName);
            Drawable savedDirIcon = FileUtils.getApkIcon(mContext, BrowserApplication.savedPath + AppFlags.cachePath + entity.FileName);
            if (downloadDirIcon != null) {
                holder.thumbnail.setImageDrawable(downloadDirIcon);
            } else if (savedDirIcon != null){
                holder.thumbnail.setImageDrawable(savedDirIcon);
            } else {
                holder.thumbnail.setImageResource(R.drawable.icon_apk);
            }
        } else {
            holder.thumbnail.setImageResource(R.drawable.icon_other);
        }

        String name = entity.getGameName();
        // Rows with no game name fall back to the file name.
        if (name == null || name.isEmpty()) {
            name = entity.FileName;
        }
        holder.nameText.setText(name);
        holder.sizeText.setText("大小："+FileUtils.formatFileSize(entity.totalSize));
        holder.versionText.setText("版本:"+entity.versionName);
        // The button's text, colours, background and listener are all reassigned in both branches,
        // so a recycled row never keeps the other state.
        if (AppUtils.isAppInstalled(mContext,entity.packgeName)){
            holder.actionButton.setText("打开");
            ColorStateList defaultColor = mContext.getResources().getColorStateList(R.color.download_open_text);
            if (defaultColor != null) {
                holder.actionButton.setTextColor(defaultColor);
            }
            holder.actionButton.setBackgroundResource(R.drawable.button_selector);
            holder.actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtils.launchApp(mContext,entity.packgeName);
                }
            });

        } else {
            holder.actionButton.setText("安装");
            ColorStateList defaultColor = mContext.getResources().getColorStateList(R.color.color_11ba5f);
            if (defaultColor != null) {
                holder.actionButton.setTextColor(defaultColor);
            }
            holder.actionButton.setBackgroundResource(R.drawable.download_install_selector);
            holder.actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The file is searched for under the download library's root plus the
                    // configured package name, then under its configured storage path; only when
                    // it is in neither place does the missing-file dialog appear.
                    String path = DownloadPaths.rootPath + DownloadPaths.baseDir + File.separator + DownloadCenter.getInstance().getConfig().getPackageName() + File.separator;
                    String storagePath = DownloadCenter.getInstance().getConfig().getStoragePath() ;
                    File packageFile = new File(path + entity.FileName);
                    File storageFile = new File(storagePath + entity.FileName);
                    if (packageFile.exists()){
                        entity.FileName.endsWith(".zip");
                        ThreadPool.getInstance().getExecutor().execute(new Runnable() {
                            @Override
                            public void run() {
                            }
                        });
                    }else if(storageFile.exists()){
                        entity.FileName.endsWith(".zip");
                        ThreadPool.getInstance().getExecutor().execute(new Runnable() {
                            @Override
                            public void run() {
                            }
                        });
                    }else{
                        showDeleteDialog(entity, position);
                    }
                }
            });
        }
        // Long-press asks for confirmation and then removes the download and its row in the same
        // way the delete button does; returning true keeps the long-press from also acting as a
        // click.
        holder.container.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ConfirmDialog dialog = new ConfirmDialog(mContext, new ConfirmDialog.ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        binder.getDownloadManager().removeDownload(entity, mContext);
                        mdownloadedList.remove(position);
                        notifyDataSetChanged();
                    }

                    @Override
                    public void close() {

                    }

                    @Override
                    public void onCancel() {

                    }
                }, R.style.ConfirmDialogStyle);

                dialog.setTitle(mContext.getString(R.string.text_delete_item));
                dialog.setNegativeButton("取消");
                dialog.setPositiveButton("确认");
                dialog.setCancelable(true);
                dialog.show();
                dialog.initView();
                return true;
            }
        });
        // These rows are finished downloads, so the progress and speed views of the item layout
        // are hidden on every bind.
        holder.progressText.setVisibility(View.GONE);
        holder.speedText.setVisibility(View.GONE);
        return convertView;
    }

    /**
     * Replaces the list reference rather than copying it and redraws; later removals act on this
     * new list.
     */
    public void setData(List<DownloadEntity> data) {
        mdownloadedList = data;
        notifyDataSetChanged();
    }

    public void setDownloadServiceBinder(DownloadService.DownloadBinder binder) {
        this.binder = binder;
    }

    class DownloadedViewHolder {
        ImageView thumbnail;
        TextView nameText;
        TextView versionText;
        TextView progressText;
        TextView speedText;
        RelativeLayout container;
        TextView sizeText;
        Button actionButton;
    }

    public void onBackPressed() {

    }
}
