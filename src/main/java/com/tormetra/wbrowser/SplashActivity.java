/*
 * Gate in front of the browser: it takes the incoming link, then passes through agreement,
 * permissions and launch, each step started from the previous one's callback. onCreate starts the
 * chain only on a fresh start. The agreement answer arrives in onActivityResult and the permission
 * answer in onRequestPermissionsResult, and both end in startBrowser or finish. The link is kept
 * in a field until the chain reaches the launch.
 */
package com.tormetra.wbrowser;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;

import com.tormetra.publiccode.UserAgreementActivity;
import com.tormetra.publiccode.util.BrowserUtil;
import com.tormetra.wbrowser.utils.AppFlags;
import com.tormetra.wbrowser.utils.Permissions;
import com.tormetra.wbrowser.utils.PrefUtils;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * The launcher. On the first run the privacy agreement comes first, then the required
 * permissions are asked for, and then the browser opens with the link this screen was started
 * with.
 */
public class SplashActivity extends FragmentActivity {
    /**
     * Request codes that route the two asynchronous answers back to the right step.
     */
    private static final int REQUEST_AGREEMENT = 1;
    private static final int REQUEST_PERMISSIONS = 2;

    /**
     * The incoming link, or null.
     */
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // As in BrowserActivity, a data URI takes precedence over a "url" extra, and a link
        // without a scheme gets "http://".
        Uri data = getIntent().getData();
        url = data != null ? data.toString() : getIntent().getStringExtra("url");
        if (!TextUtils.isEmpty(url) && !url.contains("://")) {
            url = "http://" + url;
        }
        // After a recreation the agreement or permission answer is still on its way.
        if (savedInstanceState != null) {
            return;
        }
        // An earlier agreement goes straight on to the permission step.
        if (BrowserUtil.isPrivacyAgreed(this)) {
            requestPermissionsOrStart();
        } else {
            startActivityForResult(new Intent(this, UserAgreementActivity.class), REQUEST_AGREEMENT);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode != REQUEST_AGREEMENT) {
            return;
        }
        // Refusing the agreement leaves the app.
        if (resultCode == RESULT_OK) {
            requestPermissionsOrStart();
        } else {
            finish();
        }
    }

    private void requestPermissionsOrStart() {
        // When everything is already granted, no system dialog appears and the browser opens at
        // once.
        if (EasyPermissions.hasPermissions(this, Permissions.REQUIRED_PERMISSIONS)) {
            startBrowser();
        } else {
            // The answer comes back in onRequestPermissionsResult under REQUEST_PERMISSIONS.
            ActivityCompat.requestPermissions(this, Permissions.REQUIRED_PERMISSIONS, REQUEST_PERMISSIONS);
        }
    }

    /**
     * Without the permissions every later screen would end the process (see BrowserApplication),
     * so when the check is required a refusal closes the app here instead.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_PERMISSIONS) {
            return;
        }
        // Checks the grants again instead of reading grantResults, so permissions granted earlier
        // also count. When the check is not required, the browser opens even after a refusal.
        if (EasyPermissions.hasPermissions(this, Permissions.REQUIRED_PERMISSIONS)
                || !PrefUtils.isPermissionCheckRequired(this)) {
            startBrowser();
        } else {
            Toast.makeText(this, R.string.splash_permissions_required, Toast.LENGTH_LONG).show();
            finish();
        }
    }

    /**
     * AppFlags.launched is set first, or BrowserActivity would send the user back here.
     */
    private void startBrowser() {
        AppFlags.launched = true;
        Intent intent = new Intent(this, BrowserActivity.class);
        if (!TextUtils.isEmpty(url)) {
            // The url extra is only added for a non-empty link, so otherwise the browser starts
            // without it.
            intent.putExtra("url", url);
        }
        startActivity(intent);
        // Finishing removes the splash from the back stack, so back from the browser does not
        // return here.
        finish();
    }
}
