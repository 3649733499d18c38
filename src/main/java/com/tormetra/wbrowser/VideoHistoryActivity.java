/*
 * Shows the saved video history as a list, opens a chosen entry's page in BrowserActivity, and can
 * wipe the whole history after confirmation. onCreate wires the title bar, the clear button and
 * the RecyclerView. It then loads every record through VideoHistoryDao at once and shows or hides
 * the empty placeholder by the list size. Tapping an item starts the browser with that entry's
 * page URL and closes this screen. Clearing deletes each shown record by page URL, then empties
 * the adapter and shows the placeholder; historyDao is the state shared between loading and
 * clearing.
 */
package com.tormetra.wbrowser;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tormetra.publiccode.adapter.BaseAdapter;
import com.tormetra.publiccode.util.TextViewUtils;
import com.tormetra.publiccode.util.ViewUtils;
import com.tormetra.wbrowser.view.dialog.ConfirmDialog;
import com.tormetra.wbrowser.webViewVideo.VideoHistoryDao;
import com.tormetra.wbrowser.webViewVideo.WebVideBean;
import com.tormetra.wbrowser.webViewVideo.db.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;

import org.adblockplus.libadblockplus.R;

/**
 * 视频历史记录Activity
 */
public class VideoHistoryActivity extends RootActivity implements View.OnClickListener {


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.backLay) {
            finish();
        } else if (id == R.id.clearHistoryBtn) {
            showClearDialog();
        }
    }

    private VideoHistoryAdapter adapter;
    private LinearLayout emptyView;

    /**
     * Created in onCreate from the video database helper and read again by the clear dialog's
     * confirm handler.
     */
    private VideoHistoryDao historyDao;

    @Override
    public int getLayoutId() {
        return R.layout.activity_video_history;
    }

    /**
     * The page URL, not the video URL, is passed under the "url" extra. finish() removes this
     * screen, so going back from the browser does not return to the history list.
     */
    private void openVideo(String pageUrl) {
        Intent intent = new Intent(this, BrowserActivity.class);
        intent.putExtra("url", pageUrl);
        this.startActivity(intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView title = findViewById(R.id.title_title_tv);
        RelativeLayout back = findViewById(R.id.backLay);
        TextViewUtils.setText(title, getString(R.string.video_history));
        ViewUtils.setVisibility(back, View.VISIBLE);
        RecyclerView rv = findViewById(R.id.history_rv);
        Button clearBtn = findViewById(R.id.clearHistoryBtn);
        emptyView = findViewById(R.id.historyEmptyLay);
        back.setOnClickListener(this);
        clearBtn.setOnClickListener(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        rv.setNestedScrollingEnabled(false);
        rv.setLayoutManager(layoutManager);
        adapter = new VideoHistoryAdapter(this);
        rv.setAdapter(adapter);
        final SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase();
        historyDao = new VideoHistoryDao(db, this);
        final ArrayList<WebVideBean> list = historyDao.getAll();
        // The placeholder is decided once from the initial load. Afterwards it is only switched
        // on, after a successful clear.
        emptyView.setVisibility(list.size() == 0 ? View.VISIBLE : View.GONE);
        adapter.setItems(list);
        adapter.setOnItemClickListener(new BaseAdapter.ItemClickListener<WebVideBean>() {
            @Override
            public void onItemClick(WebVideBean entity, int position) {
                openVideo(entity.getPageUrl());
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 显示清除对话框
     */
    public void showClearDialog() {
        ConfirmDialog dialog = new ConfirmDialog(this, new ConfirmDialog.ConfirmCallback() {
            @Override
            public void close() {

            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onConfirm() {
                // With no dao the confirm handler returns without touching the list or the
                // placeholder.
                if (historyDao == null) {
                    return;
                }
                try {
                    // Deletion walks the adapter's current items instead of querying the database
                    // again, removing each record by its page URL. An exception part-way skips
                    // clearItems and the placeholder, so the list stays as it was.
                    List<WebVideBean> list = adapter.getItems();
                    for (int i = 0; i < list.size(); i++) {
                        historyDao.delete(list.get(i).getPageUrl());
                    }
                    adapter.clearItems();
                    ViewUtils.setVisibility(emptyView, View.VISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, R.style.MyDialogStyle);
        dialog.setMessage(getString(R.string.clear_video_history_message));
        dialog.setNegativeButton("取消");
        dialog.setPositiveButton("确认");
        // Cancelable, so the back key dismisses the dialog without clearing anything.
        dialog.setCancelable(true);
        dialog.show();
        dialog.initView();
    }
}
