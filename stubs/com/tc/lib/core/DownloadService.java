// Stand-in for the download library's service (com.tc.lib): hosts the downloads, hands out the binder
// with its Manager, and runs in the foreground while files download.
package com.tc.lib.core;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import com.tc.lib.entity.DownloadEntity;

public class DownloadService extends Service {

    private static final String CHANNEL_ID = "download";
    private static final int NOTIFICATION_ID = 0x7c11b;

    private DownloadBinder binder;

    @Override
    public void onCreate() {
        super.onCreate();
        DownloadManager manager = DownloadManager.get(this);
        binder = new DownloadBinder(manager);
        // Out of the foreground once nothing downloads; still there while bound.
        manager.setIdleCallback(() -> {
            if (!manager.isRunning()) {
                stopForeground(true);
                stopSelf();
            }
        });
    }

    @Override
    public void onDestroy() {
        DownloadManager.get(this).setIdleCallback(null);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /** Started with startForegroundService from API 26, so it must go to the foreground here. */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getApplicationInfo().loadLabel(getPackageManager()), NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        builder.setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle(getApplicationInfo().loadLabel(getPackageManager()));
        startForeground(NOTIFICATION_ID, builder.build());
        return START_NOT_STICKY;
    }

    public static class DownloadBinder extends Binder {
        private final DownloadManager downloadManager;
        private final Manager manager;

        DownloadBinder(DownloadManager downloadManager) {
            this.downloadManager = downloadManager;
            this.manager = new Manager(downloadManager);
        }

        public Manager getManager() {
            return manager;
        }

        public DownloadManager getDownloadManager() {
            return downloadManager;
        }
    }

    /** The task controls the app calls through the binder; the xxxTask and xxxDownload names do the same. */
    public static class Manager {
        private final DownloadManager downloads;

        Manager(DownloadManager downloads) {
            this.downloads = downloads;
        }

        public void addTask(DownloadEntity entity, Context context) {
            downloads.add(entity);
        }

        public void startDownload(DownloadEntity entity, Context context) {
            downloads.add(entity);
        }

        public void pauseTask(DownloadEntity entity, Context context) {
            downloads.pause(entity);
        }

        public void pauseDownload(DownloadEntity entity, Context context) {
            downloads.pause(entity);
        }

        public void resumeTask(DownloadEntity entity, Context context) {
            downloads.add(entity);
        }

        public void resumeDownload(DownloadEntity entity, Context context) {
            downloads.add(entity);
        }

        public void removeTask(DownloadEntity entity, Context context) {
            downloads.remove(entity);
        }

        public void deleteDownload(DownloadEntity entity, Context context) {
            downloads.remove(entity);
        }

        public boolean containsTask(DownloadEntity entity) {
            return downloads.contains(entity);
        }

        public boolean isRunning() {
            return downloads.isRunning();
        }

        public DownloadManager getHelper() {
            return downloads;
        }
    }
}
