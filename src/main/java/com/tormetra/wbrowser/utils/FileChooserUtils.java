/*
 * Turns the result of a file chooser or a camera capture into a local file path for upload.
 * getFilePath takes the URI from the chooser result or from the camera intent's output. A file URI
 * is returned as its path. For a content URI it first asks the resolver for a DATA column path,
 * and when that path is missing or not on disk it falls back to copyToCache. Any other scheme, and
 * every failure, gives null.
 */
package com.tormetra.wbrowser.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件选择结果转路径。
 */
public class FileChooserUtils {

    /**
     * The local path of what the chooser returned: the picked item in data, else the file the
     * camera intent wrote (its EXTRA_OUTPUT). Content without a path is copied to the cache folder.
     * null when there is nothing.
     */
    public static String getFilePath(Context context, Intent cameraIntent, Intent data) {
        Uri uri = data != null ? data.getData() : null;
        if (uri == null && cameraIntent != null) {
            // When data carries no URI, the output URI that the camera intent was started with is
            // used.
            uri = cameraIntent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        }
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return null;
        }
        String path = queryPath(context, uri);
        // The DATA column can hold a path that no longer exists, so the path is checked on disk
        // before it is returned.
        if (path != null && new File(path).exists()) {
            return path;
        }
        return copyToCache(context, uri);
    }

    private static String queryPath(Context context, Uri uri) {
        try (Cursor cursor = context.getContentResolver().query(uri,
                new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                // getColumnIndex gives -1 when the provider has no such column.
                return index >= 0 ? cursor.getString(index) : null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static String copyToCache(Context context, Uri uri) {
        String name = "upload";
        try (Cursor cursor = context.getContentResolver().query(uri,
                new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            // Only the last segment of the display name is kept, so a name containing separators
            // still lands directly in the cache folder. Without a name the file is called
            // "upload".
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) {
                name = new File(cursor.getString(0)).getName();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A second pick with the same display name overwrites the earlier copy in the cache
        // folder.
        File file = new File(context.getCacheDir(), name);
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            if (in == null) {
                return null;
            }
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return file.getPath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
