package com.tormetra.wbrowser;

public class DownloadManagerActivity extends android.app.Activity {
}
