/*
 * Reads the page URL once from the intent in onCreate and uses it both for the visible line and
 * for the request. submit() checks the form and sends everything as query parameters on one URL
 * through NewsHttpClient. The two callbacks decide the outcome: success closes the screen, while
 * failure keeps the typed text and re-enables the button.
 */
package com.tormetra.wbrowser;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.tormetra.publiccode.net.http.client.NewsHttpClient;
import com.tormetra.publiccode.util.BrowserUtil;
import com.tormetra.publiccode.util.CommonUtils;
import com.tormetra.publiccode.util.TrackingUtil;

/**
 * 客服反馈。
 * Sends what the user writes, an optional contact and the page it is about (extra "recentlyurl",
 * when the caller has one) to the feedback server, with the same identifiers as the feedback
 * poll in BrowserController, whose "hasmessage" answer tells of a reply.
 */
public class FeedbackActivity extends Activity implements View.OnClickListener {

    private static final String FEEDBACK_URL = "https://feedback.example/feedback/addfeedback";

    private EditText contentView;
    private EditText contactView;
    private View submitButton;
    private String recentUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        ((TextView) findViewById(R.id.menu_title)).setText(R.string.menu_feedback_title);
        findViewById(R.id.menu_back).setOnClickListener(this);
        contentView = findViewById(R.id.feedback_content);
        contactView = findViewById(R.id.feedback_contact);
        submitButton = findViewById(R.id.feedback_submit);
        submitButton.setOnClickListener(this);
        recentUrl = getIntent().getStringExtra("recentlyurl");
        // The page line stays hidden unless the caller passed a non-empty URL.
        if (!TextUtils.isEmpty(recentUrl)) {
            TextView urlView = findViewById(R.id.feedback_url);
            urlView.setText(getString(R.string.menu_feedback_url, recentUrl));
            urlView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.menu_back) {
            finish();
        } else if (v.getId() == R.id.feedback_submit) {
            submit();
        }
    }

    /** The button stays off while a feedback is on its way, so one tap sends one feedback. */
    private void submit() {
        String content = contentView.getText().toString().trim();
        // Only the content is required; the contact is optional and is sent as whatever was typed.
        if (content.isEmpty()) {
            Toast.makeText(this, R.string.menu_feedback_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        // The typed fields and the device and version values go through TrackingUtil.encode; the
        // package name and browser user id are appended as they are.
        String url = FEEDBACK_URL
                + "?userid=" + TrackingUtil.encode(CommonUtils.getDeviceId(this) + CommonUtils.getDeviceSuffix(this))
                + "&packagename=" + getPackageName()
                + "&browseruserid=" + BrowserUtil.getBrowserUserId(this)
                + "&currentversion=" + TrackingUtil.encode(CommonUtils.getVersionName(this))
                + "&content=" + TrackingUtil.encode(content)
                + "&contact=" + TrackingUtil.encode(contactView.getText().toString().trim())
                + "&url=" + TrackingUtil.encode(recentUrl);
        // The button is disabled before the request starts and is turned on again only by the
        // failure callback.
        submitButton.setEnabled(false);
        NewsHttpClient.request(this, url, new NewsHttpClient.Callback() {
            @Override
            public void onResult(String result) {
                // The reply body is not checked, so reaching this callback counts as sent. The
                // application context is used because the activity finishes right after.
                Toast.makeText(getApplicationContext(), R.string.menu_feedback_sent, Toast.LENGTH_SHORT).show();
                finish();
            }
        }, new NewsHttpClient.Callback() {
            @Override
            public void onResult(String result) {
                Toast.makeText(getApplicationContext(), R.string.menu_feedback_failed, Toast.LENGTH_SHORT).show();
                // The typed text is left in place, so the user can tap again to retry.
                submitButton.setEnabled(true);
            }
        });
    }
}
