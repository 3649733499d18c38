/*
 * Lists the ad-marking rules stored for one domain and lets the user delete them one at a time.
 * onCreate gets the shared database and builds scriptDao before calling initViews, because
 * initViews reads the "domain" and "title" extras from the launching Intent and queries the rules
 * through that helper. initRuleList then hands the list to the adapter and wires deletion. A
 * deleted rule leaves the adapter only after the database call reports success, and the screen
 * closes itself once the last rule is gone.
 */
package com.tormetra.wbrowser;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tormetra.publiccode.util.TextViewUtils;
import com.tormetra.wbrowser.adapter.AdBlockRuleAdapter;
import com.tormetra.wbrowser.database.DatabaseManager;
import com.tormetra.wbrowser.database.DownloadViewHolder;
import com.tormetra.wbrowser.entity.ScriptEntity;
import com.tormetra.wbrowser.utils.ActivityUtils;

import java.util.List;

import org.adblockplus.libadblockplus.R;

/**
 * 广告拦截-标识广告管理
 */
public class SettingAdBlockRuleActivity extends RootActivity implements View.OnClickListener {

    private RecyclerView recyclerView;
    private AdBlockRuleAdapter adapter;
    private TextView titleView, domainView;
    /**
     * Rules loaded in initViews for the Intent's domain and handed to the adapter in initRuleList.
     */
    private List<ScriptEntity> rules;
    private DownloadViewHolder scriptDao;

    /**
     * 加载广告规则列表
     */
    private void initRuleList() {
        adapter.setItems(rules);
        adapter.setOnRuleClickListener(new AdBlockRuleAdapter.OnRuleClickListener() {
            @Override
            public void onRuleClick(ScriptEntity entity) {
                // The row is deleted by id first. The list changes only if this reports success,
                // so a failed delete keeps the rule visible.
                boolean result = scriptDao.delete(entity.getId());
                if (result) {
                    adapter.removeItem(entity);
                    ActivityUtils.showToast(SettingAdBlockRuleActivity.this, "删除成功");
                    // After the last rule is deleted the screen closes rather than showing an
                    // empty list.
                    if (adapter.getItemCount() == 0) {
                        finish();
                    }
                } else {
                    ActivityUtils.showToast(SettingAdBlockRuleActivity.this, "删除失败");
                }
            }
        });
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        findViewById(R.id.backLay).setOnClickListener(this);
        TextView title = findViewById(R.id.title_title_tv);
        domainView = findViewById(R.id.tvDomain);
        titleView = findViewById(R.id.tv_title);
        recyclerView = findViewById(R.id.ruleListView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        title.setText("标识广告管理");
        // getStringExtra gives null when the extra is absent. The same value is both displayed and
        // used as the query key below.
        final String domain = getIntent().getStringExtra("domain");
        final String name = getIntent().getStringExtra("title");
        TextViewUtils.setText(domainView, domain);
        TextViewUtils.setText(titleView, name);
        adapter = new AdBlockRuleAdapter(this);
        recyclerView.setAdapter(adapter);
        // This relies on scriptDao already being set, which is why onCreate finishes and returns
        // before initViews when no database is available. The rules must also be loaded before
        // initRuleList hands them to the adapter.
        rules = scriptDao.queryByDomain(domain, false);
        initRuleList();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_adblock_rule;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.backLay) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null database ends the activity before any view is looked up.
        final SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        if (db != null) {
            scriptDao = new DownloadViewHolder(db, BrowserApplication.getContext());
        } else {
            // Without the database there are no rules to list.
            finish();
            return;
        }
        initViews();
    }
}
