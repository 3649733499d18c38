/*
 * Declares callbacks shaped like Activity events: key and touch dispatch, lifecycle, new intents,
 * activity results, permission results and configuration changes. It also declares browser actions
 * such as opening a URL, saving tab URLs or instance state, restoring state and updating the
 * download badge. The boolean return of onKeyDown and dispatchTouchEvent mirrors the Activity
 * methods of the same shape.
 */
package com.tormetra.wbrowser.core.controller;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import androidx.annotation.NonNull;

import com.tormetra.wbrowser.event.DownloadEvent;

public interface ActivityCallbacks {
    boolean onKeyDown(int keyCode, KeyEvent event);
    void onDestroy();
    void updateDownloadBadge();
    void saveTabUrls();
    void saveInstanceState(Bundle instanceState);
    void openUrl(String url);
    void onConfigChanged(Configuration newConfig);
    boolean dispatchTouchEvent(MotionEvent motionEvent);
    void onResume();
    void onPause();
    void onActivityResult(int requestCode, int resultCode, Intent intent);
    void onNewIntent(Intent intent);
    void handleIntent(Intent intent);
    void showMessage(String string);
    void refreshLoginState();
    void onDownloadEvent(DownloadEvent eventCenter);
    void onRequestPermissionsResult(int grantState, @NonNull String[] permission, @NonNull int[] grantResults);
    void hidePageProgress();
    void restoreInstance(Bundle savedInstanceState);
}
