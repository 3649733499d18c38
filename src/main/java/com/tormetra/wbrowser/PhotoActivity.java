/*
 * loadPhotos fills the photos list once in onCreate, before the adapter is attached. The grid, the
 * tap handler and the empty view all read that same list, so files saved while the screen is open
 * appear only the next time it opens. largeView is a single full-size ImageView laid over the
 * grid: a grid tap loads a file into it and shows it, and both a tap on it and back hide it again.
 * Back therefore leaves the screen only when no picture is open.
 */
package com.tormetra.wbrowser;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormetra.wbrowser.utils.AppFlags;
import com.tormetra.wbrowser.utils.AppUtils;
import com.tormetra.wbrowser.utils.FileTypeUtils;
import com.tormetra.wbrowser.utils.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 图片。
 * The pictures saved from web pages (the context menu's "save image" puts them in the download
 * folder), newest first; a tap shows one at full size, a tap on it or back returns to the grid.
 */
public class PhotoActivity extends Activity implements View.OnClickListener {

    private ImageView largeView;
    /**
     * Filled only by loadPhotos and sorted newest first; list positions are grid positions.
     */
    private final List<File> photos = new ArrayList<File>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo);
        ((TextView) findViewById(R.id.menu_title)).setText(R.string.menu_photo_title);
        findViewById(R.id.menu_back).setOnClickListener(this);
        largeView = findViewById(R.id.photo_large);
        largeView.setOnClickListener(this);
        loadPhotos();
        GridView gridView = findViewById(R.id.photo_grid);
        gridView.setAdapter(new PhotoAdapter());
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ImageLoader.loadFile(PhotoActivity.this, largeView, photos.get(position));
                largeView.setVisibility(View.VISIBLE);
            }
        });
        gridView.setVisibility(photos.isEmpty() ? View.GONE : View.VISIBLE);
        findViewById(R.id.photo_empty).setVisibility(photos.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void loadPhotos() {
        File[] files = new File(AppFlags.storageRoot + AppFlags.appDir + File.separator + AppFlags.downloadDir).listFiles();
        // listFiles gives null when the folder is missing or unreadable; the list then stays empty
        // and the empty message shows.
        if (files == null) {
            return;
        }
        for (File file : files) {
            // Only regular files whose names FileTypeUtils accepts as images are kept; subfolders
            // are skipped.
            if (file.isFile() && FileTypeUtils.isImageFile(file.getName())) {
                photos.add(file);
            }
        }
        Collections.sort(photos, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                // Comparing b before a sorts by descending modification time; for example, files
                // changed at 200 and 100 are listed as 200, then 100.
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.menu_back) {
            finish();
        } else if (v.getId() == R.id.photo_large) {
            largeView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes the open picture first, and a second back leaves the screen.
        if (largeView.getVisibility() == View.VISIBLE) {
            largeView.setVisibility(View.GONE);
            return;
        }
        super.onBackPressed();
    }

    private class PhotoAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return photos.size();
        }

        @Override
        public Object getItem(int position) {
            return photos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Cells are plain ImageViews, so a recycled view can be cast and reused; a new one is
            // built only when none is given.
            ImageView imageView = (ImageView) convertView;
            if (imageView == null) {
                imageView = new ImageView(PhotoActivity.this);
                // The height is fixed at 110 dp converted to pixels and the width fills the grid
                // column; CENTER_CROP fills the cell while keeping the picture's proportions.
                imageView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppUtils.dp2px(110)));
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
            ImageLoader.loadFile(PhotoActivity.this, imageView, photos.get(position));
            return imageView;
        }
    }
}
