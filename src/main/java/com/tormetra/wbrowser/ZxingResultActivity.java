package com.tormetra.wbrowser;

public class ZxingResultActivity extends android.app.Activity {
}
