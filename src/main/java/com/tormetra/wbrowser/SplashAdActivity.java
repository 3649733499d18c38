/*
 * Runs a three-second countdown on the main thread. A Runnable reposted every second lowers the
 * counter and updates the skip label, and reaching zero or tapping skip goes through close. Both
 * close and onDestroy remove pending ticks, so no tick runs after the screen is gone.
 */
package com.tormetra.wbrowser;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

/**
 * The splash ad that the home page opens once a process (request 601). No ad network serves it
 * here, so it shows the placeholder picture. It closes itself after the countdown, or at once on
 * "skip", with RESULT_OK, for which BrowserController shows the plugin toast. Back closes it
 * without a result.
 */
public class SplashAdActivity extends Activity {

    private static final int COUNTDOWN_SECONDS = 3;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private TextView skipView;
    private int secondsLeft = COUNTDOWN_SECONDS;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Example: starting at 3, the first tick shows 2, the second shows 1, and the third
            // reaches 0 and closes, about three seconds after onCreate.
            secondsLeft--;
            if (secondsLeft <= 0) {
                close();
            } else {
                skipView.setText(getString(R.string.splash_ad_skip, secondsLeft));
                handler.postDelayed(this, 1000);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_ad);
        skipView = findViewById(R.id.splash_ad_skip);
        skipView.setText(getString(R.string.splash_ad_skip, secondsLeft));
        skipView.setOnClickListener(v -> close());
        handler.postDelayed(tick, 1000);
    }

    private void close() {
        handler.removeCallbacks(tick);
        setResult(RESULT_OK);
        finish();
        // Zero animation resources make the screen disappear without a transition.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(tick);
        super.onDestroy();
    }
}
