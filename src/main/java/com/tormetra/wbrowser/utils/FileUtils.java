/*
 * File helpers for downloads. They check files and folders, check free space before a download,
 * format sizes, read the icon and label of an APK file, open a downloaded file or APK with a view
 * intent, and save page snapshots as site icons. openFile and installApk share openWith, which
 * shows a toast instead of throwing when no app takes the intent. apkInfo has to point the parsed
 * info at the archive before the icon or label can load.
 */
package com.tormetra.wbrowser.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.tc.lib.entity.DownloadEntity;
import com.tormetra.wbrowser.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Locale;

/**
 * 文件工具。
 */
public class FileUtils {
    /** Below this much free space a new download is refused. */
    private static final long MIN_FREE_SPACE = 10L * 1024 * 1024;
    private static final String APK_MIME = "application/vnd.android.package-archive";

    public static boolean exists(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    public static boolean createDir(String path) {
        File dir = new File(path);
        // True when the folder already exists or is created; false when a file of that name is in
        // the way or creation fails.
        return dir.isDirectory() || dir.mkdirs();
    }

    /** Deletes dir/name; dir may end with a separator or not. */
    public static boolean deleteFile(String dir, String name) {
        if (dir == null || TextUtils.isEmpty(name)) {
            return false;
        }
        File file = new File(dir, name);
        // isFile keeps folders from being deleted, and a missing file returns false.
        return file.isFile() && file.delete();
    }

    /** Whether external storage is mounted and writable. */
    public static boolean isStorageAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** Whether the download storage has room for a new download. */
    public static boolean hasEnoughSpace() {
        File dir = new File(AppFlags.storageRoot);
        // Walks up to the nearest existing ancestor, because getUsableSpace returns 0 for a path
        // that does not exist.
        while (dir != null && !dir.exists()) {
            dir = dir.getParentFile();
        }
        // Free space must be strictly more than 10 MB, so exactly 10,485,760 free bytes is
        // refused.
        return dir != null && dir.getUsableSpace() > MIN_FREE_SPACE;
    }

    /** "512B", "1.50KB", "3.25MB", "1.20GB". */
    public static String formatFileSize(long size) {
        // Each step divides by 1024 and keeps two decimals: 1536 gives "1.50KB", and 1,048,575
        // rounds to "1024.00KB".
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024L * 1024) {
            // Locale.US keeps the decimal point a dot, whatever the device locale.
            return String.format(Locale.US, "%.2fKB", size / 1024d);
        } else if (size < 1024L * 1024 * 1024) {
            return String.format(Locale.US, "%.2fMB", size / (1024d * 1024));
        }
        return String.format(Locale.US, "%.2fGB", size / (1024d * 1024 * 1024));
    }

    private static ApplicationInfo apkInfo(Context context, String path) {
        // Returns null when the file is not an APK the package manager can parse.
        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(path, 0);
        if (info == null || info.applicationInfo == null) {
            return null;
        }
        // The archive's resources load only when the info points at the file itself.
        info.applicationInfo.sourceDir = path;
        info.applicationInfo.publicSourceDir = path;
        return info.applicationInfo;
    }

    /** The icon of the APK at path; null when it is no readable APK. */
    public static Drawable getApkIcon(Context context, String path) {
        ApplicationInfo info = apkInfo(context, path);
        return info == null ? null : info.loadIcon(context.getPackageManager());
    }

    /** The app name of the APK at path; null when it is no readable APK. */
    public static String getApkLabel(Context context, String path) {
        ApplicationInfo info = apkInfo(context, path);
        return info == null ? null : info.loadLabel(context.getPackageManager()).toString();
    }

    public static void installApk(Context context, File file) {
        openWith(context, file, APK_MIME);
    }

    /** Opens a downloaded file in the app that handles its type; APKs go to the installer. */
    public static void openFile(Context context, File file, DownloadEntity entity) {
        // The stored file name decides the type, because the file on disk may have a different
        // name; the file's own name is used when the entity has none.
        String name = entity != null && !TextUtils.isEmpty(entity.FileName) ? entity.FileName : file.getName();
        String extension = FileTypeUtils.extension(name);
        // APKs always get the installer's MIME type, whatever the MIME map would return.
        String mime = "apk".equals(extension) ? APK_MIME
                : MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        openWith(context, file, mime == null ? "*/*" : mime);
    }

    private static void openWith(Context context, File file, String mime) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets a context that is not an activity start the intent.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(Uri.fromFile(file), mime);
        try {
            context.startActivity(intent);
        } catch (RuntimeException e) {
            // No app for the type, or the platform refuses a file:// URI.
            Toast.makeText(context, R.string.utils_open_failed, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Saves a page snapshot as the site's icon, app_icons/<host>.png in the app's data folder,
     * where the bookmark and history lists look icons up.
     */
    public static void saveSnapshot(Context context, String host, Bitmap bitmap) {
        if (TextUtils.isEmpty(host) || bitmap == null) {
            return;
        }
        // getDir creates the folder when needed and adds an "app_" prefix, which gives app_icons.
        File file = new File(context.getDir("icons", Context.MODE_PRIVATE), host + ".png");
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 changes nothing, and an existing icon for
            // the same host is overwritten.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
