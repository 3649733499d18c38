package com.tormetra.wbrowser;

public class DownloadDetailActivity extends android.app.Activity {
}
