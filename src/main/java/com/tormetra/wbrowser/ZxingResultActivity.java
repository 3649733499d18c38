/*
 * Displays the scanned text and offers copy or search. A missing extra becomes the empty string,
 * so the buttons never see null. Copy puts the text on the clipboard. Search hands the text to
 * BrowserActivity and closes this screen.
 */
package com.tormetra.wbrowser;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

/**
 * 扫描结果。
 * Shows a scanned code's text that is no web address (extra "qrcode_result", from
 * BrowserController2). It can be copied, or searched for: the browser gets it back as
 * "zxing_result", which BrowserController.onNewIntent searches for in the current tab.
 */
public class ZxingResultActivity extends Activity implements View.OnClickListener {

    private String result;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zxing_result);
        ((TextView) findViewById(R.id.menu_title)).setText(R.string.menu_zxing_title);
        findViewById(R.id.menu_back).setOnClickListener(this);
        findViewById(R.id.zxing_copy).setOnClickListener(this);
        findViewById(R.id.zxing_search).setOnClickListener(this);
        result = getIntent().getStringExtra("qrcode_result");
        if (result == null) {
            result = "";
        }
        ((TextView) findViewById(R.id.zxing_text)).setText(result);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.menu_back) {
            finish();
        } else if (id == R.id.zxing_copy) {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            // The clip label is null; only the text is used.
            clipboard.setPrimaryClip(ClipData.newPlainText(null, result));
            Toast.makeText(this, R.string.menu_zxing_copied, Toast.LENGTH_SHORT).show();
        } else if (id == R.id.zxing_search) {
            // Empty text is not sent, so the browser never gets an empty search from here.
            if (result.isEmpty()) {
                return;
            }
            Intent intent = new Intent(this, BrowserActivity.class);
            intent.putExtra("zxing_result", result);
            startActivity(intent);
            // Finishing leaves the browser in front instead of returning to this result screen.
            finish();
        }
    }
}
