package com.tormetra.wbrowser;

public class BookmarkHistoryActivity extends android.app.Activity {
}
