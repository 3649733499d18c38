package com.tormetra.wbrowser;

public class SplashAdActivity extends android.app.Activity {
}
