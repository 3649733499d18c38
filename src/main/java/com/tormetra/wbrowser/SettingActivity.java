package com.tormetra.wbrowser;

public class SettingActivity extends android.app.Activity {
}
