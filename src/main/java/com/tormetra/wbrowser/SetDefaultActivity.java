/*
 * Shows whether this app is the system's handler for plain web links, and offers a button to the
 * system settings where that is changed. onCreate only wires the views. onResume resolves a bare
 * http link again each time the screen comes to the front, so returning from settings updates the
 * text and hides the button once the app has become the default.
 */
package com.tormetra.wbrowser;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.tormetra.publiccode.util.AppUtils;

/**
 * 设为默认浏览器。
 * Opened by BrowserController for an intent with "defaulturl" (extra "from" = "1"). Tells whether
 * web links open in this browser by default and leads to the system's default-app settings; the
 * state is read again on every return.
 */
public class SetDefaultActivity extends Activity implements View.OnClickListener {

    private TextView stateView;
    private View goButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_default);
        ((TextView) findViewById(R.id.menu_title)).setText(R.string.menu_default_title);
        findViewById(R.id.menu_back).setOnClickListener(this);
        stateView = findViewById(R.id.default_state);
        goButton = findViewById(R.id.default_go);
        goButton.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read on every resume rather than once in onCreate, because the user changes the default
        // outside this screen.
        boolean isDefault = isDefaultBrowser();
        stateView.setText(isDefault ? R.string.menu_default_is_default : R.string.menu_default_not_default);
        goButton.setVisibility(isDefault ? View.GONE : View.VISIBLE);
    }

    /** The system's choice for a plain web link; with no default set it is the chooser, not us. */
    private boolean isDefaultBrowser() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://"));
        ResolveInfo info = getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return info != null && info.activityInfo != null && getPackageName().equals(info.activityInfo.packageName);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.menu_back) {
            finish();
        } else if (v.getId() == R.id.default_go) {
            // The default-apps settings page exists from Android 7.0 (N) on. Older systems get the
            // general settings screen.
            Intent intent = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                    ? new Intent(Settings.ACTION_MANAGE_DEFAULT_APPS_SETTINGS)
                    : new Intent(Settings.ACTION_SETTINGS);
            AppUtils.startActivitySafely(this, intent);
        }
    }
}
