/*
 * Keeps one in-memory list of tiles that feeds both the ListView and the database. onCreate fills
 * it from LabelDao, or from the built-in sites. The form and the row delete buttons edit it, and
 * save() then replaces every stored row with the list's contents. The field selected ties the form
 * to one list index between select() and the next saveForm() or clearForm(), so the form is
 * cleared wherever indices can shift. Every handler uses the views and labelDao that onCreate
 * assigns.
 */
package com.tormetra.wbrowser;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.tormetra.publiccode.util.AppUtils;
import com.tormetra.wbrowser.core.controller.BrowserController;
import com.tormetra.wbrowser.database.DatabaseManager;
import com.tormetra.wbrowser.database.LabelDao;
import com.tormetra.wbrowser.entity.PageInfoEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Edits the home page's shortcut tiles, opened by a long press on a tile (request 102). It shows
 * the labels stored in the database, or the built-in list while none are stored. A tile can be
 * deleted, tapped to change its name and URL, or added. Every change rewrites the label table in
 * the list's order (the layout BrowserController.loadSiteList reads: title holds the colour,
 * category the name, author the picture, iconUrl the key, position the site id) and sends the
 * label-refresh broadcast, so the home page reloads its tiles.
 */
public class EditActivity extends Activity implements View.OnClickListener {

    private LabelDao labelDao;
    /**
     * Source for both the adapter and what save() writes; list order becomes the stored order, so
     * index 0 is the first tile.
     */
    private final List<PageInfoEntity> labels = new ArrayList<>();
    private ShortcutAdapter adapter;
    private EditText nameInput;
    private EditText urlInput;
    private Button addButton;
    /** The tile being changed, or -1 while the form adds a new one. */
    private int selected = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
        // Without a database the activity closes before setContentView, so no view or labelDao
        // field is ever set and no handler can run.
        if (database == null) {
            finish();
            return;
        }
        labelDao = new LabelDao(database, this);
        labels.addAll(labelDao.getLabels());
        // Built-in sites are only shown here; they reach the table on the first change, when
        // save() writes the whole list.
        if (labels.isEmpty()) {
            labels.addAll(BrowserController.parseSites(BrowserController.siteJson));
        }
        setContentView(R.layout.activity_edit_shortcuts);
        nameInput = findViewById(R.id.edit_name);
        urlInput = findViewById(R.id.edit_url);
        addButton = findViewById(R.id.edit_add);
        addButton.setOnClickListener(this);
        findViewById(R.id.edit_done).setOnClickListener(this);
        ListView listView = findViewById(R.id.edit_list);
        adapter = new ShortcutAdapter();
        listView.setAdapter(adapter);
        // Tapping a row loads it into the form; each row's delete button is wired in
        // ShortcutAdapter.getView instead.
        listView.setOnItemClickListener((parent, view, position, id) -> select(position));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.edit_add:
                saveForm();
                break;
            case R.id.edit_done:
                finish();
                break;
        }
    }

    /**
     * Puts the form into edit mode for one index, so the next saveForm() overwrites that tile in
     * place instead of appending.
     */
    private void select(int position) {
        selected = position;
        PageInfoEntity label = labels.get(position);
        nameInput.setText(label.getCategory());
        urlInput.setText(label.getUrl());
        addButton.setText(R.string.edit_shortcuts_save);
    }

    private void clearForm() {
        selected = -1;
        nameInput.setText("");
        urlInput.setText("");
        addButton.setText(R.string.edit_shortcuts_add);
    }

    /**
     * A URL without a scheme gets "http://".
     */
    private void saveForm() {
        String name = nameInput.getText().toString().trim();
        String url = urlInput.getText().toString().trim();
        // Both fields are trimmed first, so input of only spaces counts as empty and nothing is
        // changed or saved.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(url)) {
            Toast.makeText(this, R.string.edit_shortcuts_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        url = AppUtils.formatUrl(url);
        if (selected >= 0) {
            labels.get(selected).setCategory(name);
            labels.get(selected).setUrl(url);
        } else {
            PageInfoEntity label = new PageInfoEntity();
            // Colours cycle every six tiles, chosen by the count before the add; for example, with
            // seven tiles the new one gets labelColors[1].
            label.setTitle(BrowserApplication.labelColors[labels.size() % 6]);
            label.setCategory(name);
            label.setUrl(url);
            labels.add(label);
        }
        // Clearing before save() resets selected to -1, so the next tap on the button adds a tile
        // rather than editing the one just saved.
        clearForm();
        save();
    }

    private void delete(int position) {
        labels.remove(position);
        // Removal shifts later indices down, so a form still pointing at an old index is cleared
        // rather than left to edit the wrong tile.
        clearForm();
        save();
    }

    private void save() {
        // The table is fully rewritten rather than updated row by row: deleting everything and
        // inserting in list order is what keeps the stored order equal to the list order.
        labelDao.clearLabels();
        for (PageInfoEntity label : labels) {
            labelDao.insertLabel(label);
        }
        adapter.notifyDataSetChanged();
        // Any save marks the result OK, even if the user later just taps done; with no change the
        // activity keeps the default cancelled result.
        setResult(RESULT_OK);
        Intent refreshLabelsIntent = new Intent("com.tormetra.label.refresh.wbrowser");
        // Limiting the broadcast to this package means only the app's own receiver gets the
        // refresh.
        refreshLabelsIntent.setPackage(getPackageName());
        sendBroadcast(refreshLabelsIntent);
    }

    private class ShortcutAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return labels.size();
        }

        @Override
        public Object getItem(int position) {
            return labels.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(EditActivity.this).inflate(R.layout.item_edit_shortcut, parent, false);
            }
            PageInfoEntity label = labels.get(position);
            ((TextView) convertView.findViewById(R.id.edit_item_name)).setText(label.getCategory());
            ((TextView) convertView.findViewById(R.id.edit_item_url)).setText(label.getUrl());
            // A new listener is set on every bind because recycled rows change position; the
            // captured position is always the row's current one.
            convertView.findViewById(R.id.edit_item_delete).setOnClickListener(v -> delete(position));
            return convertView;
        }
    }
}
